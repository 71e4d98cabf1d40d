/*
 * Shows a message and two buttons whose texts are plain strings given to the constructor, in a
 * window 70% as wide as the display. When the hint string is non-null and non-empty, the code
 * entry view takes the place of the message text. The color setters only store values that init
 * reads in onCreate, so they must be called before the dialog is first shown. Both buttons share
 * one inner listener that forwards taps by view id to the registered interface.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.pickerview.view.VertifyCode;

public class ShareDialog extends Dialog{
  private Context context;
  private TextView title_tx, message_tx;
  private TextView first_tx, second_tx;
  private VertifyCode edit_invation_code;
  private ClickListenerInterface clickListenerInterface;

  private String content;
  private String confirm;
  private String cancle;
  private String hintmsg;
  private View view;
  /**
   * Zero keeps the layout color; any other value is a color resource applied in init.
   */
  @ColorRes
  private int firstColor = 0;
  @ColorRes
  private int secondColor = 0;
  private boolean isBold = false;


  public ShareDialog(Context context, String content, String confirm, String cancle, String hintmsg) {
    super(context, R.style.MyDialogStyle);
    this.context = context;
    this.content = content;
    this.confirm = confirm;
    this.cancle = cancle;
    this.hintmsg = hintmsg;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }
  /**
   * Inflates the layout and sets the texts; a null string passed to the constructor shows as empty
   * text on its TextView.
   */
  private void init(){
    view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_common,null);
    setContentView(view);

    title_tx  = (TextView)view.findViewById(R.id.ep_tx_dialog_title);
    message_tx = (TextView)view.findViewById(R.id.ep_tx_dialog_message);
    first_tx   = (TextView)view.findViewById(R.id.ep_btn_sport_setting_wifi);
    second_tx  = (TextView)view.findViewById(R.id.ep_btn_sport_cancel);
    edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);


    if(firstColor !=0){
      first_tx.setTextColor(context.getResources().getColor(firstColor));
    }
    if(secondColor != 0){
      second_tx.setTextColor(context.getResources().getColor(secondColor));
    }
    first_tx.setOnClickListener(new clickListener());
    second_tx.setOnClickListener(new clickListener());
    message_tx.setText(content);
    first_tx.setText(confirm);
    second_tx.setText(cancle);
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    DisplayMetrics d = context.getResources().getDisplayMetrics();
    // For example, a 720 px wide display gives 504 px; the cast truncates.
    lp.width = (int) (d.widthPixels * 0.7);
    dialogWindow.setAttributes(lp);
    // The code entry and the message exclude each other, so exactly one of them is visible after
    // init.
    if (hintmsg!=null && !"".equals(hintmsg)) {
      edit_invation_code.setVisibility(View.VISIBLE);
      message_tx.setVisibility(View.GONE);
    } else {
      edit_invation_code.setVisibility(View.GONE);
      message_tx.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only stores the value; it has no effect once the dialog has been created, because init is the
   * only reader.
   */
  public void setFirstColor(@ColorRes int color){
    this.firstColor = color;
  }

  public void setSecondColor(@ColorRes int color){
    this.secondColor = color;
  }

  public void setBold(boolean isBold){
    this.isBold = isBold;
  }

  public void setClicklistener(ClickListenerInterface clickListenerInterface){
    this.clickListenerInterface = clickListenerInterface;
  }
  /**
   * A tap with no registered interface is ignored, and ids other than the two buttons fall to
   * default.
   */
  private class clickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int id = v.getId();
      switch (id){
        case R.id.ep_btn_sport_setting_wifi:
          if(clickListenerInterface !=null){
            clickListenerInterface.doCancel();
          }
          break;
        case R.id.ep_btn_sport_cancel:
          if(clickListenerInterface != null){
            clickListenerInterface.doConfirm();
          }
          break;
        default:
          break;
      }
    }
  }
  public interface ClickListenerInterface {
    void doCancel();
    void doConfirm();
  }
}
