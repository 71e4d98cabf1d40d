/*
 * ImageView that shows a default resource, then loads a thumbnail for a path on the application's
 * executor and delivers it through a Handler to the thread that called init. Each request gets an
 * increasing id, and only a result carrying the latest id is shown. init must run before
 * setVideoPath, because the background tasks post to the handler it creates. onMeasure keeps the
 * view square whenever exactly one dimension is fixed.
 */
package com.brinovio.eapilpanorama.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinovio.eapilpanorama.core.EPApplication;

public class EPVideoImageView extends ImageView {

	private int defaultImage = 0;
	private String videoPath;
	private static final float ratio = 1.0f;
	private ReceiverHandler handler;
	/**
	 * Id of the most recent request; it is incremented on the calling thread and compared in
	 * handleMessage.
	 */
	private int requestId;
	public EPVideoImageView(Context context) {
		super(context);
	}

	public EPVideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public void init(int defaultImage) {
		this.defaultImage = defaultImage;
		// A Handler built with no Looper argument binds to the current thread's looper, so init is
		// expected to run on the UI thread.
		handler = new ReceiverHandler();
		this.setImageResource(defaultImage);
	}

	private final static int RECEIVE_BITMAP = 32;

	private class ReceiverHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// A null bitmap is ignored, so the view keeps showing its previous image or the
			// default.
			if (msg.what == RECEIVE_BITMAP && msg.obj!=null && msg.arg1 == requestId) {
				EPVideoImageView.this.setImageBitmap((Bitmap) msg.obj);
			}

			super.handleMessage(msg);
		}

	}
	/**
	 * Results arrive asynchronously; results of earlier requests are ignored once a later one is
	 * made.
	 */
	public void setVideoPath(final String path,final boolean isVideo,final String gid) {
		// The id is incremented before the empty-path check, so an empty path also cancels any
		// result still pending for an earlier path.
		final int id = ++requestId;
		if(path==null||path.length()==0){
			if (defaultImage!=0) {
			this.setImageResource(defaultImage);
			}
			return;
		}
		// Videos go through getThumbBitmap, which rotates by the gid's angle; other paths are
		// decoded as scaled-down images and gid is not used.
		if(isVideo){
			EPApplication.getInstance().getExecutor().execute(new Runnable() {
				@Override public void run() {
					Bitmap b = EPVideoImageManager.getInstance().getThumbBitmap(path, gid);
					Message msg = Message.obtain();
					msg.what = RECEIVE_BITMAP;
					msg.arg1 = id;
					msg.obj = b;
					handler.sendMessage(msg);
				}
			});
		}else{


			EPApplication.getInstance().getExecutor().execute(new Runnable() {
				@Override public void run() {
			Bitmap bmap = EPVideoImageManager.getInstance().getSamllBitmap(path);
					Message msg = Message.obtain();
					msg.what = RECEIVE_BITMAP;
					msg.arg1 = id;
					msg.obj = bmap;
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
				-getPaddingTop()
				- getPaddingBottom();// 获取View的原始大小

		// Only the free dimension is recomputed from the fixed one. With ratio 1, an exact width
		// of 300 and 10px padding on each side, widthSize is 280 and the height spec becomes
		// exactly 280, because padding is subtracted before the new spec is made.
		if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {

			heightSize = (int) (widthSize / ratio);// 强制改变视图的高度
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
		}else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
			widthSize = (int) (heightSize * ratio);// 强制改变视图的宽度
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
