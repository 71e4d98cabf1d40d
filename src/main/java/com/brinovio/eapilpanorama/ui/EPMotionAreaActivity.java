/*
 * Lets the user choose which of two motion-detection areas of a camera are active, starting from
 * the "area" intent extra and returning the choice as the "newArea" result. At start it shows a
 * loading dialog and opens a transparent-data session to the device named by the "uuid" extra.
 * Once the controller allows sending, it sends a "get_realtime_thumb" command and collects the
 * reply chunks until a closing "}}". The joined reply is then parsed on the application executor,
 * and its hex image is decoded and split into two pictures for the circle views. The flags isOne
 * and isTwo are the shared selection state: the circle taps change them, and startBack turns them
 * into the result string.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EPMotionAreaActivity extends  BrinovioActivity implements EPToggleButton.OnToggleChanged{

    @ViewInject(id = R.id.ep_ll_motion_are)
    private LinearLayout ll_area;
    @ViewInject(id = R.id.ep_img_motion_one)
    private ImageView img_one_area;
    @ViewInject(id = R.id.ep_img_motion_two)
    private ImageView img_two_area;

    @ViewInject(id = R.id.ep_tx_motion_area_adjust)
    private TextView tv_adjust;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;

    @ViewInject(click = "onClick",id = R.id.ep_circle_view_area_one)
    private EPCircleImageView circle_are_one;

    @ViewInject(click = "onClick",id = R.id.ep_circle_view_area_two)
    private EPCircleImageView circle_are_two;

    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;

    @ViewInject(click = "onClick",id = R.id.ep_btn_motion_refresh)
    private Button btn_refresh;

    /**
     * Holds the activity weakly. Controller callbacks and the decode runnable reach the main
     * thread only through this handler, and each such use first checks it for null.
     */
    private EPAreaHandler weakHandler;

    /**
     * The flags default to true, and initView overwrites them from the extra. An area value that
     * matches no case leaves both true, so startBack would then report "all".
     */
    private boolean isOne = true;
    private boolean isTwo = true;

    private String area;
    /**
     * initView switches on this value. A switch on a null String throws NullPointerException, so
     * the caller must always supply the "area" extra.
     */
    private String currentArrea;

    private LTTransparentDataDualController dualController;
    private EPDeviceLoadingDialog loadingDialog;
    private EPDeviceLoadingDialog deviceLoadingDialog;
    /**
     * Accumulates reply chunks across onIOCtrlByManu calls. It is replaced in startDownloadImage
     * and cleared whenever a chunk carrying "CODE": "0" arrives.
     */
    private StringBuilder imageBuidler;
    private Gson gson;
    private CameraSettingDao settingDao;
    /**
     * Becomes true only after the command has actually been sent on the main thread. The stop
     * paths in onStop and startDownloadImage test it before touching the controller.
     */
    private boolean isStarted = false;
    private String uuid;
    /**
     * Read by the decode runnable on a worker thread to look up the device type. It holds the id
     * passed to the most recent startDownloadImage call.
     */
    private String currentGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_motion_area);
        uuid = getIntent().getStringExtra("uuid");
        currentArrea = getIntent().getStringExtra("area");
        Log.e("tag","area---->"+currentArrea);
        weakHandler = new EPAreaHandler(this);
        initView();
    }

    /**
     * Sets up the title and the clickable adjust link, starts the thumbnail download, and applies
     * the incoming area to the overlays and flags.
     */
    private void initView(){
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(getResources().getString(R.string.ep_tx_motion_area_setting));
        // The span bounds are fixed character offsets into each language's version of the string,
        // so they must change if that text changes. Languages other than zh, en and ja get no
        // clickable span. setSpan throws if the text is shorter than the end offset.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.ep_tx_adjust_camera));
        if(EPCommonMethod.getlanguage(this).contains("zh")){
            spannableString.setSpan(new ClickObject(),14,16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(EPCommonMethod.getlanguage(this).contains("en")){
            spannableString.setSpan(new ClickObject(),52,60,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(EPCommonMethod.getlanguage(this).contains("ja")){
            spannableString.setSpan(new ClickObject(),34,40,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        tv_adjust.setText(spannableString);
        tv_adjust.setMovementMethod(LinkMovementMethod.getInstance());

        ll_area.setVisibility(View.VISIBLE);
        // The dialog is shown before the download starts. The decode runnable dismisses it, and
        // cancelling it finishes the activity.
        showLoadingDialog();
        startDownloadImage(uuid);
        // Maps the area string onto the two overlays. For example, "left" shows area one only and
        // sets isOne=true, isTwo=false.
        switch (currentArrea){
            case "none":
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.GONE);
                isOne = false;
                isTwo = false;
                break;
            case "all":
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.VISIBLE);
                isOne = true;
                isTwo = true;
                break;
            case "left":
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.GONE);
                isOne = true;
                isTwo = false;
                break;
            case "right":
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.VISIBLE);
                isOne = false;
                isTwo = true;
                break;
            default:
                break;
        }
    }

    public void onClick(View view) {
         if(view==img_back){
            finish();
        }else if(view==circle_are_one){
                if(isOne){
                    isOne = false;
                    img_one_area.setVisibility(View.GONE);
                }else{
                    isOne = true;
                    img_one_area.setVisibility(View.VISIBLE);
                }
        }else if(view==circle_are_two){
             if(isTwo){
                 isTwo = false;
                 img_two_area.setVisibility(View.GONE);
             }else{
                 isTwo = true;
                 img_two_area.setVisibility(View.VISIBLE);
             }
        }else if(view==btn_refresh){
            startBack();
            finish();
        }
    }

    /**
     * Turns the two flags into one of four strings. For example, isOne=false and isTwo=true gives
     * "right", and both false gives "none". The result is always RESULT_OK.
     */
    private void startBack(){
        Intent intent = new Intent();
        if(isOne&&isTwo){
            intent.putExtra("newArea","all");
        }else if(isOne&&!isTwo){
            intent.putExtra("newArea","left");
        }else if(!isOne&&isTwo){
            intent.putExtra("newArea","right");
        }else{
            intent.putExtra("newArea","none");
        }
        setResult(RESULT_OK,intent);

    }


    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // The result is recorded before the default back handling, so leaving by the back key also
        // returns the current selection.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            startBack();
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onStop() {
        // Stops the controller only when the command has already been sent. A session still
        // waiting for onAllowSendData stays open here; message 1 or onDestroy stops it later.
        if(isStarted&&dualController!=null){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        super.onStop();
    }

    private class EPAreaHandler extends BrinovioWeakHandler<EPMotionAreaActivity>{
        EPAreaHandler(EPMotionAreaActivity own){
            super(own);
        }

        @Override
        public EPMotionAreaActivity getOwner() {
            // Only delegates to the base class, which returns null once the activity has been
            // collected.
            return super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            EPMotionAreaActivity own = getOwner();
            if(own == null){
                return;
            }
            // Message 1 is the single "session over" signal for success, error reply and transfer
            // failure alike; any controller still held is stopped and released.
            switch (msg.what){
                case 1:
                    if(dualController!=null){
                        isStarted = false;
                        dualController.stop();
                        dualController = null;
                    }
                    break;
                default:
                    break;
            }
            // The base handling runs after the session cleanup for every message.
            super.handleMessage(msg);
        }
    }

    @Override
    public void onToggle(boolean on, @IdRes int id) {
        // Switching on repeats the initView setup, but it applies the flags as they are now rather
        // than the original extra. Switching off only hides the area panel.
        if(on){
            ll_area.setVisibility(View.VISIBLE);
            showLoadingDialog();
            startDownloadImage(uuid);
            if(isOne){
                img_one_area.setVisibility(View.VISIBLE);
            }else{
                img_one_area.setVisibility(View.GONE);
            }
            if(isTwo){
                img_two_area.setVisibility(View.VISIBLE);
            }else{
                img_two_area.setVisibility(View.GONE);
            }
        }else{
            ll_area.setVisibility(View.GONE);
        }
    }


    /**
     * A session that has already sent its command is stopped and discarded first. A controller
     * that exists but has not sent yet is reused as it is. The builder and Gson are renewed for
     * each download. settingDao is built once and reused, so every request sends the same command.
     */
    public void startDownloadImage(String gid) {
        if(isStarted){
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        if (dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        imageBuidler = new StringBuilder();
        gson = new Gson();
        // Opens the session for the given device id with fixed credentials. The reply arrives
        // through the LTDownloadShotListener callbacks, not as a return value.
        dualController.startTransformData(gid,"admin", "admin", 0);
        if(settingDao == null){
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
        currentGid = gid;

    }

    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback{

        /**
         * Moves to the main thread, serializes settingDao to JSON bytes with Gson, and sends it.
         * Only after the send is isStarted set, so the stop paths know a request is in flight.
         */
        @Override
        public void onAllowSendData() {
            if(weakHandler!=null){
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                        isStarted = true;
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            if(weakHandler!=null){
                Message messageError = Message.obtain();
                messageError.what = 1;
                weakHandler.sendMessage(messageError);
            }
        }

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        /**
         * Reassembles a reply that may arrive in several chunks. indexOf returns -1 when the text
         * is absent, and the <=0 and >0 tests also treat a match at index 0 as absent. An empty
         * chunk, or one containing "CODE": "-1", ends the session without decoding. A chunk with
         * "CODE": "0" starts a fresh reply. Chunks without a code are appended until the builder
         * holds "}}". For example, chunk A (with CODE 0, no "}}"), then B, then C (ending "}}")
         * are decoded once, as A+B+C.
         */
        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // Decodes the bytes with the platform default charset.
            String result = new String(bytes);
            if(result.length()>0 &&result.indexOf("\"CODE\": \"-1\"")<=0){
                if(result.indexOf("\"CODE\": \"0\"")>0){
                    imageBuidler.delete(0,imageBuidler.length());
                    if(result.indexOf("\"CODE\": \"0\"")>0){
                        if(result.indexOf("}}")>0){
                            imageBuidler.append(result);
                            // Parsing and bitmap work run on the application executor with a
                            // snapshot of the builder. Message 1 is then sent to close the
                            // session.
                            EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                            if(weakHandler!=null){
                                Message message = Message.obtain();
                                message.what = 1;
                                weakHandler.sendMessage(message);
                            }
                        }else{
                            imageBuidler.append(result);
                        }
                    }
                }else {
                    imageBuidler.append(result);
                    if(imageBuidler.indexOf("}}")>0){
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        if(weakHandler!=null){
                            Message message = Message.obtain();
                            message.what = 1;
                            weakHandler.sendMessage(message);
                        }
                    }
                }

            }else{
                if(weakHandler!=null){
                    Message message = Message.obtain();
                    message.what = 1;
                    weakHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Tapping the link opens a second loading dialog, kept in loadingDialog, and restarts the
     * download. The restart discards any session that has already sent its command.
     */
    private class ClickObject extends ClickableSpan {

        public ClickObject() {
        }

        @Override
        public void onClick(View widget) {
            loadingDialog = new EPDeviceLoadingDialog(EPMotionAreaActivity.this);
            loadingDialog.show();
            startDownloadImage(uuid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xFF48AAD9);//需要赋值的颜色
        }
    }

    /**
     * Runs on the executor. It parses the reply into EPLTCamerShotDao, turns the hex DESC data
     * into bytes and a bitmap, and splits that bitmap by device type. Any exception along the way,
     * such as a missing DESC or malformed data, is caught; the result then only dismisses the
     * device dialog.
     */
    private class EPCamerShotCastRunnable implements Runnable{
        private String data;
        EPCamerShotCastRunnable(String data){
            this.data = data;
        }
        @Override
        public void run() {
            try {
                EPLTCamerShotDao camerShotDao = gson.fromJson(data,EPLTCamerShotDao.class);
                if(camerShotDao!=null){
                    byte[] imageData = EPCommonMethod.hexStringToBytes(camerShotDao.getDESC().getData());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData,0,imageData.length);
                    final Bitmap[] smallMap;
                    EPConstantValue.DeviceInfoType deviceInfoType = (EPConstantValue.DeviceInfoType) EPApplication.getInstance().getGidToDevInfo().get(currentGid);
                    // A device id with no entry in the application's map falls back to the EPNC1
                    // layout.
                    smallMap = EPVideoImageManager.getInstance().getSmallBitmap(bitmap,deviceInfoType==null?EPConstantValue.DeviceInfoType.EPNC1:deviceInfoType);
                    if(weakHandler!=null){
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the success path dismisses both dialogs. The null-result
                                // and exception paths dismiss only deviceLoadingDialog, so a
                                // dialog opened from the link stays up.
                                if(loadingDialog!=null&&loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                                if(deviceLoadingDialog!=null){
                                    deviceLoadingDialog.dismiss();
                                }
                                // At least two pieces are needed. A null piece leaves that
                                // circle's earlier image in place.
                                if(smallMap!=null&&smallMap.length>=2){
                                    if(smallMap[0]!=null){
                                        circle_are_one.setImageBitmap(smallMap[0]);
                                    }
                                    if(smallMap[1]!=null){
                                        circle_are_two.setImageBitmap(smallMap[1]);
                                    }
                                }
                            }
                        });
                    }
                }else{
                    if(weakHandler!=null){
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(deviceLoadingDialog!=null){
                                    deviceLoadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }catch (Exception e){
                if(weakHandler!=null){
                    weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(deviceLoadingDialog!=null){
                                deviceLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The dialog is created once and reused on later calls. Touching outside it does nothing, but
     * cancelling it, for example with the back key, finishes the activity.
     */
    private void showLoadingDialog(){
        if(deviceLoadingDialog==null){
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {                            finish();

                }
            });
        }
        deviceLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog = null;
        }
        // Unlike onStop, this stops the controller whatever isStarted says, so a session that
        // never sent its command is also stopped.
        if(dualController!=null){
            isStarted = false;
            dualController.stop();
        }
        super.onDestroy();
    }
}
