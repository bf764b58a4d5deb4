package org.noear.snack.core;

import org.noear.snack.ONode;

/**
 * 节点转换工厂
 * **/
public interface NodeTranslateFactory {
    /**
     * 转换
     * @param name 字段名
     * @param alias 字段别名
     * @param val 原始值
     * @param target 目标节点
     * */
    void translate(String name, String alias, Object val, ONode target);
}
