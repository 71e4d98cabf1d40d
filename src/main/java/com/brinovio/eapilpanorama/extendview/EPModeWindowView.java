/*
 * Shows a full-width popup of radio buttons for five panorama view modes and reports choices to
 * the host activity. The constructor inflates the layout and binds all six buttons to one shared
 * click listener. When the host is EPRemotePlayActivity or EPLocalPlayActivity, the constructor
 * casts it to OnModeWindowClickInterface. Tapping a mode that differs from curMode stores it
 * through setCurMode, which redraws check states and text colours in computeMode, then calls
 * onModeClick. After any mode or close tap, onCancelClick follows when a callback is set. Hosts
 * can call setCurMode directly to sync the popup with the player without firing onModeClick.
 */
package com.brinovio.eapilpanorama.extendview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

public class EPModeWindowView extends PopupWindow {

    /**
     * Each constant has exactly one radio button, and computeMode switches on it to decide which
     * button is highlighted.
     */
    public enum MODE_ENUM {
        NORMAL_MODE,//球面模式
        PLANET_MODE,//小行星模式
        WIDE_MODE,//广角模式
        VR_MODE,//VR
        FOUR_SCREEN_MODE//四分画面模式
    }

    private View menuView;
    private RadioButton radNormal;
    private RadioButton radWide;
    private RadioButton radPlanet;
    private RadioButton radVR;
    private RadioButton radFour;
    private ImageButton btnClose;

    /**
     * Starts as NORMAL_MODE, but the constructor never calls computeMode, so the button states
     * come from the layout until setCurMode runs. Because of this starting value, a first tap on
     * the normal button fires no onModeClick.
     */
    private MODE_ENUM curMode = MODE_ENUM.NORMAL_MODE;
    private boolean isFirstCreate = true;
    /**
     * Stays null unless the host is one of the two play activities, so every call through it is
     * null-checked.
     */
    private OnModeWindowClickInterface modeWindowClickInterface;
    /**
     * If the host is a play activity that does not implement OnModeWindowClickInterface, the cast
     * below throws ClassCastException. For any other Activity the callback stays null, and taps
     * then only change the highlighted button.
     */
    public EPModeWindowView(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.layout_mode_window, null);
        radNormal = (RadioButton) menuView.findViewById(R.id.ep_rad_ball);
        radWide = (RadioButton) menuView.findViewById(R.id.ep_rad_wide);
        radPlanet = (RadioButton) menuView.findViewById(R.id.ep_rad_planet);
        radVR = (RadioButton) menuView.findViewById(R.id.ep_rad_vr);
        radFour = (RadioButton) menuView.findViewById(R.id.ep_four_screen);
        btnClose = (ImageButton) menuView.findViewById(R.id.ep_button_close_mode_window);
        // clickListener is declared below, but as an instance field initializer it is assigned
        // after super() and before the rest of this body, so it is not null here.
        radNormal.setOnClickListener(clickListener);
        radWide.setOnClickListener(clickListener);
        radPlanet.setOnClickListener(clickListener);
        radVR.setOnClickListener(clickListener);
        radFour.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);
        if(context instanceof EPRemotePlayActivity || context instanceof EPLocalPlayActivity) {
            modeWindowClickInterface = (OnModeWindowClickInterface) context;
        }
        this.setContentView(menuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touch and key input such as the back key, so it can be
        // closed without the close button.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // 00000000 is an octal int literal equal to 0, which is a fully transparent colour. A
        // background drawable must still be set for PopupWindow to dismiss on outside touches and
        // the back key on older Android versions.
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setBackgroundDrawable(dw);

    }

    /**
     * Shared by the five mode buttons and the close button, and chooses what to do from the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The close button only notifies the host, because this class never calls
                // dismiss(). Closing therefore depends on the host's onCancelClick or on the back
                // key.
                case R.id.ep_button_close_mode_window:
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                // Every mode case follows this pattern: only a change of mode updates the buttons
                // and fires onModeClick, while the cancel call goes out either way. For example,
                // with curMode WIDE_MODE, tapping ep_rad_ball calls setCurMode(NORMAL_MODE), then
                // onModeClick(NORMAL_MODE), then onCancelClick. Tapping it again calls only
                // onCancelClick.
                case R.id.ep_rad_ball:
                    if(curMode != MODE_ENUM.NORMAL_MODE) {
                        setCurMode(MODE_ENUM.NORMAL_MODE);
                        if(modeWindowClickInterface != null) {
                            modeWindowClickInterface.onModeClick(MODE_ENUM.NORMAL_MODE);
                        }
                    }
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                case R.id.ep_rad_planet:
                    if(curMode != MODE_ENUM.PLANET_MODE) {
                        setCurMode(MODE_ENUM.PLANET_MODE);
                        if(modeWindowClickInterface != null) {
                            modeWindowClickInterface.onModeClick(MODE_ENUM.PLANET_MODE);
                        }
                    }
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                case R.id.ep_rad_vr:
                    if(curMode != MODE_ENUM.VR_MODE) {
                        setCurMode(MODE_ENUM.VR_MODE);
                        if(modeWindowClickInterface != null) {
                            modeWindowClickInterface.onModeClick(MODE_ENUM.VR_MODE);
                        }
                    }
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                case R.id.ep_rad_wide:
                    if(curMode != MODE_ENUM.WIDE_MODE) {
                        setCurMode(MODE_ENUM.WIDE_MODE);
                        if(modeWindowClickInterface != null) {
                            modeWindowClickInterface.onModeClick(MODE_ENUM.WIDE_MODE);
                        }
                    }
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                case R.id.ep_four_screen:
                    if(curMode != MODE_ENUM.FOUR_SCREEN_MODE) {
                        setCurMode(MODE_ENUM.FOUR_SCREEN_MODE);
                        if(modeWindowClickInterface != null) {
                            modeWindowClickInterface.onModeClick(MODE_ENUM.FOUR_SCREEN_MODE);
                        }
                    }
                    if(modeWindowClickInterface != null) {
                        modeWindowClickInterface.onCancelClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Public so the host can match the popup to the player's current mode. It only updates state
     * and buttons and never calls onModeClick.
     */
    public void setCurMode(MODE_ENUM curMode) {
        this.curMode = curMode;
        computeMode();
    }

    /**
     * Each case checks exactly one button and colours it ep_theme_color, then unchecks the other
     * four and colours them ep_small_text_color. All five buttons are set explicitly rather than
     * relying on any group behaviour. getContentView() returns the menuView set in the
     * constructor, so this works on any constructed instance.
     */
    private void computeMode() {
        switch (curMode) {
            case NORMAL_MODE:
                radNormal.setChecked(true);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(false);
                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case WIDE_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(true);
                radFour.setChecked(false);
                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case PLANET_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(true);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case VR_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(true);
                radWide.setChecked(false);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case FOUR_SCREEN_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(true);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host activity. onModeClick receives the new mode only when it differs
     * from the previous one, and onCancelClick follows every mode or close tap.
     */
    public interface OnModeWindowClickInterface {
        void onCancelClick();
        void onModeClick(MODE_ENUM curMode);
    }

}
