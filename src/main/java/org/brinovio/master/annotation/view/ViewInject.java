package org.brinovio.master.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a BrinovioActivity that setContentView fills with the view of the given id.
 * click names a public method of the activity taking a View, wired as the view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * Looked up with findViewById once the content view is set.
     */
    int id();

    /**
     * Empty means no click listener. A name is resolved at setContentView.
     */
    String click() default "";
}
