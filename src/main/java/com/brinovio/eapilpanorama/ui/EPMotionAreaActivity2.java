/*
 * Lets the user view a camera thumbnail, then edit and save its motion-detection area over a
 * transparent data channel. onCreate opens a channel to the device id from the intent. Once
 * sending is allowed, it requests a real-time thumbnail. The chunked reply is joined, decoded on
 * the application executor into a bitmap and drawn into the render view, after which getMotionArea
 * opens a fresh channel to fetch the stored area into the crop overlay. The OK button runs
 * doSetMotionArea, which sends the edited area. All requests share one controller field and the
 * isStarted flag, and EPAreaHandler turns outcome codes 1, 2 and 3 into teardown, toasts and
 * finishing.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.extendview.BrinovioRenderView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.lib.BrinovioRenderSDK;
import com.brinovio.lib.SimpleSDKCallback;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;

public class EPMotionAreaActivity2 extends BrinovioActivity {
    @ViewInject(id = R.id.ep_player)
    private BrinovioRenderView mRenderVidew;
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(click = "onClick",id = R.id.btn_ok)
    private Button btn_refresh;


    private EPDeviceLoadingDialog deviceLoadingDialog;
    private EPNotifyCommonDialog dialog;

    /**
     * Posts work back to the activity's thread and receives the outcome codes 1, 2 and 3 handled
     * in EPAreaHandler.handleMessage.
     */
    private EPAreaHandler weakHandler;
    /**
     * uuid is the device id used to open every channel; template, when non-empty, is passed to the
     * renderer as the second argument of setVideoType.
     */
    private String uuid,template;
    /**
     * Created in startDownloadImage, which onCreate calls before any channel can report readiness;
     * the send and parse steps of all three requests depend on it being set.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epmotion_area2);
        uuid = getIntent().getStringExtra("uuid");
        template = getIntent().getStringExtra("template");
        weakHandler = new EPAreaHandler(this);
        // The render area takes the full screen width and half that height, a 2:1 box; a
        // 1080-pixel-wide screen gives 1080 by 540.
        int width = getResources().getDisplayMetrics().widthPixels;
        mRenderVidew.getLayoutParams().width =width;
        mRenderVidew.getLayoutParams().height =width/2;
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(getResources().getString(R.string.ep_tx_motion_area_setting));
        initRenderSDK();
        // The loading dialog stays up until a thumbnail failure or the area reply hides it, or the
        // activity finishes.
        showLoadingDialog();
        startDownloadImage(uuid);
    }

    private void initRenderSDK() {
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(new SimpleSDKCallback() {

            @Override
            public void onMarkerPicCallback(Bitmap mark) {
            }
        });
        // Without a template the renderer keeps whatever video type it already has.
        if(!TextUtils.isEmpty(template))
            mRenderVidew.getRender().setVideoType("2",template);
        mRenderVidew.renderWideScreen(false);
        // Enables the crop overlay the user edits as the motion area; isCropAreaChange and
        // getMotionDetectAreaParmJson are later read from the same view.
        mRenderVidew.showCropView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sizing is reapplied on resume so the view again gets the 2:1 box for the current screen
        // width.
        int width = getResources().getDisplayMetrics().widthPixels;
        mRenderVidew.getLayoutParams().width =width;
        mRenderVidew.getLayoutParams().height =width/2;
    }

    public void onClick(View v) {
        if(v == img_back){
            // Back with an edited area asks for confirmation instead of leaving; an unchanged area
            // finishes at once.
            if (mRenderVidew.isCropAreaChange()) {
                showDiscardDialog();
                return;
            }
            finish();
        }else if(v == btn_refresh){//setMotionArea
            doSetMotionArea();
        }
    }

    private void showLoadingDialog(){
        // Created once and reused; cancelling it, for example with the back key, finishes the
        // activity so the user can abort the loading.
        if(deviceLoadingDialog == null){
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    private void showDiscardDialog() {
        // Bound to whichever activity the manager reports as current; it cannot be cancelled, so
        // only its buttons close it: the first discards the edit by finishing, the second just
        // dismisses.
        dialog = new EPNotifyCommonDialog(EPActivityManager.getActivityManager().getCurrentActivity(),
                R.string.motion_area_discard, R.string.motion_area_yes, R.string.cancel,R.color.ep_color_common_first, R.color.red);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                finish();
            }
            @Override
            public void doSecond() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Set true only after a request has been sent on dualController; each start path stops and
     * drops the controller only when this is set, otherwise an existing controller is reused.
     */
    private boolean isStarted = false;
    private LTTransparentDataDualController dualController;
    private CameraSettingDao settingDao;
    /**
     * Accumulates the thumbnail reply text across chunks until it holds "}}".
     */
    private StringBuilder imageBuidler;

    /**
     * Opens the channel for the thumbnail; the request body is only sent later from
     * LTDownloadShotListener.onAllowSendData, which needs settingDao and gson set here.
     */
    public void startDownloadImage(String gid) {
        if(isStarted){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        if(dualController == null){
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        // A fresh buffer per download so text from an earlier reply is not mixed in.
        imageBuidler = new StringBuilder();
        gson = new Gson();
        //启动透传通道
        dualController.startTransformData(gid,"admin","admin",0);
        // The get_realtime_thumb command is built once and reused on later downloads.
        if(settingDao == null){
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
    }

    /**
     * Dismissal goes through the handler so callers on the executor thread or in channel callbacks
     * can use it; nothing happens when the dialog is gone or already hidden.
     */
    private void postDismissLoadingDialog(){
        if(weakHandler != null){
            weakHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(deviceLoadingDialog != null && deviceLoadingDialog.isShowing()){
                        deviceLoadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the thumbnail channel: readiness sends the request, replies are reassembled,
     * and a failure or error reply becomes message 1, which closes the screen.
     */
    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {

        @Override
        public void onAllowSendData() {
            if(weakHandler != null) weakHandler.post(new Runnable() {
                @Override
                public void run() {
                    // isStarted is set only after the request has gone out, so the stop logic
                    // elsewhere treats the channel as in use from here on.
                    dualController.sendManuData(gson.toJson(settingDao,CameraSettingDao.class).getBytes());
                    isStarted = true;
                }
            });
        }
        @Override
        public void onIOCtrl(int cmdCode, byte[] inData) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // the thumbnail may arrive in several chunks; collect them until "}}" closes the reply
            String json = new String(bytes);
            // A chunk goes to the error branch when it is empty or contains "CODE": "-1" after its
            // first character; any other chunk is treated as part of the thumbnail reply.
            if(json.length() > 0 && json.indexOf("\"CODE\": \"-1\"") <= 0){
                // A chunk carrying "CODE": "0" starts a new reply: the buffer is cleared first,
                // and if that same chunk already holds "}}" the whole reply is parsed at once.
                if(json.indexOf("\"CODE\": \"0\"")  > 0){
                    imageBuidler.delete(0,imageBuidler.length());
                    if(json.indexOf("\"CODE\": \"0\"")  > 0){
                        if(json.indexOf("}}") > 0){
                            imageBuidler.append(json);
                            // Parsing and bitmap decoding run on the application executor rather
                            // than in this callback.
                            EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        }else{
                            imageBuidler.append(json);
                        }
                    }
                }else{
                    // Chunks without a CODE field are continuation pieces; they are appended until
                    // the collected text contains "}}".
                    imageBuidler.append(json);
                    // For example, a first chunk with "CODE": "0" but no "}}" is buffered, a
                    // second chunk ending in "}}" is appended, and only then is the joined text
                    // parsed.
                    if(imageBuidler.indexOf("}}") > 0){
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                    }
                }
            }else{
                // Error replies send message 1: the handler stops the channel, shows the parameter
                // error toast and finishes the activity.
                if(weakHandler != null){
                    Message message = Message.obtain();
                    message.what = 1;
                    weakHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            if(weakHandler != null){
                Message message = Message.obtain();
                message.what = 1;
                weakHandler.sendMessage(message);
            }
        }
    }

    /**
     * Turns the joined thumbnail JSON into a bitmap, hands it to the renderer, then chains to
     * getMotionArea on the handler's thread.
     */
    private class EPCamerShotCastRunnable implements Runnable{
        private String data ;
        EPCamerShotCastRunnable(String data){
            this.data = data;
        }
        @Override
        public void run() {
            try{
                // Gson maps the reply onto EPLTCamerShotDao; the image travels as a hex string
                // inside DESC.
                EPLTCamerShotDao camerShotDao = gson.fromJson(data,EPLTCamerShotDao.class);
                if(camerShotDao != null){
                    // Any exception here, such as one from a null DESC or from bytes the bitmap
                    // decoder rejects, lands in the catch below, which only hides the loading
                    // dialog and leaves the screen open.
                    byte[] bytes = EPCommonMethod.hexStringToBytes(camerShotDao.getDESC().getData());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                    EPConstantValue.DeviceInfoType devInfo = EPApplication.getInstance().getGidToDevInfo().get(uuid);
                    // The renderer gets the pixels in the form getPixelsBGRA returns, with the
                    // bitmap's own width and height.
                    mRenderVidew.getRender().renderTranslateRGBAData(mRenderVidew.getPixelsBGRA(bitmap), bitmap.getWidth(), bitmap.getHeight());
                    if(weakHandler != null){
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The area is fetched only after the thumbnail is drawn; since
                                // isStarted is true by then, getMotionArea stops the thumbnail
                                // channel and opens its own.
                                getMotionArea();
                            }
                        });
                    }
                }else{
                    postDismissLoadingDialog();
                }
            }catch (Exception e){
                postDismissLoadingDialog();
            }
        }
    }

    /**
     * Saves the edited area: shows the loading dialog, reopens the channel to uuid and, when
     * sending is allowed, sends set_md_map with the area JSON from the render view.
     */
    private void doSetMotionArea(){
        showLoadingDialog();
        if(isStarted){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        if(dualController == null){
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTTransparentDataDualController.LTTransparentDataDualCallback() {
                @Override
                public void onAllowSendData() {
                    if(weakHandler != null) weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CameraSettingDao dao = new CameraSettingDao();
                            dao.setCMD("set_md_map");
                            dao.setPAR(mRenderVidew.getMotionDetectAreaParmJson());
                            Log.e("brinovio","set md map:"+gson.toJson(dao,CameraSettingDao.class));
                            dualController.sendManuData(gson.toJson(dao,CameraSettingDao.class).getBytes());
                            isStarted = true;
                        }
                    });
                }

                @Override
                public void onIOCtrl(int i, byte[] bytes) {

                }

                @Override
                public void onIOCtrlByManu(byte[] bytes) {
                    String json = new String(bytes);
                    Log.e("brinovio","set_md_map res:"+json);
                    // fastjson parses the reply into GetMDMapResult; CODE "0" counts as success.
                    final GetMDMapResult resultObj = JSON.parseObject(json,GetMDMapResult.class);
                    if(weakHandler != null) weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = (resultObj != null && resultObj.CODE.equals("0"));
                            Message message = Message.obtain();
                            // Success sends message 3, which only stops the channel; failure sends
                            // 2, which stops it and shows a failure toast from the handler.
                            message.what = isSuccess?3:2;
                            weakHandler.sendMessage(message);
                            postDismissLoadingDialog();
                            if(isSuccess){
                                // Toasts are shown only while the handler still has its activity;
                                // on success the screen closes.
                                if(weakHandler.getOwner()!= null){
                                    ShowToast.makeTextAnim(weakHandler.getOwner(), R.string.motion_area_set_successed,0,R.style.anim_view,R.drawable.ep_shape_toast_green_bg);
                                    finish();
                                }
                            }else{
                                if(weakHandler.getOwner()!= null){
                                    ShowToast.makeTextAnim(weakHandler.getOwner(), R.string.motion_area_set_failed,0,R.style.anim_view,R.drawable.ep_shape_toast__bg);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onTransformDataFailed(int i) {
                    postDismissLoadingDialog();
                    if(weakHandler != null){
                        Message message = Message.obtain();
                        message.what = 2;
                        weakHandler.sendMessage(message);
                    }
                }
            });
        }
        dualController.startTransformData(uuid,"admin","admin",0);
    }

    /**
     * Fetches the stored area with get_md_map and loads it into the render view.
     */
    public void getMotionArea() {
        if(isStarted){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        if(dualController == null){
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTTransparentDataDualController.LTTransparentDataDualCallback() {
                @Override
                public void onAllowSendData() {
                    if(weakHandler != null) weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CameraSettingDao dao = new CameraSettingDao();
                            dao.setCMD("get_md_map");
                            dao.setPAR("");
                            dualController.sendManuData(gson.toJson(dao,CameraSettingDao.class).getBytes());
                            isStarted = true;
                        }
                    });
                }

                @Override
                public void onIOCtrl(int i, byte[] bytes) {

                }

                @Override
                public void onIOCtrlByManu(byte[] bytes) {
                    final String json = new String(bytes);
                    Log.e("brinovio","get_md_map:"+json);
                    final GetMDMapResult resultObj = JSON.parseObject(json,GetMDMapResult.class);
                    if(weakHandler != null) weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply counts only when CODE is "0" and DESC is non-empty; DESC is
                            // the area JSON passed as is to setMotionDetectAreaJsonParm.
                            boolean isSuccess = (resultObj != null && resultObj.CODE.equals("0") && !TextUtils.isEmpty(resultObj.DESC));
                            Message message = Message.obtain();
                            // Failure sends message 1, so a missing area closes the screen with
                            // the parameter error toast.
                            message.what = isSuccess?3:1;
                            weakHandler.sendMessage(message);
                            postDismissLoadingDialog();
                            if(isSuccess) mRenderVidew.setMotionDetectAreaJsonParm(resultObj.DESC);
                        }
                    });
                }

                @Override
                public void onTransformDataFailed(int i) {
                    // This path does not hide the loading dialog itself; message 1 finishes the
                    // activity and onDestroy dismisses the dialog.
                    Log.e("brinovio","get md map onTransformDataFailed");
                    if(weakHandler != null){
                        Message message = Message.obtain();
                        message.what = 1;
                        weakHandler.sendMessage(message);
                    }
                }
            });
        }
        dualController.startTransformData(uuid,"admin","admin",0);
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops a channel that has sent its request; a controller that never
        // sent one is kept.
        if(isStarted && dualController != null){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window goes away, the controller is stopped whatever
        // isStarted holds, and the render view is released before the superclass call.
        if(deviceLoadingDialog != null && deviceLoadingDialog.isShowing()){
            deviceLoadingDialog.dismiss();
            deviceLoadingDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if(dualController != null){
            isStarted = false;
            dualController.stop();
        }
        mRenderVidew.destoryView();
        super.onDestroy();
    }

    /**
     * Reply shape for get_md_map and set_md_map; fields start as empty strings, so an absent key
     * still reads as empty.
     */
    public static class GetMDMapResult{
        public String CODE = "";
        public String DESC = "";
    }

    public static class GetMDMapResultDESC{
        /**
         * Four floats, all zero until set.
         */
        public float[] ori_rect = new float[4];
    }

    /**
     * Inner handler; as a non-static inner class it reads and clears the activity's isStarted and
     * dualController directly, and its finish calls act on the activity.
     */
    private class EPAreaHandler extends BrinovioWeakHandler<EPMotionAreaActivity2> {

        EPAreaHandler(EPMotionAreaActivity2 owner){
            super(owner);
        }

        @Override
        public EPMotionAreaActivity2 getOwner() {
            return (EPMotionAreaActivity2) super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored once getOwner returns null.
            EPMotionAreaActivity2 activity = getOwner();
            if(activity != null){
                switch (msg.what){
                    case 1:
                    case 2:
                    case 3:
                        // Every outcome code stops a channel that has sent its request, so the
                        // next request opens a fresh controller.
                        if(isStarted && dualController != null){
                            isStarted = false;
                            dualController.stop();
                            dualController = null;
                        }
                        if(msg.what == 1 || msg.what == 2){
                            // Code 1 shows the parameter error toast, code 2 the motion-detection
                            // set failure toast; code 3 shows none.
                            ShowToast.makeTextAnim(activity, msg.what==1?R.string.ep_tx_equit_params_error:R.string.et_tx_set_vmd_fail,0,R.style.anim_view,R.drawable.ep_shape_toast__bg);
                        }
                        // Only code 1 closes the screen.
                        if(msg.what == 1){
                            finish();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
