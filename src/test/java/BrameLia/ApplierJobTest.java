/*
 * Runs the whole applier end to end through Runner.main in a background thread, against two
 * schemas that each have a table T. It writes the schema list, the schema passwords and the
 * applier properties, drops one avro file into avros, and ends the run with the stop file. The
 * order of steps is needed. The avro file is written only once the log exists. The stop file is
 * created only after the file has been renamed with _read, or the loop could end before applying
 * it.
 */
package BrameLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplierJobTest {

    @Test
    void appliesNewAvroFilesUntilTheStopFileAppears(@TempDir Path work) throws Exception {
        // StandIn.schema drops and recreates each user, so T starts empty here whatever an earlier
        // test left.
        StandIn.schema("APP", "app_pw", "CREATE TABLE \"APP\".\"T\" (\"ID\" int, \"NAME\" varchar(20))");
        StandIn.schema("HR", "hr_pw", "CREATE TABLE \"HR\".\"T\" (\"ID\" int, \"NAME\" varchar(20))");
        Path avros = Files.createDirectories(work.resolve("avro/avros"));
        Files.write(Files.createDirectories(work.resolve("avro/schemas")).resolve("schemas.txt"), List.of("APP", "HR"));
        Path dir = Files.createDirectories(work.resolve("applier"));
        // Keys are schema names from schemas.txt, and the passwords must match the ones given to
        // StandIn.schema above.
        Files.write(dir.resolve(".config-schemas-ORCL-properties"), List.of("APP=app_pw", "HR=hr_pw"));
        Path props = dir.resolve(".config-applier-ORCL-properties");
        Files.write(props, List.of("interval=0", "avro_dir=" + work.resolve("avro"),
                "jdbc_driver=" + StandIn.DRIVER, "db_url=" + StandIn.URL));

        // Runner.main gets the applier properties file as its only argument here; SetupJobTest
        // calls it with a work folder and SID instead.
        Thread runner = new Thread(() -> Runner.main(new String[] {props.toString()}));
        runner.start();
        // Written once logging is set up (avro's classes log too), then moved in whole as the miner would.
        StandIn.await(() -> Files.exists(dir.resolve("logs/applier.log")));
        // Written outside avros, so the applier never sees a half-written file; the move is what
        // makes it visible.
        Path written = work.resolve("APP-10_1.avsc");
        StandIn.writeAvro(written,
                StandIn.row(10, "APP", "INSERT", "insert into \"APP\".\"T\" values (1, 'one');"),
                StandIn.row(11, "APP", "UPDATE", "update \"APP\".\"T\" set \"NAME\" = 'eleven' where \"ID\" = 1;"),
                StandIn.row(12, "HR", "INSERT", "insert into \"HR\".\"T\" values (2, 'twelve');"));
        Files.move(written, avros.resolve("APP-10_1.avsc"));
        // The _read rename marks a file the applier has finished, so waiting on it proves the file
        // was applied before the stop.
        StandIn.await(() -> Files.exists(avros.resolve("APP-10_1_read.avsc")));
        Files.createFile(dir.resolve("applier.stop"));
        runner.join(30000);

        // join gives up after 30 s without throwing, so this check is what catches a loop that
        // ignored the stop file.
        assertFalse(runner.isAlive());
        assertEquals(List.of("eleven"), StandIn.values("SELECT \"NAME\" FROM \"APP\".\"T\""));
        assertEquals(List.of("twelve"), StandIn.values("SELECT \"NAME\" FROM \"HR\".\"T\""));
        // The restart file holds the highest applied SCN, 12 here, not a count of rows.
        assertEquals("12", Files.readString(dir.resolve("scn/restartSCN.txt")));
        String log = Files.readString(dir.resolve("logs/applier.log"));
        assertTrue(log.contains("Stop file detected"), log);
    }
}
