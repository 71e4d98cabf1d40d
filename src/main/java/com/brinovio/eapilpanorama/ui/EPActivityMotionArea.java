/*
 * Lets the user switch two area toggles (left and right) and returns the chosen area to the caller
 * under the "newArea" key, as "all", "left", "right" or "none". On every start it shows a loading
 * dialog and asks the device for a real-time thumbnail through a transparent-data controller. The
 * reply text may arrive in several parts, so it is collected in a StringBuilder until it holds
 * "}}". The full reply is then parsed on the application executor: its hex data becomes a bitmap,
 * which getSmallBitmap splits into two images for the left and right circle views. A handler
 * message with what 1 stops the controller, and arg1 1 also dismisses the dialog; onStop stops the
 * controller too.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

public class EPActivityMotionArea extends BrinovioActivity{

    private static final String TAG = EPActivityMotionArea.class.getName();
    @ViewInject(id = R.id.ep_lr_sys_setting_close, click = "onClick")
    private RelativeLayout rlClose;

    @ViewInject(id = R.id.ep_view_toggle_area_left)
    private EPToggleButton toggleLeft;

    @ViewInject(id = R.id.ep_view_toggle_area_right)
    private EPToggleButton toggleRight;
    @ViewInject(id = R.id.ep_circle_view_left)
    private EPCircleImageView circleLeft;
    @ViewInject(id = R.id.ep_circle_view_right)
    private EPCircleImageView circleRight;

    @ViewInject(id = R.id.ep_tx_sys_setting_title)
    private TextView txTitle;

    /**
     * These two flags mirror the left and right toggles. initView seeds them from the incoming
     * area and the toggle listener updates them. onClick and the back key read them to build the
     * result.
     */
    boolean fistOn;
    boolean secondOn;

    private EPAreaHandler weakHandler;
    //加载dialog
    private EPDeviceLoadingDialog deviceLoadingDialog;

    private String uuid;
    /**
     * The code expects "none", "all", "left" or "right"; initView switches on this value.
     */
    private String currentArrea;
    private LTTransparentDataDualController dualController;
    /**
     * This builder collects reply parts across onIOCtrlByManu calls. A reply with code 0 clears
     * it, and it is parsed once it holds "}}".
     */
    private StringBuilder imageBuidler;
    private Gson gson;
    private CameraSettingDao settingDao;
    /**
     * Stores the gid of the current download, which the decode step uses to look up the device
     * type.
     */
    private String currentGid;

    private boolean isStarted=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_motion_area);
        uuid = getIntent().getStringExtra("uuid");
        currentArrea = getIntent().getStringExtra("area");
        weakHandler = new EPAreaHandler(this);
        initView();
    }

    @Override
    protected void onStart() {
        // The dialog is shown before the request so that it covers the whole download; cancelling
        // it finishes the activity.
        showLoadingDialog();
        startDownloadImage(uuid);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop stops and drops the controller, so the next onStart builds a new one through
        // startDownloadImage.
        if(dualController!=null){
            Log.e(TAG ,"dualController postDestory stop");
            isStarted=false;
            dualController.stop();
            dualController=null;
        }
        super.onStop();
    }

    private EPToggleButton.OnToggleChanged onToggleChanged = new EPToggleButton.OnToggleChanged() {
        @Override
        public void onToggle(boolean on , @IdRes int layId) {
            // The view id decides which flag changes; both toggles share this one listener.
            if(layId == R.id.ep_view_toggle_area_left) {
                fistOn = on;
            }
           if(layId == R.id.ep_view_toggle_area_right){
                secondOn = on;
            }
        }
    };

    /**
     * The flags map to the result by precedence. Both on gives "all", only left gives "left", only
     * right gives "right", and neither gives "none". For example, fistOn true and secondOn false
     * gives "left".
     */
    public void onClick(View view)
    {
        Intent intent = new Intent();
            if (fistOn == true && secondOn == true)
            {
                intent.putExtra("newArea", "all");
            }else if (fistOn == true)
            {
                intent.putExtra("newArea", "left");
            }else if (secondOn == true)
            {
                intent.putExtra("newArea", "right");
            }else
            {
                intent.putExtra("newArea", "none");
            }
            setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
            // A switch on a String throws NullPointerException when the "area" extra is missing.
            // Any value other than the four cases leaves the toggles as laid out and both flags
            // false.
            switch (currentArrea)
            {
                case "none":
                    toggleLeft.setToggleOff();
                    toggleRight.setToggleOff();
                    fistOn = false;
                    secondOn = false;
                    break;
                case "all":
                    toggleLeft.setToggleOn();
                    toggleRight.setToggleOn();
                    fistOn = true;
                    secondOn = true;
                    break;
                case "left":
                    toggleLeft.setToggleOn();
                    toggleRight.setToggleOff();
                    fistOn = true;
                    secondOn = false;
                    break;
                case "right":
                    toggleLeft.setToggleOff();
                    toggleRight.setToggleOn();
                    fistOn = false;
                    secondOn = true;
                    break;
            }
        txTitle.setText("区域设置");
        // The listeners are registered after the toggles and flags have been set from the incoming
        // area.
        toggleRight.setOnToggleChanged(onToggleChanged);
        toggleLeft.setOnToggleChanged(onToggleChanged);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same result as onClick but does not finish here; super.onKeyDown
        // then performs the normal back handling, which closes the activity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
                if (fistOn == true && secondOn == true)
                {
                    intent.putExtra("newArea", "all");
                }else if (fistOn == true)
                {
                    intent.putExtra("newArea", "left");
                }else if (secondOn == true)
                {
                    intent.putExtra("newArea", "right");
                }else
                {
                    intent.putExtra("newArea", "none");
                }
                setResult(RESULT_OK, intent);

        }
        return super.onKeyDown(keyCode, event);
    }

    public void startDownloadImage(String gid) {
        // When a previous request has already been sent, that controller is stopped and discarded,
        // so only one transfer runs at a time.
        if(isStarted){
            isStarted=false;
            dualController.stop();
            dualController=null;
        }
        if (dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        // Each download gets a new builder and Gson. settingDao is built only once, with the
        // real-time thumbnail command and an empty parameter, and is reused for later requests.
        imageBuidler = new StringBuilder();
        gson = new Gson();
        // This starts the session for the gid. The request itself is sent only when the callback's
        // onAllowSendData fires.
        dualController.startTransformData(gid, "admin", "admin",
                0);
        if (settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
        currentGid = gid;
    }

    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {

        @Override
        public void onAllowSendData() {
            // sendManuData runs on the handler's thread; isStarted turns true only after the
            // request is sent, which is what startDownloadImage checks.
            if(weakHandler != null)
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(dualController == null) return;
                        dualController.sendManuData(gson.toJson(
                                settingDao, CameraSettingDao.class).getBytes());
                        isStarted=true;
                    }
                });
        }

        @Override
        public void onIOCtrl(int cmdType, byte[] ioCtrlData) {
        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String result = new String(bytes);
            // An empty reply or a reply containing code -1 counts as a failure. It sends what 1
            // with arg1 1, so the handler dismisses the dialog and stops the controller.
            if (result.length()<=0||result.indexOf("\"CODE\": \"-1\"")>0) {
                if(weakHandler != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = 1;
                    weakHandler.sendMessage(message);
                }
                return;
            }
            // A reply with code 0 starts a new image, so any text left from an earlier reply is
            // cleared first. If it already contains "}}", it is complete in one part.
            if(result.indexOf("\"CODE\": \"0\"")>0){
                imageBuidler.delete(0, imageBuidler.length());
                if(result.indexOf("\"CODE\": \"0\"")>0){
                    if(result.indexOf("}}")>0){
                        imageBuidler.append(result);
                        // Parsing and decoding run on the executor, away from the callback thread.
                        // The message that follows has no arg1, so the handler only stops the
                        // controller, and the decode runnable dismisses the dialog itself.
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        if(weakHandler != null) {
                            Message message = Message.obtain();
                            message.what = 1;
                            weakHandler.sendMessage(message);
                        }
                    }else
                    {
                        imageBuidler.append(result);
                    }
                }
            }else {
                // A reply with no code is a continuation part of the image being built; it ends
                // the reply once the text holds "}}", also when the braces were split across parts.
                imageBuidler.append(result);
                if(imageBuidler.indexOf("}}")>0){
                    EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                    if(weakHandler != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        weakHandler.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onTransformDataFailed(int paramInt) {
            if(weakHandler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = 1;
                weakHandler.sendMessage(message);
            }
        }

    }

    /***
     * 将字节转成位图并显示
     *
     */
    private class EPCamerShotCastRunnable implements Runnable {

        private String data;

        EPCamerShotCastRunnable(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try
            {
                // The reply is parsed as JSON. The DESC data field holds a hex string, which is
                // turned into bytes and decoded into a bitmap.
                EPLTCamerShotDao dao = gson.fromJson(data, EPLTCamerShotDao.class);
                if(dao!=null) {
                    //处理图片
                    final byte[] result = EPCommonMethod.hexStringToBytes(dao.getDESC().getData());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    // The device type comes from the application's gid map; when the gid has no
                    // entry, EPNC1 is used to split the image.
                    EPConstantValue.DeviceInfoType deviceInfoType = (EPConstantValue.DeviceInfoType) EPApplication.getInstance().getGidToDevInfo().get(currentGid);
                    final Bitmap[] smallMap = EPVideoImageManager.getInstance().getSmallBitmap(bitmap, deviceInfoType == null ?
                            EPConstantValue.DeviceInfoType.EPNC1 : deviceInfoType);
                    if(weakHandler != null) {
                        // The view updates are posted to the handler because this code runs on an
                        // executor thread. The first two images go to the left and right circles,
                        // and a null entry leaves that circle as it is.
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(deviceLoadingDialog != null)
                                {
                                    deviceLoadingDialog.dismiss();
                                }
                                if(smallMap != null && smallMap.length >= 2)
                                {
                                    if (smallMap[0] != null) {
                                        circleLeft.setImageBitmap(smallMap[0]);
                                    }
                                    if (smallMap[1] != null) {
                                        circleRight.setImageBitmap(smallMap[1]);
                                    }
                                }

                            }
                        });
                    }

                }else {
                    // When the JSON parses to null, no image is shown, but the dialog is still
                    // dismissed.
                    if(weakHandler != null) {
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(deviceLoadingDialog != null)
                                {
                                    deviceLoadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Any exception while parsing or decoding only dismisses the dialog, leaving the
                // circles unchanged.
                if(weakHandler != null) {
                    weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(deviceLoadingDialog != null)
                            {
                                deviceLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            }

        }
    }

    /***
     * 处理停止传输的消息
     *
     */
    private static class EPAreaHandler extends BrinovioWeakHandler<EPActivityMotionArea>
    {
        EPAreaHandler(EPActivityMotionArea target) {
            super(target);
        }

        @Override
        public EPActivityMotionArea getOwner() {
            return super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            // getOwner can return null once the activity is gone; the message is then ignored.
            final EPActivityMotionArea area = getOwner();
            if(area != null)
            {
                switch (msg.what)
                {
                    case 1:
                        // arg1 1 marks a failure, so the dialog is closed here; on success the
                        // decode runnable closes it. In both cases a running controller is stopped
                        // and cleared.
                        if(msg.arg1 == 1 && area.deviceLoadingDialog != null) area.deviceLoadingDialog.dismiss();
                        if(area.dualController!=null){
                            Log.e(TAG ,"dualController postDestory stop");
                            area.isStarted=false;
                            area.dualController.stop();
                            area.dualController=null;
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /***
     * 显示加载dialog
     */
    private void showLoadingDialog()
    {
        // The dialog is created once and reused on each start. Touches outside it are ignored,
        // while cancelling it, for example with back, finishes the activity.
        if(deviceLoadingDialog == null)
        {
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();

    }

}
