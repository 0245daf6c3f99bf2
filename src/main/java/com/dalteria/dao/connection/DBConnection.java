/*
 * Contract for opening a connection from a URL, user name and password.
 */
package com.dalteria.dao.connection;

import java.sql.Connection;

@Deprecated
public interface DBConnection {
	public abstract Connection getConnection(String url, String userName,
			String password);
}
