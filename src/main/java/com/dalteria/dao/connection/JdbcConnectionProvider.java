/*
 * Adapts one existing connection to Jodd's ConnectionProvider: every getConnection call hands back
 * that same object, and both close paths go through ConnectionUtil.closeConnection, which skips
 * connections already closed.
 */
package com.dalteria.dao.connection;

import java.sql.Connection;

import jodd.db.connection.ConnectionProvider;

public class JdbcConnectionProvider implements ConnectionProvider {

	private Connection connection;

	public JdbcConnectionProvider(final Connection connection) {
		this.connection = connection;
	}

	@Override
	public void init() {
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public void closeConnection(final Connection connection) {
		ConnectionUtil.closeConnection(connection);
	}

	@Override
	public void close() {
		// Closes the held connection; the field still refers to it afterwards.
		ConnectionUtil.closeConnection(connection);
	}
}
