package com.brinovio.eapilpanorama.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.brinovio.eapilpanorama.dao.EPTypeBean;

import java.util.ArrayList;

/**
 * Bottom picker listing item names.
 */
public class Util {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    /**
     * Shows the names at the bottom of the screen with the nowChecked item marked; picking one
     * closes the picker and reports its index.
     */
    public static void alertBottomWheelOption(Context context, ArrayList<EPTypeBean> list, final OnWheelViewClick click) {
        String[] names = new String[list.size()];
        // Stays -1 when no item is nowChecked, so nothing is preselected. If several items are
        // checked, the last one wins.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
            if (list.get(i).isNowChecked()) {
                checked = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // The callback gets the dialog's ListView rather than the tapped row, plus
                        // the tapped index.
                        click.onClick(((AlertDialog) d).getListView(), which);
                    }
                })
                .create();
        // The window exists once create() has run, so the gravity is set between create() and
        // show().
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
