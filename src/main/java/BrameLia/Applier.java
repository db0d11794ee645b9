package BrameLia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.avro.file.DataFileReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.specific.SpecificDatumReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads the avro files and executes the statements.
 */
public class Applier {

    //Connections objects used to execute statements, one per schema
    ArrayList<Connections> connArrayList = null;
    //Track all the PL/SQL statements
    ArrayList<String> combinator = new ArrayList<String>();

    /**
     * Lists all avro files in the shared volume
     * Reads that file, getting SQL_REDO statements and operation types
     * Executes the statements/operation calls
     * Marks the current file as read (does a rename) and moves to the next file
     * @param connectionsArrayList Connections objects to execute the statements with
     */
    public void launcher(ArrayList<Connections> connectionsArrayList) {

        //Connections objects previously initialized
        connArrayList = connectionsArrayList;
        //Logging object
        final Logger log = LoggerFactory.getLogger(Applier.class);

        //Location of shared volume
        // The avro_dir property must be set. Paths.get rejects a null first part, and this runs
        // before the try, so the exception leaves launcher.
        Path avroPath = Paths.get(System.getProperty("avro_dir"), "avros");

        //Time interval in minutes to sleep
        int interval = Integer.parseInt(System.getProperty("interval"));
        // Minutes to milliseconds, e.g. an interval of 5 gives 5 * 60000 = 300000 ms of sleep. A
        // missing or non-numeric interval throws NumberFormatException out of launcher.
        long sleepMillis = interval * 60000;
        //When exception occurs, return
        try {
            //Loop until...
            while (true) {

                // The stop file is checked before listing and again before sleeping, so a stop
                // request is seen at the end of a pass rather than after the next sleep.
                log.info("Entering program loop...");
                //if stop file exists
                if (stopFileExists()) {
                    return;
                }
                log.info("Listing all files in directory {}", avroPath.toString());
                //find all files in this directory
                File[] directoryListing = avroPath.toFile().listFiles();
                // listFiles gives null only when the path is not a readable directory; an empty
                // directory gives an empty array and the pass does nothing. Order is not
                // guaranteed, so files run in whatever order the file system returns. The _read
                // test below looks at the whole path, not just the file name.
                if (directoryListing != null) {
                    //iterate over all files found
                    for (File child : directoryListing) {
                        /*if the file found is:
                            1. an avro file
                            2. not an already read avro file (denoted by underscore read)
                            3. not a directory
                         */
                        if (child.toString().endsWith(".avsc") && !child.toString().contains("_read") && !child.isDirectory()) {
                            log.info("Unserializing file {}", child.toString());
                            //if there is an error reading from avro file
                            if (!unserialize(child)) {
                                // The failed file keeps its name and the rest of this listing is
                                // left, so it is read again on the next start; rows at or below
                                // the restart SCN are then skipped.
                                log.info("Error unserializing. Exiting...");
                                return;
                            }
                            //rename file if successful
                            renameFile(child);
                        } else {
                            //If the file is not an avro file or previously read, ignore
                            log.info("Ignoring file/directory {}", child.toString());
                        }
                    }
                } else {
                    log.error("Directory is empty or does not exist");
                }

                //if stop file exists
                if (stopFileExists()) {
                    return;
                }
                log.debug("Sleeping for {} milliseconds", sleepMillis);
                //Sleep until next cycle
                Thread.sleep(sleepMillis);
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends launcher after logging it.
            log.error(e.toString());
        } catch (Throwable ex) {
            // Any other throwable, errors included, ends launcher after logging it.
            log.error(ex.toString());
            return;
        }
    }

    /**
     * Rename current file to its name without extension + _read.avsc
     * @param file Current file
     */
    private void renameFile(File file) {
        // split takes a regular expression, so the cut is at the first place in the absolute path
        // where any character is followed by "avsc". For example, /v/avros/a-10_2.avsc becomes
        // /v/avros/a-10_2_read.avsc.
        final Logger log = LoggerFactory.getLogger(Applier.class);
        //Create new file name
        File newFile = new File(file.getAbsolutePath().split(".avsc")[0] + "_read.avsc");
        //Rename current file
        log.info("Renaming file {} to {}", file.getAbsolutePath(), newFile.getAbsolutePath());
        // The _read suffix is what keeps launcher from picking the file up again. renameTo reports
        // failure by returning false, not by throwing, and a file left unrenamed is processed
        // again on the next cycle.
        file.renameTo(newFile);
    }

    /**
     * Checks if the stop_file for this dbsid exists
     *
     * @return True to exit, false to continue
     */
    private boolean stopFileExists() {
        final Logger log = LoggerFactory.getLogger(Applier.class);
        // The stop_file property must be set, since new File(null) throws NullPointerException.
        // The file is never deleted here, so while it exists launcher stops at its first check.
        File stopFile = new File(System.getProperty("stop_file"));
        if (stopFile.exists()) {
            log.info("Stop file detected at: {}", stopFile.getAbsolutePath());
            log.info("Exiting");
            return true;
        } else {
            log.info("No stop file detected at: {}", stopFile.getAbsolutePath());
        }
        return false;
    }

    /**
     * Returns instance of Connections class from SCHEMA
     *
     * @param user SCHEMA for this Connection
     * @return Connections object, or null if none is found
     */
    private Connections getConn(String user) {
        // connArrayList is set only by launcher, so unserialize must not run before launcher has
        // been called.
        Logger log = LoggerFactory.getLogger(getClass());
        // Match is exact and case-sensitive on the user name passed to Connections; the first
        // match wins.
        for (Connections conn : connArrayList) {
            if (conn.user.equals(user)) {
                log.info("Found instance of Connections class for schema {}", user);
                return conn;
            }
        }
        log.error("Could not find instance of Connections class for schema {}", user);
        // Callers in this class call methods on the result directly, so an unknown schema ends in
        // a NullPointerException.
        return null;
    }

    /**
     * Rename the rollback avro file or write the SCN to the restartSCN.txt file
     * @param toRead File being read from (avro or txt)
     * @param startSCN Rollback SCN. To restore to.
     * @param writeAvro True to write back to avro file. False to write to restartSCN.txt
     */
    private void writeOnError(File toRead, int startSCN, boolean writeAvro) {
        Logger log = LoggerFactory.getLogger(Applier.class);
        //If writeAvro is true
        if (writeAvro) {
            // The name must split on '-' or '_' into at least three parts. The second part is
            // replaced by the SCN and anything after a third separator is dropped, e.g.
            // orders-500_7.avsc with SCN 900 becomes orders-900_7.avsc.
            String parentDir = toRead.getParentFile().getAbsolutePath();
            String[] nameSplit = toRead.getName().split("[-_]");
            String newFileName = nameSplit[0] + "-" + startSCN + "_" + nameSplit[2];
            File toWrite = Paths.get(parentDir, newFileName).toFile();
            toRead.renameTo(toWrite);
        } else {
            //Else write to restartSCN.txt file
            File toWrite = Paths.get(System.getProperty("parent_directory"), "scn", "restartSCN.txt").toFile();
            // mkdir creates only the scn level, so parent_directory itself must already exist.
            File parentDir = Paths.get(System.getProperty("parent_directory"), "scn").toFile();
            if (parentDir.isDirectory() == false) {
                log.info("Creating directory {}", parentDir.getAbsolutePath());
                parentDir.mkdir();
            }
            try {
                log.info("Writing SCN {} to {}", startSCN, toWrite.getAbsolutePath());
                // Overwrites the file with just the SCN digits and no line break; getFirstSCN
                // reads it back with readLine.
                BufferedWriter bw = new BufferedWriter(new FileWriter(toWrite, false));
                bw.write(Integer.toString(startSCN));
                bw.flush();
                bw.close();
            } catch (IOException e) {
                // A failed write is only printed; processing goes on with the previous checkpoint
                // left on disk.
                e.printStackTrace();
            }
        }
    }

    /**
     * Start and commit new transactions if necessary
     * @param currSCN Current SCN from SQL_REDO statement
     * @param lastProcessedSCN Previous processed SCN
     * @param username SCHEMA for current SQL_REDO statement
     * @throws SQLException With any SQL exception
     */
    private void startAndCommit(int currSCN, int lastProcessedSCN, String username) throws SQLException {
        // Rows sharing an SCN run in one transaction. A higher SCN commits the previous
        // transaction, records it in the restart file and opens the next; an equal or lower SCN
        // changes nothing.
        final Logger log = LoggerFactory.getLogger(Applier.class);
        //If in new SCN
        if (currSCN > lastProcessedSCN) {
            // 0 means nothing has run yet in this file, so there is no transaction to commit.
            if (lastProcessedSCN != 0) {
                log.info("Committing previous transaction");
                commitAll(lastProcessedSCN);
            }
            log.info("Starting new transaction");
            getConn(username).executeStmt("set transaction read write");
        }
    }

    /**
     * Commit every schema's connection, then write the SCN to the restartSCN.txt file
     * @param scn SCN of the committed transaction
     * @throws SQLException With any SQL exception
     */
    private void commitAll(int scn) throws SQLException {
        // The SCN may have run on another schema's connection, so all commit.
        for (Connections conn : connArrayList) {
            conn.executeStmt("commit");
        }
        //Write to restart file once committed, in case program crashes
        writeOnError(null, scn, false);
    }

    /**
     * Check for previous restartSCN.txt file and obtain first SCN
     * @return First SCN from restartSCN.txt file
     */
    private int getFirstSCN() {
        // A missing file, an empty file or non-numeric content all give 0, which lets every row in
        // the file run.
        final Logger log = LoggerFactory.getLogger(Applier.class);
        File toRead = Paths.get(System.getProperty("parent_directory"), "scn", "restartSCN.txt").toFile();
        //If file exists
        if (toRead.exists()) {
            //Open file reader
            try {
                log.info("Found restart file");
                BufferedReader br = new BufferedReader(new FileReader(toRead));
                String firstLine = br.readLine();
                br.close();
                // readLine returns null on an empty file and parseInt(null) throws, landing in the
                // catch.
                int toReturn = Integer.parseInt(firstLine);
                // Logged as +1 because unserialize runs only rows whose SCN is strictly above this
                // value.
                log.info("Minimum SCN {}", toReturn + 1);
                return toReturn;
            } catch (Exception e) {
                log.error("Error: {}", e.getMessage());
                return 0;
            }
        }
        //If file does not exist, return as 0
        return 0;
    }

    /**
     * Read SQL_REDO statements from avro file, group PL/SQL statements, execute statements
     *
     * @param readFile File to read
     * @return Success of method
     */
    public boolean unserialize(File readFile) {

        final Logger log = LoggerFactory.getLogger(Applier.class);
        // Starts at 0 for every file, so the first executed row of each file opens a transaction
        // without committing.
        int lastProcessedSCN = 0;
        // Read once per file; rows at or below it were applied in an earlier run.
        int restartSCN = getFirstSCN();
        String username = null;
        boolean begunTransaction = false;

        try {
            //Open avro file and reader
            DatumReader<Row> rowDatumReader = new SpecificDatumReader<Row>(Row.class);
            DataFileReader<Row> rowDataFileReader = new DataFileReader<Row>(readFile, rowDatumReader);
            Row row = null;

            boolean inPLSQL = false;
            //Read entire file
            while (rowDataFileReader.hasNext()) {
                // next(row) reuses the same record object between iterations.
                row = rowDataFileReader.next(row);

                boolean execute = false;
                //Checks should not be needed but just in case
                if (row.getSqlredo() != null) {
                    String rowForComp = row.getSqlredo().toString().toLowerCase();
                    String operation = row.getOperation().toString();
                    // A row runs only if it does not touch the sys schema, is not a START or
                    // COMMIT marker, and its SCN is above the restart point; transactions follow
                    // SCN changes instead of those markers. These tests use lowercased text, while
                    // the BEGIN, DECLARE and END; tests below use the original case.
                    int currSCN = row.getScn();

                    //If not in Oracle's SYS schema and not START or COMMIT operation
                    if (!rowForComp.contains("\"sys\".") && !operation.equalsIgnoreCase("start") && !operation.equalsIgnoreCase("commit")) {
                        //Execute if in new SCN
                        if (currSCN > restartSCN) {
                            execute = true;
                        }
                    }

                } else {
                    log.error("SQL_REDO is null: {}", row);
                }

                //Begin executing current SQL_REDO statement
                if (execute) {

                    String sql = row.getSqlredo().toString();
                    username = row.getUsername().toString();

                    //Check for empty or null SQL_REDO statement
                    if (sql != null && !sql.isEmpty()) {

                        //If first line of PL/SQL statement
                        if (sql.startsWith("BEGIN") || sql.startsWith("DECLARE")) {
                            //Commit or start new transaction
                            startAndCommit(row.getScn(), lastProcessedSCN, username);
                            // Tells the error path that a transaction may need rolling back.
                            // Middle and END; rows join this transaction without calling
                            // startAndCommit.
                            begunTransaction = true;

                            log.info("First line in PLSQL statement. Adding to arraylist...");
                            // combinator is a field, so rows buffered for a block still open when
                            // a file ends stay there until a later END; row.
                            combinator.add(sql);
                            //Let program know we're in PL/SQL
                            inPLSQL = true;
                            //if last line of PL/SQL statement
                        } else if (sql.contains("END;")) {
                            // END; is tested before inPLSQL, so any row containing it closes and
                            // runs the buffer, even without a prior BEGIN or DECLARE. A row that
                            // starts with BEGIN and also contains END; takes the first branch and
                            // only opens the buffer.
                            log.info("End of PLSQL statement. Adding to arraylist...");
                            combinator.add(sql);
                            //Combine PL/SQL SQL_REDO into one statement
                            log.info("Formatting SQL_REDOs into executable PLSQL block");
                            sql = String.join("", combinator);
                            // Rows are joined with no separator and all newlines are removed, so
                            // each row must carry its own spacing.
                            sql = sql.replace("\n", "");

                            //Execute the PL/SQL
                            try {
                                log.info("Executing PLSQL block...");
                                getConn(username).executePLSQL(sql);
                            } catch (Exception e) {
                                // A failing block is logged and, like a failing statement, rolled
                                // back below.
                                log.error(e.toString());
                                throw e;
                            }
                            //Empty the arraylist because it's new SQL_REDO statement
                            combinator.clear();
                            //Let program know we're not in PL/SQL
                            inPLSQL = false;
                            //If not last line of PL/SQL statement and middle of PL/SQL statement
                        } else if (inPLSQL) {
                            log.info("Middle of PLSQL statement. Adding to arraylist...");
                            combinator.add(sql);
                            //if standard SQL_REDO statement ending with ';'
                        } else if (sql.endsWith(";")) {
                            //Commit or start new transaction
                            startAndCommit(row.getScn(), lastProcessedSCN, username);
                            begunTransaction = true;

                            //Remove semicolon for JDBC
                            sql = sql.substring(0, sql.length() - 1);

                            //Execute standard SQL_REDO statement
                            log.info("Executing standalone SQL_REDO statement");
                            getConn(username).executeStmt(sql);
                        }
                        // Rows matching no branch (outside a block and not ending in ';') are
                        // skipped, yet still advance lastProcessedSCN and so the restart file.
                        lastProcessedSCN = row.getScn();
                    } else {
                        log.error("SQL_REDO is empty");
                    }
                }
            }
            //Commit the file's last transaction
            if (lastProcessedSCN != 0) {
                log.info("Committing last transaction");
                commitAll(lastProcessedSCN);
            }
            //Close avro file reader
            log.info("Closing reader for file {}", readFile.getAbsolutePath());
            // Reached only when every row went through; true lets launcher rename the file.
            rowDataFileReader.close();
            return true;
        } catch (Exception e) {
            //Handle any file, SQL, IO, etc. exceptions
            e.printStackTrace();
            //Rollback most recent change in case of error
            if (begunTransaction && username != null) {
                try {

                    log.info("Rolling back to most recent change...");
                    // Rolls back only on the connection of the last row's schema.
                    getConn(username).executeStmt("rollback");
                } catch (SQLException el) {
                    log.error("Error rolling back: {}", el.getMessage());
                }
            }
            // false makes launcher stop without renaming, so the file is read again on the next
            // start.
            return false;
        }
    }
}
