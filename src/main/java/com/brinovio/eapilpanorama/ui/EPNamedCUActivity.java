/*
 * Lets the user rename a camera identified by the uuid extra, either during first setup (type 0)
 * or from device settings (type 1). A submitted name is trimmed and length-checked, then posted as
 * JSON with an Authorization header from the application executor. ResponseListener then updates
 * the matching entry in the application's global camera list and signals ResultHandler, which
 * closes the screen in a way that depends on type. The cancel and skip paths instead send the
 * default name "Camera" without waiting for a reply. A TextWatcher reverts insertions of three or
 * more characters that the class pattern rejects.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraNameDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPNamedCUActivity extends BrinovioActivity implements TextWatcher{

    /**
     * Message codes sent from ResponseListener to ResultHandler; only the success code leads to
     * navigation, and any other code just restores the button and hides the loading view.
     */
    private static final int TAG_UPDATE_SUCCESS = 1;
    private static final int TAG_UPDATE_FAILED = 2;
    //标题栏
    @ViewInject(id = R.id.ep_lr_qr_left,click = "OnCancelClick")
    RelativeLayout btn_back;
    @ViewInject(id = R.id.ep_btn_qr_right)
    TextView btn_cancel;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    //内容控件
    @ViewInject(id = R.id.ep_lr_qr_right,click = "OnCancelClick")
    RelativeLayout lr_cancel;
    @ViewInject(id = R.id.ep_btn_named_pano_submit,click = "OnSubmitClick")
    Button btn_named_submit;
    @ViewInject(id = R.id.ep_edit_pano_name)
    EPClearEditText eidt_pano_name;
    @ViewInject(id = R.id.epr_named_pano_loading)
    RelativeLayout ep_named_pano_loading;

    /**
     * Assigned before each request and read again by ResponseListener and ResultHandler, so the
     * name written to the global list and returned to the caller is whatever was last assigned
     * here, not the copy held by NamedRunnable.
     */
    private String updateName = null;        //  设备修改的名称
    private String uuid;                        //  设备的uuid
    private int type;                           //  从什么地方开始打开,默认0为首次设置,1为设备信息打开
    private ResultHandler mHandler;

    /**
     * Shared by the TextWatcher callbacks: cursorPos and tmp hold the selection end and full text
     * from just before an edit, and resetText marks a revert in progress so the callbacks fired by
     * that setText return early.
     */
    private int cursorPos;
    private String tmp;
    private boolean resetText;

    private IntentFilter filter;
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|" +
            "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|" +
            "[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}" +
            "|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    private Pattern pattern = Pattern.compile(reg);


    private static Intent newIntent(Context context, String uuid, int type){

        Intent intent = new Intent(context, EPNamedCUActivity.class);
        intent.putExtra("uuid",uuid);
        intent.putExtra("type",type);
        return intent;
    }

    public static void intentTo(Context context, String uuid, int type){
        context.startActivity(newIntent(context,uuid,type));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_name_pano);

        EPNavHelpUtils.initState(this);

        mHandler = new ResultHandler(this);
        //获取设备的uuid
        uuid = getIntent().getStringExtra("uuid");
        type = getIntent().getIntExtra("type", 0);

        //初始化
        tx_middle_title.setText(R.string.ep_tx_pano_renamed);
        // From device settings the current name is pre-filled and the right-hand title button is
        // hidden; in first setup that button is shown as a skip step.
        if (type == 1)
        {
            String devName = getIntent().getStringExtra("devName");
            eidt_pano_name.setText(devName);
            btn_cancel.setVisibility(View.GONE);
        }
        else {
            btn_cancel.setText(getString(R.string.step));
        }

        // The watcher is attached after the pre-fill, so the devName text is not run through the
        // insertion check.
        eidt_pano_name.addTextChangedListener(this);

        filter = new IntentFilter();
        filter.addAction("pull_device_info");
        filter.addAction("update_device_argument");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    // 点击取消
    public void OnCancelClick(View view){
        switch (view.getId()){
            case R.id.ep_lr_qr_left:
                //type:0代表首次设置, 1代表设备设置
                if (type == 1)
                {
                    Intent i = new Intent();
                    this.setResult(0, i);
                }
                else
                {
                    updateName = "Camera";
                    RenameCUWithoutWaitting(updateName, uuid);
                }

                finish();
                break;
            case R.id.ep_lr_qr_right:
                updateName = "Camera";
                RenameCUWithoutWaitting(updateName, uuid);
                // Clears the back stack down to EPChooseDeviceActivity, so skipping lands on the
                // device chooser.
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                finish();
                break;
        }
    }

    // 点击确定
    public void OnSubmitClick(View v){

        // The button is disabled first and made clickable again on every exit path: here on
        // validation failure, otherwise in ResponseListener on an error or in ResultHandler on a
        // reply, which blocks double submission.
        btn_named_submit.setClickable(false);
        String name = eidt_pano_name.getText().toString().trim();
        if (name.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pano_wrong_name, 2000, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);
            btn_named_submit.setClickable(true);
            return;
        }
        else if (name.length() > 15)
        {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pano_wrong_name, 2000, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);
            btn_named_submit.setClickable(true);
            return;
        }

        updateName = name;

        // 执行设备重命名接口
        EPApplication.getInstance().getExecutor().execute(new NamedRunnable(updateName,uuid));
    }

    /**
     * Captures name and uuid at submit time for the request body only; response handling uses the
     * activity's own fields.
     */
    private class NamedRunnable implements Runnable{

        private String name;
        private String uuid;
        public NamedRunnable(String name,String uuid){
            super();
            this.name = name;
            this.uuid = uuid;
        }
        @Override
        public void run() {
            Map<String,String> token = new HashMap<String, String>();
            try {
                // If the token cannot be produced, the exception is only logged and the request is
                // sent without an Authorization header.
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            JaldeZoCameraNameDao jaldeZoCameraNameDao = new JaldeZoCameraNameDao();
            jaldeZoCameraNameDao.setName(name);
            jaldeZoCameraNameDao.setUuid(uuid);

            // The body is the Gson JSON of a name/uuid object, posted to EP_BASE_URL plus
            // /user/updatecameraName and parsed back as ResultTypeDao.
            String s = formatGson.toJson(jaldeZoCameraNameDao);
            try {
                s = new String(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BrinovioGsonRequest<ResultTypeDao> brinovioGsonRequest = new BrinovioGsonRequest<>(Request.Method.POST,
                    EPConstantValue.EP_BASE_URL +  "/user/updatecameraName",s
                    ,ResultTypeDao.class,
                    new ResponseListener(),
                    token);
            EPApplication.getInstance().getRequestQueue().add(brinovioGsonRequest);
        }
    }

    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            // A 401 forces logout. Either way the submit button is clickable again.
            btn_named_submit.setClickable(true);
            if (volleyError != null && volleyError.networkResponse != null
                    && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(ResultTypeDao t) {
            // A null body or any non-zero code counts as failure; only code 0 updates the cached
            // camera list.
            if (t == null || t.getCode() != 0) {
                Message message = Message.obtain();
                message.what = TAG_UPDATE_FAILED;
                mHandler.sendMessage(message);
                return;
            }
            // Renames only the first cached entry whose uuid equals the activity's uuid; if none
            // matches, success is still signalled.
            List<JaldeZoCameraInfoDao> cameraInfoDaos = EPApplication.getInstance().getGlobalInfoList();
            for (JaldeZoCameraInfoDao cameraInfoDao : cameraInfoDaos){
                if (cameraInfoDao.getUuid().equals(uuid)){
                    cameraInfoDao.setName(updateName);
                    break;
                }
            }
            Message message = Message.obtain();
            message.what = TAG_UPDATE_SUCCESS;
            mHandler.sendMessage(message);
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skips capture during a revert, so tmp keeps the text from before the rejected insertion.
        if(resetText) return;
        cursorPos = eidt_pano_name.getSelectionEnd();
        //这里用s.toString()而不直接用s是因为如果用s，
        //那么，tmp和s内部字符串的地址始终是一样的，
        //即使内容在变化，那么tmp的内容也会随着s的变化
        //而变化，这样就不能保存字符串s在beforeTextChanged
        //之前的内容
        tmp = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(resetText) return;
        // Only insertions of three or more characters are checked, so typing one character at a
        // time is never reverted. Example: with "ab" and cursor 2, pasting "x-y" gives count 3 and
        // length 5; subSequence(2, 5) is "x-y", which fails the pattern, so the text goes back to
        // "ab".
        if (count >= 3) {
            if (cursorPos + count <= s.length()) {
                CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                Matcher m = pattern.matcher(input.toString());
                if (!m.matches()) {
                    resetText = true;
                    eidt_pano_name.setText(tmp);
                    eidt_pano_name.invalidate();
                }
            }
        }
        // Cleared here, after the outer call, because the nested callbacks triggered by
        // setText(tmp) return before reaching this line.
        resetText = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //重命名摄像头，不需要等待结果
    private void RenameCUWithoutWaitting(String devName,String uuid)
    {
        Map<String,String> token = new HashMap<String, String>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        JaldeZoCameraNameDao jaldeZoCameraNameDao = new JaldeZoCameraNameDao();
        jaldeZoCameraNameDao.setName(devName);
        jaldeZoCameraNameDao.setUuid(uuid);

        String s = formatGson.toJson(jaldeZoCameraNameDao);
        try {
            s = new String(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<ResultTypeDao> brinovioGsonRequest = new BrinovioGsonRequest<>(Request.Method.POST,
                EPConstantValue.EP_BASE_URL +  "/user/updatecameraName",s
                ,ResultTypeDao.class,
                null,
                token);
        EPApplication.getInstance().getRequestQueue().add(brinovioGsonRequest);
    }

    private Gson formatGson  = new Gson();


    /**
     * Holds the activity weakly; messages that arrive after it is gone fail the null check and
     * touch no views.
     */
    private static class ResultHandler extends BrinovioWeakHandler<EPNamedCUActivity>{

        ResultHandler(EPNamedCUActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final EPNamedCUActivity activity = getOwner();
            if (activity != null){

                // Runs for success and failure alike; failure only restores the button and hides
                // the loading view, with no message shown.
                activity.btn_named_submit.setClickable(true);
                activity.ep_named_pano_loading.setVisibility(View.GONE);
                switch (msg.what){
                    case TAG_UPDATE_SUCCESS:
                        // First setup returns to the device chooser; from settings, the new name
                        // goes back as extra "dev" with result code -1 (Activity.RESULT_OK).
                        if(activity.type == 0) {
                            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                            activity.finish();
                        }
                        else if(activity.type == 1){
                            Intent i = new Intent();
                            i.putExtra("dev", activity.updateName);
                            activity.setResult(-1, i);
                            activity.finish();
                        }

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
