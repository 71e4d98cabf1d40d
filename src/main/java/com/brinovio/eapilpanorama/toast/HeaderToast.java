/*
 * Shows a long toast pinned to the top of the screen and stretched across its full width. The text
 * sits in an inflated layout with a fixed background. The two public methods differ only in the
 * icon drawn left of the text: none, or the app icon.
 */
package com.brinovio.eapilpanorama.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.eapilpanorama.R;

/**
 * Toast shown at the top of the screen, optionally with the app icon.
 */
public class HeaderToast {
    private final Context context;

    public HeaderToast(Context context) {
        this.context = context;
    }

    public void show(String text) {
        // A resource id of 0 means no drawable, so this toast has no icon.
        show(text, 0);
    }

    public void showWithCustomIcon(String text) {
        show(text, R.mipmap.icon);
    }

    private void show(String text, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_show_layout, null);
        TextView textView = view.findViewById(R.id.ep_tv_toast);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.ep_shape_toast__bg);
        // Only the left slot takes a drawable; 0 in any slot leaves that slot empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // FILL_HORIZONTAL stretches the toast across the screen, and the zero offsets keep it
        // flush with the top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
