package site.sorghum.plugin.join.operator;

import java.util.List;

/**
 *  自动推断版注入使用类
 *
 */
@Deprecated
public interface JoinService {

    /**
     *  自动推断mode等级处理
     * @param paramList 待映射字段对象集合
     * @param <T> 泛型
     * @return 处理后的对象集合
     */
    <T> List<T> join(List<?> paramList);

    /**
     *  自动推断mode等级处理
     * @param param 待映射字段的对象
     * @param <T> 泛型
     * @return 处理后的对象
     */
    <T> T join(Object param);

    /**
     *  mode值多个等级选择(为集合类型，返回一级数据)
     * @param paramList  待映射字段对象集合
     * @param mode 注入字段
     * @param <T> 泛型
     * @return 处理后的对象集合
     */
    <T> List<T> join(List<?> paramList, int mode);

    /**
     *  mode值多个等级选择(单个实体类目，如果为集合将返回第一级数据)
     * @param param 待映射字段的对象
     * @param mode 注入的字段多个等级选择
     * @param <T> 泛型
     * @return 处理后的对象
     */
    <T> T join(Object param, int mode);

}
