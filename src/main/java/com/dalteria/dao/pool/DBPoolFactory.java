package com.dalteria.dao.pool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

public final class DBPoolFactory {
	private DBPoolFactory() {
	}

	/**
	 * Guarded by the synchronized static method. One pool per url, userName and password.
	 */
	private static Map<List<String>, DataSource> dataSourceMap = new HashMap<List<String>, DataSource>();

	/**
	 * Returns the pool for the given URL and credentials, made on first use. A database that
	 * can't be reached throws, and no pool is kept for it.
	 */
	public static synchronized DataSource getDataSource(String url, String userName, String password) {
		List<String> key = Arrays.asList(url, userName, password);
		DataSource dataSource = dataSourceMap.get(key);
		if (dataSource == null) {
			HikariConfig config = new HikariConfig();
			config.setJdbcUrl(url);
			config.setUsername(userName);
			config.setPassword(password);
			dataSource = new HikariDataSource(config);
			dataSourceMap.put(key, dataSource);
		}
		return dataSource;
	}
}
