/*
 * Gathers stateless helpers used across the screens: regex checks and a typing filter for e-mail,
 * nickname and password input, and text conversions for times, hex and camera matrix strings. It
 * also covers package, network and file queries, and runtime permission requests that report at
 * once whether the permission is already granted. The show/hide bar animations are static and
 * shared; they are built on first use and dropped by cleanAnimation. Small settings live in one
 * private preferences file. setShareCount and setExpire record share-code attempts, and
 * ensureExpire clears both once 24 hours have passed since the stamp.
 */
package com.brinovio.eapilpanorama.utility;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.lib.PlayerMatrixState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Input checks, formatting, permission requests, bar animations and small per-device settings
 * kept in the EP_COMMON_SHARED preferences.
 */
public class EPCommonMethod {
    /**
     * All settings below share this one private preferences file; keys ending in an underscore are
     * completed with a camera gid, so each camera gets its own entry.
     */
    private static final String SHARED_NAME = "EP_COMMON_SHARED";
    private static final String KEY_SHARE_COUNT = "EP_SHARE_COUNT";
    private static final String KEY_EXPIRE = "EP_SHARE_EXPIRE";
    private static final String KEY_LOGOUT = "EP_LOGOUT";
    private static final String KEY_TIME_STAMP = "EP_TIME_STAMP_";
    private static final String KEY_FOUR_MATRIX = "EP_FOUR_MATRIX_";
    /**
     * After the last allowed share-code attempt, new attempts are blocked for this long.
     */
    private static final long SHARE_EXPIRE_MILLIS = 24 * 60 * 60 * 1000L;
    private static final long ANIMATION_MILLIS = 300;

    /**
     * One instance per direction, built lazily by the animate methods and shared by every view
     * that uses them; cleanAnimation sets them back to null so the next call builds fresh ones.
     */
    private static Animation topShow;
    private static Animation topHide;
    private static Animation bottomShow;
    private static Animation bottomHide;

    /*---------------- input checks ----------------*/

    /**
     * Null (nothing entered yet) is no e-mail address.
     */
    public static boolean checkEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * Letters of any script, digits and _ . @ - only.
     */
    public static boolean checkNickName(String nickName) {
        // The + means an empty nickname fails as well.
        return nickName.matches("[\\p{L}\\p{N}_.@-]+");
    }

    /**
     * Null (nothing entered yet) is not a number.
     */
    public static boolean isNumeric(String str) {
        // At least one digit and nothing else, so "-1" and "1.5" are not numeric.
        return str != null && str.matches("[0-9]+");
    }

    public static boolean isLetter(String str) {
        return str.matches("[a-zA-Z]+");
    }

    public static boolean checkPwdAllNumic(String pwd) {
        return isNumeric(pwd);
    }

    /**
     * A password may hold visible ASCII characters only (no spaces).
     */
    public static boolean checkPwdSure(String pwd) {
        // 0x21 to 0x7E is printable ASCII without the space (0x20); an empty password fails
        // because of the +.
        return pwd.matches("[\\x21-\\x7E]+");
    }

    /**
     * Drops typed characters that a password may not hold.
     */
    public static InputFilter addFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the newly typed span start..end is examined, not the text already in dest.
                String typed = source.subSequence(start, end).toString();
                String kept = typed.replaceAll("[^\\x21-\\x7E]", "");
                // Returning null tells the framework to accept the input unchanged; otherwise the
                // stripped text replaces it, e.g. typing "a b" inserts "ab".
                return kept.equals(typed) ? null : kept;
            }
        };
    }

    public static void getPasswordVisiliblty(EditText editText) {
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the display mode switch.
        editText.setSelection(editText.getText().length());
    }

    /*---------------- text and time ----------------*/

    public static String getlanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getlanguageCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Milliseconds as mm:ss, e.g. 83000 gives "01:23".
     */
    public static String MilliseToVideoTime(long millis) {
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, giving "62:05"; the sub-second
        // part is dropped by the integer division.
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * An alarm time yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss.
     */
    public static String getAlarmTime(String alarmTime) {
        return EPDateUtils.translateFromatThree(EPDateUtils.transferFormatDate(alarmTime));
    }

    /**
     * Title of a saved picture or video: the app names them ep_&lt;millis&gt;.jpg and
     * epc_&lt;millis&gt;.mp4, so the title is that moment; other names give the bare file name.
     */
    public static String castVideoTime(String path, EPConstantValue.VideoType type) {
        // Takes the part after the last slash; a path without a slash is used whole because
        // lastIndexOf gives -1.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character, such as ".mp4", whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        try {
            // The digits after the last underscore are read as epoch milliseconds; a name without
            // an underscore is parsed whole, and anything that is not a long, e.g. "clip", falls
            // to the catch and is returned as the title.
            long millis = Long.parseLong(name.substring(name.lastIndexOf('_') + 1));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return name;
        }
    }

    public static byte[] hexStringToBytes(String hex) {
        // Two hex digits per byte, high digit first: "0aFF" gives {0x0A, (byte) 0xFF}; an odd
        // trailing digit is ignored because the length is halved.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * The camera matrix is "f1,f2,...,fn,type": the floats without the trailing type.
     */
    public static float[] getMatrix(String matrix) {
        // A null or empty string gives an empty array instead of failing.
        if (matrix == null || matrix.isEmpty()) {
            return new float[0];
        }
        String[] parts = matrix.split(",");
        // One fewer value than fields, dropping the type: "1.5,2,0.3,1" gives {1.5, 2, 0.3}.
        float[] values = new float[parts.length - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * The last field of the camera matrix: 0 = lens up, 1 = lens down.
     */
    public static float getMatrixType(String matrix) {
        String[] parts = matrix.split(",");
        // Reads only the field after the last comma, e.g. 1 from "1.5,2,0.3,1".
        return Float.parseFloat(parts[parts.length - 1].trim());
    }

    /*---------------- system ----------------*/

    public static String getCurrentVersion(Context context) {
        try {
            // The versionName of this app's own package; an empty string is returned if the lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any package the lookup finds counts as installed; the info itself is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when it is not of
        // Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Writes the bitmap as a PNG into the external cache and returns its path, or null.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The fixed name means each call overwrites the file written by the previous call.
        File file = new File(context.getExternalCacheDir(), "ep_share_icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A missing file is left alone; the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * True when the alarm media at path was saved into the local album.
     */
    public static boolean alarmHasSaveToLocal(String path) {
        // Scans every saved media record; a record matches only when its path is equal and it is
        // also marked as shown in the local album.
        for (BrinovioLocalMeidaUtils.BrinovioLocalMediaDao dao : BrinovioLocalMeidaUtils.getInstance().findAllLocalMedia()) {
            if (path.equals(dao.getPath()) && dao.isShowInLocal()) {
                return true;
            }
        }
        return false;
    }

    /*---------------- permissions ----------------*/
    // The request codes are the ones the screens' onRequestPermissionsResult expect.

    public static boolean selfPermissionGranted(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestWritePermission(Context context) {
        return requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    public static boolean requestRecordPermission(Context context) {
        return requestPermission(context, Manifest.permission.RECORD_AUDIO, 2);
    }

    public static boolean requestReadPermission(Context context) {
        return requestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, 3);
    }

    public static boolean requestCutPermission(Context context) {
        // Same permission as requestWritePermission but with code 4, so the screen can tell a cut
        // request from a plain write request when the answer comes back.
        return requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    public static boolean reuqestPhoneStatePermission(Context context) {
        return requestPermission(context, Manifest.permission.READ_PHONE_STATE, 7);
    }

    /**
     * True when already granted; otherwise asks for it and returns false.
     */
    private static boolean requestPermission(Context context, String permission, int requestCode) {
        if (selfPermissionGranted(permission, context)) {
            return true;
        }
        // The cast requires context to be an Activity whenever the permission is still missing;
        // the user's answer arrives later through that activity's onRequestPermissionsResult with
        // requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }

    /*---------------- animations ----------------*/

    public static void animateShow(View view) {
        if (topShow == null) {
            // Fractions are of the view's own height: -1 starts the bar one full height above its
            // place and slides it down to 0.
            topShow = translate(-1f, 0f);
        }
        // Made visible before the animation starts so that the slide can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(topShow);
    }

    public static void animateHide(View view) {
        if (topHide == null) {
            // Moves up by one own height; the view is set to GONE right after the animation is
            // started.
            topHide = translate(0f, -1f);
        }
        view.startAnimation(topHide);
        view.setVisibility(View.GONE);
    }

    public static void animateBottomShow(View view) {
        if (bottomShow == null) {
            // The bottom bar enters from one own height below its place.
            bottomShow = translate(1f, 0f);
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(bottomShow);
    }

    public static void animateBottomHidden(View view) {
        if (bottomHide == null) {
            bottomHide = translate(0f, 1f);
        }
        view.startAnimation(bottomHide);
        view.setVisibility(View.GONE);
    }

    /**
     * Stops and releases the shared show/hide animations.
     */
    public static void cleanAnimation() {
        // Any running animation is cancelled before its reference is dropped.
        for (Animation animation : new Animation[]{topShow, topHide, bottomShow, bottomHide}) {
            if (animation != null) {
                animation.cancel();
            }
        }
        topShow = null;
        topHide = null;
        bottomShow = null;
        bottomHide = null;
    }

    /**
     * Unfolds the view from no height to height pixels.
     */
    public static void animateOpen(View view, int height) {
        view.setVisibility(View.VISIBLE);
        // The layout height animates from 0 up to height pixels over 300 ms.
        heightAnimator(view, 0, height).start();
    }

    /**
     * Folds the view to no height and hides it.
     */
    public static void TxanimateClose(final View view) {
        // Starts from the current measured height; the layout height stays 0 after the fold, so
        // reopening needs animateOpen with an explicit height.
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only once the fold has finished, so that the collapse stays visible.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private static Animation translate(float fromY, float toY) {
        // X stays put; only Y moves, in multiples of the view's own height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_MILLIS);
        return animation;
    }

    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame writes the current value into the layout params, and setLayoutParams
                // then lays the view out again at that height.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animator;
    }

    /*---------------- preferences ----------------*/

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static int getShareCount(Context context) {
        return preferences(context).getInt(KEY_SHARE_COUNT, 0);
    }

    public static void setShareCount(Context context, int count) {
        // commit writes synchronously before returning.
        preferences(context).edit().putInt(KEY_SHARE_COUNT, count).commit();
    }

    /**
     * Records when the share-code attempts ran out.
     */
    public static void setExpire(Context context, long millis) {
        preferences(context).edit().putLong(KEY_EXPIRE, millis).commit();
    }

    /**
     * Gives the share-code attempts back once the block has run out.
     */
    public static void ensureExpire(Context context) {
        // 0 means no block was ever recorded.
        long expire = preferences(context).getLong(KEY_EXPIRE, 0);
        // Example: a stamp set at time T keeps the count until T plus 86,400,000 ms, when the
        // count and the stamp both return to 0.
        if (expire > 0 && System.currentTimeMillis() - expire >= SHARE_EXPIRE_MILLIS) {
            preferences(context).edit().putInt(KEY_SHARE_COUNT, 0).putLong(KEY_EXPIRE, 0).commit();
        }
    }

    public static void setLogout(Context context, boolean logout) {
        preferences(context).edit().putBoolean(KEY_LOGOUT, logout).commit();
    }

    public static boolean getIsShowTimeStamp(Context context, String gid) {
        // Stored per camera: gid "A1" uses key EP_TIME_STAMP_A1, which defaults to false.
        return preferences(context).getBoolean(KEY_TIME_STAMP + gid, false);
    }

    public static void setIsShowTimeStamp(Context context, String gid, boolean isShow) {
        preferences(context).edit().putBoolean(KEY_TIME_STAMP + gid, isShow).commit();
    }

    /**
     * The four-screen view states saved for gid, or null when none were saved.
     */
    public static List<PlayerMatrixState> getFourPlayerMatrixState(String gid) {
        // Reads through the application instance, not a passed context, so no screen is needed.
        String json = preferences(EPApplication.getInstance()).getString(KEY_FOUR_MATRIX + gid, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass carries the generic List<PlayerMatrixState> type that
        // Gson needs to rebuild the list elements.
        return new Gson().fromJson(json, new TypeToken<List<PlayerMatrixState>>() {
        }.getType());
    }

    public static void saveFourPlayerMatrixState(String gid, ArrayList<PlayerMatrixState> states) {
        // Replaces any list stored earlier for the same gid.
        preferences(EPApplication.getInstance()).edit().putString(KEY_FOUR_MATRIX + gid, new Gson().toJson(states)).commit();
    }
}
