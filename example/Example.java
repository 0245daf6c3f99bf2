/*
 * Walks through the library's main calls against the database whose url, userName and password
 * come from the JDBC properties on the classpath. It creates a person table, reads its column
 * labels, inserts rows and queries them in several shapes, including a page. It ends with a batch
 * whose second statement fails, and counts rows to show the batch was undone.
 */
import com.dalteria.dao.JdbcTemplate;
import com.dalteria.dao.JdbcTemplateUtil;

import java.util.Properties;

/**
 * Uses the library as a caller would, on the database that example/config/jdbc.properties names.
 */
@SuppressWarnings("deprecation")
public class Example {
	public static void main(String[] args) {
		Properties properties = JdbcTemplateUtil.getJdbcProperties();
		String url = properties.getProperty("url");
		String userName = properties.getProperty("userName");
		String password = properties.getProperty("password");
		System.out.println("url: " + url);

		// The script is registered under the name "person"; a run that succeeds is recorded, so
		// later runs skip it and don't fail on the table that already exists.
		JdbcTemplateUtil.exeucteOneUserSQLFile(url, userName, password, "person",
				"create table person(id int auto_increment primary key, name varchar(20), age int);", ";");
		JdbcTemplate jdbcTemplate = JdbcTemplateUtil.getJdbcTemplate(url, userName, password);
		System.out.println("columns: " + jdbcTemplate.findField("select * from person"));

		// The second argument names the key column, and the generated id comes back as a long, so
		// the find below can select that exact row.
		long id = jdbcTemplate.add("insert into person(name, age) values('Ann', 30)", "id");
		System.out.println("generated key: " + id);
		// With bound values, add returns whether the insert worked, so a boolean is printed here,
		// not a key.
		System.out.println("bound insert: " + jdbcTemplate.add("insert into person(name, age) values(?, ?)", "Bob", 40));
		System.out.println("find: " + jdbcTemplate.find("select * from person where id = " + id));
		System.out.println("findList: " + jdbcTemplate.findList("select * from person order by id"));
		System.out.println("count: " + jdbcTemplate.count("select count(*) from person"));
		// For page 1 of size 2, the first index is 0, so the two placeholders become limit 0,2 and
		// give the first two rows by id; the count query supplies the total.
		System.out.println("page 1, size 2: " + jdbcTemplate.findByPage(1, 2, "select count(*) from person",
				"select * from person order by id limit ?,?").getResult());

		// Both statements run in one transaction: the second fails on a missing table, so execute
		// returns false and the Cid insert is rolled back.
		System.out.println("failing execute: " + jdbcTemplate.execute("insert into person(name) values('Cid')",
				"insert into nowhere values(1)"));
		// Prints 0 because the failed batch above took its insert back with it.
		System.out.println("rows named Cid: " + jdbcTemplate.count("select count(*) from person where name = 'Cid'"));
	}
}
