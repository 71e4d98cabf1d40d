/*
 * Test screen for the push service: onCreate initializes the LTPushSevices singleton with the
 * application context and wires five buttons. The first two buttons open and close push for a
 * one-device list, and the next two do the same for a single device. Each of these four reports
 * the returned code in the log and in a short toast. The fifth button requests history alarm files
 * on a new thread.
 */
package com.sydefen.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.jaldezo.gsdk.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.testing.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

	private LTPushSevices set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// set is assigned and initialized before any listener is attached, so every handler below
		// can use it.
		set = LTPushSevices.getSingleton();
		set.PushInit(getApplicationContext());

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPushSever();
			}
		});

		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePushSever();
			}
		});

		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDevicePushSever();
			}
		});

		findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDevicePushSever();
			}
		});
		
		findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs on its own thread so it does not block the UI thread; nothing
				// here shows its result.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						NetRequest.getInstanse().getHistoryAlarmFiles();
					}
				}).start();
			}
		});
	}

	private void openPushSever() {
		List<BeanCollections.DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
		BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
		device.comid = "YOUR_COMPANY_ID";
		device.devname = "bl090c7ea8-N";
		device.devno = "bl090c7ea8";
		devices.add(device);

		set.openPushSever(devices, new INetResponse() {

			@Override
			public void onResult(int code) {
				Log.i("", "设置结果：" + code);
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(TestActivity.this, "设置结果：" + code, 0).show();
			}
		});
	}

	private void closePushSever() {
		List<BeanCollections.DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
		BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
		device.comid = "YOUR_COMPANY_ID";
		device.devname = "bl090c7ea8-N";
		device.devno = "bl090c7ea8";
		devices.add(device);
		set.closePushSever(devices, new INetResponse() {

			@Override
			public void onResult(int code) {
				Log.i("", "设置结果：" + code);
				Toast.makeText(TestActivity.this, "设置结果：" + code, 0).show();
			}
		});
	}

	private void openDevicePushSever() {
		BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
		device.comid = "YOUR_COMPANY_ID";
		device.devname = "bl090c7ea8-N";
		// This device number differs from the bl090c7ea8 used by the other three actions, so
		// opening here and closing below target different devices.
		device.devno = "jaldezo014";
		set.openDevicePushSever(device, new INetResponse() {

			@Override
			public void onResult(int code) {
				Log.i("", "设置结果：" + code);
				Toast.makeText(TestActivity.this, "设置结果：" + code, 0).show();
			}
		});
	}

	private void closeDevicePushSever() {
		BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
		device.comid = "YOUR_COMPANY_ID";
		device.devname = "bl090c7ea8-N";
		device.devno = "bl090c7ea8";
		set.closeDevicePushSever(device, new INetResponse() {

			@Override
			public void onResult(int code) {
				Log.i("", "设置结果：" + code);
				Toast.makeText(TestActivity.this, "设置结果：" + code, 0).show();
			}
		});
	}
}
