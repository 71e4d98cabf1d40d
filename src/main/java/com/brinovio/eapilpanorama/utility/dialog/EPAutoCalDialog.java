/*
 * Bottom popup that shows one of three panels chosen by the step passed to the constructor: 0
 * shows the first panel, 1 the second with the times button enabled, and 2 the finish panel. Any
 * other step leaves panel visibility as the layout defines it. The view is built in the
 * constructor, so the step is fixed for the life of the instance. All four buttons share this
 * class as their listener, and onClick maps each button id to one ClickListenerInterface method.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;

public class EPAutoCalDialog extends PopupWindow implements View.OnClickListener {


    private Context context;
    private Button btnKnow, btnAgain, btnSave,btnAutoCalTimes;
    private View view;
    /**
     * Read only once, by initView during construction; it cannot be changed later.
     */
    private int step = 0;
    private ClickListenerInterface clickListenerInterface;
    private RelativeLayout autoCalFir, autoCalSec, autoThird;

    public EPAutoCalDialog(Context context, int step) {
        this.context = context;
        this.step = step;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_auto_bottom, null);
        setContentView(view);
        autoCalFir = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_text);
        autoCalSec = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_img);
        autoThird = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_finish);
        btnAgain = (Button) view.findViewById(R.id.ep_btn_auto_again);
        btnKnow = (Button) view.findViewById(R.id.ep_btn_auto_know);
        btnSave = (Button) view.findViewById(R.id.ep_btn_auto_save);
        btnAutoCalTimes = (Button) view.findViewById(R.id.ep_btn_autocal_times);
        btnKnow.setOnClickListener(this);
        btnAgain.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnAutoCalTimes.setOnClickListener(this);
        // Exactly one panel is made visible for steps 0 to 2, so the panels never overlap.
        switch (step) {
            case 0:
                autoCalFir.setVisibility(View.VISIBLE);
                autoCalSec.setVisibility(View.GONE);
                autoThird.setVisibility(View.GONE);
                break;
            case 1:
                autoCalFir.setVisibility(View.GONE);
                autoCalSec.setVisibility(View.VISIBLE);
                autoThird.setVisibility(View.GONE);
                // Only step 1 explicitly enables the times button; other steps keep the layout's
                // enabled state.
                btnAutoCalTimes.setEnabled(true);
                break;
            case 2:
                autoCalFir.setVisibility(View.GONE);
                autoCalSec.setVisibility(View.GONE);
                autoThird.setVisibility(View.VISIBLE);
                break;
        }
        // Fills the screen width and sizes its height to whichever panel is visible.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Touches outside the popup are not treated as outside touches, so they do not dismiss it.
        setOutsideTouchable(false);
        // Not focusable, so the popup does not take key or input focus from the window beneath it.
        setFocusable(false);
        setAnimationStyle(R.style.PopupAnimation);
        // An ARGB value of zero is fully transparent, so only the panel's own layout is visible.
        ColorDrawable dw = new ColorDrawable(0X00);
        setBackgroundDrawable(dw);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View view) {
        // Know maps to doKnow, the times button to doShoot, again to doAgain and save to doSave;
        // with no listener a tap does nothing.
        int id = view.getId();
        switch (id) {
            case R.id.ep_btn_auto_know:
                if (clickListenerInterface != null)
                    clickListenerInterface.doKnow();
                break;
            case R.id.ep_btn_autocal_times:
                if (clickListenerInterface != null)
                    clickListenerInterface.doShoot();
                break;
            case R.id.ep_btn_auto_again:
                if (clickListenerInterface != null)
                    clickListenerInterface.doAgain();
                break;
            case R.id.ep_btn_auto_save:
                if (clickListenerInterface != null)
                    clickListenerInterface.doSave();
                break;
        }
    }

    public interface ClickListenerInterface {
        void doShoot();

        void doKnow();

        void doAgain();

        void doSave();
    }
}
