/*
 * Shared test helpers. They make schema users as sys, read query results as sys, and build Row
 * records and write them as avro container files. They also poll a condition for up to 30 s. All
 * JDBC goes through DriverManager with the Oracle-style URL, so it reaches whichever driver is
 * registered for that prefix.
 */
package BrameLia;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.avro.file.DataFileWriter;
import org.apache.avro.specific.SpecificDatumWriter;

/**
 * Test helper: the Oracle stand-in that the README's test command starts with
 * "stubs/oracle-standin.sh start ORCL manager", and avro files of Row records as the miner writes them.
 */
final class StandIn {

    static final String SID = "ORCL";
    static final String SYS_PASS = "manager";
    static final String DRIVER = "oracle.jdbc.driver.OracleDriver";
    static final String URL = "jdbc:oracle:thin:@localhost:1521:" + SID;

    private StandIn() {
    }

    /** A schema user with its password, made anew, and the given DDL run as that user. */
    static void schema(String user, String pass, String... ddl) throws Exception {
        // Loading the class runs the driver's registration. values does not load it, so it relies
        // on a schema call having run first, as every test does.
        Class.forName(DRIVER);
        try (Connection sys = DriverManager.getConnection(URL, "sys as sysdba", SYS_PASS);
                Statement st = sys.createStatement()) {
            // Dropping with CASCADE first means each call starts from an empty schema, even when
            // an earlier test made the same user.
            st.execute("DROP SCHEMA IF EXISTS \"" + user + "\" CASCADE");
            st.execute("DROP ROLE IF EXISTS \"" + user + "\"");
            st.execute("CREATE ROLE \"" + user + "\" LOGIN PASSWORD '" + pass + "'");
            st.execute("CREATE SCHEMA \"" + user + "\" AUTHORIZATION \"" + user + "\"");
        }
        // The DDL runs as the new user, so the tables belong to that user's schema.
        try (Connection conn = DriverManager.getConnection(URL, user, pass); Statement st = conn.createStatement()) {
            for (String sql : ddl) {
                st.execute(sql);
            }
        }
    }

    /** The first column of every row the query gives, read as sys. */
    static List<String> values(String query) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection sys = DriverManager.getConnection(URL, "sys as sysdba", SYS_PASS);
                Statement st = sys.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    static Row row(int scn, String user, String operation, String sqlRedo) {
        // Only scn, user, operation and sqlRedo are set; the other three fields are always null.
        return new Row(scn, user, operation, null, sqlRedo, null, null);
    }

    static void writeAvro(Path file, Row... rows) throws Exception {
        try (DataFileWriter<Row> writer = new DataFileWriter<>(new SpecificDatumWriter<>(Row.class))) {
            // The schema goes into the file header, so a reader needs no separate schema file.
            writer.create(Row.getClassSchema(), file.toFile());
            for (Row row : rows) {
                writer.append(row);
            }
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms. On timeout it throws AssertionError, so the test fails with "timed
        // out" instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
