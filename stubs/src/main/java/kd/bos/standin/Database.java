// Stand-in of the host platform: the SQL database (H2, JDBC URL from the setting db.url) behind DB and TX.
package kd.bos.standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.SqlParameter;

public final class Database {

    private static final ThreadLocal<Connection> TX = new ThreadLocal<>();

    private Database() {
    }

    /** A new connection; the host's own tables are created when missing. */
    private static Connection open() throws SQLException {
        Connection c = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1"));
        try (Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS T_BOTP_BillTracker (FID BIGINT, FSTABLEID BIGINT, FSBILLID BIGINT,"
                    + " FTTABLEID BIGINT, FTBILLID BIGINT, FCREATETIME DATE)");
            s.execute("CREATE TABLE IF NOT EXISTS T_BOTP_TableDefine (FTABLEID BIGINT, FENTITYNUMBER VARCHAR(100),"
                    + " FTABLEKEY VARCHAR(100))");
        }
        return c;
    }

    /** Runs the statement once per row of values (plain values or SqlParameters), in the open transaction if any. */
    public static int[] batch(String sql, List<Object[]> rows) {
        return run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                int[] counts = new int[rows.size()];
                for (int r = 0; r < counts.length; r++) {
                    bind(ps, rows.get(r));
                    counts[r] = ps.executeUpdate();
                }
                return counts;
            }
        });
    }

    /** The rows of a query, each a map of column (as the database names it) to value. */
    public static List<Map<String, Object>> query(String sql, Object... values) {
        return run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = bind(ps, values).executeQuery()) {
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    out.add(row);
                }
                return out;
            }
        });
    }

    private interface Work<T> {
        T run(Connection c) throws SQLException;
    }

    /** Does the work on this thread's transaction, else on a connection of its own; a failure undoes the transaction. */
    private static <T> T run(Work<T> work) {
        Connection tx = TX.get();
        try {
            if (tx != null) {
                return work.run(tx);
            }
            try (Connection c = open()) {
                return work.run(c);
            }
        } catch (SQLException e) {
            if (tx != null) {
                rollback(tx);
            }
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement bind(PreparedStatement ps, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i] instanceof SqlParameter ? ((SqlParameter) values[i]).getValue() : values[i];
            v = v instanceof Date && !(v instanceof java.sql.Date) ? new Timestamp(((Date) v).getTime()) : v;
            if (values[i] instanceof SqlParameter) {
                ps.setObject(i + 1, v, ((SqlParameter) values[i]).getSqlType());
            } else {
                ps.setObject(i + 1, v);
            }
        }
        return ps;
    }

    /** Opens a new transaction on this thread; answers the one it replaces (null: none). */
    public static Connection begin() {
        Connection outer = TX.get();
        try {
            Connection c = open();
            c.setAutoCommit(false);
            TX.set(c);
            return outer;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Commits and closes this thread's transaction (after a failed statement there is nothing left to commit). */
    public static void end(Connection outer) {
        Connection c = TX.get();
        try {
            c.commit();
            c.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (outer == null) {
                TX.remove();
            } else {
                TX.set(outer);
            }
        }
    }

    private static void rollback(Connection tx) {
        try {
            tx.rollback();
        } catch (SQLException e) {
            // the failure being reported is the statement's
        }
    }
}
