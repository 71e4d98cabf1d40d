/*
 * Plays a local or LAN panoramic video, or shows a panoramic image, by decoding with SimplePlayer
 * and drawing the decoded YUV frames in a BrinovioRenderView. Player callbacks arrive through the
 * SimplePlayer and render SDK interfaces. onYuvData forwards frames to the renderer only between
 * onResume and onPause. Play/pause toggles, seeks and position updates are handed to a background
 * HandlerThread, and any widget change is posted back with runOnUiThread. A screenshot is written
 * by the renderer, reported through onSaveFileSuccess, turned into a handler message, and then
 * recorded and shown as a thumbnail on the UI thread. The four-pane view matrices are saved under
 * the gid in onPause and restored in onResume. onCreate must read the intent extras, then call
 * initView, then create the handler thread and the render SDK, and only then start the player,
 * because each later step uses fields set by the earlier ones.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPCutImageDao;
import com.brinovio.lib.PlayerMatrixState;
import com.brinovio.eapilpanorama.extendview.EPModeWindowView;
import com.brinovio.eapilpanorama.extendview.BrinovioRenderView;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioRenderSDK;
import com.brinovio.lib.BrinovioSDKCallback;
import com.zalmetro.SimplePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.utils.EPDensityUtil;

/**
 * One activity instance acts as the listener for the player, the render SDK, the mode popup,
 * single taps on the render view and the LAN-only buttons, so every callback below shares the same
 * fields.
 */
public class EPLocalPlayActivity  extends BrinovioActivity implements View.OnTouchListener, SimplePlayer.SimplePlayerCallback, EPModeWindowView.OnModeWindowClickInterface, BrinovioSDKCallback, BrinovioRenderView.OnSingleTabUpListener, View.OnClickListener {

    /**
     * Also used as the name of the background HandlerThread.
     */
    private static final String TAG = "EPLocalPlayActivity";
    /**
     * Assigned in initView; used for frame pushing, screenshots, mode switches and the saved
     * four-pane matrix states.
     */
    private BrinovioRenderView mRenderVidew;

    private LocalBroadcastManager localBroadcastManager;

    private RelativeLayout cutButton;

    /**
     * Started in initHandlerThread; its looper is quit in destroyHandlerThread.
     */
    private HandlerThread localHandlerThread;   //本线程用于视频或者播放的截图等耗时操作
    private Handler localHandler;               //本地数据库操作
    /**
     * Set on the UI thread after each successful screenshot; the LAN thumbnail click opens the
     * path stored here.
     */
    private BrinovioLocalMeidaUtils.BrinovioLocalMediaDao localMediaDao;   //媒体文件类


    private ImageView img_loop;                 //循环图片按钮
    private ImageView img_rotate_btn;           //模式切换按钮图片
    /**
     * Flipped by screenTouch; true means the title and bottom controls are visible.
     */
    private boolean isShowBar = true;           //布局是否显示的标记
    private boolean isLoop = false;             //是否是循环播放 默认设为false
    /**
     * True from onResume until onPause; while false, onYuvData drops every frame.
     */
    private boolean allowPush = false;          //判断是否可以渲染过来的YUV数据
    /**
     * Read on the handler thread by onPositionChanged; false stops seek bar updates. Changed by
     * controlPlayStatus and onComplete.
     */
    private boolean isPlay = true;              //是否是播放状态
    /**
     * In milliseconds. onDurationChanged sets it, each position tick overwrites it with
     * getDuration, and a seek uses it to turn a percentage into a position.
     */
    private long video_total_time = 0;          //获取视频的总时间
    /**
     * True while the user's finger drags the seek bar, so position ticks don't move the thumb
     * under the finger.
     */
    private boolean isSeek = false;             //判断手指是否在移动进度条上的值
    private boolean isVideo = true;             //判断当前播放的是否为视频
    /**
     * Treated as a percentage: position ticks write 0 to 100 into the bar, and a seek multiplies
     * it by 0.01.
     */
    private int seekProgress = 0;               //记录进度条进度，默认为0
    private boolean mBackPressed;               //是否按下返回键
    /**
     * showBar does nothing until initView has set this, because it touches views that initView
     * looks up.
     */
    private boolean hasInit = false;            //是否初始化控件完成

    private Animation mShowAction = null;       //控制view动画
    private Animation mHiddenAction = null;
    private Animation mShowActionTwo = null;    //控制bottom动画
    private Animation mHiddenActionTwo = null;

    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();

    /**
     * Set once the permission result with request code 4 comes back granted; after that,
     * screenshots skip the permission check.
     */
    private boolean isRequestCutPermission = false;
    /**
     * Key for the saved matrix states and for media records. getStringExtra makes it null when the
     * intent has no gid, as with newIntent.
     */
    private String mGid = "";
    private String mVideoTitle = "";


    /**
     * 播放器相关
     */
    private RelativeLayout loadingVideoView;
    private AVLoadingIndicatorView loadingAnimation;
    private ImageView img_localPlay;                              //播放按钮图片
    private SeekBar local_seek_bar;                               //进度条控制
    private TextView tx_current_time;                             //当前播放时间
    private TextView tx_total_time;                               //总播放时间
    /**
     * When not empty, initRenderSDK passes it to the renderer together with video type "2".
     */
    private String videoTemplate;
    /**
     * Makes showBar offer the save button while this path has not been saved locally.
     */
    private boolean isAlarmVideo;

    private EPNotifyCommonDialog saveDialog;

    private RelativeLayout lrLocalSave;
    /**
     * Target file of the pending screenshot. startCutImage sets it and onSaveFileSuccess reads it.
     */
    private String filePath = "";

    /**
     * LAN mode: the player starts muted, a voice checkbox and a thumbnail button appear, the play
     * and loop buttons are hidden, and the bottom bar is 40dp high instead of 80dp.
     */
    private boolean isLanPlay = false;

    private String mVideoPath;


    private SimplePlayer simplePlayer;
    /**
     * Set on the handler thread right after a seek and cleared 500 ms later, so position callbacks
     * that arrive just after the seek don't overwrite the bar with older positions.
     */
    boolean isSeeking = false;

    /**
     * Only looked up in LAN mode. Otherwise it stays null and the screenshot handler skips the
     * thumbnail update.
     */
    EPCircleImageView cutImageView;
    CheckBox voiceView;
    private RelativeLayout local_bottom;
    private EPModeWindowView modeWindowView;

    RelativeLayout modeButton;
    private RelativeLayout local_title;
    private ImageView loclImgRotate;

    /**
     * @param url 视频地址
     * @param videoTitle 视频标题
     * @param gid 视频gid
     * @param templateVideoPath  全景视频，全景模板地址
     * @param isLanPlay  是否局域网播放
     */
    public static Intent newIntentWithLan(Context context, String url, String videoTitle, String gid, String templateVideoPath, boolean isLanPlay) {
        // The intent is always marked as video. It also carries the gid and the LAN flag, which
        // the other factories leave out.
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", url);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", templateVideoPath);
        intent.putExtra("gid", gid);
        intent.putExtra("isVideo", true);
        intent.putExtra("isLanPlay", isLanPlay);
        return intent;
    }

    /**
     * No gid or LAN extra is added, so the activity reads a null gid and isLanPlay false.
     */
    public static Intent newIntent(Context context, String url, String videoTitle, String templateVideoPath, boolean isVideo) {
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", url);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", templateVideoPath);
        intent.putExtra("isVideo", isVideo);
        return intent;
    }

    /**
     * Same extras as newIntent plus isAlarm=true, which lets showBar show the save button.
     */
    public static Intent newIntenAlarm(Context context, String url, String videoTitle, String templateVideoPath, boolean isVideo) {
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", url);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", templateVideoPath);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("isAlarm", true);
        return intent;
    }


    public static void intentTo(Context context, String url, String videoTitle, String templateVideoPath, boolean isVideo) {
        context.startActivity(newIntent(context, url, videoTitle, templateVideoPath, isVideo));
    }

    /**
     * The LAN thumbnail click uses this to open the latest screenshot, with request code 3.
     */
    public static void intentToResult(Activity context, String url, String videoTitle, String templateVideoPath, boolean isVideo, int code) {
        context.startActivityForResult(newIntent(context, url, videoTitle, templateVideoPath, isVideo), code);
    }

    public static void intentToAlarm(Activity context, String url, String videoTitle, String templateVideoPath, boolean isVideo) {
        context.startActivity(newIntenAlarm(context, url, videoTitle, templateVideoPath, isVideo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys on this screen adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.ep_activity_local_play);

        //沉浸式处理
        EPNavHelpUtils.initState(this);

        // Extras are read before initView, which branches on isVideo and isLanPlay and shows the
        // title.
        isVideo = getIntent().getBooleanExtra("isVideo", true);
        mVideoPath = getIntent().getStringExtra("videoPath");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        mGid = getIntent().getStringExtra("gid");
        videoTemplate = getIntent().getStringExtra("videoTemplate");
        isAlarmVideo = getIntent().getBooleanExtra("isAlarm", false);
        isLanPlay = getIntent().getBooleanExtra("isLanPlay", false);

        // Must run before initRenderSDK, because that method uses mRenderVidew, which this call
        // assigns.
        initView();

        showLoading();

        //创建线程对象
        initHandlerThread();
        initRenderSDK();

        simplePlayer = new SimplePlayer(this);
        simplePlayer.registerCallback(this);

        // With no path there is nothing to play. The back flag lets onStop stop the player before
        // the activity closes.
        if (mVideoPath != null) {
            simplePlayer.setDataSource(mVideoPath);
            simplePlayer.play();
        } else {
            mBackPressed = true;
            finish();
        }

        //判断是否局域网播放
        if (isLanPlay) {
            // LAN playback starts muted; the voice checkbox click sets the volume again.
            simplePlayer.setVolume(0);
        }

    }

    /**
     * 初始化渲染
     */
    private void initRenderSDK(){
        // The SDK instance is shared, so onResume registers this activity again; screenshot
        // results arrive through this callback.
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(EPLocalPlayActivity.this);
        if (!TextUtils.isEmpty(videoTemplate)) {
            // Only a non-empty template switches the renderer's video type; otherwise the default
            // type is kept.
            mRenderVidew.getRender().setVideoType("2", videoTemplate);
        }
        // Starts in normal mode, the same view as NORMAL_MODE in onModeClick.
        mRenderVidew.renderBall();
        mRenderVidew.setOnSingleTabUpListener(this);
    }

    @Override
    protected void onPause() {

        // Frames that arrive after this point are ignored until onResume.
        allowPush = false;

        // Reads the matrix state of each of the four panes of render mode 6 and stores all four
        // under mGid. onResume restores them only when exactly four are stored.
        ArrayList<com.brinovio.lib.PlayerMatrixState> matrixList = new ArrayList<>();
        for(int i = 0; i < 4; i++) {
            com.brinovio.lib.PlayerMatrixState state = new com.brinovio.lib.PlayerMatrixState();
            state = mRenderVidew.getRender().renderGetPlayerMatrixState(state, 6, i);
            matrixList.add(state);
        }
        EPCommonMethod.saveFourPlayerMatrixState(mGid, matrixList);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // The player is stopped only when leaving by back, the nav back button or a missing path;
        // a plain trip to the background leaves it running.
        if (mBackPressed && simplePlayer != null) {
            simplePlayer.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration done in initView.
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }

        if (modeWindowView != null && modeWindowView.isShowing()) {
            modeWindowView.dismiss();
        }

        // Quitting the looper drops any pending handler work. Nulling localHandler makes later
        // posts and sends return early through their null checks.
        destroyHandlerThread();
        super.onDestroy();

        // The render view is released after super.onDestroy.
        mRenderVidew.destoryView();

    }

    private void showLoading() {
        loadingVideoView.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Running animations are cleared before the views are hidden.
        loadingVideoView.clearAnimation();
        loadingAnimation.clearAnimation();
        loadingVideoView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }


    /**
     *  创建线程对象
     */
    private void initHandlerThread(){
        localHandlerThread=new HandlerThread(TAG);
        localHandlerThread.start();
        // Message 1 carries a saved screenshot path and message 2 reports a failure;
        // onSaveFileSuccess chooses between them by whether filePath is empty.
        localHandler=new Handler(localHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    final EPCutImageDao dao = (EPCutImageDao)message.obj;
                    // The bitmap is built here on the background thread, so the UI thread only has
                    // to set it.
                    final Bitmap bitmap = BrinovioLocalMeidaUtils.getInstance().getLocalMediaBitMap(dao.getFilePath(), mGid);
                    //更新数据库
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The media record is added on the UI thread, and the returned entry
                            // becomes the target of the LAN thumbnail click.
                            localMediaDao =  BrinovioLocalMeidaUtils.getInstance().addLocalMedia(dao.getFilePath(), System.currentTimeMillis(), false, mGid, false);
                            hideLoading();
                            if (cutImageView != null) {
                                cutImageView.setImageBitmap(bitmap);
                            }
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                        }
                    });
                } else if (message.what == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                }

                // Returning false lets the Handler's own handleMessage run as well; for a plain
                // Handler that does nothing.
                return false;
            }
        });
    }

    /**
     * 停止线程
     */
    private void destroyHandlerThread(){
        if (localHandlerThread != null) {
            // Only the looper is quit; the thread object is not nulled.
            localHandlerThread.getLooper().quit();
            localHandler = null;
        }
    }


    private void initView() {
        // Show animations slide in from one full own height away, from above for the title or from
        // below for the Two variants. Hide animations slide back out the same way. Each lasts 300
        // ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        mShowAction.setDuration(300);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(300);
        mShowActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        mShowActionTwo.setDuration(300);
        mHiddenActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenActionTwo.setDuration(300);

        mRenderVidew = (BrinovioRenderView) findViewById(R.id.ep_local_play_view);

        loadingAnimation = (AVLoadingIndicatorView) findViewById(R.id.ep_avc_local_loading);
        loadingVideoView = (RelativeLayout) findViewById(R.id.ep_lr_local_loading);

        cutButton = (RelativeLayout) findViewById(R.id.epl_local_screen_shoot_container);
        local_bottom = (RelativeLayout) findViewById(R.id.epr_local_bottom_container);

        lrLocalSave = (RelativeLayout) findViewById(R.id.ep_lr_local_video_save);
        // These buttons share PlayOnClickListener, which switches on the view id.
        lrLocalSave.setOnClickListener(PlayOnClickListener);

        //设置按钮的点击事件
        cutButton.setOnClickListener(PlayOnClickListener);

        RelativeLayout lr_nav_share = (RelativeLayout) findViewById(R.id.ep_lr_local_video_nav_share);

        //初始化播放时间text
        tx_current_time = (TextView) findViewById(R.id.ep_tx_local_current_time);
        tx_total_time = (TextView) findViewById(R.id.ep_tx_local_total_time);
        //初始化进度条控制
        local_seek_bar = (SeekBar) findViewById(R.id.ep_progress_local_bar);
        //设置进度条的滑动事件
        local_seek_bar.setOnSeekBarChangeListener(new OnLocalSeekBarListener());

        //初始化图片
        img_rotate_btn = (ImageView) findViewById(R.id.ep_img_local_rotate);
        img_localPlay = (ImageView) findViewById(R.id.ep_img_local_play);

        RelativeLayout lrLocalLoop = (RelativeLayout) findViewById(R.id.epl_local_reply_container);
        lrLocalLoop.setOnClickListener(PlayOnClickListener);

        img_loop = (ImageView) findViewById(R.id.ep_img_local_reply);
        RelativeLayout lrLocalPlay = (RelativeLayout) findViewById(R.id.epl_local_play_container);
        lrLocalPlay.setOnClickListener(PlayOnClickListener);

        modeButton = (RelativeLayout) findViewById(R.id.epl_local_rotate_container);

        RelativeLayout lr_nav_back = (RelativeLayout) findViewById(R.id.ep_lr_local_video_nav_back);
        //设置按钮点击事件
        lr_nav_back.setOnClickListener(PlayOnClickListener);
        lr_nav_share.setOnClickListener(PlayOnClickListener);

        TextView tx_title = (TextView) findViewById(R.id.ep_local_nav_title);
        //加载图片
        loclImgRotate = (ImageView) findViewById(R.id.ep_img_local_img_rotate);
        local_title = (RelativeLayout) findViewById(R.id.epr_local_play_title);

        // voice
        voiceView = (CheckBox) findViewById(R.id.ep_chk_voice);
        // The voice checkbox goes to the activity's own onClick and stays hidden except in LAN
        // mode.
        voiceView.setOnClickListener(this);
        voiceView.setVisibility(View.GONE);

        tx_title.setText(mVideoTitle);

        // Video: the mode button in the bottom bar opens the mode popup, and sharing is hidden.
        if (isVideo) { // 视频
            // 全景模式
            modeButton.setOnClickListener(PlayOnClickListener);
            local_bottom.setVisibility(View.VISIBLE);
            cutButton.setVisibility(View.VISIBLE);  // 截图显示
            lr_nav_share.setVisibility(View.GONE);  // 分享
            // LAN layout: the play control and loop button are hidden, and a thumbnail button plus
            // a settings button are shown and routed to onClick.
            if (isLanPlay) {
                findViewById(R.id.epl_local_play_control).setVisibility(View.GONE);
                findViewById(R.id.epl_local_reply_container).setVisibility(View.GONE);
                findViewById(R.id.cut_img_container).setVisibility(View.VISIBLE);
                findViewById(R.id.cut_img_container).setOnClickListener(this);

                findViewById(R.id.ep_lr_setting).setOnClickListener(this);
                findViewById(R.id.ep_lr_setting).setVisibility(View.VISIBLE);
                cutImageView = (EPCircleImageView) findViewById(R.id.ep_iv_cut);

                // The compact bar is 40dp because the play and loop controls are gone; local
                // playback uses 80dp.
                local_bottom.getLayoutParams().height = EPDensityUtil.dp2px(this, 40);
                voiceView.setVisibility(View.VISIBLE);
            } else {
                local_bottom.getLayoutParams().height = EPDensityUtil.dp2px(this, 80);
            }

        } else {        // 图片
            // Image: no bottom bar; a separate rotate icon opens the mode popup, and sharing is
            // shown.
            loclImgRotate.setOnClickListener(PlayOnClickListener);
            local_bottom.setVisibility(View.GONE);
            cutButton.setVisibility(View.GONE); // 截图隐藏
            lr_nav_share.setVisibility(View.VISIBLE);   // 分享显示
        }

        //注册销毁broadcast
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);


        // Must be set before showBar, which returns early while it is false.
        hasInit = true;

        showBar();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Marks a back exit so onStop stops the player.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers again because the SDK callback is a single shared slot.
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(EPLocalPlayActivity.this);

        showBar();

        // Frames are pushed to the renderer again from here on.
        allowPush = true;

        List<com.brinovio.lib.PlayerMatrixState> matrixList = EPCommonMethod.getFourPlayerMatrixState(mGid);
        // Restores only a complete set of four pane states. With no saved data for this gid, or a
        // different count, the default four-screen state is used.
        if (matrixList != null && matrixList.size() == 4) {
            for(int i = 0; i < 4; i++) {
                mRenderVidew.getRender().renderSetPlayerMatrixState(matrixList.get(i), 6, i);
            }
        } else {
            mRenderVidew.setFourScreenDefaultState();
        }


    }

    private void showBar() {

        if (hasInit) {
            // The save button shows only for an alarm video whose path has not been saved locally
            // yet.
            if (isAlarmVideo && !EPCommonMethod.alarmHasSaveToLocal(mVideoPath)) {
                lrLocalSave.setVisibility(View.VISIBLE);
            } else {
                lrLocalSave.setVisibility(View.GONE);
            }


            if (!isVideo) {
                loclImgRotate.setVisibility(View.VISIBLE);
                local_bottom.setVisibility(View.GONE);
            }

            // Restores the bar height for the current mode: 80dp for local playback, 40dp for LAN.
            if (isVideo) {
                if(!isLanPlay) {
                    local_bottom.getLayoutParams().height = EPDensityUtil.dp2px(this, 80);
                } else {
                    local_bottom.getLayoutParams().height = EPDensityUtil.dp2px(this, 40);
                }

            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch event unconsumed.
        return false;
    }


    /**
     * Handles the nav, play, loop, screenshot, save, mode and share buttons, dispatching on the
     * clicked view's id.
     */
    private View.OnClickListener PlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_lr_local_video_nav_back:
                    // Marks a back exit so onStop stops the player after finish.
                    mBackPressed = true;
                    finish();
                    break;
                case R.id.epl_local_play_container:
                    //控制播放状态
                    controlPlayStatus();
                    break;
                case R.id.epl_local_reply_container:
                    //循环播放
                    controlPlayLoop();
                    break;
                case R.id.epl_local_screen_shoot_container:
                    //点击截屏
                    beginCutImage();
                    break;
                case R.id.ep_lr_local_video_save:
                    //保存报警图片或者视频
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // The dialog is built once, then reused on later taps.
                        if (saveDialog == null) {
                            saveDialog = new EPNotifyCommonDialog(EPLocalPlayActivity.this, R.string.ep_tx_alarm_save, R.string.ep_btn_edit_user_save, R.string.cancel, R.color.ep_color_common_first, R.color.ep_color_common_first);
                            saveDialog.setCancelable(false);
                            saveDialog.setCanceledOnTouchOutside(false);
                            saveDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                                @Override
                                public void doFirst() {
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        saveDialog.dismiss();
                                    }
                                    // Confirming marks this path as saved and disables the save
                                    // button, so it can't be confirmed twice.
                                    BrinovioLocalMeidaUtils.getInstance().updateLocalMediaByPath(mVideoPath, true);
                                    lrLocalSave.setEnabled(false);

                                    ShowToast.makeTextAnim(EPLocalPlayActivity.this, R.string.ep_save_alarm_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                }

                                @Override
                                public void doSecond() {
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        saveDialog.dismiss();
                                    }
                                }
                            });
                        }

                        // Does not show the dialog a second time while it is already on screen.
                        if (saveDialog != null && !saveDialog.isShowing()) {
                            saveDialog.show();
                        }
                    }
                    break;
                case R.id.epl_local_rotate_container:
                    //显示PopuWindow
                    if (!EPNoFastClickUtils.isFastClick()) {
                        showPopuwindow();
                    }
                    break;
                case R.id.ep_img_local_img_rotate:
                    //显示PopuWindow
                    if (!EPNoFastClickUtils.isFastClick()) {
                        showPopuwindow();
                    }
                    break;

                case R.id.ep_lr_local_video_nav_share:
                    //跳转到分享界面
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // Sharing needs a stored token; without one the login screen opens with
                        // login=user.
                        if (isLogin()) {
                            Intent intent = new Intent(EPLocalPlayActivity.this, EPViedioFilectivity.class);
                            intent.putExtra("videopath", mVideoPath);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EPLocalPlayActivity.this, EPLoginActivity.class);
                            intent.putExtra("login", "user");
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     *  播放或者暂停
     */
    private void controlPlayStatus(){
        // Returns early after destroyHandlerThread, when no thread is left to run the toggle.
        if (localHandler == null) {
            return;
        }

      // The player call runs on the background thread, and only the icon change goes back to the
      // UI thread.
      localHandler.post(new Runnable() {
          @Override
          public void run() {
              // A paused player gets the ep_img_pause drawable and a playing one gets ep_img_play;
              // onComplete sets the same pause icon.
              if (isPlay) {
                  //暂停状态
                  if (simplePlayer != null) {
                      simplePlayer.pause();
                  }
                  isPlay = false;

                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                      }
                  });

              } else {
                  //播放状态
                  if (simplePlayer != null) {
                      simplePlayer.resume();
                  }
                  isPlay = true;
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_play));
                      }
                  });

              }

          }

      });




    }

    /**
     * 循环播放
     */
    private void controlPlayLoop(){
        // Flips the flag, swaps the icon and passes the new value to the player. onComplete also
        // reads the flag.
        if (isLoop) {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop_disable));
            isLoop = false;
        } else {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop));
            isLoop = true;
        }

        if (simplePlayer != null) {
            simplePlayer.setPlayLoop(isLoop);
        }
    }

    /**
     * 对图片进行截图
     */
    private void beginCutImage(){
        // Until a grant has come back through onRequestPermissionsResult, the shot goes ahead only
        // when requestCutPermission returns true.
        if (!isRequestCutPermission) {
            if (EPCommonMethod.requestCutPermission(EPLocalPlayActivity.this)) {
                startCutImage();
            }
        } else {
            startCutImage();
        }

    }

    private void startCutImage() {
        // The loading view stays up until the handler message for this shot hides it.
        showLoading();
        //开始截图操作
        filePath = EPApplication.getInstance().getImageFileDirOut() + "ep_" + System.currentTimeMillis() + ".jpg";
        // The result comes back asynchronously through onSaveFileSuccess.
        mRenderVidew.getRender().renderSaveScreenShot(filePath, true);
    }


    /**
     * 切换当前布局的渲染模式
     */
    @Override
    public void onModeClick(EPModeWindowView.MODE_ENUM model) {

        // Each mode calls its render method and then swaps the icon. Video mode uses the bottom
        // bar button and image mode uses the floating rotate icon.
        switch (model) {
            case NORMAL_MODE:
                mRenderVidew.renderBall();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.one_screen));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_one_icon));
                }
                break;
            case WIDE_MODE:
                mRenderVidew.renderWideScreen();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.wide_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_widescreen_icon));
                }
                break;
            case PLANET_MODE:
                mRenderVidew.renderSmallPlant();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.planet_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_planet_icon));
                }
                break;
            case VR_MODE:
                mRenderVidew.renderVR();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.vr_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_vr_icon));
                }
                break;
            case FOUR_SCREEN_MODE:
                mRenderVidew.renderFourScreen();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.four_screen_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_fourscreen_icon));
                }

                break;
            default:
                break;
        }


    }


    @Override
    public void onCancelClick() {
        // Dismisses the popup and shows again the control that showPopuwindow hid.
        if (modeWindowView != null && modeWindowView.isShowing()) {
            modeWindowView.dismiss();
        }
        if (isVideo) {
            if (local_bottom.getVisibility() == View.GONE) {
                local_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            if (loclImgRotate.getVisibility() == View.GONE) {
                loclImgRotate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onYuvData(byte[] data, int format, int width, int height) {
        // Frames are dropped while paused in the lifecycle, or before the render view exists. The
        // format argument is not used.
        if (allowPush && mRenderVidew != null) {
            mRenderVidew.getRender().renderTranslateYUVData(data, width, height);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void onDurationChanged(final long duration) {
        // The duration is in milliseconds.
        video_total_time = duration;

        // A zero duration is replaced by 10 * 60 * 1000 = 600000 ms, so the label and seek math
        // have a nonzero total.
        if (video_total_time == 0) {
            video_total_time = 10 * 60 * 1000;
        }

        final String total_time = EPCommonMethod.MilliseToVideoTime(video_total_time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tx_total_time.setText(total_time);
            }
        });

    }

    @Override
    public void onSeekableChanged(boolean seekable) {


    }

    @Override
    public void onPositionChanged(final long position) {
        // Ticks are ignored during the 500 ms window after a seek.
        if (!isSeeking) {
            if (localHandlerThread == null || localHandler == null) {
                return;
            }

            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        // The total is read from the player again on every tick, so it replaces
                        // the fallback from onDurationChanged.
                        video_total_time = simplePlayer.getDuration();
                        if (local_seek_bar != null && !isSeek && video_total_time > 0) {
                            // Example: position 30000 ms of 120000 ms gives 0.25 * 100 = 25 on the
                            // seek bar.
                            final int percent = (int)(((float)position / (float)video_total_time) * 100);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because a seek may have
                                    // started after the tick was queued.
                                    if (isSeeking) {
                                        return;
                                    }
                                    local_seek_bar.setProgress(percent);
                                    tx_current_time.setText(EPCommonMethod.MilliseToVideoTime(position));
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onRecPositionChanged(long position) {

    }

    @Override
    public void onGotFirstYUV() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading view is hidden once the first decoded frame arrives.
                hideLoading();
            }
        });

    }

    @Override
    public void onComplete() {
        // Without looping, the end of playback shows the pause icon and clears isPlay, so the next
        // play tap calls resume.
        if (!isLoop) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                }
            });
            isPlay = false;
        }

    }

    @Override
    public void onConnectStateChanged(boolean connected) {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 4 with its first permission granted sets the flag and retries the
        // screenshot.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestCutPermission = true;
                beginCutImage();
            }
        }


    }

    /**
     * 对播放实时设置进度条
     */
    private class OnLocalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set when the drag starts; cleared on the handler thread after the seek is issued.
            isSeek = true;

        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {

            // After destroy no thread is left, so a release does not seek.
            if (localHandler == null) {
                return;
            }

            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    seekProgress = seekBar.getProgress();
                    // Turns the percentage back into milliseconds. Example: progress 25 with a
                    // total of 120000 ms gives round(25 * 0.01 * 120000) = 30000 ms.
                    final long seekPosition = Math.round(seekProgress * 0.01 * video_total_time);

                    isSeeking = true;

                    if (simplePlayer != null) {
                        simplePlayer.seekto(seekPosition);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String time = EPCommonMethod.MilliseToVideoTime(seekPosition);
                            tx_current_time.setText(time);
                            Log.e("brinovio", "seek to:" + time);

                        }
                    });

                    //500毫秒后，设置isSeeking为false
                    localHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSeeking = false;
                        }
                    }, 500);

                    isSeek = false;
                }
            });

        }
    }


    @Override
    public void onAudioEncodedData(byte[] data, int len, int type) {

    }

    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onSaveFileSuccess() {
        // An empty filePath, meaning no shot was started here, becomes message 2 (failure);
        // otherwise message 1 carries the path.
        EPCutImageDao cutImageDao = new EPCutImageDao();
        cutImageDao.setFilePath(filePath);
        Message message = Message.obtain();
        message.what = TextUtils.isEmpty(filePath) ? 2 : 1;
        message.obj = cutImageDao;
        // After destroy there is no handler, and the result is dropped.
        if (localHandler != null) {
            localHandler.sendMessage(message);
        }
    }

    @Override
    public void onSaveFileSuccessWithBitmap(Bitmap bitmap) {

    }

    @Override
    public void onLoadTemplateSuccess() {

    }

    @Override
    public void onLoadTemplateFailed() {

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

    @Override
    public void onAutoCallFailed() {

    }

    @Override
    public void onAutoCalSuccess(String jsonData) {

    }

    @Override
    public void onSingleTapUp() {
        // Any single tap on the render view toggles the bars.
        screenTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_lr_setting://设备wifi配置
                Intent intent = new Intent(this, EPWifiConfifActivity.class);
                startActivity(intent);
                break;
            case R.id.cut_img_container://最新截图
                // Opens the latest screenshot recorded on this screen, if any. The title comes
                // from castVideoTime, the template is passed only for video, and request code 3 is
                // used.
                if (localMediaDao != null && localMediaDao.getPath() != null && !localMediaDao.getPath().isEmpty()) {
                    String title = EPCommonMethod.castVideoTime(localMediaDao.getPath(), localMediaDao.isVideo() ?
                            EPConstantValue.VideoType.REMOTEVIDEO : EPConstantValue.VideoType.REMOTEIMG);
                    intentToResult(this, localMediaDao.getPath(), title, localMediaDao.isVideo() ? videoTemplate : "", localMediaDao.isVideo(), 3);
                }
                break;
            case R.id.ep_chk_voice://声音
                // Checked mutes the player with volume 0; unchecked sets volume 300.
                if (voiceView.isChecked()) {
                    if (simplePlayer != null) {
                        simplePlayer.setVolume(0);
                    }
                } else {
                    if (simplePlayer != null) {
                        simplePlayer.setVolume(300);
                    }
                }
                break;
        }
        
    }

    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses the mode popup, then stops the player on the background thread when the
            // handler still exists.
            if (modeWindowView != null && modeWindowView.isShowing()) {
                modeWindowView.dismiss();
            }
            if (localHandler != null) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (simplePlayer != null) {
                            simplePlayer.stop();
                        }

                    }
                });
            }
        }
    };

    /**
     * Returns early before the views are looked up. Otherwise it flips visibility: in video mode
     * the title and bottom bar are animated, in image mode the title and rotate icon. The voice
     * checkbox comes back only in LAN mode.
     */
    public void screenTouch() {
        if(local_title == null) {
            return;
        }
        if (isVideo) {
            if (isShowBar) {
                local_title.startAnimation(mHiddenAction);
                local_bottom.startAnimation(mHiddenActionTwo);
                local_title.setVisibility(View.GONE);
                local_bottom.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                isShowBar = false;
            } else {
                local_title.startAnimation(mShowAction);
                local_bottom.startAnimation(mShowActionTwo);
                local_title.setVisibility(View.VISIBLE);
                local_bottom.setVisibility(View.VISIBLE);
                if (isLanPlay) {
                    voiceView.setVisibility(View.VISIBLE);
                }
                isShowBar = true;
            }
        } else {
            if (isShowBar) {
                local_title.startAnimation(mHiddenAction);
                loclImgRotate.startAnimation(mHiddenActionTwo);
                local_title.setVisibility(View.GONE);
                loclImgRotate.setVisibility(View.GONE);
                isShowBar = false;
            } else {
                local_title.startAnimation(mShowAction);
                loclImgRotate.startAnimation(mShowActionTwo);
                local_title.setVisibility(View.VISIBLE);
                loclImgRotate.setVisibility(View.VISIBLE);
                isShowBar = true;
            }
        }

    }


    /**
     * 显示PopuWindow
     */
    private void showPopuwindow() {
        // The popup is created on first use and reused. While it shows, it hides the bottom bar or
        // the rotate icon, and onCancelClick shows that control again.
        if (modeWindowView == null) {
            modeWindowView = new EPModeWindowView(this);
        }

        if (isVideo) {
            local_bottom.setVisibility(View.GONE);
        } else {
            loclImgRotate.setVisibility(View.GONE);
        }
        // Anchored to the included title view at bottom center with no offset.
        modeWindowView.showAtLocation((View) findViewById(R.id.epr_include_local_play_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 判断是否 登录状态
     */
    private boolean isLogin() {
        // Counts as logged in when the stored token is neither null nor empty.
        String token = EPUtilsClass.getToken();
        return token != null && !token.isEmpty();
    }
}
