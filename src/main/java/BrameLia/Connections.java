/*
 * Wraps one JDBC connection for one user, plus statement executors built on that same connection.
 * The constructor opens the connection at once, so a failed login surfaces as an exception from
 * new. Callers run plain SQL and PL/SQL through executeStmt and executePLSQL, then release
 * everything with closeConnections.
 */
package BrameLia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates Connections objects which contain a connection to an
 * Oracle database. This connection will be used to execute SQL statements.
 */
public class Connections {

    Logger log;
    /**
     * Kept so a schema name can be matched to its connection.
     */
    public String user = null;

    public Connection conn = null;
    private ExecuteSQL SQLexecutioner = null;
    private ExecuteSQL SQLexecutionerScroll = null;
    private ExecutePLSQL PLSQLexecutioner = null;

    /**
     * The logging flag also decides whether auto-commit is turned off and the executors are built.
     * Without it only conn is set, so executeStmt and executePLSQL would have no executor to use.
     */
    public Connections(String driver, String url, String uName, String pWord, boolean logging) throws Exception {
        if(logging){
            this.log = LoggerFactory.getLogger(this.getClass());
        }
        this.user = uName;
        establishConnection(driver, url, uName, pWord, logging);
    }

    private void establishConnection(String driver, String url, String uName, String pWord, boolean logging) throws Exception {

        try {
            // Loads the driver class by name before DriverManager is asked for a connection.
            Class.forName(driver);
            if(logging){
                log.info("Opening database connection...");
            }
            this.conn = DriverManager.getConnection(url, uName, pWord);
            if(logging){
                // The applier commits and rolls back each SCN's transaction itself.
                this.conn.setAutoCommit(false);
                this.SQLexecutioner = new ExecuteSQL(this.conn, false);
                this.PLSQLexecutioner = new ExecutePLSQL(this.conn);
                this.SQLexecutionerScroll = new ExecuteSQL(this.conn, true);
            }

        } catch (SQLException se) {
            if(logging){
                log.error("Error opening database connection: {}", se.getMessage());
            }
            // Only the message is carried into the new exception; the cause and SQL state are
            // dropped.
            throw new SQLException(se.getMessage());
        } catch (ClassNotFoundException e) {
            if(logging){
                log.error("ClassNotFoundException: {}", e.toString());    
            }
            throw new ClassNotFoundException(e.getMessage());
        }
    }

    public void executeStmt(String stmt) throws SQLException {
        this.SQLexecutioner.execute(stmt);
    }

    public void executePLSQL(String stmt) throws SQLException {
        this.PLSQLexecutioner.execute(stmt);
    }

    /**
     * conn is closed first, and a SQLException from it skips closing the executors.
     */
    public void closeConnections(boolean logging) {

        try {
            if (conn != null) {
                conn.close();
            }
            if (SQLexecutioner != null) {
                SQLexecutioner.close();
            }
            if (PLSQLexecutioner != null) {
                PLSQLexecutioner.close();
            }
            if (SQLexecutionerScroll != null) {
                SQLexecutionerScroll.close();
            }
            if(logging){
                log.info("Successfully closed database connection for dbsid " + this.user);
            }

        } catch (SQLException se) {
            if(logging){
                log.error("Error closing database connection: {}", se.getMessage());
            }
        }
    }

}
