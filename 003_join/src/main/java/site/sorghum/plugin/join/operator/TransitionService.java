package site.sorghum.plugin.join.operator;

/**
 *  字典翻译工具类
 *
 */
public interface TransitionService {


    /**
     *  自动推断mode等级处理，处理一级映射
     * @param result 待映射字段的对象
     * @param <T> 泛型
     * @return 处理后的对象
     */
    <T> T transition(Object result);

    /**
     *  mode值多个等级选择，处理一级映射
     * @param result 待映射字段的对象
     * @param mode 注入的字段多个等级选择
     * @param <T> 泛型
     * @return 处理后的对象
     */
    <T> T transition(Object result, int mode);

}
