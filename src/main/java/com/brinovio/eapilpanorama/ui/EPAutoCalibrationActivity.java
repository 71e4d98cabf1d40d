/*
 * Runs a guided automatic calibration of a panoramic camera: it plays the live stream from the
 * device address it is given, feeds each decoded YUV frame to the render view, and walks the user
 * through dialog steps. When the first frame arrives, step 0 is shown and a calibration reset is
 * queued on a background handler thread. doKnow then shows step 1 and starts the render SDK's
 * calibration, and a doShoot tap marks the next frame to be sent to the calibrator. The SDK
 * answers through onAutoCalSuccess or onAutoCallFailed; each ends calibration on the worker thread
 * and shows step 2. Saving sends the resulting template to the camera, updates the matching cached
 * device entry, then finishes the page and calls popAllActivityExceptOne with
 * EPRemotePlayActivity.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.extendview.BrinovioRenderView;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPAutoCalDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.lib.BrinovioRenderSDK;
import com.brinovio.lib.BrinovioSDKCallback;
import com.zalmetro.SimplePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.core.EPActivityManager;

/**
 * 粗校正页
 */
public class EPAutoCalibrationActivity extends BrinovioActivity implements View.OnTouchListener,
        SimplePlayer.SimplePlayerCallback, BrinovioSDKCallback {
    /**
     * Used as the name of the background HandlerThread.
     */
    private static final String TAG = "EPAutoCalibrationActivity";

    private RelativeLayout loadingVideoView;
    private AVLoadingIndicatorView loadingAnimation;
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    private Animation mShowActionTwo = null;
    private Animation mHiddenActionTwo = null;

    private BrinovioRenderView mRenderVidew;

    /**
     * Template string from the intent; it is applied to the render view in initRenderSDK and
     * replaced by localTemplate after a successful save.
     */
    private String videoTemplate = "";
    private String deviceIp = "";
    private HandlerThread handlerThread;
    private Handler postHandler;
    /**
     * Starts false and is set true in onResume, so frames decoded before the activity first
     * resumes are not pushed to the render view.
     */
    private boolean allowPush;

    /**
     * Marks a user-initiated exit so that onStop stops the player; if the page stops for any other
     * reason the player keeps running until onDestroy.
     */
    private boolean mBackPressed;
    private String mVideoTitle = "";

    /**
     * Passed to renderAutoBeginProcess; it defaults to 0 when the extra is missing.
     */
    private int devType = 0;

    /**
     * Identifies which cached device entry receives the saved template in doSave.
     */
    private String gid = "";


    private SimplePlayer simplePlayer;
    private EPAutoCalDialog autoCalDialog;
    private AutoCalClickListener calClickListener;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The extra keys written here must match the ones read in onCreate.
     */
    public static void startActivity(Context context, String gid, String deviceIp, String videoTitle, String videoTemplate, int devType) {
        Intent intent = new Intent(context, EPAutoCalibrationActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("deviceIp", deviceIp);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", videoTemplate);
        intent.putExtra("devType", devType);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys act on the voice-call stream; the player volume itself is set to 0 below.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.ep_activity_auto_calibration);
        EPNavHelpUtils.initState(this);

        // String extras are null when the caller omitted them; deviceIp is null-checked below and
        // videoTemplate goes through TextUtils.isEmpty.
        gid = getIntent().getStringExtra("gid");
        deviceIp = getIntent().getStringExtra("deviceIp");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        videoTemplate = getIntent().getStringExtra("videoTemplate");
        devType = getIntent().getIntExtra("devType", 0);

        // Must run before showLoading and initRenderSDK, which both use views looked up here.
        initView();
        showLoading();

        // The worker thread exists before playback starts, so the reset posted on the first frame
        // already has a looper.
        initHandlerThread();
        initRenderSDK();

        simplePlayer = new SimplePlayer(this);
        simplePlayer.registerCallback(this);
        //Set default player params
        if (deviceIp != null && deviceIp.length() >= 8) {
            simplePlayer.setDataSource("brinovio://" + deviceIp);
            simplePlayer.play();
        } else {
            // Counts as a user exit so onStop also stops the player.
            mBackPressed = true;
            finish();
        }
        simplePlayer.setVolume(0);
    }

    private void initRenderSDK() {
        // Makes this activity the receiver of calibration results; onResume registers it again, so
        // it is the receiver whenever it returns to the foreground.
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(this);
        if (!TextUtils.isEmpty(videoTemplate)) {
            // The same call with type "2" is used again in onAutoCalSuccess to preview a freshly
            // calibrated template.
            mRenderVidew.getRender().setVideoType("2", videoTemplate);
        }
        mRenderVidew.renderBall();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // The player is stopped here only on a user exit; otherwise onDestroy stops it.
        if (mBackPressed) {
            if (simplePlayer != null)
                simplePlayer.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window it is shown over still exists.
        if (autoCalDialog != null && autoCalDialog.isShowing()) {
            autoCalDialog.dismiss();
        }

        // Quitting the looper drops any calibration work still queued; handlerThread becomes null,
        // so the guards in showAutoStep, doKnow and the SDK callbacks stop posting.
        destroyHandlerThread();

        super.onDestroy();
        // Stops the player even when onStop did not.
        if (simplePlayer != null) {
            simplePlayer.stop();
        }
        mRenderVidew.destoryView();
    }

    private void showLoading() {
        loadingVideoView.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏播放视频进度
     */
    private void hideLoading() {
        // Running animations are cleared so they do not make the hidden views visible again.
        loadingVideoView.clearAnimation();
        loadingAnimation.clearAnimation();
        loadingVideoView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }


    /**
     * 创建校正处理的后台线程
     */
    private void initHandlerThread() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        postHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 销毁线程
     */
    private void destroyHandlerThread() {
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            handlerThread = null;
        }
    }

    private void initView() {
        // Slides in from one full height above its own position; mHiddenAction reverses it, and
        // the Two pair does the same from below.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(300);

        mShowActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowActionTwo.setDuration(300);

        mHiddenActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenActionTwo.setDuration(300);

        mRenderVidew = (BrinovioRenderView) findViewById(R.id.ep_local_play_view);
        //add loading video
        loadingAnimation = (AVLoadingIndicatorView) findViewById(R.id.ep_avc_local_loading);
        loadingVideoView = (RelativeLayout) findViewById(R.id.ep_lr_local_loading);

        RelativeLayout lr_nav_back = (RelativeLayout) findViewById(R.id.ep_lr_local_video_nav_back);
        // The nav back area is handled by PlayOnClickListener.
        lr_nav_back.setOnClickListener(PlayOnClickListener);
        TextView tx_title = (TextView) findViewById(R.id.ep_local_nav_title);
        tx_title.setText(mVideoTitle);

    }


    private View.OnClickListener PlayOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ep_lr_local_video_nav_back:
                    // Flags a user exit before finishing so onStop stops the player.
                    mBackPressed = true;
                    finish();
                    break;
            }
        }
    };


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the back press; the default handling still runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onResume() {
        super.onResume();
        // Registers again on every resume, so this activity receives the SDK results whenever it
        // is in front.
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(this);
        allowPush = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches unconsumed, so other handlers still receive them.
        return false;

    }

    ///------------SimplePlayer.SimplePlayerCallback method------------

    @Override
    public void onYuvData(final byte[] data, final int format, final int width, final int height) {
        // Every frame is shown once allowPush is set, whether or not calibration is running.
        if (allowPush && mRenderVidew != null) {
            mRenderVidew.getRender().renderTranslateYUVData(data, width, height);
        }
        // One-shot capture: doShoot sets isShoot, and it is cleared before the frame is handed
        // over, so each tap sends at most one frame, and only while calibration is running.
        if (isAutoTest && isShoot) {
            isShoot = false;
            mRenderVidew.getRender().renderAutoCalibrateTransData(data, width, height);
            Log.e("onYuvData", "renderAutoCalibrateTransData:" + width + "x" + height);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onSeekableChanged(boolean seekable) {

    }

    @Override
    public void onPositionChanged(long sec) {

    }

    @Override
    public void onGotFirstYUV() {
        // The player callback may arrive off the UI thread, and views and the dialog have to be
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Step 0 is the first dialog the user sees, and it also queues a calibration
                // reset.
                showAutoStep(0);
            }
        });
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onConnectStateChanged(boolean isConnect) {

    }

    @Override
    public void onError(int errorCode) {
        finish();
    }

    @Override
    public void onRecPositionChanged(long position) {

    }

    @Override
    public void onAudioEncodedData(byte[] data, int type, int time_stamp) {

    }

    private void showAutoStep(int type) {
        // Step 0 queues castAutoCalibrate(false), which ends calibration only if one is running,
        // for example when doAgain returns from step 2.
        if (type == 0 && handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    castAutoCalibrate(false);
                }
            });
        }
        // Only one dialog is open at a time; each step builds a new EPAutoCalDialog of that type.
        if (autoCalDialog != null && autoCalDialog.isShowing()) {
            autoCalDialog.dismiss();
        }
        // Skipped once the page is finishing, for example after onError, so no dialog is shown
        // over a closing window.
        if (!isFinishing()) {
            autoCalDialog = new EPAutoCalDialog(this, type);
            // One listener instance is reused by every dialog.
            if (calClickListener == null) {
                calClickListener = new AutoCalClickListener();
            }
            autoCalDialog.setClicklistener(calClickListener);
            // Anchored at the bottom centre of the render view.
            autoCalDialog.showAtLocation(mRenderVidew, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Handles the dialog buttons: doKnow moves to step 1 and starts calibration, doAgain returns
     * to step 0, doSave stores the template, and doShoot arms a single frame capture.
     */
    private class AutoCalClickListener implements EPAutoCalDialog.ClickListenerInterface {
        @Override
        public void doKnow() {
            // The step 1 dialog appears at once, while the calibration start runs later on the
            // worker thread.
            showAutoStep(1);
            if (handlerThread != null && postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        castAutoCalibrate(true);
                    }
                });
            }
        }

        @Override
        public void doAgain() {
            if (autoCalDialog != null && autoCalDialog.isShowing()) {
                autoCalDialog.dismiss();
            }
            showAutoStep(0);
        }

        @Override
        public void doSave() {
            // The template is sent only when calibration produced one and a device address is
            // known; otherwise the page shows the success toast and closes without contacting the
            // camera.
            if (localTemplate != null && !localTemplate.isEmpty()) {
                if (null != deviceIp && !deviceIp.isEmpty()) {
                    // The result may arrive on another thread, so all UI work inside it is posted
                    // to the UI thread.
                    CGI.setDevTemplateWithSocketAsync(EPAutoCalibrationActivity.this, deviceIp, localTemplate, new CGI.OnSetInfoCallback() {
                        @Override
                        public void OnResult(final boolean isSucceed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSucceed) {
                                        ShowToast.makeTextAnim(EPAutoCalibrationActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                        // The saved template becomes the current one;
                                        // localTemplate is cleared so it is not sent a second
                                        // time.
                                        videoTemplate = localTemplate;
                                        localTemplate = null;
                                        //更新模板信息
                                        List<JaldeZoCameraInfoDao> devList = EPApplication.getInstance().getGlobalInfoList();
                                        for (int i = 0; i < devList.size(); i++) {
                                            JaldeZoCameraInfoDao item = devList.get(i);
                                            // Entries without a gid are skipped; the loop stops at
                                            // the first entry whose gid matches.
                                            if (item != null && !TextUtils.isEmpty(item.getGid()) && !TextUtils.isEmpty(gid)) {
                                                if (item.getGid().equals(gid)) {
                                                    item.setTemplate(videoTemplate);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        ShowToast.makeTextAnim(EPAutoCalibrationActivity.this, R.string.ep_save_template_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                    }
                                    if (autoCalDialog != null && autoCalDialog.isShowing()) {
                                        autoCalDialog.dismiss();
                                    }
                                    // The page closes whether or not the camera accepted the
                                    // template.
                                    finish();
                                    EPActivityManager.getActivityManager().popAllActivityExceptOne(EPRemotePlayActivity.class);
                                }
                            });
                        }
                    });
                    // the page closes once the camera has answered
                    return;
                }
            }
            ShowToast.makeTextAnim(EPAutoCalibrationActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            if (autoCalDialog != null && autoCalDialog.isShowing()) {
                autoCalDialog.dismiss();
            }
            finish();
            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPRemotePlayActivity.class);

        }

        @Override
        public void doShoot() {
            // Read and cleared by the next onYuvData call while calibration is running.
            isShoot = true;
        }
    }

    /**
     * True from renderAutoBeginProcess until termination; frame capture and onAutoCalSuccess act
     * only while it is set.
     */
    private boolean isAutoTest = false;
    private boolean isShoot = false;

    /**
     * With isBegin true it starts calibration; with false it terminates only a running one, so
     * repeated false calls do nothing.
     */
    private void castAutoCalibrate(boolean isBegin) {

        if (isBegin) {
            Log.e("castAutoCalibrate", "nowDevType:" + 19);
            mRenderVidew.getRender().renderAutoBeginProcess(devType);
            // Clears any earlier tap before calibration starts, so a stale isShoot does not send
            // the first frame at once.
            isShoot = false;
            isAutoTest = true;
        } else {
            if (isAutoTest) {
                isAutoTest = false;
                mRenderVidew.getRender().renderAutoCalibrateTeminateProcess();
            }
        }
    }

    @Override
    public void onAuthSuccess() {
    }

    @Override
    public void onAuthFailed() {
    }

    @Override
    public void onSaveFileSuccess() {

    }

    @Override
    public void onSaveFileSuccessWithBitmap(Bitmap bitmap) {

    }

    /**
     * Ends calibration on the worker thread, then shows step 2 on the UI thread; unlike
     * onAutoCalSuccess it does not check isAutoTest first.
     */
    @Override
    public void onAutoCallFailed() {
        Log.e("brinovio", "onAutoCallFailed:");
        if (handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    castAutoCalibrate(false);
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAutoStep(2);
            }
        });
    }

    @Override
    public void onLoadTemplateSuccess() {

    }

    @Override
    public void onLoadTemplateFailed() {

    }

    /**
     * Calibrated template awaiting save; it is written on the worker thread and read by doSave on
     * the UI thread.
     */
    private String localTemplate;

    @Override
    public void onAutoCalSuccess(final String autoTemplate) {
        Log.e("brinovio", "onAutoCalSuccess:");
        // Results that arrive when no calibration is running are ignored.
        if (isAutoTest) {
            if (handlerThread != null && postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        castAutoCalibrate(false);
                        // Stored after termination and applied to the render view as a preview; it
                        // is sent to the camera only in doSave.
                        localTemplate = autoTemplate;
                        if (!TextUtils.isEmpty(localTemplate)) {
                            mRenderVidew.getRender().setVideoType("2", localTemplate);
                        }
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success and failure both lead to the step 2 dialog.
                    showAutoStep(2);
                }
            });
        }
    }

    @Override
    public void onAppKeyExpired() {

    }

    @Override
    public void onRenderFirstFrameSuccess() {

    }

    @Override
    public void onMarkerPicCallback(Bitmap bitmap) {

    }
}
