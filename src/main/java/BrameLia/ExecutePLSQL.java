package BrameLia;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is used to execute PL/SQL statements
 */
public class ExecutePLSQL {

    private Connection cRef = null;
    private CallableStatement cs = null;

    public ExecutePLSQL(Connection conn) {
        cRef = conn;
    }

    /**
     * Each call closes the previous CallableStatement and prepares a new one, which is the one
     * close() closes.
     */
    public void execute(String plsql) throws SQLException {
        if (cs != null) {
            cs.close();
        }
        cs = cRef.prepareCall(plsql);
        cs.execute();
    }

    public void close() {
        try {
            if (cs != null) {
                cs.close();
            }
        } catch (Exception e) {
        }
    }

}
