/*
 * Gives the Solon test host its own in-memory database, named solon.
 */
package site.sorghum.demo;

import org.noear.solon.annotation.Bean;
import org.noear.solon.annotation.Configuration;
import org.noear.wood.DbContext;

@Configuration
public class DemoApp {
    @Bean
    public DbContext db() throws Exception {
        return Demo.db("solon");
    }
}
