/*
 * Runs the inherited SQL import at most once per name by recording imported names in a properties
 * file. importFile reads the record from /config/dbImport.properties on the classpath and calls
 * the parent import only when the name is absent. It then adds the name and writes the whole
 * record back under the classpath root. Read errors are swallowed, so an unreadable record counts
 * as empty and the import runs again.
 */
package com.dalteria.dao.importer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 指定的导入文件只导入一次。
 * 
 */
@Deprecated
public final class SQLFileOnceImporter extends SQLFileImporter {

	/**
	 * Key under which this importer's run is recorded; the stored value is always "true".
	 */
	private String name;

	public SQLFileOnceImporter(String name) {
		super();
		this.name = name;
	}

	@Override
	public void importFile(String url, String userName, String password,
			String sqlContent, String sqlDelimiter) {

		Map<String, String> importClassNameMap = get();
		/* 检测导入的类是否已经导入过 */
		if (importClassNameMap.isEmpty()
				|| !importClassNameMap.containsKey(name)) {
			try {
				super.importFile(url, userName, password, sqlContent,
						sqlDelimiter);
			} catch (Exception e) {
				e.printStackTrace();
				// Returning before the record is updated leaves the name absent, so a failed
				// import is retried on the next call.
				return;
			}
			importClassNameMap.put(name, "true");
			save(importClassNameMap);
		}
	}

	/**
	 * 获取已经导入到数据库的 SQL 文件。
	 * 
	 * @return 已导入文件名
	 */
	private LinkedHashMap<String, String> get() {
		// Keys and values are trimmed; a missing resource gives an empty map, and a read error
		// gives an empty or partial one.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = SQLFileOnceImporter.class
					.getResourceAsStream("/config/dbImport.properties");
			if (inputStream == null) {
				return map;
			}
			properties.load(inputStream);
			Iterator<Object> keys = properties.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				String value = properties.getProperty(key);
				map.put(key.trim(), value.trim());
			}
		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return map;
	}

	/**
	 * 保存已导入 SQL 文件信息。
	 * 
	 * @param info
	 *            已导入 SQL 文件。
	 * @return 操作结果。
	 */
	private boolean save(Map<String, String> info) {
		Properties properties = new Properties();
		properties.putAll(info);
		FileOutputStream fileOutputStream = null;
		try {
			// Writes to the config folder under the classpath root, where get() reads from, if
			// classes load from a directory. The folder is made when missing.
			String path = new File(SQLFileOnceImporter.class.getResource("/").toURI()).getPath()
					+ File.separator + "config" + File.separator;
			new File(path).mkdirs();
			fileOutputStream = new FileOutputStream(path + "dbImport.properties");
			properties.store(fileOutputStream, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// fileOutputStream is still null if finding the path failed; the exception that
				// close then throws is ignored.
				fileOutputStream.close();
			} catch (Exception e2) {
			}
		}
	}
}
