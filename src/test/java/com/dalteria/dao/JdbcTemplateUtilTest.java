package com.dalteria.dao;

import static com.dalteria.dao.JdbcTemplateTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class JdbcTemplateUtilTest {
	private JdbcTemplate jdbcTemplate = JdbcTemplateUtil.getJdbcTemplate(URL, "sa", "");

	@After
	public void tearDown() {
		jdbcTemplate.execute("drop table if exists script");
		new File(JdbcTemplateUtil.class.getResource("/").getPath(), "config/dbImport.properties").delete();
	}

	@Test
	public void sqlFileRunsInOneTransaction() {
		jdbcTemplate.execute("create table script(v int)");
		assertTrue(JdbcTemplateUtil.executeUserSQLFile(URL, "sa", "",
				"insert into script values(1)|\n|\ninsert into script values(2)|", "|"));
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
		assertFalse(JdbcTemplateUtil.executeUserSQLFile(URL, "sa", "",
				"insert into script values(3);insert into nowhere values(1)", ";"));
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
	}

	@Test
	public void sqlFileRunsOncePerName() {
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		jdbcTemplate.execute("create table script(v int)");
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		assertEquals(1L, jdbcTemplate.count("select count(*) from script"));
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", getClass(), "insert into script values(2)", ";");
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", getClass(), "insert into script values(2)", ";");
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
	}

	@Test
	public void jdbcPropertiesAreReadFromTheClasspath() {
		assertEquals(URL, JdbcTemplateUtil.getJdbcProperties().getProperty("url"));
		assertTrue(JdbcTemplateUtil.getJdbcProperties("config/missing.properties").isEmpty());
	}
}
