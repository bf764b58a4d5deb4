/*
 * Field-level marker kept at runtime with no members, so it only flags a field.
 */
package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeepTransition {
}
