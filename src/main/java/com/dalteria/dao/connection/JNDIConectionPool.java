/*
 * DBConnection whose getConnection always returns null and whose getConnectionInfo ignores its
 * argument and returns a fresh empty map.
 */
package com.dalteria.dao.connection;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

@Deprecated
public class JNDIConectionPool implements DBConnection {

	private static Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();

	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	JNDIConectionPool() {
	}

	public final static Map<String, String> getConnectionInfo(String connectInfo) {
		Map<String, String> conInfo = new HashMap<String, String>();
		return conInfo;
	}

	@Override
	public Connection getConnection(String url, String userName,
			String password) {
		return null;
	}
}
