/*
 * Stand-in for Oracle's JDBC driver, for this project's tests and tries only: no Oracle database
 * runs here. It accepts jdbc:oracle:thin:@HOST:PORT:SID and hands the connection on to the
 * PostgreSQL server that stubs/oracle-standin.sh starts, on database SID at HOST:PORT, with
 * " as sysdba" taken off the user name. Of Oracle's driver it keeps only what the applier relies
 * on: executeQuery runs any statement, and prepareCall runs a PL/SQL anonymous block as a DO block.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // HOST:PORT:SID
        String[] parts = url.substring(PREFIX.length()).split(":");
        // Only the HOST:PORT:SID form passes here; Oracle's thin driver also accepts forms such as
        // @//HOST:PORT/SERVICE, which throw in this stub.
        if (parts.length != 3) {
            throw new SQLException("Expected " + PREFIX + "HOST:PORT:SID, got " + url);
        }
        Properties pgInfo = new Properties();
        pgInfo.putAll(info);
        String user = info.getProperty("user", "");
        pgInfo.setProperty("user", user.replaceAll("(?i)\\s+as\\s+sysdba$", ""));
        Connection conn = DriverManager.getConnection(
                "jdbc:postgresql://" + parts[0] + ":" + parts[1] + "/" + parts[2], pgInfo);
        return (Connection) wrap(conn, Connection.class);
    }

    /** Hands every call on to target, but for createStatement, executeQuery and prepareCall. */
    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            try {
                return invoke(target, method, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (target instanceof Statement && name.equals("executeQuery")) {
            // Oracle's executeQuery runs any statement; PostgreSQL's wants one that gives rows.
            Statement stmt = (Statement) target;
            return stmt.execute((String) args[0]) ? stmt.getResultSet() : null;
        }
        if (name.equals("prepareCall")) {
            // A PL/SQL anonymous block runs on PostgreSQL as a DO block.
            args[0] = "DO $plsql$" + args[0] + "$plsql$";
        }
        Object result = method.invoke(target, args);
        return name.equals("createStatement") ? wrap(result, Statement.class) : result;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
