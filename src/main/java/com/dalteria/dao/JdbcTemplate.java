/*
 * Wraps JDBC access through jodd DbQuery for one set of credentials; most methods open a fresh
 * connection via ConnectionUtil and close it in a finally block. Read methods turn rows into
 * String maps or lists, map SQL NULL to an empty string, and on an exception return whatever was
 * collected so far. Write methods report a boolean or a generated key, with false or 0 on failure.
 * The paging methods call count first to size the page, then findList with the computed offset.
 * execute is the only method that groups several statements into one transaction.
 */
package com.dalteria.dao;

import com.dalteria.dao.connection.ConnectionUtil;
import com.dalteria.dao.connection.JdbcConnectionProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jodd.db.DbQuery;
import jodd.db.DbSession;
import jodd.db.DbTransactionMode;

@SuppressWarnings("deprecation")
public final class JdbcTemplate{
	/**
	 * Set once in the constructor and passed unchanged to ConnectionUtil on every call that opens
	 * its own connection.
	 */
	private String url;
	private String userName;
	private String password;

	public JdbcTemplate(String url, String userName, String password){
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * The returned connection is not tracked or closed here, so the caller must close it.
	 */
	public final Connection getConnection() {
		return ConnectionUtil.getConnection(url, userName, password);
	}

	/**
	 * Reads only the first row: each column label maps to its value as text. No rows gives an
	 * empty map; a failure mid-row returns the columns read so far.
	 */
	public final Map<String, String> find(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		Map<String, String> result = new HashMap<String, String>();
		try {
			ResultSet rs = dbQuery.execute();
			ResultSetMetaData metaData = rs.getMetaData();

			if (rs.next())
				for (int i = 0; i < metaData.getColumnCount(); i++) {
					// JDBC columns are 1-based, hence the label of i + 1; the value is then
					// fetched by that label.
					String columnName = metaData.getColumnLabel(i + 1);
					Object value = rs.getObject(columnName);
					if (value == null)
						value = "";
					result.put(columnName, value.toString());
				}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	/**
	 * Builds a map from two named columns of every row, with NULL keys and values stored as "". A
	 * later row with the same key overwrites an earlier one, e.g. rows (a,1),(a,2) give {a=2}.
	 */
	public final Map<String, String> find(String sql, String keyFileName, String valueFieldName) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		Map<String, String> result = new HashMap<String, String>();
		try {
			ResultSet rs = dbQuery.execute();
			while (rs.next()) {
				Object key = rs.getObject(keyFileName);
				if (key == null)
					key = "";
				Object value = rs.getObject(valueFieldName);
				if (value == null)
					value = "";
				result.put(key.toString(), value.toString());
			}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	/**
	 * Indexes each row by the column named keyFiledName; the nested map holds every other column,
	 * so the key column is left out of it. Duplicate keys keep the last row.
	 */
	public final Map<String, Map<String, String>> find(String sql, String keyFiledName) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		try {
			ResultSet rs = dbQuery.execute();
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> record = new HashMap<String, String>();
				for (int i = 0; i < metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnLabel(i + 1);
					if (columnName.equals(keyFiledName))
						continue;
					Object value = rs.getObject(columnName);
					if (value == null)
						value = "";
					record.put(columnName, value.toString());
				}
				// getString returns null for a NULL key, and HashMap accepts null as a key.
				result.put(rs.getString(keyFiledName), record);
			}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	/**
	 * Only the column labels are returned, in select order; rows are never read, so an empty
	 * result set still yields the labels.
	 */
	public List<String> findField(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		List<String> result = new ArrayList<String>();
		try {
			ResultSet rs = dbQuery.execute();
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				String columnName = metaData.getColumnLabel(i + 1);
				result.add(columnName);
			}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	/**
	 * Collects the first column of every row as text; a query with no columns returns an empty
	 * list.
	 */
	public List<String> findValue(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		List<String> result = new ArrayList<String>();
		try {
			ResultSet rs = dbQuery.execute();
			ResultSetMetaData metaData = rs.getMetaData();
			if (metaData.getColumnCount() > 0) {
				String fieldName = metaData.getColumnLabel(1);
				while (rs.next()) {
					Object value = rs.getObject(fieldName);
					if (value == null)
						value = "";
					result.add(value.toString());
				}
			}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	public final List<Map<String, String>> findList(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			ResultSet rs = dbQuery.execute();
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnLabel(i + 1);
					// Unlike the other readers, a failure on one column only blanks that cell, so
					// the row is still added.
					try {
						Object value = rs.getObject(columnName);
						if (value == null)
							value = "";
						row.put(columnName, value.toString());
					} catch (Exception e) {
						row.put(columnName, "");
					}
				}
				result.add(row);
			}
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}


	/**
	 * Returns the generated key for the named columns, or 0 when no row changed or the statement
	 * failed. Because String... is more specific than Object..., a call with only String arguments
	 * after sql, or none at all, resolves to this overload rather than the boolean one.
	 */
	public final long add(String sql,String ... generateId) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		try {
			dbQuery.setGeneratedColumns(generateId);
			int n = dbQuery.executeUpdate();
			return n == 0L ? 0L : dbQuery.getGeneratedKey();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	/**
	 * Binds each parameter as a string at positions 1..n via toString, so a null element throws
	 * and yields false. True means at least one row changed.
	 */
	public final boolean add(String sql, Object... params) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		try {
			for (int i = 0; i < params.length; i++) {
				dbQuery.setString(i + 1, params[i].toString());
			}
			int n = dbQuery.executeUpdate();
			return n == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	@Deprecated
	public final boolean add(Connection connection, String sql, Object... params) {
		DbQuery dbQuery = new DbQuery(connection, sql);
		try {
			for (int i = 0; i < params.length; i++) {
				dbQuery.setString(i + 1, params[i].toString());
			}
			int n = dbQuery.executeUpdate();
			return n == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbQuery.close();
		}
	}

	@Deprecated
	public final long add(Connection connection, String sql, String generateId, Object... params) {
		DbQuery dbQuery = new DbQuery(connection, sql);
		dbQuery.setGeneratedColumns(new String[] { generateId });
		try {
			for (int i = 0; i < params.length; i++) {
				dbQuery.setString(i + 1, params[i].toString());
			}
			int n = dbQuery.executeUpdate();
			return n == 0L ? 0L : dbQuery.getGeneratedKey();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		} finally {
			dbQuery.close();
		}
	}

	@Deprecated
	public PageData find(int page, int pageSize, String countSql, String resultSql) {
		int count = (int) count(countSql);
		int start = PageData.calcFirstItemIndexOfPage(page, pageSize, count);
		// Appends a "limit start,size" clause, so resultSql must not already end with its own
		// limit.
		List<Map<String, String>> result = findList(resultSql + " limit " + start + "," + pageSize);
		return new PageData(page, count, pageSize, result);
	}

	public PageData findByPage(int page, int pageSize, String countSql, String resultSql) {
		// count returns 0 on failure, which flows into the page calculation as an empty total;
		// larger counts are truncated by the int cast.
		int count = (int) count(countSql);
		int start = PageData.calcFirstItemIndexOfPage(page, pageSize, count);
		// The first two ? in resultSql are replaced textually with start and pageSize, in that
		// order, so no ? may appear before the offset placeholder, even inside a literal.
		List<Map<String, String>> result = findList(resultSql.replaceFirst("\\?", String.valueOf(start)).replaceFirst("\\?", String.valueOf(pageSize)));
		return new PageData(page, count, pageSize, result);
	}

	/**
	 * Delegates to delete, which runs any statement through executeUpdate.
	 */
	public final boolean update(String sql){
		return delete(sql);
	}

	/**
	 * True unless an exception is thrown, even when no row is affected.
	 */
	public final boolean delete(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		try {
			dbQuery.executeUpdate();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}

	public final boolean execute(String... sql) {
		// With no statements, the empty transaction is committed and true is returned.
		boolean flag = true;
		// All statements run on this one connection inside a single transaction. A false result
		// means one statement failed and everything was rolled back, or the commit failed.
		DbSession dbSession = new DbSession(new JdbcConnectionProvider(ConnectionUtil.getConnection(url, userName, password)));
		// Read-only is switched off so the transaction accepts writes.
		dbSession.beginTransaction(new DbTransactionMode().setReadOnly(false));
		// stop at the first failing statement; the transaction is already rolled back then
		for (String _sql : sql) {
			if (!flag)
				break;
			DbQuery dbQuery = new DbQuery(dbSession, _sql);
			try {
				dbQuery.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				dbSession.rollbackTransaction();
				flag = false;
			} finally {
				dbQuery.close();
			}
		}
		try {
			if (flag)
				dbSession.commitTransaction();
		} catch (Exception e) {
			flag = false;
		} finally {
			// Errors on closing the session are ignored, so they cannot change the returned flag.
			try {
				dbSession.closeSession();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Returns jodd's executeCount result for sql; 0 on any failure, which cannot be told apart
	 * from a real zero count.
	 */
	public final long count(String sql) {
		Connection connecton = ConnectionUtil.getConnection(url, userName, password);
		DbQuery dbQuery = new DbQuery(connecton, sql);
		try {
			return dbQuery.executeCount();
		} catch (Exception e) {
			return 0L;
		} finally {
			dbQuery.close();
			ConnectionUtil.closeConnection(connecton);
		}
	}
}
