/*
 * Shows a message with up to two buttons, with all text taken from string resource ids given to
 * the constructor and the message optionally replaced by a plain string. The views exist only
 * after onCreate runs init, so the setters that touch views check for null, and the message setter
 * also stores its value for init to apply later. A button id of -1 hides that button and the
 * divider between the buttons, and hiding both also hides the separator above them. Taps on either
 * button go through one inner listener, which calls doFirst or doSecond on the registered
 * interface, if there is one.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

public class EPNotifyCommonDialog extends Dialog{

    private Context context;
    private TextView title_tx, message_tx;
    private TextView first_tx, second_tx;
    private View spiltView,splitViewTop;
    private ClickListenerInterface clickListenerInterface;
    private String title;
    private View view;

    @StringRes
    private int messageId ;
    @StringRes
    private int firstId;
    @StringRes
    private int secondId;
    private String message = null;
    /**
     * Zero keeps the layout's own text color; any other value is read as a color resource in init.
     */
    @ColorRes
    private int firstColor = 0 ;
    @ColorRes
    private int secondColor = 0 ;

    public EPNotifyCommonDialog(Context context, @StringRes int MessageId, @StringRes int FirstId, @StringRes  int SecondId
        , @ColorRes int firstClor, @ColorRes int secondColor) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.messageId = MessageId;
        this.firstId = FirstId;
        this.secondId = SecondId;
        this.firstColor = firstClor;
        this.secondColor = secondColor;
    }

    /**
     * Takes effect only once the dialog has been created, since message_tx is null before that; a
     * zero id is ignored.
     */
    public void setTextSize(@DimenRes int dimensId){

        if(message_tx != null && dimensId != 0){
            // getDimension already returns pixels for the current density, so the unit is PX to
            // avoid scaling the size a second time.
            message_tx.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(dimensId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * A non-null value replaces the text taken from messageId, now if the dialog has been shown,
     * else when init reads it.
     */
    public void setNotifyMessage(String message){
        this.message = message;
        if(message_tx != null && message != null){
            message_tx.setText(message);
        }
    }

    /**
     * Runs from onCreate and reads the constructor fields, so those values decide how the views
     * look at first show.
     */
    private void init(){
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_notify_common,null);

        setContentView(view);

        title_tx  = (TextView)view.findViewById(R.id.ep_tx_dialog_notify_title);
        message_tx = (TextView)view.findViewById(R.id.ep_tx_dialog_notify_message);
        first_tx   = (TextView)view.findViewById(R.id.ep_btn_notify_common_first);
        second_tx  = (TextView)view.findViewById(R.id.ep_btn_notify_common_second);
        spiltView  = (View)view.findViewById(R.id.ep_view_dialog_common_spilt);
        splitViewTop = (View)view.findViewById(R.id.ep_comm_dialog_split);

        if(firstColor !=0){
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }

        if(secondColor != 0){
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }

        // -1 marks an absent button; if either button is missing, the divider between the pair is
        // hidden.
        if(firstId == -1){
            first_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }

        if(secondId == -1 ){
            second_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }

        if(firstId == -1 && secondId ==-1 ){
            splitViewTop.setVisibility(View.GONE);
        }

        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());

        // The resource text is set first, and a non-null message stored through setNotifyMessage
        // before show replaces it, because it is applied last.
        message_tx.setText(messageId);

        // Labels are set only for present buttons, so -1 is never passed to setText as a resource
        // id.
        if(firstId != -1) {
            first_tx.setText(firstId);
        }

        if(secondId != -1 ){
            second_tx.setText(secondId);
        }

        if(message != null){
            message_tx.setText(message);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Width is 70% of the display width, truncated; for example, 1080 px gives 756 px.
        lp.width = (int) (d.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Shared by both buttons; dispatch goes by view id, and a tap with no registered interface
     * does nothing.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.ep_btn_notify_common_second:
                    if(clickListenerInterface !=null){
                        clickListenerInterface.doSecond();
                    }
                    break;
                case R.id.ep_btn_notify_common_first:
                    if(clickListenerInterface != null){
                        clickListenerInterface.doFirst();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface ClickListenerInterface {
        void doSecond();
        void doFirst();
    }
}
