/*
 * Join test entity. id collects every order with a matching uid as a list under orders, and deptId
 * flattens the dept name into resMap.
 */
package site.sorghum.demo;

import java.util.Map;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.JoinResMap;

public class User {
    @EasyJoin(sourceName = "orders", tableName = "orders", uniqueKey = "uid", field = {"title"}, isList = true)
    public Integer id;

    @EasyJoin(sourceName = "dept", tableName = "dept", uniqueKey = "id", field = {"name"}, flat = true)
    public Integer deptId;

    @JoinResMap
    public Map<String, Object> resMap;

    public User(Integer id, Integer deptId) {
        this.id = id;
        this.deptId = deptId;
    }
}
