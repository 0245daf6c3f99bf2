/*
 * Tests the script runners and property reading on the same in-memory database. executeUserSQLFile
 * runs a script in one transaction. exeucteOneUserSQLFile runs a script only until one run under a
 * given name succeeds, keeping its record in config/dbImport.properties under the classpath root.
 * tearDown drops the script table and deletes that file, so each test starts with no record of
 * earlier runs.
 */
package com.dalteria.dao;

import static com.dalteria.dao.JdbcTemplateTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

@SuppressWarnings("deprecation")
public class JdbcTemplateUtilTest {
	private JdbcTemplate jdbcTemplate = JdbcTemplateUtil.getJdbcTemplate(URL, "sa", "");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		jdbcTemplate.execute("drop table if exists script");
		// The resource "/" is the classpath root directory, where the run record is kept.
		new File(new File(JdbcTemplateUtil.class.getResource("/").toURI()), "config/dbImport.properties").delete();
	}

	@Test
	public void sqlFileRunsInOneTransaction() {
		jdbcTemplate.execute("create table script(v int)");
		// The delimiter "|" is taken literally, not as a regex, and the blank piece between the
		// two delimiters is dropped, leaving two inserts.
		assertTrue(JdbcTemplateUtil.executeUserSQLFile(URL, "sa", "",
				"insert into script values(1)|\n|\ninsert into script values(2)|", "|"));
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
		// The second statement fails, so the whole script is rolled back and the count stays 2.
		assertFalse(JdbcTemplateUtil.executeUserSQLFile(URL, "sa", "",
				"insert into script values(3);insert into nowhere values(1)", ";"));
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
	}

	@Test
	public void sqlFileRunsOncePerName() {
		// The table doesn't exist yet, so this run fails and is not recorded; the next call runs
		// again.
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		jdbcTemplate.execute("create table script(v int)");
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		// "script" is now recorded, so this call runs nothing and the count stays 1.
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", "script", "insert into script values(1)", ";");
		assertEquals(1L, jdbcTemplate.count("select count(*) from script"));
		// This overload takes a class as the name; its first run inserts 2 and the repeat is
		// skipped, giving a count of 2.
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", getClass(), "insert into script values(2)", ";");
		JdbcTemplateUtil.exeucteOneUserSQLFile(URL, "sa", "", getClass(), "insert into script values(2)", ";");
		assertEquals(2L, jdbcTemplate.count("select count(*) from script"));
	}

	@Test
	public void onceRecordIsSavedUnderAClasspathRootWithASpaceAndNoConfigFolder() throws Exception {
		// A fresh directory with a space in its name and no config folder, placed first on the
		// class path so that it is the root the record goes under.
		File root = folder.newFolder("class path");
		List<URL> urls = new ArrayList<URL>();
		urls.add(root.toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(entry).toURI().toURL());
		// With the platform loader as parent, JdbcTemplateUtil is loaded again from these roots,
		// with the temporary directory first.
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		// Loading the H2 driver through the same loader lets the reloaded class reach the
		// database.
		Class.forName("org.h2.Driver", true, loader);
		loader.loadClass(JdbcTemplateUtil.class.getName())
				.getMethod("exeucteOneUserSQLFile", String.class, String.class, String.class, String.class, String.class, String.class)
				.invoke(null, URL, "sa", "", "script", "create table script(v int)", ";");
		loader.close();
		assertTrue(new File(root, "config/dbImport.properties").exists());
	}

	@Test
	public void jdbcPropertiesAreReadFromTheClasspath() {
		assertEquals(URL, JdbcTemplateUtil.getJdbcProperties().getProperty("url"));
		// A missing properties file gives an empty Properties, not an exception.
		assertTrue(JdbcTemplateUtil.getJdbcProperties("config/missing.properties").isEmpty());
	}
}
