/*
 * Decides with hutool's simple-value test whether a class is a plain value type.
 */
package site.sorghum.plugin.join.util;

import cn.hutool.core.util.ClassUtil;

public class BaseTypeUtil {

    /**
     * 是否为可作关联键的值类型：基本类型及其包装类、字符串、数字、日期、枚举等；
     * 实体、集合、Map 返回 false
     */
    public static boolean isBaseDataType(Class<?> clazz) {
        return ClassUtil.isSimpleValueType(clazz);
    }
}
