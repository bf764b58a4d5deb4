/*
 * Reads and writes object fields through method handles built from reflected Field objects, and
 * wraps every failure in JoinAnnoException.
 */
package site.sorghum.plugin.join.util;

import cn.hutool.core.util.ClassUtil;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import site.sorghum.plugin.join.exception.JoinAnnoException;

public class InvokeUtil {


    static ThreadLocal<MethodHandles.Lookup> lookup = ThreadLocal.withInitial(MethodHandles::lookup);

    /**
     * 获取成员变量值
     * @param obj   对象
     * @param field 成员变量
     */
    public static <T> T invokeGetter(Object obj, Field field) {
        try {
            // Access is opened first so that unreflecting a private field does not fail on access
            // checks.
            field.setAccessible(true);
            return (T) lookup.get().unreflectGetter(field).invoke(obj);
        } catch (Throwable e) {
            throw new JoinAnnoException().withCause(e);
        }
    }

    /**
     * 修改成员变量值
     * @param obj   对象
     * @param field 成员变量
     * @param value 值
     */
    public static <T> void invokeSetter(Object obj, Field field, Object value) {
        try {
            field.setAccessible(true);
            // A null for a primitive field becomes its default value (an int field gets 0), so the
            // setter does not fail on unboxing null.
            if (value == null) {
                value = ClassUtil.getDefaultValue(field.getType());
            }
            lookup.get().unreflectSetter(field).bindTo(obj).invokeWithArguments(value);
        } catch (Throwable e) {
            throw new JoinAnnoException().withCause(e);
        }
    }
}
