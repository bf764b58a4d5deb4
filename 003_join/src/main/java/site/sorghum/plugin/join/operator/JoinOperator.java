package site.sorghum.plugin.join.operator;

import java.util.List;

import site.sorghum.plugin.join.entity.JoinParam;

/**
 * EasyJoin字典注入操作器
 *
 */
public interface JoinOperator {

    /**
     *  SQL查询操作(一对一查询)
     * @param joinParam 查询参数
     * @param entity 原始参数
     * @param <T> 实体类型
     * @param <R> 字典注入的值的类型
     * @return 与原始参数相同
     */
    <T,R> T joinOne(JoinParam<T, R> joinParam, T entity);

    /**
     *  SQL查询操作(一对多查询)
     * @param joinParam 查询参数
     * @param entity 原始参数
     * @param <T> 实体类型
     * @param <R> 字典注入的值的类型
     * @return 与原始参数相同
     */
    <T,R> T joinList(JoinParam<T, R> joinParam, T entity);


    /**
     *  SQL查询操作(一对一批量查询)
     * @param joinParam 查询参数
     * @param entitys 原始参数
     * @param <T> 实体类型
     * @param <R> 字典注入的值的类型
     * @return 与原始参数相同
     */
    <T,R> List<T> batchJoinOne(JoinParam<T, R> joinParam, List<T> entitys);

    /**
     *  SQL查询操作(一对多批量查询)
     * @param joinParam 查询参数
     * @param entityList 原始参数
     * @param <T> 实体类型
     * @param <R> 字典注入的值的类型
     * @return 与原始参数相同
     */
    <T,R> List<T> batchJoinList(JoinParam<T, R> joinParam, List<T> entityList);

}
