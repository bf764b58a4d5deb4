/*
 * Registers this plugin's components with Solon and wraps every method marked AutoJoin or
 * AutoTransition, so the caller receives the method's return value after it has been passed
 * through JoinService.join or TransitionService.transition.
 */
package site.sorghum.plugin.join;

import org.noear.solon.core.AppContext;
import org.noear.solon.core.Plugin;

import site.sorghum.plugin.join.aop.AutoJoin;
import site.sorghum.plugin.join.aop.AutoTransition;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;

/**
 * Solon 插件入口：注册本插件的组件，以及 {@link AutoJoin}、{@link AutoTransition} 拦截器
 */
public class JoinPlugin implements Plugin {
    @Override
    public void start(AppContext context) {
        context.beanScan(JoinPlugin.class);
        context.beanInterceptorAdd(AutoJoin.class,
                inv -> context.getBean(JoinService.class).join(inv.invoke()));
        context.beanInterceptorAdd(AutoTransition.class,
                inv -> context.getBean(TransitionService.class).transition(inv.invoke()));
    }
}
