/*
 * Fetches beans from whichever container's classes are on the classpath, and prefers Solon when
 * both are present. Detection runs once, when the class loads, by probing for one core class of
 * each framework. Both getBean overloads then dispatch on those flags, and throw JoinAnnoException
 * when neither framework was found.
 */
package site.sorghum.plugin.join.util;

import cn.hutool.extra.spring.SpringUtil;

import org.noear.solon.Solon;

import site.sorghum.plugin.join.exception.JoinAnnoException;

public class BeanUtil {


    static Boolean isSpring = isSpring();
    static Boolean isSolon = isSolon();


    public static <T> T getBean(String beanName) {
        if (isSolon) {
            return (T) Solon.context().getBean(beanName);
        }else if (isSpring) {
            return (T) SpringUtil.getBean(beanName);
        }else {
            throw new JoinAnnoException("未找到Spring或Solon环境");
        }
    }

    public static <T> T getBean(Class<T> tClass) {
        if (isSolon) {
            return Solon.context().getBean(tClass);
        }else if (isSpring) {
            return SpringUtil.getBean(tClass);
        }else {
            throw new JoinAnnoException("未找到Spring或Solon环境");
        }
    }

    public static boolean isSpring(){
        try{
            Class.forName("org.springframework.context.ApplicationContext");
            return true;
        }catch (Exception ignored){
            // A missing class surfaces as ClassNotFoundException, which is read as "framework
            // absent".
            return false;
        }
    }

    public static boolean isSolon(){
        try{
            Class.forName("org.noear.solon.Solon");
            return true;
        }catch (Exception ignored){
            return false;
        }
    }

}
