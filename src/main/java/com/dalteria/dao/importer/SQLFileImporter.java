package com.dalteria.dao.importer;

import com.dalteria.dao.JdbcTemplateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Runs a SQL script in one transaction.
 */
public class SQLFileImporter {

	public SQLFileImporter() {
	}

	/**
	 * Splits sqlContent on sqlDelimiter, taken literally, leaves out blank pieces and runs the rest
	 * in one transaction. Throws when a statement fails; everything is rolled back then.
	 */
	public void importFile(String url, String userName, String password,
			String sqlContent, String sqlDelimiter) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (String sql : sqlContent.split(Pattern.quote(sqlDelimiter))) {
			if (!sql.trim().isEmpty())
				sqls.add(sql);
		}
		if (!JdbcTemplateUtil.getJdbcTemplate(url, userName, password).execute(sqls.toArray(new String[0])))
			throw new SQLException("SQL file import failed and was rolled back.");
	}
}
