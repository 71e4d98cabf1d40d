/*
 * Draws video frames from a native player onto an AView. The static prepareBitmap entry gives
 * native code an RGB_565 bitmap to fill, and postRender marks data as arrived and invalidates the
 * view. onRender draws into the canvas it is given while holding the native render lock: it paints
 * the current bitmap through the shared matrix or, when yuyan mode is on, first passes it through
 * YuYanOperate and then scales or centres the result. A background thread started by
 * setSupportYuyan keeps invalidating the view while no draw is running. The static bridges reach
 * the instance through the WeakReference handed to native_setup, and native events are moved onto
 * a Looper thread by EventHandler.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenratro.yuyan.YuYanOperate;

import java.lang.ref.WeakReference;

public final class AViewRenderer extends VideoRenderer {
	private static final String TAG = "AViewRenderer-java";
	private static final int SURFACE_RENDER = 1;
	private static final int SURFACE_SET_VIDEO_SIZE = 5;

	public static final int CB_DATA_TYPE_YUV = 1;
	public static final int CB_DATA_TYPE_RGB = 2;

	private AView mView = null;
	private Bitmap mCanvasBitmap = null;
	private Context mContext = null;
	private EventHandler mEventHandler = null;
	private boolean isClearScreen = false;
	private Matrix matrix = new Matrix();
	private Paint mPaint = new Paint();
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OVER);
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Camera direction passed to YuYanOperate.init; the constructor sets it to 1, and
	 * setSupportYuyan only replaces it with 1 or 2.
	 */
	private int m_nCamDirection = 0;
	/**
	 * 渲染计数与位图替换共用的锁对象
	 */
	private byte[] lock = new byte[0];
	/**
	 * Counter moved by lockRenderer and unlockRenderer under lock; release sets it to -1.
	 */
	private int rendererLocker = 0;

	/**
	 * @brief 模式 默认为播放就是 MODE_Default 测试就是 MODE_TEST
	 * 
	 */
	public static final int MODE_DEFAULT = 0x01; // 播放就是
	public static final int MODE_TEST = 0x02; // 测试模式

	/**
	 * @brief 重绘时刻画布对象
	 * 
	 */
	public Canvas mCanvas = null;

	/**
	 * @brief 是否进入重绘刻画
	 * 
	 */
	private boolean bIsBmpCallBack;

	/**
	 * @brief 是否支持U吻标志
	 * 
	 */
	private boolean bSupportYuyan;

	/**
	 * @brief 是否已收到 native 层刷新的数据，未收到时绘制测试位图
	 *        默认为 false
	 */
	private static boolean isRefreshData;

	/**
	 * @brief 刷新线程是否已启动
	 * 
	 */
	private boolean threadstar;

	/**
	 * @brief 刷新线程是否继续运行，构造时置为 true
	 * 
	 */
	private boolean bIsRunning = false;

	/**
	 * @brief 模式标志默认 MODE_Default
	 * 
	 */
	private int MODE = MODE_DEFAULT;

	/**
	 * MODE is only compared against MODE_DEFAULT in onRender, where any other value lets the test
	 * bitmap fill an empty canvas bitmap.
	 */
	public void setMODE(int mODE) {
		MODE = mODE;
	}

	public int getMODE() {
		return MODE;
	}

	/**
	 * @brief 这个句柄是在本应用的子线程
	 * 
	 */
	Handler yuyanHandler = null;

	/**
	 * @brief 屏幕宽度
	 * 
	 */
	private int canvasWidth;

	/**
	 * @brief 屏幕高度
	 * 
	 */
	private int canvasHeight;

	/**
	 * Stores the view size and pushes the height/width ratio to YuYanOperate, for example
	 * 1920/1080 ≈ 1.78. A width of 0 makes the float division Infinity, or NaN when the height is
	 * also 0, rather than throwing. Clearing yuyaninit makes the next onRender call
	 * YuYanOperate.init again with the new ratio.
	 */
	public void onLayoutchange(int winwight, int winHeight) {
		canvasWidth = winwight;
		canvasHeight = winHeight;
		float y2x = (float) canvasHeight / (float) canvasWidth;
		YuYanOperate.getInstance().setY2xRatio(y2x);
		yuyaninit = false;
	}

	/**
	 * @brief 这条线程是为取出云台命令，进行刷新绘制
	 * 
	 */
	Thread yuyanThread = new Thread(new Runnable() {
		@Override
		public void run() {

			// yuyanHandler delivers the posted refresh runnables on the main Looper, where the
			// view can be invalidated.
			yuyanHandler = new Handler(Looper.getMainLooper());

			/* 不在重绘且画布与位图就绪时每 60 毫秒请求刷新一次，否则每 40 毫秒再检查 */
			while (bIsRunning) {
				// bIsBmpCallBack is true while onRender is drawing, so no refresh is posted during
				// a draw; the thread only sleeps 40 ms (1000/25) and checks again.
				if (!bIsBmpCallBack) {

					// Until onRender has captured a canvas and a bitmap exists, there is nothing
					// to refresh, so the loop waits 40 ms instead of posting.
					if (null == mCanvas || null == mCanvasBitmap) {
						try {
							Thread.sleep(1000 / 25);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					/* 通过 yuyanHandler 投递刷新 */
					yuyanHandler.postAtTime(new Runnable() {
						@Override
						public void run() {
							flashYuyanCanvas();
						}

					}, 0);

					// postAtTime with time 0 is already past on the uptime clock, so the
					// invalidate runs as soon as the main Looper reaches it; this 60 ms sleep sets
					// the refresh pace.
					try {
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(1000 / 25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	});

	/**
	 * @brief 判断U吻是否吻合初始化
	 * 
	 */
	private boolean yuyaninit = false;

	/**
	 * Last width and height accepted by onPrepareBitmap.
	 */
	private int m_w = 0;
	private int m_h = 0;

	private long mNativeContext;

	private Bitmap yuyanBitmap;

	private ValidateYUVCallback validateYUVCallBack = null;

	public boolean isflashYuyan;
	public boolean fillview;
	public boolean iscenter;
	public int translateX;
	public int translateY;

	public interface ValidateYUVCallback {
		void yuv_Callback(int nYuvWidth, int nYuvHeight, byte[] byYdata,
				int nYLen, byte[] byUdata, int nULen, byte[] byVdata, int nVLen);
	}

	/**
	 * The WeakReference given to native_setup lets native callbacks find this renderer without
	 * keeping it alive; each static bridge returns early once it has been collected.
	 */
	public AViewRenderer(Context context, AView view) {

		mContext = context;
		mView = view;

		/* 此处将 本对象与Aview 关联 */
		if (mView != null) {
			mView.setAViewRender(this);
		}

		// Events are delivered on the constructing thread's Looper, or on the main Looper if this
		// thread has none.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		mPaint.setAntiAlias(true);
		matrix.reset();
		rendererLocker = 0;
		bSupportYuyan = false;
		isRefreshData = false;
		m_nCamDirection = 1;
		// bIsRunning is set before the refresh thread can be started, so its loop runs until
		// releaseYuyan clears it.
		bIsRunning = true;
		mCanvas = null;
		bWebSupportYuyan = false;

		/* C 那边也进行资源的创建 */
		native_setup(new WeakReference<AViewRenderer>(this));
	}

	/**
	 * Has an effect only after setYuyanAuth(1). The support flag is stored even when the direction
	 * is not 1 or 2, but in that case the direction is kept and the thread is not started.
	 */
	@Override
	public void setSupportYuyan(boolean _bSupportYuyan, int _nCamDirection) {

		/* 当web端支持U吻时在进行设置 */
		if (bWebSupportYuyan) {
			bSupportYuyan = _bSupportYuyan;
			if ((_nCamDirection == 1 || _nCamDirection == 2)) {
				m_nCamDirection = _nCamDirection;

				// threadstar makes sure the refresh thread is started once, because a Thread
				// object cannot be started twice.
				if (_bSupportYuyan && !threadstar) {
					yuyanThread.start();
					threadstar = true;
				}
			}
		}
	}

	private boolean bWebSupportYuyan;

	@Override
	public void setYuyanAuth(int nAuth) {

		// Any value other than 1 revokes web support, and later setSupportYuyan calls are then
		// ignored.
		if (nAuth == 1) {
			bWebSupportYuyan = true;
		} else {
			bWebSupportYuyan = false;
		}
	}

	@Override
	public void setDirection(int nMoveDirection) {
		YuYanOperate.getInstance().setDirection(nMoveDirection);
	}

	@Override
	public void setCruise(boolean bIsCruise) {
		YuYanOperate.getInstance().setCruiseFlag(bIsCruise);
	}

	/**
	 * Posted by the refresh thread to run on the main Looper, so invalidate() is called on that
	 * thread.
	 */
	public void flashYuyanCanvas() {
		try {
			if (mView != null) {
				mView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String TAG_LOG = "AViewRenderer-Java";
	private Bitmap testbitmap;

	/**
	 * The test bitmap is used when the current bitmap is still null, either before postRender has
	 * ever run or in a non-default MODE. onPrepareBitmap does not recycle it.
	 */
	public void setTestBitmap(Bitmap testBitmap) {
		testbitmap = testBitmap;
	}

	/**
	 * @brief 重绘结束后的回调
	 * 
	 */
	public interface InvalidateCallBack {
		void invalidate();
	}

	public interface InvalidateImgCallback {
		void imgCallback();
	}

	/**
	 * Called at the end of onRender, but not when onRender returns early for a screen clear or a
	 * failed lock.
	 */
	public InvalidateCallBack callBack;

	public InvalidateCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(InvalidateCallBack callBack) {
		this.callBack = callBack;
	}

	private long lasttime;

	/**
	 * @brief 渲染画面
	 * @param canvas
	 */
	protected void onRender(Canvas canvas) {

		lasttime = System.currentTimeMillis();
		if (System.currentTimeMillis() - lasttime > 150) {
			System.gc();
		}
		// Stored so the refresh thread knows a canvas has been seen; the thread only checks this
		// field for null.
		mCanvas = canvas;

		/* 进入重绘 */
		bIsBmpCallBack = true;
		boolean locked = false;
		try {
			// CLEAR wipes the whole canvas to transparent before anything else is drawn.
			mPaint.setXfermode(clearMode);
			canvas.drawPaint(mPaint);
			mPaint.setXfermode(dstoverMode);
			canvas.setDrawFilter(paintFilter);

			// A clear request set by clearScreen or stop is used once: the canvas is painted
			// black, and the flag is reset before the render lock is taken.
			if (isClearScreen) {
				canvas.drawColor(Color.BLACK);
				isClearScreen = false;
				bIsBmpCallBack = false;
				return;
			}

			// A negative result from the native lock skips drawing for this pass; nothing has been
			// locked yet, so nothing is unlocked.
			if (nativeLockRender() < 0) {
				bIsBmpCallBack = false;
				return;
			}
			locked = true;

			/* 尚未收到 native 层刷新的数据时，绘制测试位图 */
			if (!isRefreshData && null != testbitmap && null == mCanvasBitmap) {

				// After the first postRender sets the static isRefreshData for every instance,
				// this branch no longer applies.
				mCanvasBitmap = testbitmap;
			}

			/* 测试模式下 是内置的图片，而不是通过 native 层传入进来的 */
			if (MODE != MODE_DEFAULT && mCanvasBitmap == null) {

				if (testbitmap != null) {
					mCanvasBitmap = testbitmap;
				}
			}

			/*
			 * NOTE：
			 * 开启U吻后先对位图进行处理，再绘制处理后的 yuyanBitmap。
			 * 移动状态下将其缩放铺满画布；不移动状态（方向值 1048576）下首次将其居中。
			 */
			if (bSupportYuyan) {

				if (null != mCanvasBitmap) {

					// Initialisation runs on the first frame and again after each onLayoutchange.
					// It uses the current bitmap, the camera direction and the view ratio.
					if (!yuyaninit) {
						yuyaninit = true;
						float y2x = (float) canvasHeight / (float) canvasWidth;

						YuYanOperate.getInstance().init(mCanvasBitmap,
								Bitmap.Config.ARGB_8888, m_nCamDirection, y2x);

					}

					YuYanOperate yuYanOperate = YuYanOperate.getInstance();

					// imageProc runs on every frame, and its result is kept in yuyanBitmap for
					// getYuyanFrame.
					yuyanBitmap = yuYanOperate.imageProc(mCanvasBitmap);

					// 当前状态不是固定. 将全景图平铺到全屏
					if (yuYanOperate.getDirection() != 1048576) {

						// getMatrix returns the field itself, so reset and setScale change the
						// live matrix in place. For example, a 1080×1920 canvas and a 1920×1080
						// result scale by 0.5625 horizontally and by about 1.78 vertically.
						Matrix fillViewMatrix = getMatrix();
						fillViewMatrix.reset();

						fillViewMatrix.setScale(
								(float) canvasWidth / yuyanBitmap.getWidth(),
								(float) canvasHeight / yuyanBitmap.getHeight());
						matrixChangeTo(fillViewMatrix);
					} else if (yuYanOperate.getDirection() == 1048576
							&& !iscenter) {

						// The result is centred only while the public iscenter flag is false.
						// Later frames keep whatever translation the matrix already holds.
						iscenter = true;
						/* 首次居中 */
						Matrix fillViewMatrix = getMatrix();
						// Example: for a 1080×1920 canvas and a 1920×960 bitmap, translateY =
						// (1920-960)/2 = 480, and translateX = (1080-1920)/2 = -420, which is
						// clamped to 0. An image larger than the canvas is therefore pinned to the
						// left or top edge.
						translateY = (canvasHeight - yuyanBitmap.getHeight()) / 2;

						translateY = translateY < 0 ? 0 : translateY;
						translateX = (canvasWidth - yuyanBitmap.getWidth()) / 2;
						translateX = translateX < 0 ? 0 : translateX;

						fillViewMatrix.postTranslate(translateX, translateY);
						matrixChangeTo(fillViewMatrix);
					}

					canvas.drawBitmap(yuyanBitmap, getMatrix(), null);
				}
			} else {

				if (null != mCanvasBitmap)
					canvas.drawBitmap(mCanvasBitmap, getMatrix(), null);

			}

			// The render lock is released here on the normal path, and in the catch block when
			// an exception is thrown between lock and unlock.
			locked = false;
			// locked is cleared first, so an exception thrown by the unlock itself does not make
			// the catch block unlock a second time.
			nativeUnlockRender();
			bIsBmpCallBack = false;
		} catch (Exception e) {
			if (locked) {
				nativeUnlockRender();
			}
			bIsBmpCallBack = false;
			e.printStackTrace();
		}
		// The flag is cleared again here so the refresh thread resumes posting after the exception
		// path as well.
		bIsBmpCallBack = false;

		if (callBack != null) {
			callBack.invalidate();
		}
	}

	/**
	 * @brief 替换当前矩阵，返回替换前的矩阵
	 * @param to
	 */
	public Matrix matrixChangeTo(Matrix to) {
		// matrixChangeTo returns the previous object. When the caller passes getMatrix() itself,
		// as onRender does, the old and new matrix are the same object.
		Matrix _matrix = getMatrix();
		setMatrix(to);
		return _matrix;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		Log.e("AViewRender", "setMatrix +++++=");
	}

	/**
	 * Called from native with the frame size. A size below 1 in either dimension gives null and
	 * leaves the current bitmap untouched. Otherwise an RGB_565 bitmap replaces the old one, which
	 * is recycled under the lock unless it is the test bitmap.
	 */
	private Bitmap onPrepareBitmap(int w, int h) {
		// Sizes below 1 return null and leave the current bitmap and the m_w/m_h values unchanged.
		Bitmap bitmap = null;
		if (w < 1 || h < 1) {

			bitmap = null;
		} else {

			m_w = w;
			m_h = h;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565); // RGB565

			try {
				synchronized (lock) {
					// The old bitmap is recycled and replaced under the same lock used by the
					// renderer counters. The test bitmap is skipped because setTestBitmap's caller
					// still holds it.
					if (mCanvasBitmap != testbitmap) {
						onReleaseBitmap(mCanvasBitmap);
					}
					mCanvasBitmap = bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap = mCanvasBitmap;
		}
		return bitmap;
	}

	private void onReleaseBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public void setValidateYUVCallback(ValidateYUVCallback validateYUVCallback) {
		validateYUVCallBack = validateYUVCallback;
	}

	/**
	 * Forwards YUV planes to the registered callback with the native video size. If no callback is
	 * registered, the data is dropped.
	 */
	private void onCallback_yuv(byte[] byYdata, int nYLen, byte[] byUdata,
			int nULen, byte[] byVdata, int nVLen) {

		if (validateYUVCallBack != null) {

			validateYUVCallBack.yuv_Callback(getVideoWidth(), getVideoHeight(),
					byYdata, nYLen, byUdata, nULen, byVdata, nVLen);
		}

	}

	/**
	 * Drawing happens on the next onRender; postInvalidate can be called from any thread.
	 */
	@Override
	public void clearScreen() {
		isClearScreen = true;
		if (mView != null) {
			mView.postInvalidate();
		}
	}

	@Override
	int lockRenderer() {
		synchronized (lock) {
			++rendererLocker;
			return rendererLocker;
		}
	}

	@Override
	int unlockRenderer() {
		synchronized (lock) {
			--rendererLocker;
			return rendererLocker;
		}
	}

	/**
	 * Returns a copy of the current bitmap, made while the native render lock is held. If the lock
	 * fails, the result is null. If the copy throws, the error is printed, null is returned, and
	 * the lock is still released.
	 */
	@Override
	public Bitmap getFrame() {
		Bitmap bitmap = null;
		if (nativeLockRender() < 0) {
			bitmap = null;
		} else {
			try {
				bitmap = Bitmap.createBitmap(mCanvasBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			nativeUnlockRender();
		}
		return bitmap;
	}

	public Bitmap getYuyanFrame() {
		return yuyanBitmap;
	}

	@Override
	int setPlayerRenderer(long context) {
		return native_setPlayerRenderer(context);
	}

	@Override
	public int start() {
		isClearScreen = false;
		return 0;
	}

	@Override
	public void stop() {
		isClearScreen = true;
	}

	@Override
	public void release() {
		// A counter of -1 marks the renderer as released before the bitmap is recycled and the
		// native side is freed.
		synchronized (lock) {
			rendererLocker = -1;
		}
		if (mCanvasBitmap != null) {
			mCanvasBitmap.recycle();
			mCanvasBitmap = null;
		}
		native_release();
	}

	@Override
	public void releaseYuyan() {
		Log.e("AViewRenderer", "releaseYuyan----------");
		YuYanOperate.getInstance().release();

		// Clearing bIsRunning ends the refresh thread's loop after its current sleep.
		bIsRunning = false; // 退出刷新线程
	}

	@Override
	public AView getView() {
		return mView;
	}

	/**
	 * 设置回调数据类型，CB_DATA_TYPE_YUV：YUV数据，CB_DATA_TYPE_RGB：RGB数据
	 */
	public void setCallBackDataType(int dataType) {
		// Exceptions from the native call are printed and not passed to the caller.
		try {
			native_setCallBackDataType(dataType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final native int getVideoWidth();

	@Override
	public final native int getVideoHeight();

	private native final int nativeLockRender();

	private native final void nativeUnlockRender();

	private native final int native_setPlayerRenderer(long context);

	private native final void native_setup(Object glnkplayer_this);

	private native final void native_release();

	private native final void native_setCallBackDataType(int dataType);

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

	/**
	 * Unwraps the WeakReference given to native_setup and returns null if the renderer has been
	 * collected; otherwise it delegates to onPrepareBitmap.
	 */
	private static Bitmap prepareBitmap(Object render_ref, int w, int h) {

		AViewRenderer r = (AViewRenderer) ((WeakReference) render_ref).get();
		return r == null ? null : r.onPrepareBitmap(w, h);
	}

	private static void releaseBitmap(Object render_ref, Bitmap bitmap) {
		AViewRenderer r = (AViewRenderer) ((WeakReference) render_ref).get();
		if (r != null) {
			r.onReleaseBitmap(bitmap);
		}
	}

	private static void callback_yuv(Object render_ref, byte[] byYdata,
			int nYLen, byte[] byUdata, int nULen, byte[] byVdata, int nVLen) {
		AViewRenderer r = (AViewRenderer) ((WeakReference) render_ref).get();
		if (r != null) {
			r.onCallback_yuv(byYdata, nYLen, byUdata, nULen, byVdata, nVLen);
		}

	}

	private static void postRender(Object render_ref, Bitmap bitmap) {
		AViewRenderer r = (AViewRenderer) ((WeakReference) render_ref).get();
		if (r != null) {
			// isRefreshData is static, so the first frame for any renderer stops every instance
			// from falling back to the test bitmap.
			if (!isRefreshData) {
				isRefreshData = true;
			}

			// imgCallback runs on the thread that called postRender. The redraw itself is
			// requested with postInvalidate, which can be called from any thread.
			if (r.invalidateCallBack != null) {
				r.invalidateCallBack.imgCallback();
			}

			if (r.mView != null) {
				r.mView.postInvalidate();
			}
		}
	}

	private InvalidateImgCallback invalidateCallBack;

	public InvalidateImgCallback getInvalidateCallBack() {
		return invalidateCallBack;
	}

	public void setInvalidateCallBack(
			InvalidateImgCallback invalidateCallBack) {
		this.invalidateCallBack = invalidateCallBack;
	}

	/**
	 * Copies what, arg1, arg2 and obj into a Message and queues it on EventHandler's Looper.
	 * Events are dropped when the renderer is gone or no handler exists.
	 */
	private static void postEventFromNative(Object render_ref, int what,
			int arg1, int arg2, Object obj) {
		AViewRenderer r = (AViewRenderer) ((WeakReference) render_ref).get();
		if (r == null) {
			return;
		}

		if (r.mEventHandler != null) {
			Message m = r.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			r.mEventHandler.sendMessage(m);
		}
	}

	@Override
	public boolean isSupportYuyan() {
		return bSupportYuyan;
	}

	/**
	 * Non-static inner class, so it reads the outer renderer's mOnVideoSizeChangedListener at the
	 * time each message is handled.
	 */
	private class EventHandler extends Handler {

		private AViewRenderer mRender;

		public EventHandler(AViewRenderer r, Looper looper) {
			super(looper);
			mRender = r;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored while mNativeContext is 0.
			if (mRender.mNativeContext == 0) {
				Log.w(TAG_LOG, "AViewRenderer went away with unhandled events");
				return;
			}

			switch (msg.what) {
			// SURFACE_RENDER is accepted and does nothing; only SURFACE_SET_VIDEO_SIZE reaches a
			// listener.
			case SURFACE_RENDER:

				break;

			case SURFACE_SET_VIDEO_SIZE:
				// arg1 and arg2 are passed to the listener in that order.
				if (mOnVideoSizeChangedListener != null) {

					mOnVideoSizeChangedListener.onVideoSizeChanged(mRender,
							msg.arg1, msg.arg2);
				}
				break;

			default:
				Log.e(TAG_LOG, "Unknown message type " + msg.what);
			}
		}
	}

}
