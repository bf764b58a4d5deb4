/*
 * Shared fixtures for the Solon and Spring hosts. db builds an in-memory H2 database with corp,
 * dept and orders rows, and the assert helpers check what DemoService returns after joining and
 * translating.
 */
package site.sorghum.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.h2.jdbcx.JdbcDataSource;
import org.noear.wood.DbContext;

/**
 * 两个宿主共用的测试库与结果检查
 */
public class Demo {

    /**
     * H2 内存库，列标签小写
     */
    public static DbContext db(String name) throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and the name
        // gives each host its own database. DATABASE_TO_LOWER makes result maps key on lowercase
        // labels such as title and name.
        dataSource.setURL("jdbc:h2:mem:" + name + ";DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        DbContext db = new DbContext(dataSource);
        db.exe("create table corp (id int primary key, title varchar(50))");
        db.exe("create table dept (id int primary key, name varchar(50), corp int)");
        db.exe("create table orders (id int primary key, uid int, title varchar(50))");
        db.exe("insert into corp values (1, 'Acme')");
        db.exe("insert into dept values (1, 'Sales', 1), (2, 'R&D', 1)");
        // User 1 owns orders 1 and 2, and user 2 owns order 3. No dept 9 row exists.
        db.exe("insert into orders values (1, 1, 'pen'), (2, 1, 'ink'), (3, 2, 'cup')");
        return db;
    }

    public static List<Object> titles(Object orders) {
        // Each order must be a column-keyed map, or the cast fails with ClassCastException.
        return ((List<Map<String, Object>>) orders).stream().map(m -> m.get("title")).collect(Collectors.toList());
    }

    public static void assertJoined(List<User> users) {
        assertEquals("Sales", users.get(0).resMap.get("name"));
        assertEquals(Arrays.asList("pen", "ink"), titles(users.get(0).resMap.get("orders")));
        assertEquals("R&D", users.get(1).resMap.get("name"));
        assertEquals(Arrays.asList("cup"), titles(users.get(1).resMap.get("orders")));
        // User 3 has deptId 9 and no orders, so nothing is joined and its resMap stays null.
        assertNull(users.get(2).resMap);
    }

    public static void assertTranslated(Article article) {
        assertEquals("<b>hi</b>", article.body);
        assertEquals("&lt;b&gt;hi&lt;/b&gt;", article.transMap.get("body"));
        // In link the space becomes %20 while the ampersand stays as is, and no transMap entry is
        // made for it.
        assertEquals("a%20b&c", article.link);
        assertFalse(article.transMap.containsKey("link"));
        assertEquals("&lt;i&gt;q&lt;/i&gt;", article.quoted.transMap.get("body"));
        assertNull(article.quoted.link);
    }
}
