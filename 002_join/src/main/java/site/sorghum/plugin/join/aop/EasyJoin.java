package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

/**
 * 字段拼接注解，可重复使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Repeatable(value = EasyJoins.class)
public @interface EasyJoin {
    /**
     * 数据源
     */
    String sourceName() default "";

    /**
     * 表名
     */
    String tableName() default "";

    /**
     * 唯一标识
     */
    String uniqueKey() default "";

    /**
     * 查询的列字段
     */
    String[] field() default {};

    /**
     * SQL的where条件
     */
    String extraWhere() default "";

    /**
     * 目标数据类型，默认为map
     */
    Class<?> targetClass() default Map.class;

    /**
     * 是否为列表
     */
    boolean isList() default false;

    /**
     * 执行的sql
     */
    String sql() default "";

    /**
     * 获取模式
     */
    int mode() default 0;

    /**
     * 扁平结构
     */
    boolean flat() default false;

    /**
     * 独立的map数据
     */
    RpData[] rpData() default {};

    /**
     * 是否继续拼接
     */
    boolean continueJoin() default false;

    /**
     * 继续拼接的模式
     */
    int continueJoinMode() default 0;

    /**
     * rpData注释
     */
    @interface RpData {
        /**
         * 独立的map-dataKey数据
         */
        String dataKey();

        /**
         * 独立的map-计算要的字段
         */
        String fieldName();
    }
}
