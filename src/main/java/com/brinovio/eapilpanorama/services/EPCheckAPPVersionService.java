/*
 * Checks whether the server reports a newer app version than the installed one and, if so, asks
 * the user to update. onStartCommand sends a version query for the Brinovio and public app
 * variants, and the reply reaches BrinovioCheckVersionListener, which compares the server's
 * three-part version with the installed versionName. A newer server version leads to showDialog,
 * whose two buttons either open the store listing or stop the service. Request errors, unparsable
 * replies and versions that are not newer end in stopSelf. The dialog and hasShow fields are
 * shared by these callbacks, so any of them can close the open dialog.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.BrinovioCheckVersionDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.google.gson.Gson;

import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPCheckAPPVersionService extends Service {

    /**
     * Kept in a field so the error path, the exception path in showDialog and both button handlers
     * can dismiss the dialog that showDialog opened.
     */
    private EPNotifyCommonDialog dialog;
    /**
     * Set on the first showDialog call and never cleared, so one service instance shows the dialog
     * at most once even if several replies arrive.
     */
    private boolean hasShow = false;

    public EPCheckAPPVersionService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started, and each
        // start sends a new query when the variant check passes.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(EPConstantValue.isBrinovioApp() || EPConstantValue.isPublicApp())
            checkAppVersion();

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkAppVersion(){
        // The request is queued on the shared application queue, so the reply arrives through
        // BrinovioCheckVersionListener and the service stays alive until one of its branches calls
        // stopSelf.
        EPStringRequest stringRequest = new EPStringRequest(System.getProperty("ep.version.url", "http://203.0.113.10") + "/BrinovioOfficialWebsite/version/queryVersion?eapilid="+ EPConstantValue.EP_CHECK_VERSION_ID,new BrinovioCheckVersionListener(),null);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void showDialog(){
        // Synchronized on the service so that testing and setting hasShow happen as one step.
        synchronized (this) {
            if (!hasShow) {
                hasShow = true;
                try {
                    // The dialog needs the activity currently in front; if there is none, nothing
                    // is shown, but hasShow stays true, so later calls on this instance do
                    // nothing.
                    if (EPActivityManager.getActivityManager().getCurrentActivity() != null) {
                        dialog = new EPNotifyCommonDialog(EPActivityManager.getActivityManager().getCurrentActivity(), R.string.ep_tx_update_app_version_message, R.string.ep_tx_update_app_now, R.string.cancel, R.color.ep_color_common_first, R.color.red);
                        // Back presses and outside touches cannot close the dialog, so it closes
                        // through its two buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setClicklistener(new OnCommonDialogClickListener());
                        dialog.show();
                    }
                } catch (Exception ex) {
                    // If building or showing the dialog throws, any visible dialog is dismissed
                    // and the service stops.
                    ex.printStackTrace();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    stopSelf();
                }
            }
        }
    }

    private void jumpToMarket() {
        // The market scheme asks the device's app store to open the listing for this package name.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        stopSelf();
    }

    private class BrinovioCheckVersionListener implements BrinovioUIDataListener<String>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            stopSelf();
        }

        @Override
        public void onResponse(String s) {
            Gson gson = new Gson();

            try{
                // A malformed body, a null result or any parse failure below falls into the catch,
                // which stops the service.
                BrinovioCheckVersionDao brinovioCheckVersionDao = gson.fromJson(s ,BrinovioCheckVersionDao.class);

                if(brinovioCheckVersionDao.getCode() == 0){
                    if(brinovioCheckVersionDao.getVersion() != null && !brinovioCheckVersionDao.getVersion().isEmpty()){
                        // The version is split on the underscore and the part after it on dots,
                        // with the first character of the major number dropped; for example
                        // "x_v2.3.4" gives 2, 3 and 4, and a string with no underscore or fewer
                        // than three numbers throws.
                        String[] serverCodeInfo = brinovioCheckVersionDao.getVersion().split("_");
                        String[] serverCodes = serverCodeInfo[1].split("\\.");
                        int serviceV1 = Integer.parseInt(serverCodes[0].substring(1));
                        int serviceV2 = Integer.parseInt(serverCodes[1]);
                        int serviceV3 = Integer.parseInt(serverCodes[2]);

                        PackageManager pm = getApplicationContext().getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(),0);
                        // The installed versionName must have the same form without the prefix,
                        // such as "v2.3.1", whose leading character is likewise dropped.
                        String[] versionCodes = pi.versionName.split("\\.");
                        int currentV1 = Integer.parseInt(versionCodes[0].substring(1));
                        int currentV2 = Integer.parseInt(versionCodes[1]);
                        int currentV3 = Integer.parseInt(versionCodes[2]);

                        // Compares major, then minor, then patch; with server 2.3.4 and installed
                        // 2.3.1 the first two are equal and 4 > 1, so the dialog shows, while
                        // 2.2.9 against 2.3.1 stops the service.
                        if(serviceV1 > currentV1){
                            showDialog();
                        }
                        else if(serviceV1 == currentV1 && serviceV2 > currentV2){
                            showDialog();
                        }
                        else if(serviceV1 == currentV1 && serviceV2 == currentV2 && serviceV3 > currentV3){
                            showDialog();
                        }
                        else
                            stopSelf();
                    }
                    else
                        stopSelf();
                }
                else
                    stopSelf();
            }catch(Exception ex){
                ex.printStackTrace();
                stopSelf();
            }
        }
    }

    private class OnCommonDialogClickListener implements EPNotifyCommonDialog.ClickListenerInterface {

        /**
         * Dismisses the dialog, then opens the store listing, which also stops the service.
         */
        @Override
        public void doFirst() {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            jumpToMarket();
        }

        @Override
        public void doSecond() {
            // Dismisses the dialog and stops the service without updating.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            stopSelf();
        }
    }
}
