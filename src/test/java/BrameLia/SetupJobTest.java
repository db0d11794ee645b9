/*
 * Drives the interactive setup through Runner.main with a work folder and the SID, feeding the
 * answers on standard input, then reads back the two properties files it writes. The first run
 * answers every question for the one schema in schemas.txt. The second run comes after HR is added
 * to that list, and answers only the interval and HR's password. The test shows that the applier
 * settings are rewritten while APP's stored password is kept.
 */
package BrameLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetupJobTest {

    @Test
    void setupWritesBothFilesThenAsksOnlyTheIntervalAndNewSchemas(@TempDir Path work) throws Exception {
        // Only the users are made here, with no tables, since setup checks only that the passwords
        // log in.
        StandIn.schema("APP", "app_pw");
        StandIn.schema("HR", "hr_pw");
        Path avroDir = work.resolve("avro");
        Path schemas = Files.createDirectories(avroDir.resolve("schemas")).resolve("schemas.txt");
        // Only APP is listed at first, so the first run asks for a single schema password.
        Files.write(schemas, List.of("APP"));

        // interval, avro directory, host (the default), sys user and password, then APP's password:
        // wrong, so it is asked again.
        String out = setup(work, "1\n" + avroDir + "\n\nsys\n" + StandIn.SYS_PASS + "\nwrong\napp_pw\n");
        assertTrue(out.contains("Setup is complete"), out);
        Properties applier = load(work.resolve("applier/.config-applier-ORCL-properties"));
        assertEquals("1", applier.getProperty("interval"));
        assertEquals(avroDir.toString(), applier.getProperty("avro_dir"));
        assertEquals(StandIn.URL, applier.getProperty("db_url"));
        assertEquals(StandIn.DRIVER, applier.getProperty("jdbc_driver"));
        assertEquals("sys as sysdba", applier.getProperty("sys_user"));
        // The OS user that runs ora_pmon_ORCL in the stand-in.
        assertEquals("oracle", applier.getProperty("user"));
        Path schemaProps = work.resolve("applier/.config-schemas-ORCL-properties");
        assertEquals("app_pw", load(schemaProps).getProperty("APP"));

        Files.write(schemas, List.of("APP", "HR"));
        // If the second run asked anything before HR's password, hr_pw would land on the wrong
        // question and the HR check would fail.
        out = setup(work, "5\nhr_pw\n");
        assertTrue(out.contains("Setup is complete"), out);
        assertEquals("5", load(work.resolve("applier/.config-applier-ORCL-properties")).getProperty("interval"));
        Properties schemaPasswords = load(schemaProps);
        // APP was not asked again, yet its password is still there from the first run.
        assertEquals("app_pw", schemaPasswords.getProperty("APP"));
        assertEquals("hr_pw", schemaPasswords.getProperty("HR"));
    }

    /** Runs the setup as "Runner WORKDIR ORCL" with the answers on standard input, giving what it printed. */
    private static String setup(Path work, String answers) {
        // Saved so that the finally block can put back the streams that other tests share, even if
        // main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(answers.getBytes()));
            // Autoflush is on so that everything printed reaches the buffer before it is read.
            System.setOut(new PrintStream(printed, true));
            Runner.main(new String[] {work.toString(), StandIn.SID});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    private static Properties load(Path file) throws Exception {
        Properties props = new Properties();
        try (FileReader reader = new FileReader(file.toFile())) {
            props.load(reader);
        }
        return props;
    }
}
