/*
 * Holds one Statement per instance, forward-only or scrollable and always read-only, and runs each
 * SQL string as a query on it.
 */
package BrameLia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class executes SQL statements
 */
public class ExecuteSQL {

    private ResultSet rs = null;
    private Statement stmt = null;

    /**
     * If creating the statement fails, the error is printed and thrown on.
     */
    public ExecuteSQL(Connection conn, boolean scroll) throws SQLException {

        try {
            if (scroll) {
                // The scroll flag picks the cursor type for every query run through this instance.
                this.stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
            } else {
                this.stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
            }

        } catch (SQLException se) {
            se.printStackTrace();
            throw se;
        }
    }

    /**
     * Each call replaces rs with the newest result, and only that one is closed by close.
     */
    public ResultSet execute(String sql) throws SQLException {
        rs = this.stmt.executeQuery(sql);
        return rs;
    }

    public void close() {
        try {
            if (stmt != null) {
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException se) {

        }
    }

}
