/*
 * Identity strategy that returns the input unchanged and ignores params; it is registered as a
 * component for both Spring and Solon.
 */
package site.sorghum.plugin.join.strategy.impl;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

/**
 * 默认策略：原样返回
 */
@Component
@org.noear.solon.annotation.Component
public class DefaultStrategy<T> implements BaseStrategy<T> {
    @Override
    public Object trans(T t, String... param) {
        return t;
    }
}
