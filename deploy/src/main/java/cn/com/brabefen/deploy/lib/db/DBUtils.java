package cn.com.brabefen.deploy.lib.db;

import cn.com.brabefen.deploy.lib.util.DeployException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device database: one SQLite file in the working directory, opened once and shared. Its
 * schema is created on first connect. All access is synchronized on this class.
 */
public class DBUtils {

	private static Log logger = LogFactory.getLog(DBUtils.class);

	private static final String DB_FILE = "deploy.db";

	/** dbUpdate types: run each given SQL statement, insert or update each record, insert each. */
	static final int TYPE_SQL = 2;
	static final int TYPE_UPSERT = 6;
	static final int TYPE_INSERT = 7;

	private static final String[] SCHEMA = {
		"create table if not exists device (ip text primary key, admin text, password text, info1 text, info2 text)",
		"create table if not exists config (id integer primary key, serverip text)"
	};

	private static Connection conn;

	/**
	 * The shared connection, or null when the database cannot be opened.
	 */
	public static synchronized Connection getConnection() {
		try {
			if (conn == null || conn.isClosed()) {
				Connection c = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE);
				try (Statement st = c.createStatement()) {
					for (String sql : SCHEMA) {
						st.executeUpdate(sql);
					}
				} catch (SQLException e) {
					c.close();
					throw e;
				}
				conn = c;
			}
			return conn;
		} catch (SQLException e) {
			logger.error("Can not open " + DB_FILE + ": " + e.getMessage());
			conn = null;
			return null;
		}
	}

	private static Connection connection() throws DeployException {
		Connection c = getConnection();
		if (c == null) {
			throw new DeployException(10003, "DB can not connect.");
		}
		return c;
	}

	/**
	 * One object per row, keyed by the lower-case column name, with string values. NULL columns
	 * are left out.
	 */
	public static synchronized JSONArray dbSelect(String sql) throws DeployException {
		JSONArray rows = new JSONArray();
		try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				rows.put(row);
			}
		} catch (SQLException e) {
			throw new DeployException(10004, "DB select failed: " + e.getMessage());
		}
		return rows;
	}

	/**
	 * Applies all records in one transaction: any failure, such as inserting an IP that is already
	 * stored, rolls back the whole call and throws. Type 2 takes SQL strings, types 6 and 7 take
	 * objects whose keys are the table's columns.
	 */
	public static synchronized void dbUpdate(String table, int type, JSONArray records) throws DeployException {
		Connection c = connection();
		try {
			c.setAutoCommit(false);
			try {
				for (int i = 0; i < records.length(); i++) {
					if (type == TYPE_SQL) {
						try (Statement st = c.createStatement()) {
							st.executeUpdate(records.getString(i));
						}
					} else if (type == TYPE_UPSERT || type == TYPE_INSERT) {
						insert(c, table, records.getJSONObject(i), type == TYPE_UPSERT);
					} else {
						throw new SQLException("Unknown update type " + type);
					}
				}
				c.commit();
			} catch (SQLException e) {
				c.rollback();
				throw e;
			} finally {
				c.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new DeployException(10004, "DB update of " + table + " failed: " + e.getMessage());
		}
	}

	private static void insert(Connection c, String table, JSONObject record, boolean replace) throws SQLException {
		List<String> cols = new ArrayList<String>(record.keySet());
		String sql = (replace ? "insert or replace into " : "insert into ") + table + " (" + String.join(", ", cols)
				+ ") values (" + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")";
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < cols.size(); i++) {
				ps.setString(i + 1, record.get(cols.get(i)).toString());
			}
			ps.executeUpdate();
		}
	}
}
