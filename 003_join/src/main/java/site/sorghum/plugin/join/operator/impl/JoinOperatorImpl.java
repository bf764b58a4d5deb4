/*
 * Looks up dictionary rows with SQL described by a JoinParam and injects them into entities.
 * joinOne and joinList read one entity's valueKey field, build an "= ?" query through ano2sql, and
 * pass the first row or all rows to variableInject under the param's sourceName. The batch methods
 * gather the distinct valueKey values of a whole list into one IN query, group the rows by
 * uniqueKey, and inject each group into the entities whose valueKey has the same string form.
 * Every query goes through the synchronized getList on the shared dbContext, so queries issued
 * through one instance run one at a time.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.date.StopWatch;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.noear.solon.annotation.Inject;
import org.noear.wood.DbContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.entity.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.util.BeanUtil;

/**
 *  EasyJoin注入操作器
 *
 */
@Component
@org.noear.solon.annotation.Component
public class JoinOperatorImpl implements JoinOperator {

    private final static Logger log = LoggerFactory.getLogger(JoinOperatorImpl.class);

    @Inject
    @Resource
    DbContext dbContext;

    /**
     * Fetches all matching rows through getList and keeps only the first; with no rows it returns
     * null, and variableInject then receives null as the value.
     */
    private <R> R getOne(String sql, Class<R> clazz, Object... param) {
        List<R> query = getList(sql, clazz, param);
        if (query.size() > 0) {
            return query.get(0);
        }
        return null;
    }

    /**
     * Synchronized on this bean, so concurrent joins wait for each other's queries. A Map target
     * class reads rows as column maps with getMapList, and any other class has rows mapped onto
     * it; a SQLException becomes a JoinAnnoException carrying its message and the SQL text.
     */
    private synchronized <R> List<R> getList(String sql, Class<R> clazz, Object... param) {
        List<R> query;
        try {
            log.debug("EasyJoin查询, sql: {} , param: {}", sql, param);
            if (Map.class.isAssignableFrom(clazz)) {
                query = (List<R>) dbContext.sql(sql, param).getMapList();
            } else {
                query = dbContext.sql(sql, param).getList(clazz);
            }
        } catch (SQLException e) {
            log.error("EasyJoin查询失败, 异常：{} sql: {}", e.getMessage(), sql);
            throw new JoinAnnoException("EasyJoin查询失败, 异常：" + e.getMessage() + "sql: " + sql);
        }
        return query;
    }

    /**
     * Builds the lookup SQL for batchSize keys, and a custom sql in the param wins. With one key,
     * its literal #{uniqueKey} becomes "?". With more keys, each "= #{uniqueKey}" (any spaces
     * after "=") becomes an IN list, so batchSize 3 gives "in (?,?,? )", and the rewritten text is
     * also stored back into joinParam with setSql.
     */
    private String ano2sql(JoinParam joinParam, int batchSize) {
        if (StrUtil.isNotBlank(joinParam.getSql())) {
            if (batchSize > 1) {
                String regex = "=\\s*#\\{uniqueKey\\}";
                String repeatAndJoin = "in (" + StrUtil.repeatAndJoin("?", batchSize, ",") + " )";
                joinParam.setSql(joinParam.getSql().replaceAll(regex, repeatAndJoin));
                return joinParam.getSql();
            } else {
                return joinParam.getSql().replace("#{uniqueKey}", "?");
            }
        }
        // Without custom sql, each listed field except uniqueKey is selected, and uniqueKey is
        // appended last so it appears exactly once; batchJoin needs it in every row to group
        // results. For example, fields {name, id} with uniqueKey id give "select name,id", and no
        // fields give "select *".
        StringBuilder sql = new StringBuilder("select ");
        String[] field = joinParam.getField();
        if (field != null && field.length != 0) {
            for (String s : field) {
                if (!s.equals(joinParam.getUniqueKey())) {
                    sql.append(s).append(",");
                }
            }
            sql.append(joinParam.getUniqueKey());
        } else {
            sql.append("*");
        }
        StringBuilder inSql = new StringBuilder();
        // in查询 or =查询
        if (batchSize > 1) {
            inSql.append(" in (");
            for (int i = 0; i < batchSize; i++) {
                inSql.append("?").append(",");
            }
            // Drops the trailing comma, so batchSize 2 yields " in (?,?) " and a full query such
            // as "select name,id from t where id in (?,?) ".
            inSql.deleteCharAt(inSql.length() - 1);
            inSql.append(") ");
        } else {
            inSql.append(" = ? ");
        }
        sql.append(" from ")
                .append(joinParam.getTableName())
                .append(" where ")
                .append(joinParam.getUniqueKey())
                .append(inSql);
        // extraWhere is appended verbatim after " and ", so it has to be a complete SQL condition.
        if (StrUtil.isNotBlank(joinParam.getExtraWhere())) {
            sql.append(" and ").append(joinParam.getExtraWhere());
        }
        return sql.toString();
    }

    private <T, R> R childQueryOne(JoinParam<T, R> joinParam, T entity) {
        String valueKey = joinParam.getValueKey();
        // The entity's valueKey field, read by reflection, is the only bound parameter of the "=
        // ?" query.
        Object param = ReflectUtil.getFieldValue(entity, valueKey);
        String sql = ano2sql(joinParam, 1);
        return getOne(sql, joinParam.getTargetClass(), param);
    }

    private <T, R> List<R> childQueryList(JoinParam<T, R> joinParam, T entity) {
        String valueKey = joinParam.getValueKey();
        Object param = ReflectUtil.getFieldValue(entity, valueKey);
        String sql = ano2sql(joinParam, 1);
        return getList(sql, joinParam.getTargetClass(), param);
    }

    /**
     * Values are deduplicated before the IN list is built, so the placeholder count is the number
     * of distinct valueKey values, not the list size. For example, values 1, 1, 2 give "in (?,?)".
     * An empty list runs no query and gives no rows.
     */
    private <T, R> List<R> childQueryList(JoinParam<T, R> joinParam, List<T> entityList) {
        String valueKey = joinParam.getValueKey();
        Object[] params = entityList.stream()
                .map(e -> ReflectUtil.getFieldValue(e, valueKey))
                .distinct()
                .toArray();
        if (params.length == 0) {
            return Collections.emptyList();
        }
        String sql = ano2sql(joinParam, params.length);
        return getList(sql, joinParam.getTargetClass(), params);
    }

    /**
     * Applies query results to one entity; each caller here passes a single sourceName entry. A
     * Map row allows flat copying of all its columns into the result map, and rpData copies the
     * row's dataKey entry into the entity field fieldName. Any other value is rejected with
     * JoinAnnoException when flat or rpData is set, optionally joined again, and stored under its
     * key. That includes a typed object, a list of rows, or the null that joinOne passes when no
     * row matched.
     */
    private <T> void variableInject(Object entity, Map<String, Object> variableMap, JoinParam joinParam) {
        // Results reach the entity through the map that JoinParam.getJoinResMap returns for it.
        Map<Object, Object> resMap = JoinParam.getJoinResMap(entity);
        Collection<Object> values = variableMap.values();
        for (Object value : values) {
            if (value instanceof Map) {
                Map mapValue = (Map) value;
                // 扁平化注入
                if (joinParam.getFlat()) {
                    resMap.putAll(mapValue);
                }
                // 注入修改原值
                EasyJoin.RpData[] rpData = joinParam.getRpData();
                for (EasyJoin.RpData rpDatum : rpData) {
                    String dataKey = rpDatum.dataKey();
                    String fieldName = rpDatum.fieldName();
                    try {
                        // A failing field write is rethrown as JoinAnnoException with the original
                        // as its cause, which stops the remaining injection.
                        ReflectUtil.setFieldValue(entity, fieldName, mapValue.get(dataKey));
                    } catch (Exception e) {
                        log.error("EasyJoin注入失败:{}", e.getMessage());
                        throw new JoinAnnoException("注入修改原值失败，" + e.getMessage()).withCause(e);
                    }
                }
            } else {
                if (joinParam.getFlat()) {
                    throw new JoinAnnoException("EasyJoin扁平化注入失败，扁平化注入的@EasyJoin无需填写targetClass参数。");
                }
                if (joinParam.getRpData().length > 0) {
                    throw new JoinAnnoException("EasyJoin注入失败，注入修改原值[rpData]的@EasyJoin无需填写targetClass参数。");
                }
                // 字典再注入
                if (joinParam.getContinueJoin()) {
                    // Runs the JoinService bean on the fetched value with continueJoinMode; the
                    // return is not used because that service changes the value in place.
                    BeanUtil.getBean(JoinService.class).join(value, joinParam.getContinueJoinMode());
                }
                // 一般字典注入
                resMap.putAll(variableMap);
            }
        }
    }

    /**
     * Times the query and the injection separately and logs both at debug level; the entity passed
     * in is returned.
     */
    @Override
    public <T, R> T joinOne(JoinParam<T, R> joinParam, T entity) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【joinOne】开始数据库查询字典值");
        R queryOne = childQueryOne(joinParam, entity);
        stopWatch.stop();
        stopWatch.start("【joinOne】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        variableInject(entity, MapUtil.of(sourceName, queryOne), joinParam);
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        return entity;
    }

    @Override
    public <T, R> T joinList(JoinParam<T, R> joinParam, T entity) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【joinList】开始数据库查询字典值");
        List<R> queryList = childQueryList(joinParam, entity);
        stopWatch.stop();
        stopWatch.start("【joinList】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        variableInject(entity, MapUtil.of(sourceName, queryList), joinParam);
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        return entity;
    }

    @Override
    public <T, R> List<T> batchJoinOne(JoinParam<T, R> joinParam, List<T> entitys) {
        // Each key's group holds the rows sharing that uniqueKey; one-to-one injection takes the
        // group's first row.
        return batchJoin(joinParam, entitys, e -> e.size() > 0 ? e.get(0) : null);
    }

    @Override
    public <T, R> List<T> batchJoinList(JoinParam<T, R> joinParam, List<T> entityList) {
        return batchJoin(joinParam, entityList, e -> e);
    }

    /**
     * Shared body of both batch methods, where function turns a key's row group into the injected
     * value. Entities whose valueKey matched no row are left untouched, because injection only
     * runs for keys that came back.
     */
    private <T, R> List<T> batchJoin(JoinParam<T, R> joinParam, List<T> entitys, Function<List<R>, Object> function) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【batchJoin】开始数据库查询字典值");
        List<R> queryList = childQueryList(joinParam, entitys);
        // Groups rows by uniqueKey, read from the map for Map rows or from the field otherwise.
        // Rows {id:1,name:a}, {id:1,name:b} and {id:2,name:c} give 1 -> two rows and 2 -> one row;
        // batchJoinOne then injects row a into entities whose valueKey is 1.
        Map<Object, List<R>> listMap = queryList.stream().collect(Collectors.groupingBy((e) -> {
            if (e instanceof Map) {
                Map map = (Map) e;
                return map.get(joinParam.getUniqueKey());
            } else {
                return ReflectUtil.getFieldValue(e, joinParam.getUniqueKey());
            }
        }));
        stopWatch.stop();
        stopWatch.start("【batchJoin】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        listMap.forEach((k, vList) -> {
            entitys.stream()
                    .filter(e -> StrUtil.toString(k).equals(StrUtil.toString(ReflectUtil.getFieldValue(e, joinParam.getValueKey()))))
                    .forEach(e -> {
                                variableInject(e, MapUtil.of(sourceName, function.apply(vList)), joinParam);
                            }
                    );
        });
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        return entitys;
    }
}
