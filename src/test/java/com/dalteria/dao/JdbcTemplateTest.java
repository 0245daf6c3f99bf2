/*
 * Tests the template's calls against a shared in-memory H2 database in MySQL mode. Before each
 * test, setUp rebuilds the person table with two rows: Ann (id 1, age 30) and Bob (id 2, age
 * null). The assertions pin down that SQL nulls read back as empty strings. They also show that
 * failed calls return false, 0 or an empty result instead of throwing.
 */
package com.dalteria.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalteria.dao.connection.ConnectionUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class JdbcTemplateTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so tables outlive
	 * each call. DATABASE_TO_LOWER gives the lowercase labels that the expected map keys use. The
	 * other test classes import this constant.
	 */
	public static final String URL = "jdbc:h2:mem:dao;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

	private JdbcTemplate jdbcTemplate = JdbcTemplateUtil.getJdbcTemplate(URL, "sa", "");

	@Before
	public void setUp() {
		// Dropping and recreating the table restarts the auto-increment, so Ann is always 1 and
		// Bob 2; the expected keys 3 and 4 further down depend on this.
		assertTrue(jdbcTemplate.execute("drop table if exists person",
				"create table person(id int auto_increment primary key, name varchar(20), age int)",
				"insert into person(name, age) values('Ann', 30)", "insert into person(name) values('Bob')"));
	}

	@Test
	public void connectionComesFromThePoolAndGoesBack() throws Exception {
		Connection connection = jdbcTemplate.getConnection();
		assertTrue(connection.isValid(1));
		ConnectionUtil.closeConnection(connection);
		assertTrue(connection.isClosed());
		// A URL that no driver accepts gives null rather than an exception.
		assertNull(ConnectionUtil.getConnection("jdbc:nodriver:x", "sa", ""));
	}

	@Test
	public void findReadsTheFirstRow() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("name", "Bob");
		// Bob's age is SQL null and is expected as the empty string.
		expected.put("age", "");
		assertEquals(expected, jdbcTemplate.find("select name, age from person where id = 2"));
	}

	@Test
	public void findMapsKeyToValue() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("Ann", "30");
		expected.put("Bob", "");
		// With two column names, each row maps the first column's value to the second's: Ann to 30
		// and Bob to "".
		assertEquals(expected, jdbcTemplate.find("select * from person", "name", "age"));
	}

	@Test
	public void findMapsKeyToTheRestOfTheRow() {
		Map<String, Map<String, String>> result = jdbcTemplate.find("select * from person", "name");
		assertEquals(2, result.size());
		Map<String, String> ann = new HashMap<String, String>();
		ann.put("id", "1");
		ann.put("age", "30");
		// The key column is left out of the inner map, so Ann's row holds only id and age.
		assertEquals(ann, result.get("Ann"));
	}

	@Test
	public void findFieldGivesLabelsInOrder() {
		// Labels follow select order and use the alias n, not the column name.
		assertEquals(Arrays.asList("age", "n"), jdbcTemplate.findField("select age, name as n from person"));
	}

	@Test
	public void findValueGivesTheFirstColumn() {
		// Only the first column is taken, one value per row in query order; Bob's null age gives
		// "".
		assertEquals(Arrays.asList("30", ""), jdbcTemplate.findValue("select age, name from person order by id"));
	}

	@Test
	public void findListGivesAllRows() {
		List<Map<String, String>> rows = jdbcTemplate.findList("select * from person order by id");
		assertEquals(2, rows.size());
		assertEquals("Bob", rows.get(1).get("name"));
		assertEquals("", rows.get(1).get("age"));
	}

	@Test
	public void addReturnsTheGeneratedKey() {
		// setUp used ids 1 and 2, so the next generated key is 3.
		assertEquals(3L, jdbcTemplate.add("insert into person(name) values('Cid')", "id"));
		assertEquals("Cid", jdbcTemplate.find("select name from person where id = 3").get("name"));
	}

	@Test
	public void addBindsParameters() {
		// a failed bind hands its connection back, so more failures than the pool holds still leave one
		for (int i = 0; i < 11; i++)
			assertFalse(jdbcTemplate.add("insert into person(name) values(?)", (Object) null));
		assertTrue(jdbcTemplate.add("insert into person(name, age) values(?, ?)", "Cid", 7));
		assertEquals("7", jdbcTemplate.find("select age from person where name = 'Cid'").get("age"));
	}

	@Test
	public void addOnTheCallersConnectionLeavesItOpen() throws Exception {
		Connection connection = jdbcTemplate.getConnection();
		assertTrue(jdbcTemplate.add(connection, "insert into person(name) values(?)", new Object[] { "Cid" }));
		// This overload takes the key column before the values and returns the key: Cid got 3, so
		// Dan gets 4.
		assertEquals(4L, jdbcTemplate.add(connection, "insert into person(name) values(?)", "id", "Dan"));
		assertFalse(jdbcTemplate.add(connection, "insert into person(name) values(?)", (Object) null));
		// A failed insert through the keyed form returns 0 instead of a key.
		assertEquals(0L, jdbcTemplate.add(connection, "insert into person(name) values(?)", "id", (Object) null));
		// The template closes neither after success nor after failure, so the caller closes the
		// connection itself.
		assertFalse(connection.isClosed());
		ConnectionUtil.closeConnection(connection);
		// The rows added through the caller's connection are still there after it is closed and
		// are read back through another connection.
		assertEquals(Arrays.asList("Cid", "Dan"), jdbcTemplate.findValue("select name from person where id > 2 order by id"));
	}

	@Test
	public void pagesAreCutByCount() {
		assertTrue(jdbcTemplate.execute("insert into person(name) values('Cid')", "insert into person(name) values('Dan')",
				"insert into person(name) values('Eve')"));
		// This overload cuts the page out of the full result: page 2 of size 2 over five rows
		// skips Ann and Bob.
		PageData pageData = jdbcTemplate.find(2, 2, "select count(*) from person", "select name from person order by id");
		assertEquals(5, pageData.getCount());
		assertEquals("Cid", pageData.getResult().get(0).get("name"));
		assertEquals("Dan", pageData.getResult().get(1).get("name"));

		// Here the database cuts the page: first index 2 and size 2 are bound to limit ?,?.
		pageData = jdbcTemplate.findByPage(2, 2, "select count(*) from person", "select name from person order by id limit ?,?");
		assertEquals(5, pageData.getCount());
		assertEquals(2, pageData.getResult().size());
		assertEquals("Cid", pageData.getResult().get(0).get("name"));
		assertEquals("Dan", pageData.getResult().get(1).get("name"));
	}

	@Test
	public void firstItemIndexIsHeldWithinThePages() {
		// lastPage is (5 + 2 - 1) / 2 = 3, so page 9 is held to 3, giving (3 - 1) * 2 = 4.
		assertEquals(4, PageData.calcFirstItemIndexOfPage(9, 2, 5));
		// A page below 1 gives 0.
		assertEquals(0, PageData.calcFirstItemIndexOfPage(0, 2, 5));
		// With no rows, lastPage is 0, page falls to 0 and the result is 0.
		assertEquals(0, PageData.calcFirstItemIndexOfPage(2, 2, 0));
	}

	@Test
	public void updateAndDeleteChangeRows() {
		assertTrue(jdbcTemplate.update("update person set age = 31 where name = 'Ann'"));
		assertEquals("31", jdbcTemplate.find("select age from person where name = 'Ann'").get("age"));
		assertTrue(jdbcTemplate.delete("delete from person where name = 'Bob'"));
		assertEquals(1L, jdbcTemplate.count("select count(*) from person"));
		// An update on a missing table returns false rather than throwing.
		assertFalse(jdbcTemplate.update("update nowhere set age = 1"));
	}

	@Test
	public void executeRunsAllOrNothing() {
		assertTrue(jdbcTemplate.execute("insert into person(name) values('Cid')", "delete from person where name = 'Ann'"));
		assertEquals(Arrays.asList("Bob", "Cid"), jdbcTemplate.findValue("select name from person order by id"));
		// The failing second statement rolls back Dan's insert, so the count stays at 2.
		assertFalse(jdbcTemplate.execute("insert into person(name) values('Dan')", "insert into nowhere values(1)"));
		assertEquals(2L, jdbcTemplate.count("select count(*) from person"));
	}

	@Test
	public void countAndItsFailure() {
		assertEquals(2L, jdbcTemplate.count("select count(*) from person"));
		// A count that fails returns 0, the same as an empty table.
		assertEquals(0L, jdbcTemplate.count("select count(*) from nowhere"));
	}

	@Test
	public void failingQueriesGiveEmptyResults() {
		// Naming a column that the result lacks gives an empty map.
		assertTrue(jdbcTemplate.find("select * from person", "nokey").isEmpty());
		assertTrue(jdbcTemplate.find("select * from nowhere").isEmpty());
		assertTrue(jdbcTemplate.findList("select * from nowhere").isEmpty());
	}
}
