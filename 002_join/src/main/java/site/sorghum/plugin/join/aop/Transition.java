package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import site.sorghum.plugin.join.strategy.BaseStrategy;
import site.sorghum.plugin.join.strategy.impl.DefaultStrategy;

/**
 * 通过策略类对字段值进行转换
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transition {
    //源数据被转换的策略类，继承并实现BaseStrategy接口，自定义转换策略
    Class<? extends BaseStrategy> strategy() default DefaultStrategy.class;

    //拼装后源数据是否置空
    boolean originSetNull() default false;

    //是否将值赋值给原字段
    boolean originSetValue() default false;

    //拼装转换后值是否赋值给map
    boolean mapSetValue() default true;

    //其他参数
    String[] extraParam() default {};
}
