package com.dalteria.dao.connection;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * A plain, unpooled connection from whichever JDBC driver on the classpath takes the URL.
 */
@Deprecated
class MySQLJdbcConnection implements DBConnection {

	@Override
	public Connection getConnection(String url, String userName,
			String password) {
		// Returns null if the connection can't be made; callers must check.
		try {
			return DriverManager.getConnection(url, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
