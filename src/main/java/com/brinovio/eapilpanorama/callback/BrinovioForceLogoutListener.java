/*
 * Handles both buttons of a forced-logout notice dialog. Each handler dismisses the dialog if it
 * is showing. Then, only when the local database holds at least one UserInfoDao row and
 * EPUtilsClass reports a login, it deletes the stored user rows, empties the token, calls
 * removeAllGid on the push tools and sends a local "EP_MESSAGE_LOGOUT" broadcast. doFirst then
 * opens the login screen; doSecond first pops the activities tracked by EPActivityManager and then
 * opens the main screen.
 */
package com.brinovio.eapilpanorama.callback;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import java.util.List;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.core.EPActivityManager;

public class BrinovioForceLogoutListener implements EPNotifyCommonDialog.ClickListenerInterface{

    /**
     * May be null; both handlers check before dismissing it.
     */
    private Dialog dialog;

    private LocalBroadcastManager localBroadcastManager;
    public BrinovioForceLogoutListener(Dialog dialog){

        this.dialog = dialog;
        // Built from the application instance, so sending does not depend on any activity being
        // alive.
        localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
    }

    @Override
    public void doFirst() {
        if(dialog != null && dialog.isShowing()){

            dialog.dismiss();
        }

        BrinovioDb db = EPUtilsClass.getDb();
        List<UserInfoDao> daoList = db.findAll(UserInfoDao.class);
        boolean isLogin = EPUtilsClass.isLogin();
        // If the table is empty or no login is reported, only the dismissal happens; a second
        // press after one handler ran finds no rows and does nothing more.
        if (daoList != null && daoList.size()>0 && isLogin ) {
            // User rows and token are cleared before the logout broadcast is sent.
            db.deleteAll(UserInfoDao.class);
            EPUtilsClass.setToken("");

            BrinovioAlarmPushTools.getInstance().removeAllGid();

            Intent intent = new Intent();
            intent.setAction("EP_MESSAGE_LOGOUT");
            localBroadcastManager.sendBroadcast(intent);

            Intent intent1 = new Intent(EPApplication.getInstance().getApplicationContext(), EPLoginActivity.class);
            // Needed because startActivity is called on the application context rather than on an
            // activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EPApplication.getInstance().startActivity(intent1);
        }

    }

    @Override
    public void doSecond() {
        if(dialog != null && dialog.isShowing()){

            dialog.dismiss();
        }

        BrinovioDb db = EPUtilsClass.getDb();
        List<UserInfoDao> daoList = db.findAll(UserInfoDao.class);
        boolean isLogin = EPUtilsClass.isLogin();
        if (daoList != null && daoList.size()>0 && isLogin  ) {
            db.deleteAll(UserInfoDao.class);
            EPUtilsClass.setToken("");
            BrinovioAlarmPushTools.getInstance().removeAllGid();
            Intent intent = new Intent();
            intent.setAction("EP_MESSAGE_LOGOUT");
            localBroadcastManager.sendBroadcast(intent);

            // Tracked activities are popped before the main screen starts.
            EPActivityManager.getActivityManager().popAllActivity();

            Intent intent1 = new Intent(EPApplication.getInstance().getApplicationContext(), EPMainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EPApplication.getInstance().startActivity(intent1);

        }

    }
}
