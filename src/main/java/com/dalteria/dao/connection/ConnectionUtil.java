/*
 * Static helpers that get a connection through DBPoolFactory for given credentials and close one,
 * turning failures into a printed stack trace instead of an exception.
 */
package com.dalteria.dao.connection;

import com.dalteria.dao.pool.DBPoolFactory;

import java.sql.Connection;

public final class ConnectionUtil {
	private ConnectionUtil() {
	}

	/**
	 * 从连接池中获取连接。
	 * 
	 * @param url
	 *            数据库连接字符串。
	 * @param userName
	 *            数据库用户名。
	 * @param password
	 *            数据库密码。
	 * @return 数据库连接。
	 */
	public static final Connection getConnection(String url, String userName,
			String password) {

		// Any exception, whether from the factory lookup or from getConnection, is printed and
		// returned as null, so callers must null-check the result.
		try {
			return DBPoolFactory.getDataSource(url, userName, password)
					.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 关闭连接，将空闲连接还给连接池。
	 * 
	 * @param connecton
	 *            需要关闭或还回连接池的数据库连接
	 */
	public static final void closeConnection(Connection connecton) {
		try {
			// Null or already closed connections are skipped, and errors from isClosed or close
			// are ignored.
			if (connecton != null && !connecton.isClosed()) {
				connecton.close();
			}
		} catch (Exception e) {
		}
	}
}
