/*
 * Marker annotation with no members, kept at runtime so reflection can find it on methods.
 */
package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AutoJoin {
}
