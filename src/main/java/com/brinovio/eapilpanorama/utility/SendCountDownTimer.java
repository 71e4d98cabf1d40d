/*
 * Counts down a send cooldown: each tick writes the remaining whole seconds into a text view
 * through a caller-supplied format, and when it finishes the send button is shown and the text
 * hidden.
 */
package com.brinovio.eapilpanorama.utility;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 发送倒计时工具类
 */
public class SendCountDownTimer extends CountDownTimer {
	private  TextView tx_send_time;
	private String sAgeFormat;
	private Button btn_send;
	
	public SendCountDownTimer(long millisInFuture, long countDownInterval,
			TextView tx_send_time,Button btn_send,String sAgeFormat) {
		super(millisInFuture, countDownInterval);
		this.tx_send_time=tx_send_time;
		this.btn_send=btn_send;
		this.sAgeFormat=sAgeFormat;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Truncates to whole seconds, so 4,900 ms shows as 4. sAgeFormat needs exactly one integer
		// placeholder such as %d.
		int last = (int) (millisUntilFinished / 1000);
		String sFinalAge = String.format(sAgeFormat, last);
		tx_send_time.setText(sFinalAge);
	}

	@Override
	public void onFinish() {
		btn_send.setVisibility(View.VISIBLE);
		tx_send_time.setVisibility(View.GONE);
	}
}
