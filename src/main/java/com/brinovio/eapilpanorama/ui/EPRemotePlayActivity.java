/*
 * Plays a remote panoramic camera's live stream and its recorded history, and runs device actions
 * around the stream. On resume the activity binds EPRemoteSearchService and hands it liveCallback,
 * which receives stream formats, audio and video frames, history lists, camera status and upgrade
 * events. Frames and slow work are posted to one background HandlerThread (postHandler), which
 * feeds SimplePlayer; the player's decoded YUV frames go into the render view. Many boolean flags
 * shared between the UI thread, the worker thread and the service callbacks decide which path
 * runs: isStarted, isPlayHis, isTalk, isRecord, isSwitchRes, mBackPressed, isClose and isUpgurade.
 * onCreate must start the handler thread before init, because init reads the intent extras and
 * registers the local broadcast receivers that later drive history seeks, downloads and shutdown.
 * onDestroy reverses this, and firmware upgrade checks run either over HTTP or through
 * IOTDevManager.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.core.EPMediaUtils;
import com.brinovio.core.BrinovioStreamCountDownTimer;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.callback.EPLiveVideoCallback;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.IOTDevManager;
import com.brinovio.eapilpanorama.dao.EPCutImageDao;
import com.brinovio.eapilpanorama.dao.EPDownloadVideoTimeDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVRequestDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVersionInfoDao;
import com.brinovio.eapilpanorama.extendview.EPModeWindowView;
import com.brinovio.eapilpanorama.extendview.EPReconnectViewHelper;
import com.brinovio.eapilpanorama.extendview.EPResWindowView;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.extendview.BrinovioRenderView;
import com.brinovio.eapilpanorama.services.EPRemoteSearchService;
import com.brinovio.eapilpanorama.services.EPVideoRecordService;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPConstantValue.DeviceInfoType;
import com.brinovio.eapilpanorama.utility.EPConstantValue.DeviceRes;
import com.brinovio.eapilpanorama.utility.EPConstantValue.VideoType;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.EPVideoProgress;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPAutoCalDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeleteDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmUpdateLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPUpdateDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioPlayerType;
import com.brinovio.lib.BrinovioRenderSDK;
import com.brinovio.lib.BrinovioSDKCallback;
import com.brinovio.lib.PlayerMatrixState;
import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.sydefen.utils.RC4_Base64_encode_decode;
import com.zalmetro.SimplePlayer;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.utils.Utils;

/**
 * Acts as the sink for the player, the mode and resolution popups, the render view's tap, the
 * render SDK and the IOT upgrade manager, so events from all of these land on this one instance
 * and share its fields.
 */
public class EPRemotePlayActivity extends BrinovioActivity implements SimplePlayer.SimplePlayerCallback,
        EPModeWindowView.OnModeWindowClickInterface, EPResWindowView.OnModeWindowClickInterface, BrinovioRenderView.OnSingleTabUpListener,
        BrinovioSDKCallback, IOTDevManager.IOTUpgradeCallback {
    /**
     * Holds the status code that onUpgradeStatus compares against, plus the endpoint that
     * requestNewVersion posts to.
     */
    private static class EPResultCode {
        private final static int loadDeviceInfo = 0x435A;
        /**
         * Read from the system property once, when the nested class is initialized, with the
         * literal as fallback; setting the property after that has no effect on requests.
         */
        final static String VERSION_REQUEST_URL = System.getProperty("ep.version.match.url", "http://update.example/g_version_match.php");
    }

    /**
     * One shared formatter for every history search; searchRemote sets its time zone, so
     * searchRemoteByTime and searchRemoteAdd format in that zone only after the first search has
     * run.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Only getDeviceAllStatus assigns this (to 0x01); onDeviceResult ignores results while it
     * holds any other value.
     */
    private int currentState = 0;
    /**
     * Counts history seeks since the last return to live; 0 means live. The first seek shows the
     * loading dialog, later ones arm isBeginSeek, and reconnDevice uses <= 0 to decide between
     * replaying live and replaying history.
     */
    private int seekTimes = 0;
    private String gid;
    private String uuid;
    private String matrix;
    private String template;
    private String localTemplate;
    private SimplePlayer simplePlayer;
    /**
     * Created lazily by startTimer and kept for the activity's life; stopTimer cancels only the
     * task.
     */
    private Timer timer;
    /**
     * Non-null while a 60-second periodic history refresh is scheduled; startTimer uses it to
     * avoid scheduling a second task.
     */
    private NotifyTimerTask timerTask;
    /**
     * Restarted on every playByNetState call; if the first YUV frame does not arrive in time,
     * onStreamCountFinish replays with mode 1.
     */
    private BrinovioStreamCountDownTimer countDownTimer;//视频播放计时器

    private String videoTitle = ""; //设备标题

    private String localShareCode = ""; //分享码
    private String currentIp = null; //局域网ip

    /**
     * Set from the second seek on; onVideoData clears it and hides the loading dialog once
     * EPUtilsClass reports the seek timestamp has been reached.
     */
    private boolean isBeginSeek = false; //判断是否是切换时间点播放历史视频

    /**
     * Marks that the pending history result comes from searchRemoteAdd, so onHisVideoCallback
     * doubles the history window and restarts history playback.
     */
    private boolean isPullHisAdd = false; //判断是否是加载更多历史视频

    private boolean isShowStamp = false; //判断时候显示时间戳

    private boolean isAutoPage = false;//标志当前页面是否是自动校正页面
    private boolean isAutoTest = false;//初始化自动校正页面是否初始化全景
    private boolean ishasFinishAuto = false;  //当前是否已经完成自动校正练习，如果完成的话,直接退出

    /**
     * Guards startPlay; callers that must force a fresh play (wake-up, reconnect) reset it to
     * false first.
     */
    private boolean isStarted = false; //判断是否已经发送了播放命令
    private boolean isRecord = false; //判断当前是否在录像
    private boolean isShowBar = true; //判断是否显示标题栏和底部栏目
    private boolean isTalk = false; //判断是否在对讲
    /**
     * Once true, incoming audio and video frames are dropped and onStop unbinds the service and
     * stops the player; every path that calls finish sets it first.
     */
    private boolean mBackPressed = false; //标志当前点击 Back
    /**
     * Set after request code 4 is granted so later screenshots skip the permission request.
     */
    private boolean isRequestCutPermission = false; //标志是否有截图权限
    private boolean isInBackground = false; //标志当前是否进入后台
    /**
     * Last mute choice from the voice checkbox; stopTalk restores it after talking ends.
     */
    private boolean isMute = true; //是否听语音

    /**
     * Set after request code 2 is granted so later talk attempts skip the permission request.
     */
    private boolean isReuqestPermission = false;
    /**
     * Set after request code 1 is granted so later downloads skip the permission request.
     */
    private boolean isRequestRecordPermission = false; //标志是否需要请求录像权限
    /**
     * True only after a history callback returned at least one clip; the download button refuses
     * to work while it is false.
     */
    private boolean hadHis = false; //判断是否有历史视频

    /**
     * Gates both the HTTP version check in onDeviceInfo and the IOT upgrade check; opening the
     * device, going back to live and the sleep result all turn it off.
     */
    private boolean isUpgurade = true; //是否需要检查升级
    /**
     * Starts true and flips to false when the camera reports it is open; onIOTCanUpgrade acts only
     * while it is true, whereas the IOT start, progress and failure callbacks act only while it is
     * false.
     */
    private boolean isClose = true; //当前是否关闭了相机

    /**
     * Makes searchRemote run once per activity; later refreshes go through searchRemoteByTime and
     * searchRemoteAdd.
     */
    private boolean isStartPullHis = false; //当前的历史视频搜索是否已开始
    /**
     * True from a switchResolution request until onSwitchRespCallback; while it holds, frames are
     * pushed to the player with different flags.
     */
    private boolean isSwitchRes = false; //是否进行切换分辨率操作

    private boolean isNew = true; //判断是否有新版本
    /**
     * Set by a broadcast when another app is opened; onStop then skips teardown, and
     * updatePlayStatus clears it on resume.
     */
    private boolean hasJumpToOtherApp = false; //判断当前播放界面是否已跳转到其他APP

    /**
     * True between startRecord and the DOWNLOAD_VIDEO broadcast; it blocks a second request and
     * makes the receiver ignore unrequested broadcasts.
     */
    private boolean isSearchDownload = false; //判断当前是否搜索录像即将下载

    /**
     * Non-null only while bound; bindLocal returns early when it is set, so only one binding
     * exists.
     */
    private ServiceConnection liveConnection = null;

    /**
     * Worker thread whose looper backs postHandler; it carries frame pushes, bitmap decoding, the
     * upgrade timeouts and the IOT polling.
     */
    private HandlerThread handlerThread = null;

    private JaldeZoDeviceInfoAll infoAll = null;
    /**
     * Parsed from the devType extra in init; its ordinal is also passed to settings and to the
     * calibration start.
     */
    private DeviceInfoType nowDevType = DeviceInfoType.EPNC1; //当前设备信息，defautl is nc1

    /**
     * Target resolution of the current or last switch; oldDeviceRes holds the confirmed one, and a
     * failed switch reverts the label to oldDeviceRes.
     */
    private DeviceRes curDeviceRes; //当前设备分辨率记录

    private boolean isPlayHis = false; //判断是否在播放历史
    /**
     * Set when calibration is requested while history is playing; the next 1920x1080 stream format
     * then opens calibration step 0.
     */
    private boolean isBackToRealForAutoCal = false;//autocal，当前页面请求高清视频分辨率请求，若成功即当前上一个页面为autocal页面;

    /**
     * Set by startCutImage just before the render view saves a screenshot; onSaveFileSuccess reads
     * it, and an empty value sends the failure message.
     */
    private String filePath = "";  //cutImage文件名；

    /**
     * Null until the service connects and again after unbindLocal, so every use is guarded.
     */
    private EPRemoteSearchService remoteSearchService;

    /**
     * Each annotated field is bound to a layout id; those naming OnPlayClick point at the view-id
     * switch in that method.
     */
    @ViewInject(id = R.id.epr_remote_bottom_container)
    private View epl_bottom;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_remote_nav_title)
    private TextView remote_title;

    @ViewInject(id = R.id.ep_lr_loading_video)
    private RelativeLayout epl_open_device;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_btn_open_device)
    private Button btn_open_device;

    @ViewInject(id = R.id.ep_tx_remote_now_day)
    private TextView nowDayTx;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_img_remote_file_rotate_share)
    private ImageButton img_remote_share;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_file_download)
    private LinearLayout downloadButton;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_chk_back_real)
    private TextView chkBackReal;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_chk_voice)
    private CheckBox voiceView;
    @ViewInject(id = R.id.ep_img_remote_file_rotate)
    private ImageView img_rotate_btn;
    @ViewInject(id = R.id.ep_img_remote_talk)
    private CheckBox chkTalk;
    @ViewInject(id = R.id.ep_remote_file_download)
    private CheckBox chkDownlad;
    @ViewInject(id = R.id.epr_remote_top_bar)
    private RelativeLayout lr_remote_title;
    @ViewInject(id = R.id.epr_layout_remote_bottom)
    private RelativeLayout lr_remote_bottom;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_lr_remote_setting)
    private RelativeLayout setButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_file_roate_container)
    private LinearLayout roateButton;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_tx_res_fisrt)
    private TextView resloution_first;
    @ViewInject(id = R.id.epr_resloution_setting)
    private RelativeLayout eprResolutionSetting;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_lr_local_nav_back)
    private RelativeLayout backButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_cut_container)
    private LinearLayout cutButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_cut_img_container)
    private LinearLayout eplCutView;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_talk_container)
    private LinearLayout talkButton;
    @ViewInject(id = R.id.ep_in_talk_panel)
    private RelativeLayout talkingView;
    @ViewInject(id = R.id.ep_view_remote_play)
    private BrinovioRenderView mRenderVidew;
    @ViewInject(id = R.id.ep_img_remote_cut)
    private EPCircleImageView cutImageView;

    @ViewInject(id = R.id.ep_remote_progress_bar)
    private EPVideoProgress videoProgress;

    @ViewInject(id = R.id.ep_tx_talk_time)
    private TextView talking_text;

    /**
     * Carries the three receivers below plus the record start, cancel and destroy notices.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only recycled in prepareDestory; nothing in this class assigns it.
     */
    private Bitmap finalBitmap;
    /**
     * Null after stopHandlerThread, which makes guarded posts silently skip.
     */
    private Handler postHandler;

    private EPResWindowView resWindowView;
    private EPModeWindowView modeWindow;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_btn_auto_correct)
    private TextView txAutoCorrect;
    /**
     * End time of the newest history clip; the periodic search starts from here. When no clip
     * exists it is derived from beginTime minus the window.
     */
    private Calendar lastTime; //记录开始时间;
    /**
     * Upper edge of the last search, set to the current time by searchRemote and moved forward one
     * minute per periodic refresh.
     */
    private Calendar beginTime; //记录结束时间;
    /**
     * Lower edge of the searched window; searchRemoteAdd moves it further back with each
     * extension.
     */
    private Calendar rowTime;

    /**
     * Created only in onServiceConnected when updates are not enabled for this gid; onDeviceInfo
     * and the version listener decode fields with decode3.
     */
    private RC4_Base64_encode_decode decoder;
    private EPFirmDownLoadDialog downLoadDialog;
    /**
     * Progress dialog for firmware download; onUpgradeProgress replaces it with resultDialog at
     * 100 percent.
     */
    private EPFirmDownLoadDialog downFirmLoadDialog; //下载Dialog
    /**
     * Shown while the device installs firmware; the device broadcast, the timeout task or a
     * failure dismisses it.
     */
    private EPFirmUpdateLoadingDialog resultDialog;//升级中

    private EPDeviceLoadingDialog loadingDialog;
    /**
     * Built in onDeviceInfo or taken from the IOT check, then passed to the settings screen.
     */
    private String currentDeviceVersion; //记录设备当前版本号
    /**
     * Holds at most the last 12 characters of the offered version after the listener trims it.
     */
    private String newVersion; //记录设备升级版本号

    private EPNotifyCommonDialog downloadPrepareDialog;
    private EPDeleteDialog stopDialog;
    private EPNotifyCommonDialog notifyCommonDialog;
    private EPUpdateDialog updateNotifyDialog;

    /**
     * Version request built from device info; reused by onIOTCanUpgrade to fall back to the HTTP
     * check.
     */
    private JaldeZoVRequestDao versionReqDao; //本地升级bao
    /**
     * Most recent local screenshot or downloaded video for this gid; the thumbnail click opens its
     * path.
     */
    private BrinovioLocalMeidaUtils.BrinovioLocalMediaDao localMediaDao; //记录本地媒体数据

    /**
     * Shows the reconnect dialog on disconnect and is reset by the first YUV frame.
     */
    private EPReconnectViewHelper reconnectViewHelper;  //重连过滤器
    private EPConstantValue.DeviceRes oldDeviceRes; //上次记录分辨率
    private EPAutoCalDialog autoCalDialog;
    /**
     * Created once and reused for every calibration dialog step.
     */
    private AutoCalClickListener calClickListener;  //自动校正监听器

    boolean firstIn = false; //default is false

    /**
     * Receives every stream and device event from the bound service; most handlers hop to the UI
     * thread with runOnUiThread before touching views or dialogs.
     */
    private EPLiveVideoCallback liveCallback = new EPLiveVideoCallback() {
        @Override
        public void onConnected(final int mode, final String ip, final int port) {

        }

        @Override
        public void onDisconnected(int errcode) {
            // Talk is stopped first, then the reconnect dialog appears unless errcode is -20 or an
            // upgrade dialog is showing, so an upgrade reboot does not trigger the reconnect UI.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isTalk) {
                        stopTalk();
                    }
                    if ((resultDialog == null || !resultDialog.isShowing())
                            && (downFirmLoadDialog == null || !downFirmLoadDialog.isShowing())) {
                        if (errcode != -20) {
                            //远程断网中显示搜索Dialog
                            reconnectViewHelper.invokeDialog();
                        }
                    }
                }
            });
        }

        @Override
        public void onAVStreamFormat(final GlnkStreamFormat format) {
            // Reconfigures the player on the worker thread, then updates the UI; when either the
            // thread or the handler is gone the new format is ignored.
            if (handlerThread != null && postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The player is stopped and rebuilt from the new format fields before
                        // play, so a resolution change restarts decoding with matching dimensions.
                        simplePlayer.stop();
                        simplePlayer.setDataSource(EPMediaUtils.castParamsToPath(format.getDataType(),
                                format.getVideofmt(), format.getVideoFramerate(), format.getVideoWidth(),
                                format.getVideoHeight(), format.getVideoIFrameInterval(), format.getAudiofmt(),
                                format.getAudioChannels(), format.getAudioSampleRate(), format.getAudioBitsPerSample()));
                        simplePlayer.registerCallback(EPRemotePlayActivity.this);
                        simplePlayer.play();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each new format calls searchRemote, but isStartPullHis makes it
                                // search only the first time.
                                searchRemote();
                                // Frame size picks the label: 1920x1080 gives High, 2592x1520
                                // gives Chao, and any other size, such as 640x480, gives Low; old
                                // and current are both set so no switch is pending.
                                if (format.getVideoHeight() == 1080 && format.getVideoWidth() == 1920) {
                                    setResloution(DeviceRes.High);
                                    oldDeviceRes = DeviceRes.High;
                                    curDeviceRes = DeviceRes.High;

                                    //开始进行自动校正步骤
                                    if (isAutoPage && isBackToRealForAutoCal) {
                                        isBackToRealForAutoCal = false;
                                        if (autoCalDialog == null || !autoCalDialog.isShowing()) {
                                            showAutoStep(0);
                                        }
                                    }
                                } else if (format.getVideoWidth() == 2592 && format.getVideoHeight() == 1520) {
                                    setResloution(DeviceRes.Chao);
                                    oldDeviceRes = DeviceRes.Chao;
                                    curDeviceRes = DeviceRes.Chao;
                                } else {
                                    setResloution(DeviceRes.Low);
                                    oldDeviceRes = DeviceRes.Low;
                                    curDeviceRes = DeviceRes.Low;
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onVideoData(final byte[] data, int frameIndex, final int timestamp, final boolean isIFrame) {
            // After back is pressed frames are dropped, so nothing is pushed into a player that is
            // shutting down.
            if (!mBackPressed) {
                // Ends a seek: once EPUtilsClass sees the timestamp reach the requested point,
                // scrolling is enabled again and the loading dialog hides.
                if (isBeginSeek && EPUtilsClass.isFinishSeek(timestamp)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBeginSeek = false;
                            EPUtilsClass.resetTimeStamp();
                            if (videoProgress != null) {
                                videoProgress.enableScroll(true);
                            }
                            switchLoadingDialog(false);
                        }
                    });
                }
                // Pushed through the worker handler, whose queue runs in posting order, so frames
                // reach the player in order without blocking the callback thread.
                if (postHandler != null) {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // While a resolution switch is pending, every frame goes in with the
                            // I-frame flag false and the last flag true; otherwise the real
                            // I-frame flag and false are used.
                            if(isSwitchRes){
                                if (simplePlayer != null) {
                                    simplePlayer.pushJaldeZoAVData(true, data, data.length, timestamp, false, true);
                                } //isEncreased
                            }else{
                                if (simplePlayer != null) {
                                    simplePlayer.pushJaldeZoAVData(true, data, data.length, timestamp, isIFrame, false);
                                } //isEncreased
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAudioData(final byte[] data, final int timestamp) {
            if (!mBackPressed) {
                if (postHandler != null) {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (simplePlayer != null) {
                                // Audio passes isSwitchRes as its last flag, read when the
                                // runnable runs, not when the data arrived.
                                simplePlayer.pushJaldeZoAVData(false, data, data.length, timestamp, false, isSwitchRes);//isEncreased
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onHisVideoCallback(final List<JaldeZoHisDao> videos, final List<JaldeZoHisDao> motionVideos) {
            // On an extension both globals double before the UI work: 129600 and 36 become 259200
            // and 72, and the next extension gives 518400 and 144. searchRemoteAdd has already
            // sent its request using the old hour count.
            if (isPullHisAdd) {
                EPConstantValue.EP_HIS_LONG = EPConstantValue.EP_HIS_LONG + EPConstantValue.EP_HIS_LONG;
                EPConstantValue.EP_HIS_TIME = EPConstantValue.EP_HIS_TIME + EPConstantValue.EP_HIS_TIME;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After an extension the bar is rescaled to the new length, history playback
                    // restarts and the periodic timer stopped by PULL_NEW_HIS is started again.
                    if (isPullHisAdd) {
                        videoProgress.resetScaleWidth();
                        videoProgress.setMaxScale(EPConstantValue.EP_HIS_LONG);
                        videoProgress.scrollProgressToHis();
                        if (remoteSearchService != null) {
                            remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                            videoProgress.enableScroll(false);
                        }
                        startTimer();
                        isPullHisAdd = false;
                    }

                    // The bar is filled and lastTime computed on the worker thread; the last
                    // element of each list is taken as its newest clip.
                    if (postHandler != null) {
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoProgress.initEPHorizontalScrollView(videos, motionVideos);
                                if (videos != null && videos.size() > 0 && motionVideos != null && motionVideos.size() > 0) {
                                    Calendar normal = videos.get(videos.size() - 1).getEndTime();
                                    Calendar motion = motionVideos.get(motionVideos.size() - 1).getEndTime();
                                    // The later of the two newest end times wins, and equal times
                                    // pick the motion clip; for example normal 10:05 and motion
                                    // 10:02 give 10:05.
                                    lastTime = motion.before(normal) ? normal : motion;
                                    hadHis = true;
                                } else if (motionVideos != null && motionVideos.size() > 0) {
                                    lastTime = motionVideos.get(motionVideos.size() - 1).getEndTime();
                                    hadHis = true;
                                } else if (videos != null && videos.size() > 0) {
                                    lastTime = videos.get(videos.size() - 1).getEndTime();
                                    hadHis = true;
                                } else {
                                    hadHis = false;
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onCameraCloseStatus(final boolean isOpened) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For the owner a closed camera shows the open-device panel and disables
                    // settings and the bottom bar; a shared viewer instead gets the stop dialog,
                    // which finishes the screen.
                    if (!isOpened) {
                        if (localShareCode == null || localShareCode.isEmpty()) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            switchLoadingDialog(false);
                            epl_open_device.setVisibility(View.VISIBLE);
                            setButton.setClickable(false);
                            switchBottomStatus(false);
                            isStarted = false;
                            isClose = true;
                        } else {
                            getStopDialog();
                        }
                    } else {
                        startTimer();
                        isStarted = true;
                        getDeviceAllStatus();
                        isClose = false;
                    }
                }
            });
        }

        @Override
        public void onOpenCamerStatus(final JaldeZoResultDao status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CODE 0 means the open request succeeded: the panel hides, the bar returns to
                    // the live end and play starts; any other code shows the panel again.
                    if (status.getCODE() == 0) {
                        switchLoadingDialog(true);
                        epl_open_device.setVisibility(View.GONE);
                        setButton.setClickable(true);
                        videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                        switchLoadingDialog(true);
                        switchBottomStatus(true);
                        startPlay();
                    } else {
                        switchLoadingDialog(false);
                        epl_open_device.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onSetResResult(final Boolean isSuccess) {
            Log.e("Change Resolution", "isSuccess : " + isSuccess);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The resolution label is clickable again whatever the result, since
                    // updateDeviceInfo disabled it.
                    resloution_first.setClickable(true);
                    // On failure the label reverts to the confirmed resolution; on success the
                    // target becomes confirmed, and on the calibration page step 0 opens.
                    if (!isSuccess) {
                        setResloution(oldDeviceRes);
                    } else {
                        if (isAutoPage) {
                            if (autoCalDialog == null || !autoCalDialog.isShowing()) {
                                showAutoStep(0);
                            }
                        }
                        oldDeviceRes = curDeviceRes;
                    }
                }
            });
        }

        @Override
        public void onSeekCtlResult(int result, final int commond) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Command 0x07 hides the date label; every other command lowers the stored
                    // timestamp through EPUtilsClass.
                    if (commond == 0x07) {
                        nowDayTx.setVisibility(View.GONE);
                    } else {
                        EPUtilsClass.setTimeStampWithLower();
                    }
                }
            });
        }

        @Override
        public void onSwitchRespCallback(GlnkSwitchRespFormat switchRespFormat) {
            EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Change Resolution", "SwitchRes");
                    // The switch window ends here, so later frames use their real I-frame flag
                    // again.
                    isSwitchRes = false;
                    if (switchRespFormat != null) {
                        // A 640x480 reply is final: the label reverts unless Low was the target,
                        // in which case Low is confirmed. Any other reply is followed by a
                        // configuration request for 2592*1520 when Chao is the target and
                        // 1920*1080 otherwise, and onSetResResult completes that step.
                        if (switchRespFormat.GetVideoWidth() == 640
                                && switchRespFormat.GetVideoHeight() == 480) {
                            if (curDeviceRes != DeviceRes.Low) {
                                setResloution(oldDeviceRes);
                            } else {
                                oldDeviceRes = curDeviceRes;
                            }
                            resloution_first.setClickable(true);
                        } else {
                            if (curDeviceRes == DeviceRes.Chao) {
                                if (remoteSearchService != null) {
                                    remoteSearchService.setConfiguration(gid, "2592*1520");
                                }
                            } else {
                                if (remoteSearchService != null) {
                                    Log.e("Change Resolution", "High");
                                    remoteSearchService.setConfiguration(gid, "1920*1080");
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onTalkingChannelCreated(boolean isSuccess, int audiofmt, int audioChannels, int audioSampleRate, int audioBitsPerSample) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The talk flag follows the channel result, and the connecting panel hides at
                    // once.
                    isTalk = isSuccess;

                    talkingView.setVisibility(View.GONE);

                    if (isTalk) {
                        talking_text.setText(R.string.ep_tx_connect_talk_success);
                        // Any running capture is stopped first, so capture restarts with the
                        // channel's sample rate and channel count.
                        if (simplePlayer.isAudioCapture()) {
                            simplePlayer.stopAudioCapture();
                        }

                        // The device audio format code is mapped through EP_WAVE_FORMAT and passed
                        // as that enum's ordinal.
                        simplePlayer.startAudioCapture(EPConstantValue.EP_WAVE_FORMAT.getValue(audiofmt).ordinal(), audioSampleRate, audioChannels);
                    } else {
                        talking_text.setText(R.string.ep_tx_connect_talk_failed);
                    }

                    // The result text stays visible for one second before the panel hides, and the
                    // talk button, disabled on click, is enabled again.
                    uninitTalkingView(true);
                    talkButton.setClickable(true);
                }
            });
        }

        @Override
        public void onUpgradeStatus(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the code held in EPResultCode.loadDeviceInfo triggers a device-info
                    // reload; every other status is ignored.
                    if (code == EPResultCode.loadDeviceInfo) {
                        if (remoteSearchService != null) {
                            remoteSearchService.loadDeviceInfo();
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeFailed(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed upgrade disables updates for this gid, stops the service keep-alive
                    // and upgrade, closes both dialogs, shows a toast and leaves with mBackPressed
                    // set so onStop unbinds.
                    EPApplication.getInstance().disableUpdate(gid);
                    if (remoteSearchService != null) {
                        remoteSearchService.cancelKeepAlive();
                        remoteSearchService.stopUpgradeDevice(true);
                    }
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                    }
                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_failed
                            , Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    mBackPressed = true;
                    finish();
                }
            });
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean sender) {
            // Runs on the callback thread; device info is used only when both the hardware version
            // and the release time are non-empty.
            if (sender != null) {
                if (versionReqDao == null) {
                    versionReqDao = new JaldeZoVRequestDao();
                }
                //如果获取到当前固件版本，和时间戳才使用当前的固件版号
                if (sender.getHDVersion() != null && !sender.getHDVersion().isEmpty()
                        && sender.getReleaseTime() != null && !sender.getReleaseTime().isEmpty()) {
                    versionReqDao.setAppCom(sender.getAppCom());
                    versionReqDao.setHDVersion(sender.getHDVersion());
                    versionReqDao.setReleaseTime(sender.getReleaseTime());
                    versionReqDao.setSolCom(sender.getSolCom());

                    //如果当前有分享码，不需要检查自升级
                    if ((localShareCode == null || localShareCode.isEmpty())
                            && isUpgurade && !isClose && isIOTUpgradeChecked) {
                        requestNewVersion(EPUtilsClass.ObjectToJson(versionReqDao));
                    }

                    // Stored as the decoded version, an underscore, then the decoded release time.
                    currentDeviceVersion = decoder.decode3(versionReqDao.getHDVersion()) + "_" + decoder.decode3(sender.getReleaseTime());
                }
            }
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse sender) {
            // Progress as a rounded percentage: 512 of 2048 bytes gives 0.25 × 100 = 25. A
            // totalSize of 0 makes the float division Infinity, or NaN when both are 0, which
            // Math.round turns into Integer.MAX_VALUE or 0.
            final int percent = Math.round(sender.currentLength * 1.0f / (sender.totalSize * 1.0f) * 100.0f);
            onUpgradeProgress(percent);
        }

        @Override
        public void onUpgradeProgress(final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is shown only while the download dialog exists, and the hand-off
                    // below runs only at exactly 100.
                    if (downFirmLoadDialog != null) {
                        downFirmLoadDialog.updateLoading(percent);
                        if (percent == 100) {
                            if (downFirmLoadDialog != null && downFirmLoadDialog.isShowing()) {
                                downFirmLoadDialog.dismiss();
                                downFirmLoadDialog = null;
                            }
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                                resultDialog = null;
                            }

                            if (remoteSearchService != null) {
                                remoteSearchService.cancelKeepAlive();
                                remoteSearchService.stopUpgradeDevice(true);
                            }

                            // Any earlier timeout is removed so only one completion check stays
                            // pending.
                            postHandler.removeCallbacks(mUpgradeDialogTimeoutTask);

                            // Replaces the download dialog with the installing dialog; cancelling
                            // it only closes the dialog and does not leave the screen.
                            resultDialog = new EPFirmUpdateLoadingDialog(EPRemotePlayActivity.this, true, false);
                            resultDialog.setCanceledOnTouchOutside(false);
                            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    resultDialog.dismiss();
                                }
                            });
                            if (!isFinishing()) {
                                resultDialog.show();
                            }

                            if (postHandler != null) {
                                // After 3 × 30 × 1000 = 90000 ms the device-status receiver is
                                // registered, so only status broadcasts arriving after that point
                                // can end the upgrade early.
                                postHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (localBroadcastManager != null && deviceReceiver != null) {
                                            IntentFilter devFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                                            localBroadcastManager.registerReceiver(deviceReceiver, devFilter);
                                        }
                                    }
                                }, 3 * 30 * 1000);

                                // The timeout fires at 90000 + 20000 = 110000 ms, 20 seconds after
                                // the receiver starts listening.
                                postHandler.postDelayed(mUpgradeDialogTimeoutTask, 3 * 30 * 1000 + 20 * 1000);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDeviceResult(final String transResult) {
            // Only the full-info request (state 0x01) is handled; a non-empty result is parsed off
            // the UI thread by EPCastRunnable, and an empty one shows the failure toast.
            switch (currentState) {
                case 0x01:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, currentState));
                    } else {
                        EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_get_device_info_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Runs 110 s after upgrade progress reaches 100: if the installing dialog is still showing,
     * the upgrade counts as finished. If deviceReceiver already dismissed and nulled the dialog,
     * nothing happens.
     */
    private Runnable mUpgradeDialogTimeoutTask = new Runnable() {
        @Override
        public void run() {
            EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultDialog != null && resultDialog.isShowing()) {
                        if (resultDialog != null) {
                            resultDialog.dismiss();
                            resultDialog = null;
                        }
                        ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_success,
                                Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);

                        if (localBroadcastManager != null && deviceReceiver != null) {
                            localBroadcastManager.unregisterReceiver(deviceReceiver);
                        }
                        mBackPressed = true;
                        finish();
                    }
                }
            });
        }
    };

    /**
     * Registered in init for logout, share removal, app jump, share stop, camera sleep/wake and
     * background.
     */
    private BroadcastReceiver destoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout the live callback is dropped so no further events come through it, and the
            // screen finishes.
            if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
                if (downLoadDialog != null && downLoadDialog.isShowing()) {
                    downLoadDialog.dismiss();
                }

                liveCallback = null;
                mBackPressed = true;
                if (!isFinishing()) {
                    mBackPressed = true;
                    finish();
                }
            } else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE")) {
                String sharecode = intent.getStringExtra("sharecode");
                // Leaves only when the removed share code is the one this screen was opened with.
                if (sharecode != null && !sharecode.isEmpty() && sharecode.equals(localShareCode)) {
                    //删除当前shareCode
                    mBackPressed = true;
                    if (!isFinishing()) {
                        mBackPressed = true;
                        finish();
                    }
                }
            } else if (intent.getAction().equals("EP_MESSAGE_JUMP_TO_OTHERAPP")) {
                hasJumpToOtherApp = true;
            } else if (intent.getAction().equals("EP_MESSAGE_STOP_SHARE")) {
                String shareUUID = intent.getStringExtra("uuid");
                // A stopped share only affects the screen whose uuid matches.
                if (shareUUID != null && shareUUID.equals(uuid)) {
                    //停止当前分享Dialog
                    getStopDialog();
                }
            } else if (intent.getAction().equals("EP_SWITCH_CAMERA_STATUS")) {
                // On wake_up, history playback resumes when history was showing; otherwise
                // isStarted is reset so startPlay really replays live.
                String result = intent.getStringExtra("isWake");
                if (result != null) {
                    if (result.equals("wake_up")) {
                        if (isPlayHis) {
                            goToPlayHis(false); //回到原来的视频
                        } else {
                            isStarted = false;
                            startPlay();
                        }
                    }
                }

                if (result != null) {
                    // Any other non-null status value shows the open-device panel; a missing extra
                    // leaves it unchanged.
                    epl_open_device.setVisibility(result.equals("wake_up") ? View.GONE : View.VISIBLE);
                    epl_open_device.postInvalidate();
                }
            } else if (intent.getAction().equals("EP_ACTION_GO_BACKGROUND")) {
                //界面进入后台释放资源
                enterBackground();
            }
        }
    };

    /**
     * Registered only once upgrade progress has reached 100; a true status for this gid ends the
     * upgrade as a success and finishes the screen.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String rc_gid = intent.getStringExtra("gid");
            if (rc_gid.equals(gid)) {
                boolean status = intent.getBooleanExtra("status", false);
                if (status) {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_success,
                            Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    if (localBroadcastManager != null && deviceReceiver != null) {
                        localBroadcastManager.unregisterReceiver(deviceReceiver);
                    }
                    mBackPressed = true;
                    finish();
                }
            }
        }
    };

    private BroadcastReceiver hisBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles history navigation, extension requests and download progress coming from the
            // progress bar and the record service.
            switch (intent.getAction()) {
                case "BACK_TO_REAL":
                    // Outside history this only hides the date label and enables scrolling again.
                    if (isPlayHis) {
                        goBackToReal();
                    } else {
                        nowDayTx.setVisibility(View.GONE);
                        videoProgress.enableScroll(true);
                    }
                    break;
                case "PULL_NEW_HIS":
                    // The periodic refresh pauses while the window is extended and restarts in
                    // onHisVideoCallback.
                    stopTimer();
                    searchRemoteAdd();
                    break;
                case "GO_TO_HIS":
                case "JUMP_TO_HIS":
                    // A missing his_time reads as -1 and is ignored.
                    long playTime = intent.getLongExtra("his_time", -1);
                    if (playTime != -1) {
                        isPlayHis = true;

                        changeChkBackState();

                        if (isTalk) {
                            stopTalk();
                        }

                        // Example: from live, seekTimes goes 0 to 1 and shows loading; a second
                        // seek goes 1 to 2, resets the timestamp and sets isBeginSeek so the
                        // loading dialog hides when that point is reached.
                        seekTimes = seekTimes + 1;
                        if (seekTimes == 1) {
                            switchLoadingDialog(true);
                        }
                        if (remoteSearchService != null) {
                            if (seekTimes > 1) {
                                EPUtilsClass.resetTimeStamp();
                                isBeginSeek = true;
                            }

                            remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                            // The history stream is requested first and the requested time
                            // recorded right after.
                            EPUtilsClass.setLastPlayIndex(playTime);
                            videoProgress.enableScroll(false);

                            switchLoadingDialog(true);
                        }
                    }
                    break;
                case "EP_VIDEO_RECORD_FAILED":
                    // A failed download ends recording, which returns to history playback unless
                    // the screen is leaving or in the background.
                    stopRecord();
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                        downLoadDialog = null;
                    }

                    ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_faield, Toast
                            .LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                case "EP_VIDEO_RECORD_RATE":
                    final int percent = intent.getIntExtra("percent", 0);
                    if (downLoadDialog != null) {
                        downLoadDialog.updateLoadingVideo(percent);
                    }
                    // At 100 percent recording stops; the thumbnail is built on the app executor,
                    // then the media record and thumbnail update on the UI thread.
                    if (percent == 100) {
                        stopRecord();
                        EPApplication.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                final String files = intent.getStringExtra("filename");
                                final Bitmap bmp = EPVideoImageManager.getInstance().getThumbBitmap(files, gid);
                                EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null thumbnail leaves the previous local media in
                                        // place; the success toast shows either way.
                                        if (bmp != null) {
                                            localMediaDao = BrinovioLocalMeidaUtils.getInstance()
                                                    .addLocalMedia(files, System.currentTimeMillis(), true, gid, false);
                                            cutImageView.setImageBitmap(bmp);
                                            eplCutView.setClickable(true);
                                        }

                                        if (downLoadDialog != null && downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                            downLoadDialog = null;
                                        }
                                        ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_success, Toast
                                                .LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case "DOWNLOAD_VIDEO":
                    // Only handled when startRecord asked for it; the prepare dialog closes and
                    // the chosen range goes to startDownloadVideo.
                    if (isSearchDownload) {
                        EPDownloadVideoTimeDao timeDao = (EPDownloadVideoTimeDao) intent.getSerializableExtra("download");
                        switchDownloadPrepareDialog(false);
                        startDownloadVideo(timeDao);
                        isSearchDownload = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the version check response; onIOTCanUpgrade also calls it directly with a made-up
     * response.
     */
    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // HTTP 401 forces a logout; every other error, including a null networkResponse, only
            // shows a network toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_error_network, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(String result) {
            // The response is parsed into a version object; for HTTP results the fields pass
            // through decode3 first, while IOT results arrive already plain.
            JaldeZoVersionInfoDao remoteVersionDao = (JaldeZoVersionInfoDao) EPUtilsClass.StringToObject(result, JaldeZoVersionInfoDao.class);

            if (!isIOTCanUpgrade) {
                remoteVersionDao.setRe(decoder.decode3(remoteVersionDao.getRe())); //r
            }

            // A re value of "1" means an update is offered; the version is cut to its last 12
            // characters, so a 20-character version keeps characters 8 to 19.
            if (remoteVersionDao.getRe().equals("1")) {
                if (!isIOTCanUpgrade) {
                    remoteVersionDao.setDownurl(decoder.decode3(remoteVersionDao.getDownurl())); //downurl
                    remoteVersionDao.setMd5(decoder.decode3(remoteVersionDao.getMd5())); //md5
                    remoteVersionDao.setVersion(decoder.decode3(remoteVersionDao.getVersion())); //version
                }

                newVersion = remoteVersionDao.getVersion();
                if (newVersion != null && !newVersion.isEmpty() && newVersion.length() > 12) {
                    newVersion = newVersion.substring(newVersion.length() - 12, newVersion.length());
                    // isNew becomes false only when the offered version is longer than 12
                    // characters.
                    isNew = false;
                }
            }

            if (remoteVersionDao.getRe().equals("1")) {
                // The dialog is built once with its listener and shown again on later offers.
                if (updateNotifyDialog == null) {
                    updateNotifyDialog = new EPUpdateDialog(EPRemotePlayActivity.this);
                    updateNotifyDialog.setCanceledOnTouchOutside(false);
                    updateNotifyDialog.setCancelable(false);
                    updateNotifyDialog.setClicklistener(new EPUpdateDialog.ClickListenerInterface() {

                        @Override
                        public void doConfirm() {
                            if (updateNotifyDialog != null && updateNotifyDialog.isShowing()) {
                                updateNotifyDialog.dismiss();
                            }
                            if (downFirmLoadDialog != null) {
                                if (downFirmLoadDialog.isShowing()) {
                                    downFirmLoadDialog.dismiss();
                                }
                                downFirmLoadDialog = null;
                            }

                            downFirmLoadDialog = new EPFirmDownLoadDialog(EPRemotePlayActivity.this, "package");
                            downFirmLoadDialog.setCanceledOnTouchOutside(false);
                            downFirmLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });

                            if (!isDestroyed() && !isFinishing()) {
                                downFirmLoadDialog.show();
                            }

                            // Uses the IOT upgrade when the IOT check has run and allowed it,
                            // otherwise the service's own upgrade.
                            if (isIOTUpgradeChecked && isIOTCanUpgrade) {
                                IOTDevManager.getInstance().startUpgrade(uuid);
                            } else {
                                remoteSearchService.upgradeDevice();
                            }

                        }

                        @Override
                        public void doCancel() {
                            if (updateNotifyDialog != null && updateNotifyDialog.isShowing()) {
                                updateNotifyDialog.dismiss();
                            }

                            if (remoteSearchService != null) {
                                remoteSearchService.cancelKeepAlive();
                                remoteSearchService.stopUpgradeDevice(true);
                            }
                        }
                    });
                }
                if (!isFinishing()) {
                    updateNotifyDialog.show();
                }
            } else {
                // No update offered: the upgrade session on the service is stopped.
                if (remoteSearchService != null) {
                    remoteSearchService.cancelKeepAlive();
                    remoteSearchService.stopUpgradeDevice(true);
                }
            }
        }
    };

    /**
     * Calibration frame quota: each doShoot raises the expected count, and onYuvData hands one
     * frame per shot to calibration.
     */
    private int autocal_push_yuv_frame_count_exppect = 0;
    private int autocal_push_yuv_frame_count_actual = 0;

    /**
     * Set once the IOT manager has answered the upgrade check; onDeviceInfo waits for it before
     * the HTTP check.
     */
    private boolean isIOTUpgradeChecked = false;
    /**
     * When true, the listener skips decode3 and confirmation starts the IOT upgrade.
     */
    private boolean isIOTCanUpgrade = false;
    private boolean isIOTUpgrading = false;

    /**
     * Asks for IOT upgrade progress and reposts itself every 10 s on the worker thread until
     * stopIOTProgressCheckTask removes it.
     */
    private Runnable iotProgressCheckTask = new Runnable() {
        @Override
        public void run() {
            IOTDevManager.getInstance().queryUpgradeProgress(uuid);

            postHandler.postDelayed(iotProgressCheckTask, 10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys on this screen adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.ep_activity_remote_play);

        EPNavHelpUtils.initState(this);

        // Must come before init, because initCutImg posts to postHandler and skips when it is
        // still null.
        startHandlerThread();

        init();
        initRenderSDK();
        // The player exists only after init and initRenderSDK, so frame callbacks must not arrive
        // before onCreate ends; binding happens later in onResume.
        simplePlayer = new SimplePlayer(this);

        // This app variant starts the resolution label at Low.
        if (EPConstantValue.isOpsseeApp()) {
            setResloution(DeviceRes.Low);
        }

        // Only the owner, not a shared viewer, registers for and starts the IOT upgrade check.
        if (localShareCode == null || localShareCode.isEmpty()) {
            IOTDevManager.getInstance().setCallback(this);
            IOTDevManager.getInstance().checkUpgrade(uuid);
        }
    }

    private void init() {
        // Creates the Gson used by EPCastRunnable; it must exist before the first device-info
        // result.
        fromatGson = new Gson();
        eplCutView.setClickable(false);
        // Bottom buttons stay disabled until onGotFirstYUV enables them.
        enableBottomClick(false);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BACK_TO_REAL");
        intentFilter.addAction("PULL_NEW_HIS");
        intentFilter.addAction("GO_TO_HIS");
        intentFilter.addAction("JUMP_TO_HIS");
        intentFilter.addAction("EP_VIDEO_RECORD_FAILED");
        intentFilter.addAction("EP_VIDEO_RECORD_RATE");
        intentFilter.addAction("DOWNLOAD_VIDEO");

        IntentFilter destoryFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        destoryFilter.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
        destoryFilter.addAction("EP_MESSAGE_JUMP_TO_OTHERAPP");
        destoryFilter.addAction("EP_MESSAGE_STOP_SHARE");
        destoryFilter.addAction("EP_SWITCH_CAMERA_STATUS");
        destoryFilter.addAction("EP_ACTION_GO_BACKGROUND");
        localBroadcastManager.registerReceiver(hisBroadcastReceiver, intentFilter);
        localBroadcastManager.registerReceiver(destoryReceiver, destoryFilter);

        // The devType extra must name a DeviceInfoType constant; valueOf throws for an unknown
        // name or null.
        nowDevType = DeviceInfoType.valueOf(getIntent().getStringExtra("devType"));
        template = getIntent().getStringExtra("template");
        gid = getIntent().getStringExtra("gid");
        uuid = getIntent().getStringExtra("uuid");
        localShareCode = getIntent().getStringExtra("sharecode");
        matrix = getIntent().getStringExtra("matrix");
        curDeviceRes = DeviceRes.Low;
        oldDeviceRes = DeviceRes.Low;
        // Re-enabled by the first YUV frame or a resolution result.
        resloution_first.setClickable(false);

        // A shared viewer gets only the share image button; the owner gets the full bottom bar and
        // settings.
        if (localShareCode != null && !localShareCode.isEmpty()) {
            switchBottomShare(false);
        } else {
            switchBottomShare(true);
        }

        // The title is replaced only when the extra is non-empty.
        if (getIntent().getStringExtra("videoTitle") != null && getIntent().getStringExtra("videoTitle").length() > 0) {
            videoTitle = getIntent().getStringExtra("videoTitle");
            remote_title.setText(videoTitle);
        }

        // A failing date format only logs; the label keeps its layout text.
        try {

            String nowDay = EPDateUtils.transferFormatTwo(System.currentTimeMillis());
            nowDayTx.setText(nowDay.trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        reconnectViewHelper = new EPReconnectViewHelper(this);
        // Loading shows from the start and hides on the first YUV frame.
        switchLoadingDialog(true);
        videoProgress.setShowTxView(nowDayTx);
        initCutImg();
    }


    private void initRenderSDK() {
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(this);

        // A template switches the render view to video type "2" with that template; without one,
        // the default stays.
        if (!TextUtils.isEmpty(template)) {
            mRenderVidew.getRender().setVideoType("2", template);
        }

        mRenderVidew.renderBall();
        mRenderVidew.setOnSingleTabUpListener(this);

        // Without a matrix extra the ball player's matrix is serialized: every element but the
        // last is joined with commas and 0.0 is appended, so [1,2,3,4] becomes "1.0,2.0,3.0,0.0".
        if (TextUtils.isEmpty(matrix)) {
            PlayerMatrixState tmp = new PlayerMatrixState();
            tmp = mRenderVidew.getRender().renderGetPlayerMatrixState(tmp, BrinovioPlayerType.RENDERBALL.ordinal(), 0);
            StringBuilder str = new StringBuilder();
            float changeMat[] = tmp.getMat();
            for (int i = 0; i < changeMat.length - 1; i++) {
                str.append(changeMat[i]).append(",");
            }
            str.append(0.0F);
            matrix = str.toString();
        }

    }

    /**
     * Toggles the four action buttons together.
     */
    private void enableBottomClick(boolean isEnable) {
        cutButton.setClickable(isEnable);
        talkButton.setClickable(isEnable);
        downloadButton.setClickable(isEnable);
        roateButton.setClickable(isEnable);
    }

    @Override
    public void onModeClick(EPModeWindowView.MODE_ENUM model) {
        switch (model) {
            case NORMAL_MODE:
                mRenderVidew.renderBall();
                img_rotate_btn.setBackgroundResource(R.drawable.one_screen);
                img_remote_share.setBackgroundResource(R.drawable.big_one_icon);
                break;
            case WIDE_MODE:
                mRenderVidew.renderWideScreen();
                img_rotate_btn.setBackgroundResource(R.drawable.wide_mode_icon);
                img_remote_share.setBackgroundResource(R.drawable.big_widescreen_icon);
                break;
            case PLANET_MODE:
                mRenderVidew.renderSmallPlant();
                img_rotate_btn.setBackgroundResource(R.drawable.planet_mode_icon);
                img_remote_share.setBackgroundResource(R.drawable.big_planet_icon);
                break;
            case VR_MODE:
                mRenderVidew.renderVR();
                img_rotate_btn.setBackgroundResource(R.drawable.vr_mode_icon);
                img_remote_share.setBackgroundResource(R.drawable.big_vr_icon);
                break;
            case FOUR_SCREEN_MODE:
                mRenderVidew.renderFourScreen();
                img_rotate_btn.setBackgroundResource(R.drawable.four_screen_icon);
                img_remote_share.setBackgroundResource(R.drawable.big_fourscreen_icon);
                break;
            default:
                break;
        }
    }

    /**
     * Lets other code mark the screen as leaving so frames stop and onStop unbinds.
     */
    public void setOnBackPressed(boolean isPressed) {
        this.mBackPressed = isPressed;
    }

    @Override
    public void onCancelClick() {
        if (modeWindow != null && modeWindow.isShowing()) {
            modeWindow.dismiss();
        }

        if (localShareCode != null && !localShareCode.isEmpty()) {
            img_remote_share.setVisibility(View.VISIBLE);
        } else {
            lr_remote_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResClick(EPResWindowView.RES_ENUM model) {
        switch (model) {
            case RES_HIGH:
                if (oldDeviceRes != DeviceRes.High) {
                    curDeviceRes = DeviceRes.High;
                    updateDeviceInfo();
                }
                break;
            case RES_LOW:
                if (oldDeviceRes != DeviceRes.Low) {
                    curDeviceRes = DeviceRes.Low;
                    updateDeviceInfo();
                }
                break;
            case RES_HIGEST:
                if (oldDeviceRes != DeviceRes.Chao) {
                    curDeviceRes = DeviceRes.Chao;
                    updateDeviceInfo();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResCancelClick() {
        dismissResPop();
    }

    @Override
    public void onYuvData(byte[] bytes, int i, int imageWidth, int imageHeight) {
        mRenderVidew.getRender().renderTranslateYUVData(bytes, imageWidth, imageHeight);

        if (firstIn == false) {
            //自动校正首次进入渲染
            firstIn = true;
        }

        if (isAutoTest && autocal_push_yuv_frame_count_actual < autocal_push_yuv_frame_count_exppect) {
            mRenderVidew.getRender().renderAutoCalibrateTransData(bytes, imageWidth, imageHeight);
            autocal_push_yuv_frame_count_actual++;
            Log.e("onYuvData", "renderAutoCalibrateTransData:" + autocal_push_yuv_frame_count_actual + "," + imageWidth + "x" + imageHeight);
        }
    }

    @Override
    public void onPlayStateChanged(int i) {

    }

    @Override
    public void onDurationChanged(long l) {

    }

    @Override
    public void onSeekableChanged(boolean b) {

    }

    @Override
    public void onPositionChanged(long l) {

    }

    @Override
    public void onGotFirstYUV() {
        //回调收到第一张YUV图
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                enableBottomClick(true);
                nowDayTx.setVisibility(View.GONE);
                videoProgress.enableScroll(true);
                resloution_first.setClickable(true);
                switchLoadingDialog(false);
                reconnectViewHelper.resetStep(); //设置重连清空
            }
        });
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onConnectStateChanged(boolean b) {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onRecPositionChanged(long l) {

    }

    @Override
    public void onAudioEncodedData(byte[] bytes, int i, int i1) {
        //对讲
        if (isTalk && remoteSearchService != null) {
            remoteSearchService.sendAudioData(bytes, i, i1);
        }
    }

    @Override
    public void onSingleTapUp() {
        ScreenTouch();
    }

    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onSaveFileSuccess() {
        EPCutImageDao cutImageDao = new EPCutImageDao();
        cutImageDao.setFilePath(filePath);
        Message message = Message.obtain();
        message.what = TextUtils.isEmpty(filePath) ? 0x02 : 0x01;
        message.obj = cutImageDao;
        if (postHandler != null) {
            postHandler.sendMessage(message);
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

    /**
     * Extra keys match those init reads; devType must be a DeviceInfoType name.
     */
    public static void intentTo(Context context, String videoTitle, String template,
                                String uuid, String gid, String shareCode, String matrix, String devType) {
        Intent intent = new Intent(context, EPRemotePlayActivity.class);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("template", template);
        intent.putExtra("uuid", uuid);
        intent.putExtra("gid", gid);
        intent.putExtra("sharecode", shareCode);
        intent.putExtra("matrix", matrix);
        intent.putExtra("devType", devType);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // IOT polling stops before prepareDestory quits the worker thread and nulls postHandler,
        // which stopIOTProgressCheckTask dereferences.
        stopIOTProgressCheckTask();
        prepareDestory();
        super.onDestroy();
    }

    private void initTalk() {
        // The first attempt asks for the record permission; a true result means it is already
        // granted and talk starts at once, otherwise the request code 2 branch of
        // onRequestPermissionsResult retries after a grant.
        if (!isReuqestPermission) {
            if (EPCommonMethod.requestRecordPermission(this)) {
                beginTalk();
            }
        } else {
            beginTalk();
        }
    }

    private void beginRecord() {
        // Same pattern for write permission; the request code 1 branch retries after a grant.
        if (!isRequestRecordPermission) {
            if (EPCommonMethod.requestWritePermission(this)) {
                startRecord();
            }
        } else {
            startRecord();
        }
    }

    private void beginCutImage() {
        // Same pattern for the screenshot permission; the request code 4 branch retries after a
        // grant.
        if (!isRequestCutPermission) {
            if (EPCommonMethod.requestCutPermission(this)) {

                startCutImage();
            }
        } else {
            startCutImage();
        }
    }

    private void beginTalk() {
        // Shows the connecting text and asks the service for a talk channel;
        // onTalkingChannelCreated reports the result.
        if (remoteSearchService != null) {
            initTalkingView(true);
            remoteSearchService.startTalk();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishWithAuto, which finishes directly outside calibration; on an unfinished
        // calibration page it only shows the quit dialog and returns false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithAuto(true);
            if (isAutoPage && !ishasFinishAuto) {
                return false;
            }
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {

        // After jumping to another app nothing is torn down, so playback can resume on return.
        if (hasJumpToOtherApp) {
            super.onStop();
        } else {
            // Leaving through back unbinds the service and stops the player; a plain stop keeps
            // both, and background release goes through the EP_ACTION_GO_BACKGROUND broadcast.
            if (mBackPressed) {
                unbindLocal();
                if (simplePlayer != null) {
                    simplePlayer.stop();
                }
            }
            super.onStop();
        }
    }

    private void preStop() {
        // Stops the live stream and the player on the UI thread, so callers on any thread can use
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteSearchService != null) {
                    remoteSearchService.stopLive();
                }
                if (simplePlayer != null) {
                    simplePlayer.stop();
                }
            }
        });
    }

    public void OnPlayClick(View v) {
        switch (v.getId()) {
            case R.id.ep_chk_voice:
                // Checked means muted: the state goes to the service and is remembered in isMute
                // for restoring after talk.
                if (remoteSearchService != null) {
                    remoteSearchService.setStreamMute(voiceView.isChecked(), simplePlayer);
                }
                isMute = voiceView.isChecked();
                break;
            case R.id.ep_btn_open_device:
                // Hides the panel, shows loading and turns off the upgrade check before asking the
                // camera to open; the outcome arrives through the live callback.
                if (remoteSearchService != null) {
                    epl_open_device.setVisibility(View.GONE);
                    switchLoadingDialog(true);
                    isUpgurade = false;
                    remoteSearchService.setCameraStatus(gid, "admin", "admin", 0);
                }
                break;
            case R.id.ep_lr_local_nav_back:
                if (!EPNoFastClickUtils.isFastClick()) {
                    finishWithAuto(true);
                }
                break;
            case R.id.ep_lr_remote_setting:
                if (!EPNoFastClickUtils.isFastClick()) {
                    // Opens settings with request code 2; onActivityResult applies the returned
                    // name, matrix, TF clear, sleep state or calibration request. devType goes as
                    // an ordinal here, unlike the name used by intentTo.
                    Intent intent = new Intent(EPRemotePlayActivity.this, EPDeviceSettingActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("name", videoTitle);
                    intent.putExtra("gid", gid);
                    intent.putExtra("device_version", currentDeviceVersion);
                    intent.putExtra("infoAll", infoAll);
                    intent.putExtra("show_time", isShowStamp);
                    intent.putExtra("isNew", isNew);
                    intent.putExtra("new_version", newVersion);
                    intent.putExtra("matrix", matrix);
                    intent.putExtra("template", template);
                    intent.putExtra("devType", nowDevType.ordinal());
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.ep_tx_res_fisrt:
                if (!EPNoFastClickUtils.isFastClick()) {
                    showResPop();
                }
                break;
            case R.id.ep_btn_auto_correct:
                if (EPNoFastClickUtils.isFastClick()) {
                }
                break;
            case R.id.ep_img_remote_file_rotate_share:
                if (!EPNoFastClickUtils.isFastClick()) {
                    showPopuwindow();
                }
                break;
            case R.id.ep_chk_back_real:
                if (!EPNoFastClickUtils.isFastClick()) {
                    goBackToReal();
                }
                break;
            case R.id.epl_remote_cut_img_container:
                // Opens the last local media: talk and stream stop first, and the local player
                // returns with request code 3, which resumes playback in onActivityResult.
                if (localMediaDao != null && localMediaDao.getPath() != null
                        && !localMediaDao.getPath().isEmpty()) {
                    if (isTalk) {
                        stopTalk();
                    }

                    preStop();

                    String videoTitle = EPCommonMethod.castVideoTime(localMediaDao.getPath(),
                            localMediaDao.isVideo() ? VideoType.REMOTEVIDEO : VideoType.REMOTEIMG);
                    EPLocalPlayActivity.intentToResult(this, localMediaDao.getPath(),
                            videoTitle, localMediaDao.isVideo() ? template : "", localMediaDao.isVideo(), 3);
                }
                break;
            case R.id.epl_remote_cut_container:
                beginCutImage();
                break;
            case R.id.epl_remote_talk_container:
                // Talk is blocked during history playback; the stream is unmuted and the button
                // disabled until the channel result or a permission denial re-enables it.
                if (!isPlayHis) {//判断是否在播放之前的历史视频
                    if (isTalk) {
                        stopTalk();
                    } else {
                        if (remoteSearchService != null) {
                            remoteSearchService.setStreamMute(false, simplePlayer);//对讲时没有音的问题
                            voiceView.setChecked(false);
                        }
                        talkButton.setClickable(false);
                        chkTalk.setChecked(true);
                        initTalk();
                    }
                }
                break;
            case R.id.epl_remote_file_download:
                // Downloading needs at least one history clip; talk is stopped before the record
                // flow starts.
                if (hadHis) {
                    if (isTalk) {
                        stopTalk();
                    }
                    downloadFile();
                } else {
                    ShowToast.makeTextAnim(this, R.string.ep_tx_no_tf, 2000,
                            R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
                break;
            case R.id.epl_remote_file_roate_container:
                if (!EPNoFastClickUtils.isFastClick()) {
                    showPopuwindow();
                }
                break;
            default:
                break;
        }
    }

    private void finishWithAuto(boolean isKeyDown) {
        // On an unfinished calibration page a confirm dialog, built once, decides between leaving
        // and staying; otherwise isKeyDown finishes at once.
        if (isAutoPage && !ishasFinishAuto) {
            if (notifyCommonDialog == null) {
                notifyCommonDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_autocal_quit
                        , R.string.exit, R.string.cancel, R.color.red, R.color.ep_color_common_first);
                notifyCommonDialog.setCancelable(false);
                notifyCommonDialog.setCanceledOnTouchOutside(false);
                notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                    @Override
                    public void doFirst() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        mBackPressed = true;
                        finish();
                    }

                    @Override
                    public void doSecond() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                    }
                });
            }
            notifyCommonDialog.show();
        } else if (isKeyDown) {
            mBackPressed = true;
            finish();
        }
    }

    private void showPopuwindow() {
        // The mode popup is built once; the element hidden here is restored in onCancelClick.
        if (modeWindow == null) {
            modeWindow = new EPModeWindowView(this);
        }
        if (localShareCode != null && !localShareCode.isEmpty()) {
            img_remote_share.setVisibility(View.GONE);
        } else {
            lr_remote_bottom.setVisibility(View.GONE);
        }
        modeWindow.showAtLocation((View) findViewById(R.id.epr_remote_play_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void downloadFile() {
        // Ignored while a download is recording.
        if (!isRecord) {
            beginRecord();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from settings must carry the dev extra, since trim runs on it
                    // directly.
                    videoTitle = data.getStringExtra("dev").trim();
                    remote_title.setText(videoTitle);
                    int type = data.getIntExtra("type", 0);
                    boolean hasClearTf = data.getBooleanExtra("clearTF", false);
                    String matrix_back = data.getStringExtra("matrix");

                    String status = data.getStringExtra("isClose");
                    matrix = matrix_back;
                    updatePlayStatus();

                    // After the TF card is cleared the search stops, local history and the bar
                    // reset, live resumes unless the device sleeps, and a new time search starts.
                    if (hasClearTf) {
                        if (remoteSearchService != null) {
                            remoteSearchService.stopSearchRemote();
                        }

                        if (remoteSearchService != null) {
                            remoteSearchService.clearLocalHisVideo();
                        }
                        if (videoProgress != null) {
                            videoProgress.resetHisVideoBar();
                        }
                        if (videoProgress != null) {
                            videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                            videoProgress.enableScroll(true);
                            if (status == null || !status.equals("sleep")) {
                                backToReal();
                            }
                        }
                        searchRemoteByTime();
                    }

                    // Type 0 is a normal return: a sleep status hides controls and stops the
                    // stream, otherwise device info is refreshed.
                    if (type == 0) {
                        if (status != null && status.equals("sleep")) {
                            switchLoadingDialog(false);
                            videoProgress.setVisibility(View.GONE);
                            epl_bottom.setVisibility(View.GONE);
                            resloution_first.setVisibility(View.GONE);
                            voiceView.setVisibility(View.GONE);
                            nowDayTx.setVisibility(View.GONE);
                            chkBackReal.setVisibility(View.GONE);
                            resloution_first.setVisibility(View.GONE);
                            setButton.setClickable(false);
                            isUpgurade = false;
                            stopTalk();
                            preStop();
                            isStarted = false;
                        } else {
                            getDeviceAllStatus();
                        }
                    } else {
                        // Any other type starts calibration: controls hide, the local IP for
                        // saving the template is kept, and the stream moves to High; step 0 opens
                        // from the format or resolution callback, or at once when High is already
                        // confirmed.
                        currentIp = data.getStringExtra("localIp");
                        lr_remote_bottom.setVisibility(View.GONE);
                        eprResolutionSetting.setVisibility(View.GONE);
                        setButton.setVisibility(View.GONE);
                        if (isPlayHis) {
                            isAutoPage = true;
                            isBackToRealForAutoCal = true;
                            goBackToReal();
                        } else {
                            isAutoPage = true;
                            if (oldDeviceRes != DeviceRes.High) {
                                curDeviceRes = DeviceRes.High;
                                updateDeviceInfo();
                            } else {
                                showAutoStep(0);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Returning from the local player: prepareStart(true) skips binding, and
                // goToPlayHis(true) resumes live or history with loading.
                prepareStart(true);
                goToPlayHis(true);
                break;
            default:
                break;
        }
    }

    public void ScreenTouch() {
        // Toggles the title bar, and the bottom element too, except on the calibration page where
        // it stays as it is.
        if (isShowBar) {
            EPCommonMethod.animateHide(lr_remote_title);
            if (!isAutoPage) {
                if (localShareCode != null && !localShareCode.isEmpty()) {
                    EPCommonMethod.animateBottomHidden(img_remote_share);
                } else {
                    EPCommonMethod.animateBottomHidden(lr_remote_bottom);
                }
            }
            isShowBar = false;
        } else {
            EPCommonMethod.animateShow(lr_remote_title);
            if (!isAutoPage) {
                if (localShareCode != null && !localShareCode.isEmpty()) {
                    EPCommonMethod.animateBottomShow(img_remote_share);
                } else {
                    EPCommonMethod.animateBottomShow(lr_remote_bottom);
                }
            }
            isShowBar = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards rotation to the progress bar before the framework handles it.
        videoProgress.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void initTalkingView(boolean isCalc) {
        talkingView.setVisibility(View.VISIBLE);
        // true shows the connecting-talk text; false shows the calibrating text used by doKnow.
        if (isCalc) {
            talking_text.setText(R.string.ep_connectting_talking);
        } else {
            talking_text.setText(R.string.ep_tx_calibrating);
        }
    }

    private void uninitTalkingView(boolean isDelay) {
        // The delayed hide waits one second on the worker thread, then hides on the UI thread; it
        // needs postHandler.
        if (isDelay) {
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (EPRemotePlayActivity.this.talkingView != null) {
                                EPRemotePlayActivity.this.talkingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 1000);
        } else {
            talkingView.setVisibility(View.GONE);
        }
    }


    /**
     * Changes only the label text; the actual stream change is requested by updateDeviceInfo.
     */
    private void setResloution(DeviceRes res) {
        switch (res) {
            case High:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_high));
                break;
            case Low:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_normal));
                break;
            case Chao:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_highest));
                break;
            default:
                break;
        }
    }

    public void reconnDevice() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // seekTimes <= 0 means live, so live replays with isStarted reset; otherwise the
                // history stream is requested again.
                if (seekTimes <= 0) {
                    isStarted = false;
                    startPlay();
                } else {
                    if (remoteSearchService != null) {//只有播放历史的时候才可见
                        remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                        videoProgress.enableScroll(false);
                    }
                }
            }
        });
    }

    private void updateDeviceInfo() {
        if (remoteSearchService != null) {
            // The label is disabled until a result arrives, then set to the target at once and
            // reverted on failure.
            resloution_first.setClickable(false);
            switch (curDeviceRes) {
                case High:
                    switch (oldDeviceRes) {
                        case High:
                            break;
                        // Low to High or Chao switches streams via switchResolution(true) under
                        // isSwitchRes; High or Chao to Low uses switchResolution(false); High and
                        // Chao move between each other only by configuration string.
                        case Low:
                            //调用接口修改分辨率
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(true);
                            }
                            break;
                        case Chao:
                            if (remoteSearchService != null) {
                                remoteSearchService.setConfiguration(gid, "1920*1080");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Low:
                    switch (oldDeviceRes) {
                        case High:
                        case Chao:
                            //调用接口修改分辨率
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(false);
                            }
                            break;
                        case Low:
                            break;
                        default:
                            break;
                    }
                    break;
                case Chao:
                    switch (oldDeviceRes) {
                        case High:
                            if (remoteSearchService != null) {
                                remoteSearchService.setConfiguration(gid, "2592*1520");
                            }
                            break;
                        case Low:
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(true);
                            }
                            break;
                        case Chao:
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            setResloution(curDeviceRes);
        }
    }


    private void getStopDialog() {
        // Built once and shown again when needed; it cannot be cancelled, and confirming finishes
        // the screen.
        if (stopDialog == null) {
            stopDialog = new EPDeleteDialog(this, getResources().getString(R.string.ep_tx_share_camera_has_closed), getResources().getString(R.string.ep_know));
            stopDialog.setCancelable(false);
            stopDialog.setCanceledOnTouchOutside(false);
            stopDialog.setClicklistener(new EPDeleteDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    stopDialog.dismiss();
                    finish();
                }
            });
        }
        stopDialog.show();
    }

    /*
     * 请求自升级URL;
     */
    private void requestNewVersion(String postStr) {
        // Posts the version request body to the configured endpoint on the app's request queue;
        // the answer goes to listener.
        EPStringRequest request = new EPStringRequest(Request.Method.POST,
                EPResultCode.VERSION_REQUEST_URL,
                postStr, listener, null);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    @Override
    protected void onPause() {
        // Saves the four quad-view matrices (player type 6, indices 0 to 3) per gid so onResume
        // can restore them.
        ArrayList<PlayerMatrixState> matrixList = new ArrayList<PlayerMatrixState>();

        for (int i = 0; i < 4; i++) {
            PlayerMatrixState tmp = new PlayerMatrixState();
            tmp = mRenderVidew.getRender().renderGetPlayerMatrixState(tmp, 6, i);
            matrixList.add(tmp);
        }

        EPCommonMethod.saveFourPlayerMatrixState(gid,matrixList);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-registers as the IOT and render callback, since another screen may have taken them
        // while this one was paused.
        IOTDevManager.getInstance().setCallback(this);

        List<JaldeZoCameraInfoDao> devList = EPApplication.getInstance().getGlobalInfoList();

        for (int i = 0; i < devList.size(); i++) {
            JaldeZoCameraInfoDao item = devList.get(i);

            if (item != null
                    && !TextUtils.isEmpty(item.getGid())
                    && !TextUtils.isEmpty(gid)
                    && item.getGid().equals(gid)) {

                // Adopts the global list's template for this gid when it is non-empty and
                // reapplies the video type.
                if (!TextUtils.isEmpty(item.getTemplate()) && (template != null || !item.getTemplate().equals(template))) {
                    template = item.getTemplate();
                    mRenderVidew.getRender().setVideoType("2", template);
                }

                break;
            }
        }

        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(this);
        // Binding, timestamp and matrix settings and the return from background all run before
        // super.onResume.
        prepareStart(false);
        updatePlayStatus();
        enterForeground();
        super.onResume();

        List<PlayerMatrixState> matrixList = EPCommonMethod.getFourPlayerMatrixState(gid);

        // The saved matrices are restored only when exactly four exist; otherwise the quad view
        // resets to its defaults.
        if(matrixList != null && matrixList.size() == 4){
            for(int i = 0; i < 4; i++){
                mRenderVidew.getRender().renderSetPlayerMatrixState(matrixList.get(i), 6, i);
            }
        }else{
            mRenderVidew.setFourScreenDefaultState();
        }
    }

    private void bindLocal() {
        // One connection at a time; a second call while bound does nothing.
        if (liveConnection != null) {
            return;
        }
        Intent bind = new Intent(this, EPRemoteSearchService.class);
        liveConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                //unBind的时候调用;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service's callbacks and playback are set up on the UI thread after the
                // connection arrives.
                remoteSearchService = ((EPRemoteSearchService.EPRemoteSearchBinder) service).getService();
                EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteSearchService != null) {
                            remoteSearchService.setStreamMute(isTalk
                                    || chkTalk.isChecked() ? false : true, simplePlayer);
                            voiceView.setChecked(isTalk || chkTalk.isChecked() ? false : true);
                            remoteSearchService.setLiveCallbackInterface(liveCallback);
                            // When updates are enabled for this gid the service stream is not
                            // started here and only play is attempted; NC1 devices get the
                            // 1920*1080 configuration before start.
                            if (!EPApplication.getInstance().isEnableUpdate(gid)) {
                                decoder = new RC4_Base64_encode_decode();
                                if (nowDevType == DeviceInfoType.EPNC1) {
                                    remoteSearchService.setConfiguration(gid, "1920*1080");
                                }
                                remoteSearchService.start(gid, "admin", "admin", 0);
                            }
                            startPlay();
                        }
                    }
                });
            }
        };

        this.bindService(bind, liveConnection, BIND_AUTO_CREATE);
    }

    private void unbindLocal() {
        if (liveConnection != null) {
            if (remoteSearchService != null) {
                // Detached before unbinding so late service events do not reach this screen;
                // isStarted resets so the next bind plays again.
                remoteSearchService.setLiveCallbackInterface(null);
            }
            this.unbindService(liveConnection);
            remoteSearchService = null;
            liveConnection = null;
        }
        isStarted = false;
    }

    private void backToReal() {
        // Live mode: seekTimes returns to 0, which reconnDevice reads as live.
        isPlayHis = false;
        isUpgurade = false;
        switchLoadingDialog(true);
        changeChkBackState();

        if (remoteSearchService != null) {
            seekTimes = 0;
            playByNetState();
        }
    }

    private void searchRemoteByTime() {
        // Needs searchRemote to have run first; each minute both window edges move forward one
        // minute.
        if (beginTime != null && rowTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            beginTime.add(Calendar.MINUTE, 1);
            rowTime.add(Calendar.MINUTE, 1);

            // Without any clip the search starts a full window before beginTime: with beginTime
            // 12:01 and 36 hours, it starts at 00:01 the previous day.
            if (lastTime == null) {
                Date lastDate = new Date(beginTime.getTimeInMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
                lastTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
                lastTime.setTime(lastDate);
            }

            EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request runs on the UI thread, since this method is called from the
                    // Timer thread.
                    if (remoteSearchService != null)
                        remoteSearchService.searchRemote(gid, "admin", "admin", 0
                                , df.format(lastTime.getTime()), df.format(beginTime.getTime()));
                }
            });
        }
    }

    private void playByNetState() {
        if (remoteSearchService != null) {
            // This app variant plays with mode 1 from the start; others start with mode 0.
            remoteSearchService.play(gid, "admin", "admin", EPConstantValue.isOpsseeApp() ? 1 : 0);
            videoProgress.enableScroll(false);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The countdown (5000 ms) is created once and restarted on every play; onGotFirstYUV
        // cancels it, and onStreamCountFinish replays with mode 1.
        if (countDownTimer == null) {
            countDownTimer = new BrinovioStreamCountDownTimer(5 * 1000, 5 * 1000, this);
        }

        countDownTimer.start();
    }

    private void startTimer() {
        // Calling it again while a task exists does nothing; the first refresh runs 60 s after
        // scheduling.
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new NotifyTimerTask();
            timer.schedule(timerTask, 60 * 1000, 60 * 1000);
        }
    }

    private void stopTimer() {
        // Only the task is cancelled; the Timer thread is kept and reused by the next startTimer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Runs on the Timer's own thread every minute.
     */
    private class NotifyTimerTask extends TimerTask {
        @Override
        public void run() {
            searchRemoteByTime();
        }
    }


    private void searchRemote() {
        // Runs once: it resets the window to 36 hours, where 129600 equals 36 × 3600, and searches
        // from 36 hours ago until now.
        if (!isStartPullHis && remoteSearchService != null) {
            EPConstantValue.EP_HIS_LONG = 129600;
            EPConstantValue.EP_HIS_TIME = 36;

            Date nowCal = new Date(System.currentTimeMillis());
            String timeZone = Utils.getCurrentTimeZone();
            // Sets the shared formatter's zone, which later searches rely on.
            df.setTimeZone(TimeZone.getTimeZone(timeZone));
            String nowDate = df.format(nowCal);
            beginTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            beginTime.setTime(nowCal);

            Date beforeCal = new Date(System.currentTimeMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
            String beforeDate = df.format(beforeCal);
            rowTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            rowTime.setTimeInMillis(beforeCal.getTime());
            remoteSearchService.searchRemote(gid, "admin", "admin", 0
                    , beforeDate, nowDate);
            isStartPullHis = true;
        }
    }

    private void startPlay() {
        // Does nothing until the service is bound or while play has already been sent.
        if (!isStarted && remoteSearchService != null) {
            playByNetState();
        }
    }

    private void startRecord() {
        // Shows the prepare dialog and asks the progress bar for a range; the range returns in the
        // DOWNLOAD_VIDEO broadcast.
        if (!isSearchDownload) {
            chkDownlad.setChecked(true);
            isSearchDownload = true;
            switchDownloadPrepareDialog(true);
            videoProgress.getDownloadTime(gid);
        }
    }

    private void goToPlayHis(boolean showLoading) {
        //返回历史最后的点
        if (remoteSearchService != null) {
            // false resumes history after a download without loading; true goes live when not in
            // history and resumes history otherwise, with loading and the back-to-live button
            // updated.
            if (!showLoading) {
                videoProgress.scrollProgressToHis();
                remoteSearchService.playRemoteHisAfterRecord();
                seekTimes = 1;
                videoProgress.enableScroll(false);
            } else {
                if (!isPlayHis) {
                    playByNetState();
                    videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                    seekTimes = 0;
                } else {
                    videoProgress.scrollProgressToHis();
                    remoteSearchService.playRemoteHisAfterRecord();
                    seekTimes = 1;
                    videoProgress.enableScroll(false);
                }
                switchLoadingDialog(true);
                changeChkBackState();
            }

        }
    }

    private void stopRecord() {
        // Clears recording and returns to history playback unless the screen is leaving or in the
        // background.
        if (isRecord) {
            isRecord = false;
            chkDownlad.setChecked(false);
            if (!mBackPressed && !isInBackground) {
                goToPlayHis(true);
            }
        }
    }

    private void startHandlerThread() {
        // One worker looper for frame pushes, bitmap decoding, screenshot results and delayed
        // upgrade tasks.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(EPRemotePlayActivity.class.getName());
            handlerThread.start();
            postHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Bitmap tmp = null;
                    // 0x01 carries the screenshot path: the thumbnail is decoded here and the UI
                    // and media record update on the UI thread; 0x02 reports failure.
                    if (message.what == 0x01) {
                        final EPCutImageDao dao = (EPCutImageDao) message.obj;
                        tmp = BrinovioLocalMeidaUtils.getInstance().getLocalMediaBitMap(dao.getFilePath(), gid);
                        final Bitmap bitmap = tmp;
                        EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cutImageView.setImageBitmap(bitmap);
                                eplCutView.setClickable(true);
                                localMediaDao = BrinovioLocalMeidaUtils.getInstance().addLocalMedia(dao.getFilePath()
                                        , System.currentTimeMillis(), false, gid, false);
                                switchLoadingDialog(false);
                                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                            }
                        });
                    } else {
                        if (message.what == 0x02) {
                            EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchLoadingDialog(false);
                                    eplCutView.setClickable(false);
                                    ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                            });
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run as well, which does
                    // nothing here.
                    return false;
                }
            });
        }
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // Quitting the looper drops pending posts; nulling the fields makes guarded posts skip
            // afterwards.
            handlerThread.getLooper().quit();
            handlerThread = null;
            postHandler = null;
        }
    }

    private void startCutImage() {
        switchLoadingDialog(true);
        // File name uses the current milliseconds; the render SDK reports completion through
        // onSaveFileSuccess.
        filePath = EPApplication.getInstance().getImageFileDirOut() + "ep_" + System.currentTimeMillis() + ".jpg";
        mRenderVidew.getRender().renderSaveScreenShot(filePath, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is talk, 4 is screenshot and 1 is download; each grant sets its flag and reruns
        // the action, and only a talk denial resets its button.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isReuqestPermission = true;
                initTalk();
            } else {
                talkButton.setClickable(true);
                chkTalk.setChecked(false);
            }
        }

        if (requestCode == 4 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestCutPermission = true;
                beginCutImage();
            }
        }

        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestRecordPermission = true;
                beginRecord();
            }
        }
    }

    private void prepareDestory() {
        // Dismisses dialogs and popups, then unbinds, before quitting the worker thread.
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }

        if (postHandler != null) {
            postHandler.removeCallbacks(mUpgradeDialogTimeoutTask);
        }

        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }

        if (autoCalDialog != null && autoCalDialog.isShowing()) {
            autoCalDialog.dismiss();
        }

        reconnectViewHelper.destoryDialog(); //销毁当前Dialog
        if (modeWindow != null && modeWindow.isShowing()) {
            modeWindow.dismiss();
        }

        switchDownloadPrepareDialog(false);
        switchLoadingDialog(false);
        dismissResPop();
        unbindLocal();
        // Resets the shared window to 36 hours so a later screen does not inherit a doubled value.
        EPConstantValue.EP_HIS_LONG = 129600;
        EPConstantValue.EP_HIS_TIME = 36;
        if (localBroadcastManager != null) {
            // Tells any running record service this screen is going away.
            localBroadcastManager.sendBroadcast(new Intent("EP_VIDEO_RECORD_DESTORY"));
        }
        if (isTalk) {
            if ((simplePlayer != null && simplePlayer.isAudioCapture())) {
                simplePlayer.stopAudioCapture();
            }
            isTalk = false;
        }
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        stopHandlerThread();
        EPCommonMethod.cleanAnimation();
        stopTimer();
        // All three receivers are unregistered, including deviceReceiver whether or not it was
        // registered.
        if (localBroadcastManager != null && destoryReceiver != null) {
            localBroadcastManager.unregisterReceiver(destoryReceiver);
        }
        if (localBroadcastManager != null && deviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(deviceReceiver);
        }
        if (localBroadcastManager != null && hisBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(hisBroadcastReceiver);
        }
    }


    private void prepareStart(boolean hasBind) {
        // Binds only when hasBind is false.
        if (!hasBind) {
            bindLocal();
        }
    }

    private void stopTalk() {
        // Restores the remembered mute state on both service and checkbox, and hides the talking
        // panel at once.
        EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isTalk = false;
                if (simplePlayer != null && simplePlayer.isAudioCapture()) {
                    simplePlayer.stopAudioCapture();
                }
                if (remoteSearchService != null) {
                    remoteSearchService.stopTalk();
                }
                if (remoteSearchService != null) {
                    remoteSearchService.setStreamMute(isMute, simplePlayer);
                }

                if (voiceView != null) {
                    voiceView.setChecked(isMute);
                }

                chkTalk.setChecked(false);
                uninitTalkingView(false);
            }
        });
    }

    private void updatePlayStatus() {

        // Clears the jump flag and reapplies the per-gid timestamp setting and the current matrix.
        hasJumpToOtherApp = false;
        isShowStamp = EPCommonMethod.getIsShowTimeStamp(this, gid);
        mRenderVidew.showTimestamp(isShowStamp);
        if (!TextUtils.isEmpty(matrix)) {
            mRenderVidew.setMatrix(matrix);
        }
    }

    private void initCutImg() {
        // Loads the newest local media for this gid on the worker thread and shows its thumbnail;
        // with no media the thumbnail stays disabled.
        if (postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    localMediaDao = BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid(gid);
                    if (localMediaDao != null) {
                        final Bitmap bitmap = BrinovioLocalMeidaUtils.getInstance().getLocalMediaBitMap(localMediaDao.getPath(), gid);
                        if (bitmap != null) {
                            EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cutImageView != null) {
                                        cutImageView.setImageBitmap(bitmap);
                                    }
                                    if (eplCutView != null) {
                                        eplCutView.setClickable(true);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void changeChkBackState() {
        if (chkBackReal != null) {
            // History shows the back-to-live button and hides the resolution label and popup; live
            // does the reverse.
            if (isPlayHis) {
                dismissResPop();
                chkBackReal.setVisibility(View.VISIBLE);
                resloution_first.setVisibility(View.GONE);
            } else {
                chkBackReal.setVisibility(View.GONE);
                resloution_first.setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchBottomStatus(boolean isShow) {
        // Camera open or closed toggles the bottom bar, settings, progress, resolution and voice
        // views together.
        epl_bottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        videoProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        resloution_first.setVisibility(isShow ? View.VISIBLE : View.GONE);
        voiceView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void switchBottomShare(boolean isShow) {
        // Shared viewers see the share button instead of the bottom bar, settings and progress.
        epl_bottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        videoProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        img_remote_share.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    }

    private void showResPop() {
        // Built once, so the shared or NC2 restriction is fixed by the first call.
        if (resWindowView == null) {
            boolean isShared = !(localShareCode == null || localShareCode.isEmpty());
            boolean isC2 = nowDevType == DeviceInfoType.EPNC2;
            resWindowView = new EPResWindowView(this, isShared || isC2);
        }

        resWindowView.showAtLocation((View) findViewById(R.id.epr_remote_play_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void dismissResPop() {
        if (resWindowView != null && resWindowView.isShowing()) {
            resWindowView.dismiss();
        }
    }

    private void goBackToReal() {
        // Moves the bar to the live end before switching back to live.
        if (videoProgress != null) {
            videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
            backToReal();
        }
    }

    private void getDeviceAllStatus() {
        if (remoteSearchService != null) {
            // infoAll is cleared so settings cannot get stale info while the request runs.
            infoAll = null;
            remoteSearchService.getDeviceInfoAll(gid, "admin", "admin", 0);
            currentState = 0x01;
        }
    }

    private void searchRemoteAdd() {
        // Searches the block just before rowTime and moves rowTime back: with 36 hours it searches
        // now-72h to now-36h; after the doubling, the next call searches now-144h to now-72h.
        isPullHisAdd = true;
        Date beforeCal = new Date(rowTime.getTimeInMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
        Calendar before = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        before.setTime(beforeCal);
        remoteSearchService.searchRemote(gid, "admin", "admin", 0
                , df.format(before.getTime()), df.format(rowTime.getTime()));
        rowTime = before;
    }

    public void enterBackground() {
        // Releases talk and the stream; isStarted resets so the foreground path plays again.
        isInBackground = true;
        stopTalk();
        preStop();
        isStarted = false;
    }

    private void enterForeground() {
        // Resumes only after a background release and not while recording: history goes back to
        // live, live replays.
        if (isInBackground) {
            // should re-open brinovio play
            if (!isRecord) {
                if (isPlayHis) {
                    goBackToReal();
                } else {
                    switchLoadingDialog(true);
                    startPlay();
                }
            }
            isInBackground = false;
        }
    }

    private void switchLoadingDialog(boolean isShow) {
        if (isShow) {
            // Built once; cancelling it with back finishes the screen, and showing is skipped
            // while finishing.
            if (loadingDialog == null) {
                loadingDialog = new EPDeviceLoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Replays the live stream with mode 1 under the loading dialog.
     */
    public void onStreamCountFinish() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteSearchService != null) {
                    remoteSearchService.play(gid, "admin", "admin", 1);//切换标清播放;
                    videoProgress.enableScroll(false);

                    switchLoadingDialog(true);
                }
            }
        });
    }


    public void switchDownloadPrepareDialog(boolean isShowDialog) {
        // Built once, cannot be dismissed by the user, and stays until dismissed here.
        if (isShowDialog) {
            if (!isFinishing()) {
                if (downloadPrepareDialog == null) {
                    downloadPrepareDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_prepare_download, -1, -1, 0, 0);
                    downloadPrepareDialog.setCancelable(false);
                    downloadPrepareDialog.setCanceledOnTouchOutside(false);
                }
                downloadPrepareDialog.show();
            }
        } else {
            if (downloadPrepareDialog != null && downloadPrepareDialog.isShowing()) {
                downloadPrepareDialog.dismiss();
            }
        }
    }

    private void startDownloadVideo(EPDownloadVideoTimeDao timeDao) {
        // Both download times must be non-zero; otherwise a toast shows and the record state
        // resets.
        if (timeDao != null && timeDao.getBeginDownloadTime() != 0 && timeDao.getEndDownloadTime() != 0) {
            if (remoteSearchService != null) {
                // Live stops before the record service starts; progress comes back as
                // EP_VIDEO_RECORD_RATE broadcasts.
                remoteSearchService.stopLive();
                Intent intent = new Intent(EPRemotePlayActivity.this, EPVideoRecordService.class);
                Bundle bundle = new Bundle();
                JaldeZoRecordInfoDao infoDao = new JaldeZoRecordInfoDao();
                infoDao.setBeignDate(timeDao.getBeginDownloadTime());
                infoDao.setGid(gid);
                infoDao.setTemplate(template);
                infoDao.setEndDate(timeDao.getEndDownloadTime());
                infoDao.setFilename(EPApplication.getInstance().getRecordFileDirOut() + "epc_" + System.currentTimeMillis() + ".mp4");
                bundle.putSerializable("info", infoDao);
                intent.putExtras(bundle);
                startService(intent);
                isRecord = true;
                if (downLoadDialog == null) {
                    downLoadDialog = new EPFirmDownLoadDialog(this, "video");
                }
                downLoadDialog.setCanceledOnTouchOutside(false);
                // Cancelling the download tells the record service to cancel and leaves the
                // screen.
                downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        //停止录像
                        if (localBroadcastManager != null) {
                            localBroadcastManager.sendBroadcast(new Intent("EP_VIDEO_RECORD_CANCEL"));
                        }
                        mBackPressed = true;
                        finish();
                    }
                });
                if (!isFinishing()) {
                    downLoadDialog.show();
                }
            }
        } else {
            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_no_video_download, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            isRecord = false;
            chkDownlad.setChecked(false);
        }
    }

    private void showAutoStep(int step) {
        // Step 0 ends any running calibration on the worker thread; step 1 marks calibration as
        // not finished. Any open dialog is replaced by a new one for the step.
        if (step == 0 && handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    castAutoCalibrate(false);
                }
            });
        }
        if (step == 1) {
            ishasFinishAuto = false;
        }
        if (autoCalDialog != null && autoCalDialog.isShowing()) {
            autoCalDialog.dismiss();
        }
        if (!isFinishing()) {
            autoCalDialog = new EPAutoCalDialog(this, step);
            if (calClickListener == null) {
                calClickListener = new AutoCalClickListener();
            }
            autoCalDialog.setClicklistener(calClickListener);
            autoCalDialog.showAtLocation(mRenderVidew, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void castAutoCalibrate(boolean isAutoCal) {
        // Starting resets both frame counters and begins calibration with the device type ordinal;
        // stopping terminates only when calibration is running.
        if (isAutoCal) {
            Log.e("castAutoCalibrate", "nowDevType:" + nowDevType.ordinal());

            mRenderVidew.getRender().renderAutoBeginProcess(nowDevType.ordinal());
            autocal_push_yuv_frame_count_actual = 0;
            autocal_push_yuv_frame_count_exppect = 0;
            isAutoTest = true;
        } else {
            if (isAutoTest) {
                isAutoTest = false;
                mRenderVidew.getRender().renderAutoCalibrateTeminateProcess();
            }
        }
    }

    @Override
    public void onAutoCallFailed() { //自动校正失败
    }

    @Override
    public void onAutoCalSuccess(String autoTemplate) { //自动校正成功
    }


    private class AutoCalClickListener implements EPAutoCalDialog.ClickListenerInterface {
        @Override
        public void doKnow() { //开始检测
            showAutoStep(1);
            initTalkingView(false);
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
        public void doAgain() { //再次校准
            if (autoCalDialog != null && autoCalDialog.isShowing()) {
                autoCalDialog.dismiss();
            }
            showAutoStep(0);
        }

        @Override
        public void doSave() { //保存
            // An empty localTemplate only shows the success toast; a missing IP returns silently.
            // Otherwise the template goes to the device over CGI and becomes current on success.
            if (localTemplate == null || localTemplate.isEmpty()) {
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                if (autoCalDialog != null && autoCalDialog.isShowing()) {
                    autoCalDialog.dismiss();
                }
                return;
            }
            if (currentIp == null || currentIp.isEmpty()) {
                return;
            }
            CGI.setDevTemplate(EPRemotePlayActivity.this, currentIp, localTemplate, new CGI.OnSetInfoCallback() {
                @Override
                public void OnResult(final boolean isSucceed) {
                    EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSucceed) {
                                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                template = localTemplate;
                                localTemplate = null;
                            } else {
                                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                            if (autoCalDialog != null && autoCalDialog.isShowing()) {
                                autoCalDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void doShoot() {
            //response to the YUV Data Render visiualry
            autocal_push_yuv_frame_count_exppect++;
        }
    }

    /**
     * Parses device info on the app executor for the control type given; only type 0x01 is
     * handled.
     */
    private class EPCastRunnable implements Runnable {
        private String resultCode;
        private int controlType;

        EPCastRunnable(String resultCode, int ControlType) {
            this.resultCode = resultCode;
            controlType = ControlType;
        }

        @Override
        public void run() {
            switch (controlType) {
                case 0x01:
                    // Results of 35 characters or fewer are treated as a failure and only show a
                    // toast; longer ones fill infoAll for the settings screen.
                    if (resultCode.length() > 35) {
                        infoAll = fromatGson.fromJson(resultCode, JaldeZoDeviceInfoAll.class);
                    } else {
                        EPRemotePlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_get_device_info_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });
                    }
                    break;
            }
        }
    }

    private Gson fromatGson;

    private void startIOTProgressCheckTask() {
        // Removes any queued run first so only one polling chain exists.
        stopIOTProgressCheckTask();
        postHandler.post(iotProgressCheckTask);
    }

    private void stopIOTProgressCheckTask() {
        postHandler.removeCallbacks(iotProgressCheckTask);
    }

    @Override
    public void onIOTCanUpgrade(String uuid, final boolean canUpgrade, final String new_version, final String currentVersion) {
        Log.e("brinovio", "onIOTCanUpgrade:" + uuid + ",canUpgrade:" + canUpgrade + ",new_version:" + new_version);

        // Acts only while the check is allowed and isClose is true; the result is stored for
        // onDeviceInfo and the listener.
        if (isUpgurade) {
            if (isClose) {
                this.isIOTUpgradeChecked = true;
                this.isIOTCanUpgrade = canUpgrade;

                if (this.isIOTCanUpgrade) {
                    this.currentDeviceVersion = currentVersion;
                    // When an upgrade is available a response with re "1" and the new version is
                    // built and sent to the listener, which skips decoding because isIOTCanUpgrade
                    // is true.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isIOTCanUpgrade) {
                                listener.onErrorResponse(new VolleyError());
                            } else {
                                JaldeZoVersionInfoDao result = new JaldeZoVersionInfoDao();
                                result.setRe("1");
                                result.setVersion(new_version);
                                listener.onResponse(JSON.toJSONString(result));
                            }
                        }
                    });
                } else {
                    // Without an IOT upgrade the HTTP check runs when device info has already
                    // filled versionReqDao.
                    if (this.versionReqDao != null) {
                        requestNewVersion(EPUtilsClass.ObjectToJson(this.versionReqDao));
                    }
                }
            }
        }
    }

    @Override
    public void onIOTstartUpgrade(String uuid, boolean succeed) {
        Log.e("brinovio", "onIOTstartUpgrade:" + uuid + ",succeed:" + succeed);

        // Success starts the 10-second polling; failure goes through onIOTUpgradeFailed.
        if (!isClose) {
            isUpgurade = false;
            this.isIOTUpgrading = succeed;
            if (isIOTUpgrading) {
                startIOTProgressCheckTask();
            } else {
                onIOTUpgradeFailed();
            }
        }
    }


    @Override
    public void onIOTUpgradeFailed() {
        Log.e("brinovio", "onIOTUpgradeFailed");

        // Stops polling and reuses the live callback's failure path, which finishes the screen.
        if (!isClose) {
            isUpgurade = true;
            stopIOTProgressCheckTask();
            this.liveCallback.onUpgradeFailed(0);
        }
    }

    @Override
    public void onIOTUpgradeProgress(int percent) {
        Log.e("brinovio", "onIOTUpgradeProgress:" + percent);
        // Forwards progress to the live callback, which hands off only at exactly 100; polling
        // stops at 100 or above.
        if (!isClose) {
            isUpgurade = true;
            this.liveCallback.onUpgradeProgress(percent);
            if (percent >= 100) {
                stopIOTProgressCheckTask();
            }
        }
    }
}
