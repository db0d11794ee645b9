/*
 * Runs an interactive setup on standard input and writes two properties files under the work
 * directory's applier folder. The first holds the run interval, the avro directory, the driver,
 * the fetch size, the sysdba login, the database URL and the operating-system user. The second
 * maps each schema named in the avro directory's schemas/schemas.txt to a password. start builds
 * the paths and the Scanner before getProps runs, and getProps must finish before getSchemas,
 * since getProps sets avroDirPath and conString.
 */
package BrameLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Scanner;

class Config {

    private String workDir;
    private String dbsid;
    private String conString;
    /**
     * Set in start when the main properties file is already on disk; it makes getProps edit that
     * file instead of building a new one.
     */
    private boolean fileExists = false;
    private String propFilePath;
    private String avroDirPath;
    /**
     * Created in start and shared by every prompt helper, so none of them can run before start.
     */
    private Scanner in;
    private final String jdbcDriver = "oracle.jdbc.driver.OracleDriver";

    Config(String workDir, String dbsid) {
        this.workDir = workDir;
        this.dbsid = dbsid;
    }

    void start() {

        System.out.println("Welcome to LogApplier configuration utility");

        workDir = Paths.get(workDir).toString();
        // For example, workDir "/w" and dbsid "X" give "/w/applier/.config-applier-X-properties".
        propFilePath = Paths.get(workDir, "applier", ".config-applier-" + dbsid + "-properties").toString();

        if (new File(propFilePath).exists()) {
            fileExists = true;
        }

        in = new Scanner(System.in);

        try {
            getProps();
            getSchemas();
            System.out.println("Setup is complete");
        } catch (IOException e) {
            System.out.println("Something went wrong: " + e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Each line of schemas.txt is taken as one schema user. If the schema properties file exists,
     * only users with no stored password are prompted, and those passwords are not tested.
     * Otherwise every user is re-prompted until validCon accepts the password against conString.
     * The file is written only when changeMade is true, so an empty schemas.txt with no existing
     * file still writes an empty properties file.
     */
    private void getSchemas() throws Exception {

        File schemaFile = Paths.get(avroDirPath, "schemas", "schemas.txt").toFile();
        if (!schemaFile.exists()) {
            throw new Exception("No schema file found at '" + schemaFile.getAbsolutePath() + "'. Please run LogMiner first");
        }

        File schemaPropFile = Paths.get(workDir, "applier", ".config-schemas-" + dbsid + "-properties").toFile();
        Properties schemaProps = new Properties();
        BufferedReader br = new BufferedReader(new FileReader(schemaFile));

        boolean changeMade = false;

        if (schemaPropFile.exists()) {
            FileInputStream fin = new FileInputStream(schemaPropFile);
            schemaProps.load(fin);
            fin.close();
            // Reads until readLine returns null at end of file.
            while (true) {
                String user;
                if ((user = br.readLine()) == null) {
                    break;
                }
                if (schemaProps.getProperty(user) == null) {
                    changeMade = true;
                    schemaProps.setProperty(user, newPropVal("Password for user: " + user + "?"));
                }
            }
            br.close();
        } else {
            changeMade = true;
            while (true) {
                String user;
                if ((user = br.readLine()) == null) {
                    break;
                }
                String pass;
                do {
                    pass = newPropVal("Password for user: " + user + "?");
                    schemaProps.setProperty(user, pass);
                } while (!validCon(conString, user, pass));
            }
            br.close();
        }

        if (changeMade) {
            FileOutputStream out = new FileOutputStream(schemaPropFile);
            schemaProps.store(out, null);
            out.close();
        }
    }

    /**
     * With an existing file only the interval is asked again and the other values are kept. A new
     * file gets every value and a checked login. Both paths end by storing props to propFilePath,
     * overwriting it.
     */
    private void getProps() throws Exception {
        Properties props = new Properties();
        String intervalMessage = "How often should LogApplier run (in minutes)?";
        String userMessage = "Username?";
        String passMessage = "Password?";
        String avroMessage = "Avro file directory (shared volume)?";
        String hostMessage = "Destination database host?";

        if (fileExists) {
            FileInputStream in = new FileInputStream(propFilePath);
            props.load(in);
            in.close();

            // An empty answer keeps the stored interval.
            props.setProperty("interval", replaceIntVal(intervalMessage, props.getProperty("interval")));
            conString = props.getProperty("db_url");
        } else {
            props.setProperty("interval", newIntVal(intervalMessage));
            props.setProperty("avro_dir", newDirVal(avroMessage));
            props.setProperty("jdbc_driver", jdbcDriver);
            props.setProperty("fetch", "10000");

            String user, pass;

            // Host, user and password are all asked again until one connection attempt succeeds.
            do {
                conString = dbString(hostMessage);
                // The suffix is added before validCon, so both the test login and the stored
                // sys_user carry it.
                user = newPropVal(userMessage) + " as sysdba";
                pass = newPropVal(passMessage);
            } while (!validCon(conString, user, pass));

            props.setProperty("sys_user", user);
            props.setProperty("sys_pass", pass);
            props.setProperty("db_url", conString);

            props.setProperty("user", getOraUser());

            // The applier folder is created only on the new-file path; an existing properties file
            // implies it already exists.
            File parentdir = new File(propFilePath).getParentFile();

            if (!parentdir.exists()) {
                parentdir.mkdirs();
            }
        }

        // Read after both branches, because getSchemas needs it to find schemas.txt.
        avroDirPath = props.getProperty("avro_dir");

        FileOutputStream out = new FileOutputStream(propFilePath);
        props.store(out, null);
        out.close();
    }

    /**
     * Opens and at once closes a connection with logging off, so no executors are built and
     * auto-commit is untouched. Any failure prints its message and returns false, which makes
     * callers prompt again.
     */
    private boolean validCon(String conString, String user, String pass) {
        Connections connect;
        try {
            connect = new Connections(jdbcDriver, conString, user, pass, false);
            connect.closeConnections(false);
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return false;
    }

    private String dbString(String hostMessage) {

        String host = replacePropVal(hostMessage, "localhost");

        // The port is fixed; host "dbhost" with dbsid "X" gives "jdbc:oracle:thin:@dbhost:1521:X".
        return "jdbc:oracle:thin:@" + host + ":1521:" + dbsid;
    }

    private String getOraUser() throws Exception {
        String line;
        String user = "";
        // The pipeline prints the owner and the command of each matching process, one line each.
        String cmd = "ps -eaf | grep pmon | awk '{print $1,$8}'";
        ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd);
        Process proc = pb.start();

        BufferedReader stdOutput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

        while ((line = stdOutput.readLine()) != null) {
            // The first line ending in the dbsid wins; for example "dbuser proc_X" with dbsid "X"
            // yields "dbuser". If no line matches, the exception below is thrown.
            if (line.endsWith(dbsid)) {
                user = line.split("\\s+")[0];
                stdOutput.close();
                return user;
            }
        }
        stdOutput.close();

        throw new Exception("Could not get system user running database");
    }

    /**
     * The prompt is shown once, and blank lines are read again until something non-empty is typed.
     */
    private String newPropVal(String message) {
        String propval;
        message = message.trim();
        System.out.print(message + " ");
        do {
            propval = in.nextLine();
        } while (propval.isEmpty());
        return propval;
    }

    /**
     * The text is returned exactly as typed once parseInt accepts it, so input with surrounding
     * spaces is rejected.
     */
    private String newIntVal(String message) {
        message = message.trim();
        while (true) {
            System.out.print(message + " ");
            String propval = in.nextLine();
            try {
                Integer.parseInt(propval);
                return propval;
            } catch (NumberFormatException ex) {
                System.out.println("Incorrect numerical value");
            }
        }

    }

    /**
     * Loops until the input names an existing directory, then returns its absolute form.
     */
    private String newDirVal(String message) {
        message = message.trim();
        while (true) {
            System.out.print(message + " ");
            String propval = in.nextLine();
            File testFile = new File(propval);
            if (testFile.isDirectory()) {
                return testFile.getAbsolutePath();
            } else {
                System.out.println("Directory is invalid");
            }
        }

    }

    private String replaceIntVal(String message, String propval) {
        String newPropVal = "";
        message = message.trim();
        while (true) {
            System.out.print(message + " [" + propval + "] ");
            newPropVal = in.nextLine();
            if (newPropVal.isEmpty()) {
                return propval;
            } else {
                try {
                    Integer.parseInt(newPropVal);
                    return newPropVal;
                } catch (NumberFormatException ex) {
                    System.out.println("Incorrect numerical value");
                }
            }
        }

    }

    /**
     * No check is made on the entered value; an empty line keeps the default shown in brackets.
     */
    private String replacePropVal(String message, String propval) {
        message = message.trim();
        System.out.print(message + " [" + propval + "] ");
        String newPropVal = in.nextLine();
        if (newPropVal.isEmpty()) {
            return propval;
        }
        return newPropVal;
    }

}
