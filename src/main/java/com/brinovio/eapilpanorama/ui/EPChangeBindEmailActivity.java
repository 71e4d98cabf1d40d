/*
 * Changes the email bound to the signed-in account in three server steps. Pressing send checks
 * both addresses, posts the current email to /user/verifyCurrentEmail and, on success, asks
 * /user/sendCodeToEmail to mail a code to the new address; that reply supplies confirmToken and
 * starts a 60-second countdown. Pressing OK posts the entered code to /user/confirmEmailcode with
 * confirmToken as its Authorization header, and a success there posts both addresses to
 * /user/bindEmail. The fields new_mail and confirmToken carry state between these steps, so OK
 * only gets past its token check once a code has been sent. A 401 reply at any step calls
 * EPUtilsClass.forceToLogout.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ConfirmEmailCodeDao;
import com.brinovio.eapilpanorama.dao.EPCurrentVerifyDao;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 
 * 变更邮箱界面
 * */
public class EPChangeBindEmailActivity extends BrinovioActivity {
	@ViewInject(id=R.id.ep_local_nav_title)
	private TextView tx_title;
	@ViewInject(click="onClick",id=R.id.ep_lr_nav_local_back)
	private RelativeLayout img_back;
	@ViewInject(id=R.id.ep_btn_nav_share)
	private ImageButton imgbtn_share;
	/*原始邮箱*/
	@ViewInject(id=R.id.ep_edit_first_mail)
	private EPClearEditText edit_first_mail;
	/*验证码*/
	@ViewInject(id=R.id.ep_new_mail_vertify_code)
	private EPClearEditText edit_vertify;
	
	/**
	 * Shown in place of the send button once a code has been sent successfully, as the label for
	 * the countdown.
	 */
	@ViewInject(id=R.id.ep_tx_change_main_last_send_time)
	private TextView tx_send_time;
	/**
	 * Countdown started after each successful code send; any running one is cancelled before a new
	 * one is made.
	 */
	private SendCountDownTimer timer;
	/*新邮箱*/
	@ViewInject(id=R.id.ep_edit_new_mail)
	private EPClearEditText edit_new_mail;
	/*发送验证码*/
	@ViewInject(click="onClick",id=R.id.ep_btn_new_mail_vertify_send)
	private Button btn_send_vertify;
	/*确定*/
	@ViewInject(click="onClick",id=R.id.ep_btn_changge_bind_mail_ok)
	private Button btn_ok;
	/*出入动画图*/
	@ViewInject(id=R.id.epl_loading_mail)
	private RelativeLayout animateView;
	/**
	 * Captured when send is pressed, not when OK is pressed, so bindEmail, the local database and
	 * the returned result all use the address the code was mailed to, even if the field is edited
	 * afterwards.
	 */
	private String new_mail;//新邮箱地址
	/**
	 * Stays null until sendCodeToEmail answers with code 0; it then replaces the usual encoded
	 * token as the Authorization header of the code check.
	 */
	private String confirmToken;//邮箱确认toeken
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epchange_bind_email);
		// The shared navigation bar's share button has no use on this screen.
		imgbtn_share.setVisibility(View.GONE);
		tx_title.setText(R.string.change_bing_mail);
		
	}

	/**
	 * Handles taps on the back area, the OK button and the send-code button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ep_lr_nav_local_back:
			finish();
			break;
		case R.id.ep_btn_changge_bind_mail_ok:
			confirmVertify();
			break;
		case R.id.ep_btn_new_mail_vertify_send:
			/*原始邮箱与新邮箱格式都正确的情况下，发送验证码*/
			if (edit_first_mail.getText().toString().trim().length() == 0) {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_old_mail_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}else if(!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())){
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_old_mail_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}else if(edit_first_mail.getText().toString().trim().length() == 0){
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.mail_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}else if(!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())){
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.mail_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}else {
				sendVertify();
			}
			break;
		default:
			break;
		}
		
	}
	/*判断验证码是否输入正确*/
	private void confirmVertify() {
		/*邮箱起码格式正确*/
		if (edit_first_mail.getText().toString().trim().isEmpty()||edit_new_mail.getText().toString().trim().isEmpty()) {
			ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.mail_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
		} else if(edit_vertify.getText().toString().trim().isEmpty()){
			ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_code_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
		}else if(!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())){
			ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_orgin_email_format_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
		}else if(!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())){
			ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_new_email_format_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
		}else {
			// The loading view shown here is hidden again by whichever listener handles the reply,
			// or just below when no token exists yet.
			animateView.setVisibility(View.VISIBLE);
			String vertify = edit_vertify.getText().toString().trim();
			if (!vertify.isEmpty()) {
				VertifyCodeDao vertifyCurrentEmailDao = new VertifyCodeDao();
				vertifyCurrentEmailDao.setVerifycode(vertify);
				String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmailDao);
				// A null token means no code has been sent successfully yet, so the code cannot be
				// checked and the code-error toast is shown instead.
				if (confirmToken != null) {
					Map<String, String> tokenvertify = new HashMap<String, String>();
					tokenvertify.put("Authorization", confirmToken);
					BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Method.POST, EPConstantValue.EP_BASE_URL +"/user/confirmEmailcode", jsonStr, ResultTypeDao.class, new ConfirmEmailVertifyListener(),tokenvertify);
					EPApplication.getInstance().getRequestQueue().add(request);
				}else {
					ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_code_error, Toast.LENGTH_SHORT,R.style.anim_view,R.drawable.ep_shape_toast__bg);
					animateView.setVisibility(View.GONE);
				}
			}
		}
	}
	/*验证码正确，修改新邮箱*/
	private void changBindEmail() {
		/*修改绑定邮箱参数*/
		ConfirmEmailCodeDao confirmEmailCodeDao = new ConfirmEmailCodeDao();
		// Same "change" command value that is sent with the code request in VertifyMaileListener.
		confirmEmailCodeDao.setCmd("change");
		// The current address is read from the field at confirm time, while the new one comes from
		// new_mail saved at send time.
		String current_mail = edit_first_mail.getText().toString().trim();
		confirmEmailCodeDao.setCurrentEmail(current_mail);
		confirmEmailCodeDao.setNewEmail(new_mail);
		String confirmEmailcodeJson = EPUtilsClass.ObjectToJson(confirmEmailCodeDao);
		/*token*/
		Map<String, String> token = new HashMap<String, String>();
		// If getEncodeToken throws NoSuchAlgorithmException, the stack trace is printed and the
		// request is still sent, with no Authorization header.
		try {
			token.put("Authorization", EPUtilsClass.getEncodeToken());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The reply goes to ChangeBindMailListener, which updates the local copy of the user on
		// code 0.
		BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Method.POST, EPConstantValue.EP_BASE_URL +"/user/bindEmail", confirmEmailcodeJson, ResultTypeDao.class, new ChangeBindMailListener(),token);
		EPApplication.getInstance().getRequestQueue().add(request);
	}
	/*发送验证码*/
	private void sendVertify() {
		String first_mail = edit_first_mail.getText().toString().trim();
		// Saved now so the later send and bind steps use this exact address.
		new_mail = edit_new_mail.getText().toString().trim();
		vertifyCurrentEmail(first_mail);
	}
	/*验证当前邮箱*/
	private void vertifyCurrentEmail(String first_mail) {
		EPCurrentVerifyDao vertifyCurrentEmail = new EPCurrentVerifyDao();
		vertifyCurrentEmail.setCurrentEmail(first_mail);
		String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmail);
		Map<String, String> token = new HashMap<String, String>();
		try {
			token.put("Authorization", EPUtilsClass.getEncodeToken());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Step one of sending: the server checks the current email, and VertifyMaileListener
		// requests the code only when that check succeeds.
		BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Method.POST, EPConstantValue.EP_BASE_URL +"/user/verifyCurrentEmail", jsonStr, ResultTypeDao.class, new VertifyMaileListener(),token);
		EPApplication.getInstance().getRequestQueue().add(request);
	}
	/*发送验证码监听*/
	class VertifyMaileListener implements BrinovioUIDataListener<ResultTypeDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A 401 reply leads to a forced logout; any other error hides the loading view and
			// shows the first-email error.
			if (volleyError != null && volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401) {
				/*token 过期*/
				EPUtilsClass.forceToLogout();
			}else {
				animateView.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.first_maile_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
			
		}

		@Override
		public void onResponse(ResultTypeDao resultTypeDao) {
			animateView.setVisibility(View.GONE);
			int code = resultTypeDao.getCode();
			// A nonzero code shows the same first-email error as a failed request, and no code is
			// requested.
			boolean isCreate = getIsSuccess(code);
			if (isCreate) {
				MailVertifyDao mailVertifyDao = new MailVertifyDao();
				mailVertifyDao.setCmd("change");
				mailVertifyDao.setEmail(new_mail);
				/*获取语言*/
				String language = null;
				// The country is checked first, so a locale whose country contains "CN" maps to
				// "zh" before the language checks for "en" and "ja" run.
				if (EPCommonMethod.getlanguageCountry(EPChangeBindEmailActivity.this).contains("CN")) {
					language = "zh";
				}else if (EPCommonMethod.getlanguage(EPChangeBindEmailActivity.this).contains("en")) {
					language = "en";
				}else if (EPCommonMethod.getlanguage(EPChangeBindEmailActivity.this).contains("ja")) {
					language = "ja";
				}
				// Stays null when none of the three checks matched.
				mailVertifyDao.setLanguage(language);
				String jsonStr = EPUtilsClass.ObjectToJson(mailVertifyDao);
				Map<String, String> token = new HashMap<String, String>();
				try {
					token.put("Authorization", EPUtilsClass.getEncodeToken());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// The reply is parsed as ConfirmEmailCodeDao because, besides the code, it carries
				// the token needed by the later code check.
				BrinovioGsonRequest<ConfirmEmailCodeDao> request = new BrinovioGsonRequest<ConfirmEmailCodeDao>(Method.POST, EPConstantValue.EP_BASE_URL +"/user/sendCodeToEmail", jsonStr, ConfirmEmailCodeDao.class, new SendVertifyLinstener(),token);
				EPApplication.getInstance().getRequestQueue().add(request);
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.first_maile_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
		}
		
	}
	/*发送验证邮件监听*/
	private class SendVertifyLinstener implements BrinovioUIDataListener<ConfirmEmailCodeDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			animateView.setVisibility(View.GONE);
			// The send button is made clickable again so the user can retry after a failed send.
			btn_send_vertify.setClickable(true);
			if (volleyError != null && volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401) {
				/*token 过期*/
				EPUtilsClass.forceToLogout();
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
			
		}

		@Override
		public void onResponse(ConfirmEmailCodeDao confirmEmailCodeDao) {
			animateView.setVisibility(View.GONE);
			int code = confirmEmailCodeDao.getCode();
			// Code 0 saves the token and swaps the button for the countdown label; 100027 and
			// 100031 each show their own toast, and any other code shows nothing.
			if (code == 0) {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT,R.style.anim_view,R.drawable.ep_shape_toast__bg);
				confirmToken = confirmEmailCodeDao.getToken();
				btn_send_vertify.setVisibility(View.GONE);
				tx_send_time.setVisibility(View.VISIBLE);
				// Cancelling first keeps two countdowns from running on the same label and button
				// after a repeat send.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// 60*1000 = 60,000 ms in total, ticking every 1,000 ms, about 60 ticks.
				timer = new SendCountDownTimer(60*1000, 1000, tx_send_time, btn_send_vertify,  getResources().getString(R.string.ep_time_last));
				timer.start();
			}else if(code == 100027){
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_new_email_has_register, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}else if(code == 100031){
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_send_code_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
			
		}
		
	}
	/*验证验证码*/
	private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ResultTypeDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			animateView.setVisibility(View.GONE);
			// Same 401 handling as the other listeners; other errors show the network error toast.
			if (volleyError != null && volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401) {
				/*token 过期*/
				EPUtilsClass.forceToLogout();
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
		}

		@Override
		public void onResponse(ResultTypeDao resultTypeDao) {
			animateView.setVisibility(View.GONE);
			int code = resultTypeDao.getCode();
			// Only when the server accepts the code is the bind request sent; otherwise a
			// verification error toast is shown.
			boolean isSuccess = getIsSuccess(code);
			if (isSuccess) {
				changBindEmail();
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_mail_vertify_error, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
		}
		
	}
	/*修改绑定邮箱*/
	private class ChangeBindMailListener implements BrinovioUIDataListener<ResultTypeDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			animateView.setVisibility(View.GONE);
			if (volleyError != null && volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401) {
				/*token 过期*/
				EPUtilsClass.forceToLogout();
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
			
		}

		@Override
		public void onResponse(ResultTypeDao resultTypeDao) {
			animateView.setVisibility(View.GONE);
			int code = resultTypeDao.getCode();
			// Code 0 means the server has rebound the email; any other code shows the failure
			// toast and keeps the screen open.
			if (code == 0) {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.change_success, 2000,R.style.anim_view,R.drawable.ep_shape_toast_green_bg);
				// Takes the first stored UserInfoDao row; an empty table makes get(0) throw
				// IndexOutOfBoundsException.
				UserInfoDao userInfoDao = EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
				userInfoDao.setEmail(new_mail);
				EPUtilsClass.getDb().update(userInfoDao);
				EPUtilsClass.getDb().save(userInfoDao);
				// Returns RESULT_OK with the new address under the "email" extra, so the calling
				// screen can show it without reloading.
				Intent intent = new Intent();
				intent.putExtra("email", new_mail);
				setResult(RESULT_OK,intent);
				finish();
			}else {
				ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.change_failed, 2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
			}
		}
		
	}
	/*判断请求是否成功*/
	private boolean getIsSuccess(int code) {
		// Only code 0 counts as success; every other value, including a negative one, is a
		// failure.
		return code == 0;
	}
}
