/*
 * Shows a toast built from the toast_show_layout view, placed near the top of the screen with a
 * chosen background and window animation style. The resource-id overload resolves the text and
 * calls the String overload. That overload inflates the view, sets the gravity, then uses
 * reflection to read the toast's private mTN and mParams fields and set windowAnimations before
 * showing the toast. If reflection fails, the exception is printed and the toast is still shown
 * with default animations.
 */
package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.eapilpanorama.R;

import java.lang.reflect.Field;

/**
 * Toast 显示工具类
 */
public class ShowToast {
    /**
     * 带动画效果的Toast
     *
     * @param context
     * @param text
     * @param duration
     * @param styleId
     */
    public static void makeTextAnim(Context context, @StringRes int text, int duration, @StyleRes int styleId, int backgrand) {
        // Resolves the string resource with the given context, then delegates with the same
        // duration, style and background.
        String message = context.getString(text);
        makeTextAnim(context, message, duration, styleId,backgrand);
    }

    public static void makeTextAnim(Context context, String message, int duration, @StyleRes int styleId, int backgrand) {
        View view= LayoutInflater.from(context).inflate(R.layout.toast_show_layout,null);
        TextView tv_toast=view.findViewById(R.id.ep_tv_toast);
        tv_toast.setText(message);
        tv_toast.setBackgroundResource(backgrand);

        Toast mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The top offset is a tenth of the display height, e.g. 192 px on a display 1920 px tall.
        mToast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight()/10);

        try {
            // Reads the private mTN field of the platform Toast and then its mParams. This depends
            // on those names existing at runtime; any lookup failure lands in the catch, leaving
            // the animation unset.
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = styleId;   //设置进入退出动画效果
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mToast.show();
    }

    /**
     * 反射字段
     *
     * @param object    要反射的对象
     * @param fieldName 要反射的字段名称
     * @return
     */
    private static Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the object's own runtime class, not its superclasses, and
        // throws NoSuchFieldException when the name is absent. setAccessible lets the private
        // value be read.
        Field field = object.getClass().getDeclaredField(fieldName);

        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }
}
