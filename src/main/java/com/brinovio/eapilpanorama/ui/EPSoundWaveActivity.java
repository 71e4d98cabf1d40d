/*
 * Sound-wave instruction step. Next starts unclickable and greyed out, and onCheckedChanged
 * switches its clickability and style together whenever the confirmation box changes. In Chinese
 * locales the last four characters of the prompt are drawn as a coloured, non-underlined span. The
 * "can't hear it" text opens the help screen for the sound-wave question, and back finishes.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPSoundWaveActivity extends BrinovioActivity  implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(id = R.id.ep_lr_qr_left, click = "onClick")
    private RelativeLayout btn_back;     //返回键
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView tx_title;           //标题
    @ViewInject(id=R.id.ep_lr_qr_right)
    private RelativeLayout btn_cancle;   //取消按钮
    @ViewInject(id=R.id.ep_chk_sound_notice)
    private CheckBox chk_sound;          //单选框
    @ViewInject(id=R.id.ep_btn_sound_next,click = "onClick")
    private Button btn_next;             //下一步
    @ViewInject(id = R.id.ep_tx_sound_notify)
    private TextView tx_sound_prompt;    //声波提示
    @ViewInject(id = R.id.ep_not_sound_notice, click = "onClick")
    private TextView tx_no_sound;        //听不到声波提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_sound_wave);
        initView();
    }

    private void initView() {

        // Clears the title and hides the right-hand slot of the shared title bar.
        btn_cancle.setVisibility(View.GONE);
        tx_title.setText("");

        // Unclickable to match the unchecked box; the listener registered below keeps the two in
        // step after this.
        btn_next.setClickable(false);
        chk_sound.setOnCheckedChangeListener(this);

        String sound_pormpt = getResources().getString(R.string.ep_tx_sound_wave_pormpt);
        SpannableString spannableString = new SpannableString(sound_pormpt);
        //判断界面语言
        if (EPCommonMethod.getlanguage(this).contains("zh")) {
            spannableString.setSpan(new ClickObject(), sound_pormpt.length() - 4, sound_pormpt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tx_sound_prompt.setText(spannableString);
        // LinkMovementMethod is what lets a ClickableSpan receive taps; without it the span would
        // only be styled.
        tx_sound_prompt.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void onClick(View view){
        switch (view.getId()) {
            //听不到声波提示
            case R.id.ep_not_sound_notice:
                Intent intent = new Intent(this,EPActivityHelpContent.class);
                // The question type is passed as the enum constant's name string, not its ordinal.
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SOUND_WAVE.name());
                startActivity(intent);
                break;
            case R.id.ep_lr_qr_left:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            btn_next.setClickable(true);
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_normal));
            btn_next.setTextColor(getResources().getColor(R.color.ep_theme_color));
        } else {
            btn_next.setClickable(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
            btn_next.setTextColor(getResources().getColor(R.color.ep_small_text_color));
        }
    }

    /**
     * The span's click does nothing. It keeps the default link paint, then removes the underline
     * and sets a fixed colour.
     */
    private class ClickObject extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xff48aad9);
        }
    }
}
