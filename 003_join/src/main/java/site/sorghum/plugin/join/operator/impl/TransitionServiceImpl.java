/*
 * Translates and joins annotated fields of a result object, or of each element of a collection,
 * changing them in place. For each field marked Transition, EasyJoin or EasyJoins,
 * processTransition applies the field's strategy bean and writes the result to the field or the
 * @TransitionMap map, then processEasyJoin runs a per-object joinOne or joinList. Fields marked
 * DeepTransition or DeepEasyJoin are then walked recursively. Collection elements are handled one
 * at a time, so each element issues its own join queries.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.DeepEasyJoin;
import site.sorghum.plugin.join.aop.DeepTransition;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.EasyJoins;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.aop.TransitionMap;
import site.sorghum.plugin.join.entity.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.TransitionService;
import site.sorghum.plugin.join.strategy.BaseStrategy;
import site.sorghum.plugin.join.util.BaseTypeUtil;
import site.sorghum.plugin.join.util.BeanUtil;
import site.sorghum.plugin.join.util.InvokeUtil;

/**
 *  字典翻译工具
 *    适配  {@link Transition}
 *          {@link DeepTransition}
 *          {@link EasyJoin}
 *          {@link DeepEasyJoin}
 *
 */
@Component
@org.noear.solon.annotation.Component
public class TransitionServiceImpl implements TransitionService {

    private final static Logger log = LoggerFactory.getLogger(TransitionServiceImpl.class);

    @Override
    public <T> T transition(Object result) {
        return transition(result, 0);
    }

    @Override
    public <T> T transition(Object result, int mode) {
        // Null in gives null out; otherwise the same object comes back, cast to the caller's type.
        if (result == null) {
            return null;
        }
        return (T) deepTransition(result, mode);
    }

    private Object deepTransition(Object result, int mode) {
        // 深层字段或集合元素可能为空，直接跳过
        if (result == null) {
            return null;
        }
        if (result instanceof Collection) {
            // Each element is handled as its own result, and null elements return at the top.
            for (Object o : (Collection<?>) result) {
                deepTransition(o, mode);
            }
            return result;
        } else {
            // The field list is built once and walked twice: translation and joining first, then
            // the deep recursion, so nested objects are visited only after their holder's own
            // fields are done.
            List<Field> fieldList = Arrays.stream(ReflectUtil.getFields(result.getClass()))
                    .collect(Collectors.toList());
            // 翻译 以及 注入 的字段
            fieldList.stream()
                    .filter(field -> AnnotationUtil.hasAnnotation(field, Transition.class)
                            || AnnotationUtil.hasAnnotation(field, EasyJoin.class)
                            || AnnotationUtil.hasAnnotation(field, EasyJoins.class))
                    .forEach(field -> {
                        // Translation runs before the join, so the join reads the field after any
                        // originSetValue rewrite. processEasyJoin recurses into any Collection
                        // field before checking for EasyJoin, so that also happens for
                        // Transition-only fields.
                        processTransition(result, field, mode);
                        processEasyJoin(result, field, mode);
                    });
            // 深层遍历的 Object，进行递归
            fieldList.stream()
                    .filter(field -> AnnotationUtil.hasAnnotation(field, DeepTransition.class)
                            || AnnotationUtil.hasAnnotation(field, DeepEasyJoin.class))
                    .map(field -> ReflectUtil.getFieldValue(result, field))
                    .forEach(o -> {
                        deepTransition(o, mode);
                    });

        }
        return result;
    }

    /**
     *  数据注入逻辑
     * @param result 原值
     * @param field 当前字段
     * @param mode 组别
     */
    private void processEasyJoin(Object result, Field field, int mode) {
        Class<?> type = field.getType();
        Object fieldValue = ReflectUtil.getFieldValue(result, field);
        // Collection fields are recursed element by element rather than queried.
        if (ClassUtil.isAssignable(Collection.class, type)) {
            deepTransition(fieldValue, mode);
            return;
        }
        // Non-simple types are not joined here; nested objects are reached only through the deep
        // annotations.
        if (!BaseTypeUtil.isBaseDataType(type)) {
            return;
        }
        // Transition-only simple fields stop here.
        if (!(AnnotationUtil.hasAnnotation(field, EasyJoin.class))
                && !(AnnotationUtil.hasAnnotation(field, EasyJoins.class))
                ) {
            return;
        }
        EasyJoins easyJoins = AnnotationUtil.getAnnotation(field, EasyJoins.class);
        EasyJoin[] annotations = null;
        if (easyJoins != null) {
            annotations = easyJoins.value();
        } else {
            annotations = new EasyJoin[]{AnnotationUtil.getAnnotation(field, EasyJoin.class)};
        }
        // The first annotation whose mode matches is used, and otherwise the first declared one;
        // with modes 1 and 2 and mode 0, the mode 1 annotation applies.
        EasyJoin annotation = null;
        // 仅有一个并获取
        for (EasyJoin easyJoin : annotations) {
            if (easyJoin.mode() == mode) {
                annotation = easyJoin;
                break;
            }
        }
        if (annotation == null) {
            annotation = annotations[0];
        }
        if (annotation.isList()) {
            // The operator is looked up through BeanUtil on each call and runs one query for this
            // object alone.
            BeanUtil.getBean(JoinOperator.class)
                    .joinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
        } else {
            BeanUtil.getBean(JoinOperator.class)
                    .joinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
        }
    }

    /**
     * Reads the field through its getter and translates it with the bean of the annotation's
     * strategy class plus extraParam, then applies the flags in order. originSetNull clears the
     * field and originSetValue then writes the translation, so with both set the translation
     * remains. mapSetValue stores the translation in the TransitionMap under the field name.
     */
    private void processTransition(Object result, Field field, int mode) {
        Transition transition = AnnotationUtil.getAnnotation(field, Transition.class);
        if (transition == null) {
            return;
        }
        Object fieldValue = InvokeUtil.invokeGetter(result, field);
        BaseStrategy<Object> strategy = (BaseStrategy<Object>) BeanUtil.getBean(transition.strategy());
        // A missing strategy bean fails the whole transition with JoinAnnoException.
        if (strategy == null) {
            throw new JoinAnnoException("Transition strategy can not find a instance");
        }
        Object transValue = strategy.trans(fieldValue, transition.extraParam());
        if (transition.originSetNull()) {
            InvokeUtil.invokeSetter(result, field, null);
        }
        if (transition.originSetValue()) {
            InvokeUtil.invokeSetter(result, field, transValue);
        }
        if (transition.mapSetValue()) {
            Map<String, Object> transMap = getTransMap(result);
            transMap.put(field.getName(), transValue);
        }
    }

    /**
     * Returns the map in the first field marked TransitionMap, creating it when the getter gives
     * null. A declared type that Map can be assigned to, such as Map or Object, gets a HashMap,
     * and any other type is built with its public no-arg constructor. JoinAnnoException is raised
     * when there is no such field, when the type cannot be built, or when the value is not a Map.
     */
    private Map<String, Object> getTransMap(Object obj) {
        Class<?> clazz = obj.getClass();
        // Set only when an instance was created, so an existing map is never reassigned.
        boolean inject = false;
        Field[] fields = ReflectUtil.getFields(clazz, (f) -> AnnotationUtil.hasAnnotation(f, TransitionMap.class));
        if (fields.length == 0) {
            throw new JoinAnnoException("Transition target's transMap is not exist, please add @TransitionMap annotation");
        }
        Field transMap = fields[0];
        Object value = InvokeUtil.invokeGetter(obj, transMap);
        if (value == null) {
            try {
                if (transMap.getType().isAssignableFrom(Map.class)) {
                    value = new HashMap<>();
                } else {
                    value = transMap.getType().getConstructor().newInstance();
                }
                inject = true;
            } catch (Exception ex) {
                throw new JoinAnnoException("Transition target's transMap's type can not find a instance").withCause(ex);
            }
        }
        if (inject) {
            // The new map is written directly to the field, although the read above went through
            // the getter.
            ReflectUtil.setFieldValue(obj, transMap, value);
        }
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        throw new JoinAnnoException("Transition target's transMap is not a Map, please check @TransitionMap annotation");

    }

}
