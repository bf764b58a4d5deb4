/*
 * Holds the settings of one EasyJoin annotation on one field, for join code to read through
 * getters; only sql can change after creation. getJoinResMap finds the field that receives join
 * results on an entity and creates its map on first use.
 */
package site.sorghum.plugin.join.entity;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.JoinResMap;
import site.sorghum.plugin.join.exception.JoinAnnoException;

/**
 * EasyJoin查询参数
 *
 * @param <T> 实体类型
 * @param <R> 字典注入的值的类型
 */
public class JoinParam<T, R> {

    private String sourceName;
    private String tableName;
    private String uniqueKey;
    /**
     * 实体中取值的字段名，其值按 uniqueKey 查询
     */
    private String valueKey;
    private String[] field;
    private String extraWhere;
    private Class<R> targetClass;
    private String sql;
    /**
     * The value comes from a primitive annotation attribute, so it is never null when built by
     * easyJoin2JoinParam.
     */
    private Boolean flat;
    private EasyJoin.RpData[] rpData;
    private Boolean continueJoin;
    private Integer continueJoinMode;

    /**
     * 注解转查询参数
     * @param annotation 注解
     * @param fieldName 注解所在字段名，作为 valueKey
     */
    public static <T, R> JoinParam<T, R> easyJoin2JoinParam(EasyJoin annotation, String fieldName) {
        JoinParam<T, R> joinParam = new JoinParam<>();
        joinParam.sourceName = annotation.sourceName();
        joinParam.tableName = annotation.tableName();
        joinParam.uniqueKey = annotation.uniqueKey();
        // This is the annotated field's name, not an annotation attribute, so the same annotation
        // on two fields yields params that differ only here.
        joinParam.valueKey = fieldName;
        joinParam.field = annotation.field();
        joinParam.extraWhere = annotation.extraWhere();
        // The cast is unchecked: R is whatever the caller names, and nothing compares it with the
        // annotation's class.
        joinParam.targetClass = (Class<R>) annotation.targetClass();
        joinParam.sql = annotation.sql();
        joinParam.flat = annotation.flat();
        joinParam.rpData = annotation.rpData();
        joinParam.continueJoin = annotation.continueJoin();
        joinParam.continueJoinMode = annotation.continueJoinMode();
        return joinParam;
    }

    /**
     * 获取实体中 {@link JoinResMap} 标注的map，为空时创建并赋值
     * @param entity 实体
     * @return 结果map
     */
    public static Map<Object, Object> getJoinResMap(Object entity) {
        // Only fields carrying JoinResMap are kept; if several exist, only the first one is used.
        Field[] fields = ReflectUtil.getFields(entity.getClass(), (f) -> AnnotationUtil.hasAnnotation(f, JoinResMap.class));
        if (fields.length == 0) {
            throw new JoinAnnoException("EasyJoin target's resMap is not exist, please add @JoinResMap annotation");
        }
        Object value = ReflectUtil.getFieldValue(entity, fields[0]);
        // When the field is null, a new HashMap is written back so later calls get the same map.
        // An existing value is returned as is and must be a Map, or the cast on return fails.
        if (value == null) {
            value = new HashMap<>();
            ReflectUtil.setFieldValue(entity, fields[0], value);
        }
        return (Map<Object, Object>) value;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getValueKey() {
        return valueKey;
    }

    public String[] getField() {
        return field;
    }

    public String getExtraWhere() {
        return extraWhere;
    }

    public Class<R> getTargetClass() {
        return targetClass;
    }

    public String getSql() {
        return sql;
    }

    /**
     * This is the only setter, so join code can replace the SQL after the param has been built.
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    public Boolean getFlat() {
        return flat;
    }

    public EasyJoin.RpData[] getRpData() {
        return rpData;
    }

    public Boolean getContinueJoin() {
        return continueJoin;
    }

    public Integer getContinueJoinMode() {
        return continueJoinMode;
    }
}
