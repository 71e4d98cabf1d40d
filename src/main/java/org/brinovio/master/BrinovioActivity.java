/*
 * Activity base that keeps each instance on the shared activity stack for its lifetime and,
 * whenever a layout id is set, fills annotated fields and binds click methods by reflection.
 */
package org.brinovio.master;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.exception.BrinovioException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base screen: keeps itself on the EPActivityManager stack while it exists, and fills its
 * {@link ViewInject} fields when the content view is set.
 */
public class BrinovioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        EPActivityManager.getActivityManager().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after inflation so findViewById can resolve the ids; only this int
        // overload injects, setContentView(View) does not.
        injectViews();
    }

    /**
     * Only fields declared on the runtime class itself are scanned, so annotated fields of an
     * intermediate superclass stay unset. An id absent from the layout sets the field to null, and
     * a click name on it then throws NullPointerException at setOnClickListener.
     */
    private void injectViews() {
        for (Field field : getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = findViewById(inject.id());
            try {
                field.setAccessible(true);
                field.set(this, view);
            } catch (IllegalAccessException e) {
                throw new BrinovioException(e);
            }
            if (!inject.click().isEmpty()) {
                view.setOnClickListener(new MethodClickListener(inject.click()));
            }
        }
    }

    /**
     * Calls the activity's public method of the given name that takes the clicked View.
     */
    private class MethodClickListener implements View.OnClickListener {
        private final Method method;

        MethodClickListener(String name) {
            try {
                // getMethod finds public methods only, inherited ones included; a missing or
                // non-public method fails while views are injected, not at click time.
                method = BrinovioActivity.this.getClass().getMethod(name, View.class);
                method.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new BrinovioException(e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(BrinovioActivity.this, v);
            } catch (IllegalAccessException e) {
                throw new BrinovioException(e);
            } catch (InvocationTargetException e) {
                // The exception thrown inside the click method is unwrapped so BrinovioException
                // carries it directly.
                throw new BrinovioException(e.getCause());
            }
        }
    }
}
