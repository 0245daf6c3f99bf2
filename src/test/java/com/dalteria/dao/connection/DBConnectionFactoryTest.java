/*
 * Checks that the MYSQL_JDBC connection type gives a working connection for the H2 URL and null
 * for a URL that no driver accepts. The test closes the connection itself.
 */
package com.dalteria.dao.connection;

import static com.dalteria.dao.JdbcTemplateTest.URL;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class DBConnectionFactoryTest {

	@Test
	public void plainConnectionRunsAStatement() throws Exception {
		DBConnection dbConnection = DBConnectionFactory.newInstance(DBConnectionFactory.Type.MYSQL_JDBC);
		Connection connection = dbConnection.getConnection(URL, "sa", "");
		assertTrue(connection.createStatement().execute("select 1"));
		connection.close();
		assertNull(dbConnection.getConnection("jdbc:nodriver:x", "sa", ""));
	}
}
