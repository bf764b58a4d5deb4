/*
 * This is the Spring counterpart of the Solon interceptors. Around advice first runs the annotated
 * method, then hands its return value to the injected join or transition service and returns that
 * service's result in its place. Exceptions from the method pass through unchanged.
 */
package site.sorghum.plugin.join.aop;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;

/**
 * Spring 切面：{@link AutoJoin}、{@link AutoTransition} 标注的方法，返回值经拼接、翻译
 */
@Aspect
@Component
public class JoinAspect {

    @Resource
    JoinService joinService;

    @Resource
    TransitionService transitionService;

    @Around("@annotation(site.sorghum.plugin.join.aop.AutoJoin)")
    public Object autoJoin(ProceedingJoinPoint point) throws Throwable {
        // proceed() runs the original method, and its result, even null, goes to join without any
        // check.
        return joinService.join(point.proceed());
    }

    @Around("@annotation(site.sorghum.plugin.join.aop.AutoTransition)")
    public Object autoTransition(ProceedingJoinPoint point) throws Throwable {
        return transitionService.transition(point.proceed());
    }
}
