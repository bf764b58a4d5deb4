/*
 * Carries both Spring and Solon component annotations so either host registers it. Its return
 * values are what the shared assertions check.
 */
package site.sorghum.demo;

import java.util.Arrays;
import java.util.List;

import site.sorghum.plugin.join.aop.AutoJoin;
import site.sorghum.plugin.join.aop.AutoTransition;

@org.springframework.stereotype.Component
@org.noear.solon.annotation.Component
public class DemoService {

    @AutoJoin
    public List<User> users() {
        // User 3 points at dept 9, which has no row.
        return Arrays.asList(new User(1, 1), new User(2, 2), new User(3, 9));
    }

    @AutoTransition
    public Article article() {
        return new Article("<b>hi</b>", "a b&c", new Article("<i>q</i>", null, null));
    }
}
