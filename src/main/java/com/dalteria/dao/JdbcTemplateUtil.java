/*
 * Creates JdbcTemplate instances, passes SQL script text to the importer classes, and loads JDBC
 * settings from a properties file under the classpath directories. Loaded properties are cached
 * per path in a map accessed only by the class-level synchronized methods. Only non-empty results
 * are cached, so a missing or empty file is searched for again on the next call.
 */
package com.dalteria.dao;

import com.dalteria.dao.importer.SQLFileImporter;
import com.dalteria.dao.importer.SQLFileOnceImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class JdbcTemplateUtil {
	private JdbcTemplateUtil() {
	}

	public static final JdbcTemplate getJdbcTemplate(String url,String userName,String password) {
		return new JdbcTemplate(url,userName,password);
	}


	@Deprecated
	public static final boolean executeUserSQLFile(String url,String userName,String password,String sqlContent, String sqlDelimiter) {
		try {
			new SQLFileImporter().importFile(url,userName,password, sqlContent, sqlDelimiter);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Deprecated
	public static final synchronized void exeucteOneUserSQLFile(String url,String userName,String password,Class _class,String sqlContent, String sqlDelimiter) {
		new SQLFileOnceImporter(_class.getSimpleName()).importFile(url,userName,password, sqlContent, sqlDelimiter);
	}

	@Deprecated
	public static final synchronized void exeucteOneUserSQLFile(String url,String userName,String password,String sqlFileName,String sqlContent, String sqlDelimiter) {
		new SQLFileOnceImporter(sqlFileName).importFile(url,userName,password, sqlContent, sqlDelimiter);
	}

	/**
	 * Plain HashMap; safe only because both accessors are static synchronized on this class.
	 */
	private static Map<String, Properties> cacheJdbcProperties = new HashMap<String, Properties>();

	public static synchronized Properties getJdbcProperties() {
		return getJdbcProperties("config/jdbc.properties");
	}

	public static synchronized Properties getJdbcProperties(String fileClassPath) {
		if(cacheJdbcProperties.containsKey(fileClassPath)) return cacheJdbcProperties.get(fileClassPath);
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			// Scans each file-protocol directory root of the system class loader and stops at the
			// first one where fileClassPath exists; paths are URL-decoded so encoded characters
			// such as %20 resolve.
			Enumeration<URL> enumeration = ClassLoader.getSystemResources("");
			String configFilePath = "";
			while (enumeration.hasMoreElements()) {
				URL url = enumeration.nextElement();
				if (url.getProtocol().equals("file") && new File(URLDecoder.decode(url.getPath(), "UTF-8")).isDirectory()) {
					configFilePath = url.getPath() + fileClassPath;
					configFilePath = URLDecoder.decode(configFilePath, "UTF-8");
					if(!(new File(configFilePath).exists())) configFilePath = "";
					else break;
				}
			}
			// Falls back to this class's root resource path without checking that the file exists;
			// a missing file throws, is printed, and leaves the properties empty.
			if (configFilePath.equals("")) {
				URL url = JdbcTemplateUtil.class.getResource("/");
				// Without a root resource, empty properties are returned and nothing is cached.
				if (url == null) return properties;
				configFilePath = URLDecoder.decode(url.getPath(), "UTF-8") + fileClassPath;
			}
			inputStream = new FileInputStream(configFilePath);
			properties.load(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e2) {
				}
		}
		if(!properties.isEmpty()) cacheJdbcProperties.put(fileClassPath,properties);
		return properties;
	}
}
