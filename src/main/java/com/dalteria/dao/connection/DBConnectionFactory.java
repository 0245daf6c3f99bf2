/*
 * Maps each Type, by its ordinal, to one DBConnection built when the class loads; newInstance
 * returns that shared object rather than a new one, and a null type throws on ordinal().
 */
package com.dalteria.dao.connection;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class DBConnectionFactory {

	public enum Type {
		MYSQL_JDBC
	}

	private static Map<Integer, DBConnection> dbConnectionMap = new HashMap<Integer, DBConnection>();

	static {
		dbConnectionMap.put(Type.MYSQL_JDBC.ordinal(),
				new MySQLJdbcConnection());
	}

	private DBConnectionFactory() {

	}

	public final static DBConnection newInstance(Type type) {
		return dbConnectionMap.get(type.ordinal());
	}
}
