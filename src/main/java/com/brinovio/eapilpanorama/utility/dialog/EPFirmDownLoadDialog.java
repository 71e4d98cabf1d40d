/*
 * Shows a progress bar with a percentage line for a download or upload. The constructor's type
 * chooses which formatted string is shown at 0 percent: "video", "package" or "share"; any other
 * type leaves the text as the layout defines it. The caller then reports progress through the
 * update method matching that type. Views exist only after onCreate, so updates must come after
 * the dialog is shown.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

public class EPFirmDownLoadDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView textView;
    private Context context;
    /**
     * Compared by equals with the constant first, so a null type simply matches no branch.
     */
    private String type;
    private boolean isDownload;

    public EPFirmDownLoadDialog(Context context,String type) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.type = type;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_view_firmware_download, null);
        setContentView(view);
        // Looked up on the dialog itself, which works because setContentView ran on the line
        // before.
        progressBar = (ProgressBar)findViewById(R.id.ep_progress_firmware_update);
        textView = (TextView)findViewById(R.id.ep_text_firmware_update);
        if ("video".equals(type))
            updateLoadingVideo(0);
        else if ("package".equals(type))
            updateLoading(0);
        else if ("share".equals(type))
            updateLoadingImage(0);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
        dialogWindow.setAttributes(lp);
    }

    public void updateLoading(int percent) {
        // The percent is formatted into the resource string, so percent 42 sets the bar to 42 and
        // fills the string's placeholder with 42.
        String text = String.format(context.getResources().getString(R.string.ep_tx_grade_download), percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }

    public void updateLoadingVideo(int percent) {
        // Same steps as updateLoading, with the video download string.
        String text = String.format(context.getResources().getString(R.string.ep_tx_vedio_download), percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }

    public void updateLoadingImage(int percent) {
        // Same steps as updateLoading, with the uploading string.
        String text = String.format(context.getResources().getString(R.string.ep_tx_uploading), percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }
}
