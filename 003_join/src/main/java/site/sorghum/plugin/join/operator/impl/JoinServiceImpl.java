/*
 * Walks objects by reflection and runs JoinOperator joins for fields marked EasyJoin or EasyJoins.
 * A single object goes through autoJoinAfter, which issues one joinOne or joinList per annotated
 * simple field. A collection goes through batchAutoJoinAfter, which issues one batch query per
 * annotated field for all elements. Both recurse into annotated collection and object fields and
 * pick the annotation by mode, and the overloads without a mode use 0. Objects are changed in
 * place and returned.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.noear.solon.annotation.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.EasyJoins;
import site.sorghum.plugin.join.entity.JoinParam;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.util.BaseTypeUtil;

/**
 * EasyJoin自动推断注入使用类
 *
 */
@Component
@org.noear.solon.annotation.Component
@Deprecated
public class JoinServiceImpl implements JoinService {

    private final static Logger log = LoggerFactory.getLogger(JoinServiceImpl.class);

    @Inject
    @Resource
    JoinOperator joinOperator;

    @Override
    public <T> List<T> join(List<?> paramList, int mode) {
        // The returned list is the argument itself, cast; nothing is copied.
        return (List<T>) batchAutoJoinAfter(paramList, mode);
    }

    @Override
    public <T> T join(Object param, int mode) {
        return (T) autoJoinAfter(param, mode);
    }

    @Override
    public <T> List<T> join(List<?> paramList) {
        return join(paramList, 0);
    }

    @Override
    public <T> T join(Object param) {
        return join(param, 0);
    }

    /**
     *  自动推断处理
     * @param result 返回值(单个实体)
     * @param mode 组别
     * @return 处理之后的返回值（单个实体）
     */
    private Object autoJoinAfter(Object result, int mode) {
        // 深层字段可能为空，直接跳过
        if (result == null) {
            return null;
        }
        // A collection passed as a single object goes to the batch path, so its elements share
        // queries.
        if (result instanceof Collection) {
            batchAutoJoinAfter((Collection<?>) result, mode);
            return result;
        } else {
            Field[] fields = ReflectUtil.getFields(result.getClass());
            for (Field field : fields) {
                // Only annotated fields are visited, so an unannotated nested object is never
                // searched even if its own fields carry annotations.
                if (AnnotationUtil.hasAnnotation(field, EasyJoins.class) || AnnotationUtil.hasAnnotation(field, EasyJoin.class)) {
                    Class<?> type = field.getType();
                    Object fieldValue = ReflectUtil.getFieldValue(result, field);
                    if (ClassUtil.isAssignable(Collection.class, type)) {
                        // A null or empty collection field is returned untouched by the batch
                        // method.
                        batchAutoJoinAfter((Collection<?>) fieldValue, mode);
                    } else {
                        // 基本类型，进行注入
                        if (BaseTypeUtil.isBaseDataType(type)) {
                            EasyJoins easyJoins = AnnotationUtil.getAnnotation(field, EasyJoins.class);
                            EasyJoin[] annotations = null;
                            if (easyJoins != null) {
                                annotations = easyJoins.value();
                            } else {
                                annotations = new EasyJoin[]{AnnotationUtil.getAnnotation(field, EasyJoin.class)};
                            }
                            // The annotation whose mode equals the requested one wins, and
                            // otherwise the first declared one is used. For modes {1, 2} and mode
                            // 0, the mode 1 annotation applies.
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
                                joinOperator.joinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
                            } else {
                                joinOperator.joinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
                            }
                            // The simple value itself is not walked further.
                            continue;
                        }
                        // Object 再判断注入
                        if (ClassUtil.isAssignable(Object.class, type)) {
                            // The check passes for reference types, so any other annotated field's
                            // value is recursed; a null value returns at the top.
                            autoJoinAfter(fieldValue, mode);
                        }

                    }
                }
            }
        }
        return result;

    }

    /**
     *  自动推断处理
     * @param results 返回集合(多个实体)
     * @param mode 组别
     * @return 处理之后的返回值（多个实体）
     */
    private Object batchAutoJoinAfter(Collection<?> results, int mode) {
        // Null or empty input is returned as is, which guarantees a first element below.
        if (results == null || results.size() == 0) {
            return results;
        }
        // Fields and annotations are read from the first element only, so every element is assumed
        // to share its class. Nested collections and objects are visited for every element.
        Object next = results.iterator().next();
        JoinParam.getJoinResMap(next);
        // A List copy holding the same element references, because the operator's batch methods
        // take a List; injection reaches the original elements through it.
        List<Object> resultList = new ArrayList<>(results);
        Field[] fields = ReflectUtil.getFields(next.getClass());
        for (Field field : fields) {
            if (AnnotationUtil.hasAnnotation(field, EasyJoins.class) || AnnotationUtil.hasAnnotation(field, EasyJoin.class)) {
                Class<?> type = field.getType();
                if (ClassUtil.isAssignable(Collection.class, type)) {
                    for (Object result : resultList) {
                        // Each element's collection field is batched on its own, one query per
                        // element per annotated field.
                        batchAutoJoinAfter((Collection)ReflectUtil.getFieldValue(result, field), mode);
                    }
                    continue;
                }
                // 基本类型，进行注入
                if (BaseTypeUtil.isBaseDataType(type)) {
                    EasyJoins easyJoins = AnnotationUtil.getAnnotation(field, EasyJoins.class);
                    EasyJoin[] annotations = null;
                    if (easyJoins != null) {
                        annotations = easyJoins.value();
                    } else {
                        annotations = new EasyJoin[]{AnnotationUtil.getAnnotation(field, EasyJoin.class)};
                    }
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
                    // One batch query covers every element for this field, instead of one query
                    // per element.
                    if (annotation.isList()) {
                        joinOperator
                                .batchJoinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), resultList);
                    } else {
                        joinOperator
                                .batchJoinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), resultList);
                    }
                    continue;
                }
                if (ClassUtil.isAssignable(Object.class, type)) {
                    for (Object result : resultList) {
                        // Nested objects are walked one by one, so their annotated fields are
                        // queried per element.
                        autoJoinAfter(ReflectUtil.getFieldValue(result, field), mode);
                    }
                }
            }
        }
        return results;
    }
}
