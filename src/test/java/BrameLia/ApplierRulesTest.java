/*
 * Tests Applier.launcher directly on one shared APP connection, without Runner. Each test writes
 * avro files, runs the loop through launch, then checks table T, scn/restartSCN.txt and the file
 * names. The settings come from system properties that folders sets before each test, pointing at
 * that test's fresh temporary folder. T is emptied between tests, while the connection list lives
 * for the whole class and is closed once. launch reports whether the loop ended on its own, which
 * the tests expect only when a statement fails.
 */
package BrameLia;

import static BrameLia.StandIn.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplierRulesTest {

    private static final String NAMES = "SELECT \"NAME\" FROM \"APP\".\"T\" ORDER BY \"ID\"";
    /**
     * Static because the BeforeAll and AfterAll methods that fill and close it are static; it is
     * an ArrayList because launcher takes one.
     */
    private static ArrayList<Connections> conns;

    /**
     * A new folder for each test, so every test starts with no restart file, no stop file and an
     * empty avros folder.
     */
    @TempDir
    Path work;
    private Path avros;

    @BeforeAll
    static void connect(@TempDir Path logs) throws Exception {
        System.setProperty("log.path", logs.toString());
        StandIn.schema("APP", "app_pw", "CREATE TABLE \"APP\".\"T\" (\"ID\" int, \"NAME\" varchar(20))");
        conns = new ArrayList<>(List.of(new Connections(StandIn.DRIVER, StandIn.URL, "APP", "app_pw", true)));
    }

    @AfterAll
    static void close() {
        conns.forEach(conn -> conn.closeConnections(true));
    }

    @BeforeEach
    void folders() throws Exception {
        avros = Files.createDirectories(work.resolve("avro/avros"));
        // The applier reads these properties; stop_file must be the path that launch creates, and
        // parent_directory is where scn/restartSCN.txt appears.
        System.setProperty("avro_dir", work.resolve("avro").toString());
        System.setProperty("interval", "0");
        System.setProperty("parent_directory", work.toString());
        System.setProperty("stop_file", work.resolve("applier.stop").toString());
        // The delete is committed so that StandIn.values, which reads over its own sys connection,
        // sees no rows left from an earlier test.
        conns.get(0).executeStmt("delete from \"APP\".\"T\"");
        conns.get(0).executeStmt("commit");
    }

    @Test
    void rowsRunBySCNAndTheRestartFileKeepsTheLastOne() throws Exception {
        // Two rows share SCN 5 and both apply, then 7 renames ID 2 from 'b' to 'c'. The restart
        // file ends at 7, the last SCN.
        StandIn.writeAvro(avros.resolve("APP-5_1.avsc"),
                row(5, "APP", "INSERT", "insert into \"APP\".\"T\" values (1, 'a');"),
                row(5, "APP", "INSERT", "insert into \"APP\".\"T\" values (2, 'b');"),
                row(7, "APP", "UPDATE", "update \"APP\".\"T\" set \"NAME\" = 'c' where \"ID\" = 2;"));
        assertFalse(launch());
        assertEquals(List.of("a", "c"), StandIn.values(NAMES));
        assertEquals("7", Files.readString(work.resolve("scn/restartSCN.txt")));
    }

    @Test
    void startCommitSysRowsAndRowsAtOrBelowTheRestartSCNAreSkipped() throws Exception {
        Files.createDirectories(work.resolve("scn"));
        // With a restart SCN of 20, the rows at 19 and 20 are skipped. START and COMMIT rows are
        // skipped even though their SQL is valid, and so is the statement on "SYS". Only 'above'
        // is applied, and the restart file moves to 21.
        Files.writeString(work.resolve("scn/restartSCN.txt"), "20");
        StandIn.writeAvro(avros.resolve("APP-19_1.avsc"),
                row(19, "APP", "INSERT", "insert into \"APP\".\"T\" values (1, 'below');"),
                row(20, "APP", "INSERT", "insert into \"APP\".\"T\" values (2, 'at');"),
                row(21, "APP", "START", "insert into \"APP\".\"T\" values (3, 'start');"),
                row(21, "APP", "INSERT", "insert into \"SYS\".\"T\" values (4, 'sys');"),
                row(21, "APP", "INSERT", "insert into \"APP\".\"T\" values (5, 'above');"),
                row(21, "APP", "COMMIT", "insert into \"APP\".\"T\" values (6, 'commit');"));
        assertFalse(launch());
        assertEquals(List.of("above"), StandIn.values(NAMES));
        assertEquals("21", Files.readString(work.resolve("scn/restartSCN.txt")));
    }

    @Test
    void plsqlBlockOverSeveralRowsRunsAsOneCall() throws Exception {
        // The three UNSUPPORTED rows at one SCN are joined into one block. The ID of 9 proves that
        // n, declared in the first row, reached the insert in the second row, so the block ran as
        // one call.
        StandIn.writeAvro(avros.resolve("APP-9_1.avsc"),
                row(9, "APP", "UNSUPPORTED", "DECLARE n int := 9;"),
                row(9, "APP", "UNSUPPORTED", " BEGIN insert into \"APP\".\"T\" values (n, 'block');\n"),
                row(9, "APP", "UNSUPPORTED", " END;"));
        assertFalse(launch());
        assertEquals(List.of("9"), StandIn.values("SELECT \"ID\" FROM \"APP\".\"T\" WHERE \"NAME\" = 'block'"));
    }

    @Test
    void readAndNonAvscFilesAreIgnored() throws Exception {
        // A name already marked _read and a .avro name are both left alone. Only the .avsc file is
        // applied and renamed.
        StandIn.writeAvro(avros.resolve("APP-1_1_read.avsc"), row(1, "APP", "INSERT", "insert into \"APP\".\"T\" values (1, 'read');"));
        StandIn.writeAvro(avros.resolve("APP-2_1.avro"), row(2, "APP", "INSERT", "insert into \"APP\".\"T\" values (2, 'avro');"));
        StandIn.writeAvro(avros.resolve("APP-3_1.avsc"), row(3, "APP", "INSERT", "insert into \"APP\".\"T\" values (3, 'new');"));
        assertFalse(launch());
        assertEquals(List.of("new"), StandIn.values(NAMES));
        assertTrue(Files.exists(avros.resolve("APP-1_1_read.avsc")));
        assertTrue(Files.exists(avros.resolve("APP-2_1.avro")));
        assertTrue(Files.exists(avros.resolve("APP-3_1_read.avsc")));
    }

    @Test
    void failingStatementRollsBackItsSCNStopsTheLoopAndKeepsTheFileName() throws Exception {
        // Trace: SCN 3 is applied. At SCN 4 the first insert succeeds but the second hits a
        // missing table, so all of SCN 4 is rolled back. SCN 5 never runs, the restart file stays
        // at 3, and the file keeps its name.
        StandIn.writeAvro(avros.resolve("APP-3_1.avsc"),
                row(3, "APP", "INSERT", "insert into \"APP\".\"T\" values (1, 'ok');"),
                row(4, "APP", "INSERT", "insert into \"APP\".\"T\" values (2, 'rolled back');"),
                row(4, "APP", "INSERT", "insert into \"APP\".\"MISSING\" values (2, 'fails');"),
                row(5, "APP", "INSERT", "insert into \"APP\".\"T\" values (3, 'after');"));
        assertTrue(launch());
        assertEquals(List.of("ok"), StandIn.values(NAMES));
        assertEquals("3", Files.readString(work.resolve("scn/restartSCN.txt")));
        assertTrue(Files.exists(avros.resolve("APP-3_1.avsc")));
    }

    @Test
    void failingPlsqlBlockStopsTheLoopAndKeepsTheFileName() throws Exception {
        // Nothing is applied before the block fails, so no restart file is written at all.
        StandIn.writeAvro(avros.resolve("APP-6_1.avsc"),
                row(6, "APP", "UNSUPPORTED", "BEGIN insert into \"APP\".\"MISSING\" values (1);"),
                row(6, "APP", "UNSUPPORTED", " END;"));
        assertTrue(launch());
        assertTrue(Files.exists(avros.resolve("APP-6_1.avsc")));
        assertFalse(Files.exists(work.resolve("scn/restartSCN.txt")));
    }

    /**
     * Runs the applier's loop until it stops by itself or has read every new file, then stops it with
     * the stop file. Gives whether it stopped by itself.
     */
    private boolean launch() throws Exception {
        Thread loop = new Thread(() -> new Applier().launcher(conns));
        loop.start();
        // The wait ends either because the loop died or because no unread file is left; the stop
        // file then ends a loop that is still running.
        StandIn.await(() -> !loop.isAlive() || unread() == 0);
        // Read before the stop file exists, so a loop that ends only because of that file counts
        // as not stopping by itself.
        boolean stoppedByItself = !loop.isAlive();
        // createFile throws if the file exists, which cannot happen here because each test has a
        // new folder.
        Files.createFile(work.resolve("applier.stop"));
        loop.join(30000);
        assertFalse(loop.isAlive());
        return stoppedByItself;
    }

    private long unread() {
        String[] names = avros.toFile().list();
        // list gives null when the folder is missing. The filter matches the names the applier
        // picks up, as readAndNonAvscFilesAreIgnored shows.
        return names == null ? 0 : Arrays.stream(names).filter(n -> n.endsWith(".avsc") && !n.contains("_read")).count();
    }
}
