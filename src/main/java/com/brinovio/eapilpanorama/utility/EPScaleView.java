/*
 * Draws a scrollable horizontal time ruler in which each second after beginTime maps to scaleWidth
 * pixels, and turns the user's scroll position into playback jumps. It paints recorded segments,
 * motion segments and half-hour labels. setHisDaos feeds computeDuration, which sorts, merges and
 * bridges the segments into the lists that onDraw reads. Drags and flings move the view through
 * scrollBy and a Scroller; scrollRunnable polls until movement stops, and the IDLE callback
 * schedules getVideoTime on a shared Timer, which picks a playable second and broadcasts
 * JUMP_TO_HIS or BACK_TO_REAL locally. A once-per-second UpdateTimerTask on the same Timer moves
 * beginTime and nowPlayMillis forward, and getDownloadTime computes a download window on its own
 * HandlerThread.
 */
package com.brinovio.eapilpanorama.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.EPDownloadVideoTimeDao;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.eapilpanorama.utility.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brinovio.master.utils.EPDensityUtil;
import org.brinovio.master.utils.Utils;

/**
 * 基于Scroller类的刻度尺实现.
 */
public class EPScaleView extends View {
	private Paint mPaint; // 画笔
	private Paint linePaint; // 画笔
    private LocalBroadcastManager localBroadcastManager;
	private int startX; // 起始点X
	protected Scroller mScroller;
	private int viewWidth; // 控件宽度
	private int viewHigth; // 控件高度
	private int maxRight;// 可滑动的最右边
	private int minLeft;// 可滑动的最左边
	private TextView showTxView;
	private float scaleWidth = 30; // 刻度的间隔
	private int scaleMaxHeight = 60; // 刻度的最大高度
	/**
	 * Second index currently at the view centre, counted from beginTime. It starts at EP_HIS_LONG,
	 * the right end of the ruler, and is refreshed only while the Scroller animates in
	 * computeScroll.
	 */
	private int tempScroll = EPConstantValue.EP_HIS_LONG;
	/**
	 * Together with maxScale this sets maxRight: the span maxScale minus minScale, in ruler units,
	 * is the rightmost value that can reach the centre.
	 */
	private float minScale = 70; // 左边对对应的数字
	private float maxScale = 830; // 右边所对应的数字
	/**
	 * Recorded segments after merging in computeDuration, sorted by begin and held as epoch
	 * seconds. They are read from the UI thread, the Timer thread and the download thread.
	 */
	private CopyOnWriteArrayList<VideoBetween> keyListAll = new CopyOnWriteArrayList<>();
	/**
	 * Motion segments are drawn over the recorded ones. Those that computeDuration turns into gap
	 * bridges lose their motion flag.
	 */
	private CopyOnWriteArrayList<VideoBetween> keyListOnlyMotion = new CopyOnWriteArrayList<>();
	private int maxScaleWidth, lowScaleWidth;// 最大宽度，最小宽度
    private RectF rectF = new RectF();// 视图块区域
    /**
     * color1 is the translucent black background that is set again on every draw.
     */
    private int textColor = 0xffffffff, color1 = Color.parseColor("#99000000");
    private int colorVideo = Color.parseColor("#A047AAD9");
	/**
	 * Worker thread that runs getDownloadTime's database lookup and window calculation through
	 * downloadHandler.
	 */
	private HandlerThread computeDownloadThread;// 计算下载时间
	private Handler downloadHandler;//计算下载时间 handler
	private boolean isFirstScroll = false, isConfigurationChanged = false;
	/**
	 * beginTime is the instant of ruler second 0 and moves forward one second on each
	 * UpdateTimerTask tick. updateTime keeps the value beginTime had when setBeginTime last ran.
	 */
	private Calendar beginTime = null, updateTime = null;
	private TimerTask timerTask;
	private Timer updateTimer;
	private UpdateTimerTask updateTimerTask;
	/**
	 * millis is updateTime in seconds, the fixed origin for label times. showTxSecOffset is how
	 * many seconds past the hour beginTime was when setBeginTime ran.
	 */
	private long showTxSecOffset, millis;
	private boolean isFirstIn = true;
	/**
	 * startIndex is the offset in seconds from millis to the first round-time label. textTop is
	 * the label baseline before half the text height is added.
	 */
	private int startIndex, textTop = EPDensityUtil.dp2px(getContext(), 8);
	private List<JaldeZoHisDao> normalHisDao = new ArrayList<>(),
			motionHisDao = new ArrayList<>();
	private Handler mHandler;
	protected int mCountScale = 0;// X坐标移动
	protected int mScrollLastX;
	/**
	 * canScroll gates all touch handling. The IDLE timer task sets it back to false after each
	 * jump, so the host has to call enableScroll(true) again.
	 */
	private boolean isIntegar = true, canScroll = false;
	/**
	 * Epoch seconds of the position being played. A value equal to beginTime plus EP_HIS_LONG
	 * means live.
	 */
	private long nowPlayMillis = 0; // 当前时间戳(s)一直在刷新，秒
	private boolean isCompute = false;
	private float textHeight;//高度
	/**
	 * Set when ACTION_UP starts a fling, so that computeScroll reports the final time once the
	 * Scroller stops.
	 */
	private boolean hasFling = false;
	private ScrollType scrollType = ScrollType.IDLE;
	private ScrollTypeOrization scrollTypeOrization = ScrollTypeOrization.LEFT;
	private int mScaledMinimumFlingVelocity;

	private int mScaledMaximumFlingVelocity;

	private VelocityTracker mVelocityTracker;
	/**
	 * 手指离开屏幕后，通过mHandler每50ms检查一次是否停止滑动，
	 * 并通知当前的滑动状态。
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Compares the scroll position with the one seen 50 ms earlier. currentX starts far
			// below minLeft, so the first run normally reports FLING and checks again before
			// declaring IDLE.
			if (getScrollX() == currentX) {
				scrollType = ScrollType.IDLE;
				if (mScrollViewListener != null)
					mScrollViewListener.onScrollChanged(scrollType);
				// Movement has stopped: any pending copy of this runnable is dropped, and IDLE
				// makes the listener schedule getVideoTime.
				mHandler.removeCallbacks(this);
			} else {
				scrollType = ScrollType.FLING;
				if (mScrollViewListener != null)
					mScrollViewListener.onScrollChanged(scrollType);
				currentX = getScrollX();
				//50(ms)  更新一次
				mHandler.postDelayed(this, 50);
			}
		}
	};
	private ScrollViewListener mScrollViewListener;
	private int currentX = -9999999;

	/**
	 * Only this constructor runs init; the other two chain to it.
	 */
	public EPScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        init(context);
	}

	public EPScaleView(Context context) {
		this(context, null);
	}

	public EPScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 重置视图状态
	 */
	public void resetViewState(){
		// Empties both input lists in place and rebuilds, which also empties the drawn segment
		// lists.
		normalHisDao.clear();
		motionHisDao.clear();
		computeDuration();
	}

	/**
	 * 设置跟随时间的文本
	 * @param textView
	 */
	public void setShowTxt(TextView textView) {
		this.showTxView = textView;
	}

    /**
     * 设置数据
     * @param normalHisDao
     * @param motionHisDao
     */
	public void setHisDaos(List<JaldeZoHisDao> normalHisDao,
			List<JaldeZoHisDao> motionHisDao) {
        // Either list may be null. computeDuration then returns early and keeps the previous
        // segments, while onDraw still draws if the other list is non-null.
        this.normalHisDao = normalHisDao;
        this.motionHisDao = motionHisDao;
        computeDuration();
	}

	/**
	 * One time span in epoch seconds, flagged as motion or normal. Ordering is by begin, so
	 * Collections.sort puts spans in chronological order.
	 */
	private class VideoBetween implements Comparable<VideoBetween> {
		private long begin;
		private long end;
		private boolean isMotion;

		private long getBegin() {
			return begin;
		}

		private void setBegin(long begin) {
			this.begin = begin;
		}

		private long getEnd() {
			return end;
		}

		private void setEnd(long end) {
			this.end = end;
		}

		private boolean isMotion() {
			return isMotion;
		}

		private void setMotion(boolean motion) {
			isMotion = motion;
		}

		@Override
		public boolean equals(Object obj) {
			// Two spans are equal only when begin, end and the motion flag all match.
			boolean flag = false;
			if (obj == null) {
				flag = false;
			} else {
				if (this == obj) {
					flag = true;
				} else if (obj instanceof VideoBetween) {
					VideoBetween o = (VideoBetween) obj;
					if (o.isMotion() == this.isMotion()
							&& o.getBegin() == this.getBegin()
							&& o.getEnd() == this.getEnd())
						flag = true;
				}
			}
			return flag;
		}

		@Override
		public int compareTo(VideoBetween o) {
			return o == null ? 1 : (int) (this.getBegin() - o.getBegin());
		}
	}

	/**
	 * 设置时间轴的起始时间
	 */
	public void setBeginTime() {
		// The first call starts from now. Later calls subtract again from the existing beginTime
		// rather than from the current time.
		if(beginTime==null){
			beginTime = Calendar.getInstance();
		}
		updateTime = Calendar.getInstance();
		beginTime.add(Calendar.DAY_OF_YEAR, -1);
		beginTime.add(Calendar.HOUR_OF_DAY, -12);
		updateTime.setTimeInMillis(beginTime.getTimeInMillis());
		updateTime.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
		beginTime.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
		// Snapshot in seconds. Unlike beginTime it is not advanced by the timer, so onDrawScale
		// can measure elapsed seconds against it.
		millis = updateTime.getTimeInMillis() / 1000;
		long minute = beginTime.get(Calendar.MINUTE);
		long second = beginTime.get(Calendar.SECOND);
		// Picks the distance to the next half-hour or hour mark. At 10:20:15 the offset is 1215 s,
		// under 1800, giving startIndex 585 and a first label at 10:30:00. At 10:45:00 the offset
		// 2700 gives 900, which is 11:00:00. An offset of exactly 1800 leaves startIndex
		// unchanged; on first use it is 0, so the first label is that half hour.
		showTxSecOffset = minute * 60 + second;
		if (showTxSecOffset - 30 * 60 > 0) {
			startIndex = (int) (1 * 60 * 60 - showTxSecOffset);
		} else if (showTxSecOffset - 30 * 60 < 0) {
			startIndex = (int) (30 * 60 - showTxSecOffset);
		}
	}

	/**
	 * 实例化相关变量
	 */
	private void init(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance().getApplicationContext());
		setBeginTime();
		// mPaint fills the segment blocks. drawArcBg switches its colour and transfer mode per
		// block.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(colorVideo);
		mPaint.setAntiAlias(true); // 是否抗锯齿
		mPaint.setDither(true); // 是否防抖动
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// linePaint draws the time labels. textHeight approximates the label height with the width
		// of "0".
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(textColor);
		linePaint.setAntiAlias(true); // 是否抗锯齿
		linePaint.setDither(true); // 是否防抖动
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2);
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setTextSize(EPDensityUtil.sp2px(getContext(), 11));
		textHeight=linePaint.measureText("0");
		startX = 0;
		mScroller = new Scroller(getContext());
		mScaledMinimumFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		mScaledMaximumFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMaximumFlingVelocity();
		// A single VelocityTracker serves the view's whole life; it is cleared, not recycled,
		// after each ACTION_UP.
		mVelocityTracker = VelocityTracker.obtain();
		mHandler = new Handler();
		// Worker looper that keeps getDownloadTime's database read off the UI thread.
		computeDownloadThread = new HandlerThread(EPScaleView.class.getName());
		computeDownloadThread.start();
		downloadHandler = new Handler(computeDownloadThread.getLooper());
		// Built-in listener. IDLE schedules getVideoTime on the shared Timer after 300 ms, and a
		// new TOUCH_SCROLL cancels a task that is still waiting, so only a pause lasting 300 ms
		// triggers a jump.
		mScrollViewListener = new ScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollType scrollType) {
				if (scrollType == ScrollType.IDLE) {
					// Skipped before layout, because the scroll bounds and tempScroll depend on
					// the width.
					if (EPScaleView.this.getWidth() > 0) {
						timerTask = new TimerTask() {
							@Override
							public void run() {
								getVideoTime(tempScroll);
								canScroll = false;
							}
						};
						if (updateTimer == null) {
							updateTimer = new Timer();
						}
						// schedule throws once dispose has cancelled the Timer; the exception is
						// only printed.
						try {
							updateTimer.schedule(timerTask, 300);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (scrollType == ScrollType.TOUCH_SCROLL) {
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
				}
			}
        };
	}

	/**
	 * 是否可以滑动
	 * @param isEnable
	 */
	public void enableScroll(boolean isEnable) {
		this.canScroll = isEnable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always three times scaleMaxHeight, whatever the spec says. Width is the exact
		// size, otherwise the previous measured width.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = widthMode == MeasureSpec.EXACTLY ? widthSize
				: getMeasuredWidth();
		if (heightMode == MeasureSpec.EXACTLY) {

		} else {
			heightSize = getMeasuredHeight();
		}
		viewHigth = scaleMaxHeight * 3;
		setMeasuredDimension(viewWidth, viewHigth);
		// scrollX = x - viewWidth/2 puts pixel x at the centre, so maxRight centres the value
		// maxScale - minScale and minLeft centres startX. With the defaults, scaleWidth 30 and a
		// 1080 px view, maxRight = 760 * 30 - 540 = 22260. In non-integer mode the span is counted
		// in tenths, rounded half up.
		if (isIntegar()) {
			maxRight = (int) ((maxScale - minScale) * scaleWidth + startX - viewWidth / 2);
		} else {
			int max = new BigDecimal(10).multiply(
                    new BigDecimal(maxScale - minScale)).setScale(
                    0,
					BigDecimal.ROUND_HALF_UP).intValue();
            maxRight = (int) (max * scaleWidth + startX - viewWidth / 2);
		}
		minLeft = 0 - viewWidth / 2 + startX;
		// After a configuration change the new width moves the centre, so the second in tempScroll
		// is centred again.
		if (isConfigurationChanged) {
			notifyLocation(tempScroll);
			isConfigurationChanged = false;
		}
		isFirstIn = false;
	}

	/**
	 * 绘制时间刻度
	 * @param canvas
	 */
	private void onDrawScale(Canvas canvas) {
		// diffIndex is how many seconds beginTime has advanced since setBeginTime, so each tick
		// shifts every label left by scaleWidth. With scaleWidth 0.15, startIndex 585 and 100 s
		// elapsed, the first label sits at (585 - 100) * 0.15 = 72.75 px. Labels with negative x
		// are skipped.
		long updateTimeL = beginTime.getTimeInMillis() / 1000;
		String showStr;
		int currentIndex;
		int diffIndex = (int) (updateTimeL - millis);
		for (int index = startIndex; index < EPConstantValue.EP_HIS_LONG + 3600; index += 1800) {
			showStr = EPDateUtils.transferFormatHour(millis + index);
			currentIndex = (int) ((index - diffIndex) * scaleWidth);
			if (currentIndex < 0)
				continue;
			canvas.drawText(showStr, currentIndex, textTop
					+ textHeight / 2, linePaint);
		}
	}

	/**
	 * 绘制录像和运动视图块
	 * @param canvas
	 */
	private void drawArcBg(Canvas canvas) {
		// Segment bounds become seconds since beginTime, then pixels. A segment that started
		// before beginTime is clipped to 0, and one that ended before it is skipped. Normal
		// segments come first in the merged list, so motion blocks paint over them.
		rectF.top = 0;
		rectF.bottom = viewHigth;
		float maxTemp = 0;
		long updateTimeL = beginTime.getTimeInMillis() / 1000;
		CopyOnWriteArrayList<VideoBetween> keyListMerge = new CopyOnWriteArrayList<>();
		keyListMerge.addAll(keyListAll);
		keyListMerge.addAll(keyListOnlyMotion);
		int begin, end;
		float xScale, xScaleEnd;
		for (int i = 0; i < keyListMerge.size(); i++) {
			begin = (int) (keyListMerge.get(i).getBegin() - updateTimeL);
			end = (int) (keyListMerge.get(i).getEnd() - updateTimeL);
			begin = begin < 0 ? 0 : begin;
			if (end < 0) {
				continue;
			} else {
				xScale = startX + scaleWidth * begin;
				xScaleEnd = startX + scaleWidth * end;
				rectF.left = xScale;
				rectF.right = xScaleEnd;
				// maxTemp tracks the right edge of the furthest block, which drawUpdate uses.
				if (rectF.right > maxTemp) {
					maxTemp = rectF.right;
				}
				// Motion blocks are opaque white. Normal blocks are translucent blue and are drawn
				// twice: first a lower part starting 15 dp down, then the full height.
				if (keyListMerge.get(i).isMotion()) {
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
					mPaint.setColor(Color.argb(255, 255, 255, 255));
				} else {
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
					mPaint.setColor(Color.argb(153, 86, 200, 255));
					RectF rectBottom = new RectF();
					rectBottom.top = EPDensityUtil.dp2px(getContext(), 15);
					rectBottom.bottom = viewHigth;
					rectBottom.left = rectF.left;
					rectBottom.right = rectF.right;
					canvas.drawRect(rectBottom, mPaint);
				}
				canvas.drawRect(rectF, mPaint);
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			}
		}
		keyListMerge.clear();
		if (keyListAll.size() > 0) {
			drawUpdate(canvas, maxTemp);
		}
		// The first draw jumps to maxRight, so the right end of the ruler shows first.
		if (!isFirstScroll) {
			scrollTo(maxRight, 0);
			isFirstScroll = true;
		}
	}

	private void drawUpdate(Canvas canvas, float maxTemp) {
        // When the furthest block ends within 1000 s of the ruler's right end, the remaining gap
        // up to maxScaleWidth is painted in the normal-segment style. Both bounds stay 0 until
        // setScaleWidth runs, so before that nothing is painted.
        if (maxTemp > lowScaleWidth && maxTemp < maxScaleWidth) {
			RectF rect = new RectF();
			rect.top = 0;
			rect.bottom = viewHigth;
			rect.left = maxTemp;
			rect.right = maxScaleWidth;
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			mPaint.setColor(Color.argb(153, 86, 200, 255));

			RectF rectBottom = new RectF();
			rectBottom.top = EPDensityUtil.dp2px(getContext(), 15);
			rectBottom.bottom = rect.bottom;
			rectBottom.left = rect.left;
			rectBottom.right = rect.right;

			canvas.drawRect(rectBottom, mPaint);

			canvas.drawRect(rect, mPaint);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(color1);
		// Segments and labels are drawn if at least one of the input lists is non-null.
		if (normalHisDao != null || motionHisDao != null) {
			drawArcBg(canvas);
			onDrawScale(canvas);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// 这里调用View的scrollTo()完成实际的滚动
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			// finalX is the content x at the view centre, and dividing by scaleWidth and rounding
			// gives the centred second. For example, currX 18900 on a 1080 px view at 0.15 px/s
			// gives 19440 / 0.15 = 129600. A negative result is clamped to 0.
			int finalX = mScroller.getCurrX() - startX + viewWidth / 2;
			this.tempScroll = (int) Math.rint((finalX / (double) scaleWidth));
			if (this.tempScroll < 0) {
				this.tempScroll = 0;
			}
		} else if (hasFling) {
			castTime(getScrollX());
			scrollType = ScrollType.IDLE;
			hasFling = false;
		}
	}

	/**
	 * 广播跟随时间
	 * @param scrollX
	 */
	private void castTime(int scrollX) {
		// Converts a scroll position to the centred second the same way computeScroll does. Only
		// for seconds up to EP_HIS_LONG does it show beginTime plus that offset in the follow text
		// and store it on the application; with no TextView set, nothing is stored.
		if (beginTime != null) {
			int finalX = scrollX - startX + viewWidth / 2;
			int finalScrollX = (int) Math.rint((finalX / (double) scaleWidth));
			if (finalScrollX <= EPConstantValue.EP_HIS_LONG) {
				long time = beginTime.getTimeInMillis() + finalScrollX * 1000;
				String days = com.brinovio.eapilpanorama.utility.utils.EPDateUtils
						.translateFromatThree(time);
				if (showTxView != null) {
					if (showTxView.getVisibility() == GONE) {
						showTxView.setVisibility(VISIBLE);
					}
					showTxView.setText(days.trim());
                    EPApplication.getInstance().setPlayHisTime(days.trim());
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While scrolling is disabled, every event is consumed and ignored.
		if (!canScroll) {
			return true;
		}
		mVelocityTracker.addMovement(event);
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling so the finger takes over.
			if (mScroller != null) {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
			}
			mScrollLastX = x;
			return true;
		case MotionEvent.ACTION_MOVE:
			// mCountScale keeps the position before this move; castTime and ACTION_UP use it.
			mCountScale = getScrollX();
			// dataX is positive when the finger moves left, which scrolls content toward later
			// times. Moves within 2 px keep the previous direction. The drag itself is not clamped
			// to minLeft or maxRight.
			int dataX = mScrollLastX - x;
			if (dataX > 2) {
				scrollTypeOrization = ScrollTypeOrization.LEFT;
			} else if (dataX < -2) {
				scrollTypeOrization = ScrollTypeOrization.RIGHT;
			}
			scrollBy(dataX, 0);
			mScrollLastX = x;
			invalidate();
			scrollType = ScrollType.TOUCH_SCROLL;
			// Reporting TOUCH_SCROLL cancels a pending jump, and removing scrollRunnable stops any
			// old IDLE polling.
			mScrollViewListener.onScrollChanged(scrollType);
			mHandler.removeCallbacks(scrollRunnable);
			castTime(mCountScale);
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in px per second, capped at the system maximum. It is negated for fling
			// because a finger moving left must increase scrollX.
			mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
			int xVelocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.clear();
			if (Math.abs(xVelocity) > mScaledMinimumFlingVelocity) {
				mScroller.fling(getScrollX(), 0, -xVelocity, 0, minLeft,
						maxRight, 0, 0);
				if(-xVelocity>2){
					scrollTypeOrization = ScrollTypeOrization.LEFT;
				}else if(-xVelocity<0){
					scrollTypeOrization = ScrollTypeOrization.RIGHT;
				}
				scrollType = ScrollType.FLING;
				hasFling = true;
			} else {
				// On a slow release, the pre-move position is clamped into [minLeft, maxRight] and
				// set as the Scroller's final X.
				if (mCountScale < minLeft) {
					mCountScale = minLeft;
				} else if (mCountScale > maxRight) {
					mCountScale = maxRight;
				}
				mScroller.setFinalX(mCountScale);
			}
			postInvalidate();
			// Starts polling for the end of movement. The IDLE report that follows triggers the
			// delayed jump.
			mHandler.post(scrollRunnable);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 数值最小为整数
	 * 
	 * @param integar
	 */
	public void setIntegar(boolean integar) {
		// Only changes how onMeasure and setMinAndMaxScale compute maxRight. The bound itself
		// stays as it is until one of them runs.
		isIntegar = integar;
		invalidate();
	}

	/**
	 * @return 数值是否为整数
	 */
	public boolean isIntegar() {
		return isIntegar;
	}

    /**
     * 获取字体颜色
     * @return 字体颜色
     */
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	private void savePathConfig(String key, String value) {
		// Reads and writes the hosting Activity's private preferences. The cast throws
		// ClassCastException if the context is not an Activity.
		SharedPreferences sp = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String restorePathConfig(String key, String defaultevalue) {
		SharedPreferences sp = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
		return sp.getString(key, defaultevalue);
	}

    /**
     * 计算可用视频时间戳，并生成对应的视图块
     */
	private synchronized void computeDuration() {
		// Both lists must be non-null, or the previous segments stay. Being synchronized keeps two
		// rebuilds from interleaving while the shared lists are cleared and refilled.
		if (normalHisDao == null || motionHisDao == null) {
			return;
		}
		keyListAll.clear();
		keyListOnlyMotion.clear();
		List<VideoBetween> video1 = new ArrayList<>();
		List<VideoBetween> mvideo = new ArrayList<>();
		int i;
		for (i = 0; i < normalHisDao.size(); i++) {
			VideoBetween videoBetween = new VideoBetween();
			// Times are converted to epoch seconds.
			videoBetween.setBegin(normalHisDao.get(i).getStartTime()
					.getTimeInMillis() / 1000);
			videoBetween.setEnd(normalHisDao.get(i).getEndTime()
					.getTimeInMillis() / 1000);
			videoBetween.setMotion(false);
			video1.add(videoBetween);
		}
		Collections.sort(video1);
		for (i = 0; i < motionHisDao.size(); i++) {
			VideoBetween videoBetween = new VideoBetween();
			videoBetween.setBegin(motionHisDao.get(i).getStartTime()
					.getTimeInMillis() / 1000);
			videoBetween.setEnd(motionHisDao.get(i).getEndTime()
					.getTimeInMillis() / 1000);
			videoBetween.setMotion(true);
			mvideo.add(videoBetween);
		}
		Collections.sort(mvideo);
		int index = 0;
		// i 只在未合并时前进，合并后继续比较同一位置
		for (i = 0; i < video1.size() - 1; ) {
			VideoBetween v1 = video1.get(i);
			VideoBetween v2 = video1.get(i + 1);
			if (v2.getBegin() - v1.getEnd() <= 1) {
				v1.setEnd(Math.max(v1.getEnd(), v2.getEnd()));
				video1.remove(v2);
			} else {
				// For a real gap, each motion span is padded by 2 s on each side and tested
				// against the gap from v1's end to v2's begin. With v1 [100,200] and v2 [300,400],
				// motion [250,260] pads to [248,262], lies inside the gap, and is inserted after
				// v1 as a normal segment. Motion [190,250] pads to [188,252] and extends v1 to end
				// at 252.
				for (int m = 0; m < mvideo.size(); m++) {
					VideoBetween vm = mvideo.get(m);
					long vmbegin = vm.getBegin() - 2;
					long vmend = vm.end + 2;
					if (vmend < v1.getEnd() || vmbegin > v2.getBegin()) {
						continue;
					} else if (vmbegin > v1.getEnd() && vmend < v2.getBegin()) {
						VideoBetween vadd = new VideoBetween();
						vadd.setBegin(vmbegin);
						vadd.setEnd(vmend);
						video1.add(i + 1, vadd);
						// The motion span loses its flag, so drawArcBg paints it in the normal
						// colour.
						vm.isMotion = false;
					} else if (vmbegin < v1.getEnd() && vmend < v2.getBegin()) {
						v1.setEnd(vmend);
					} else if (vmbegin > v1.getEnd() && vmend > v2.getBegin()) {
						v2.setBegin(vmbegin);
					} else if (vmbegin <= v1.getEnd() && vmend >= v2.getBegin()) {
						v1.setEnd(v2.getEnd());
						video1.remove(v2);
						i--;
					}

				}
				i++;
			}
			index++;
		}
		keyListAll.addAll(video1);
		keyListOnlyMotion.addAll(mvideo);
		// The first data set puts the play position at the ruler's right end, which is live.
		if (nowPlayMillis == 0) {
			nowPlayMillis = beginTime.getTimeInMillis() / 1000
					+ EPConstantValue.EP_HIS_LONG;
		}
		if(updateTimerTask==null){
			updateTimerTask=new UpdateTimerTask();
		}
		// The Timer is created and the per-second task scheduled here only when no Timer exists
		// yet, so repeated calls do not add more ticking tasks.
		if (updateTimer == null) {
			updateTimer = new Timer();
			updateTimer.schedule(updateTimerTask, 1000, 1000);
		}
	}

	//去除脏数据
	private void clearDirtyData(List<VideoBetween> data) {
		// Walks the spans while keeping the last kept one. A following span that duplicates it
		// exactly, or begins before its end, is removed. Sorted by begin, [0,10], [5,20], [12,15]
		// loses [5,20], and [12,15] is kept because 12 is not before 10.
		if (data == null || data.size() < 2) {
			return;
		}
		VideoBetween last;
		VideoBetween cur;
		int lastIndex = 0;
		int curIndex = 1;
		List<VideoBetween> rmvideos = new ArrayList<>();
		while (curIndex < data.size()) {
			last = data.get(lastIndex);
			cur = data.get(curIndex);
			if ((cur.getBegin() == last.getBegin()
					&& cur.getEnd() == last.getEnd()
					&& cur.isMotion() == last.isMotion())
					|| cur.getBegin() < last.getEnd()) {
				rmvideos.add(cur);
				curIndex++;
			} else {
				lastIndex = curIndex;
				curIndex++;
			}
		}
		data.removeAll(rmvideos);
	}

	/**
	 * 通知刻度位置
	 * 
	 * @param location
	 */
	public void notifyLocation(int location) {
		// Centres second location using scrollX = location * scaleWidth + startX - viewWidth/2.
		// Timer and worker threads call this, so off the main looper the scroll is posted to
		// mHandler.
		final int x = (int) (location * scaleWidth + startX - viewWidth / 2);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			scrollTo(x, 0);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollTo(x, 0);
				}
			});
		}
	}

	public void scrollProgressToHis() {
		// Moves the view only for play positions strictly inside the ruler. At live, where
		// nowIndex equals EP_HIS_LONG, the view does not move.
		long nowIndex = nowPlayMillis - beginTime.getTimeInMillis() / 1000;
		if (nowIndex > 0 && nowIndex < EPConstantValue.EP_HIS_LONG) {
			String days = com.brinovio.eapilpanorama.utility.utils.EPDateUtils
					.translateFromatThree(nowPlayMillis * 1000);
            EPApplication.getInstance().setPlayHisTime(days.trim());
			notifyLocation((int) nowIndex);
		}
	}

	public void onConfigurationChanged() {
		isConfigurationChanged = true;
	}

    /**
     * 每秒时间轴更新刻度尺，信息更新
     */
	private void scrollVideoIndex() {
		// Runs each second on the Timer thread. While not live, if the play position falls in a
		// gap, it moves to the first later segment and centres it without broadcasting. If no
		// later segment exists, nothing changes.
		if (nowPlayMillis < beginTime.getTimeInMillis() / 1000
				+ EPConstantValue.EP_HIS_LONG) {
			boolean hasGetVideo = false;
			long currentTime = nowPlayMillis;
			for (int i = 0; i < keyListAll.size(); i++) {
				if (keyListAll.get(i).getBegin() <= currentTime
						&& keyListAll.get(i).getEnd() >= currentTime) {
					hasGetVideo = true;
					break;
				}
			}
			if (!hasGetVideo) {
				for (VideoBetween key : keyListAll) {
					if (key.getBegin() > currentTime) {
						int location = (int) (key.getBegin() - (beginTime
								.getTimeInMillis() / 1000));
						nowPlayMillis = key.getBegin();
						notifyLocation(location);
						return;
					}
				}
			}
		} else {
			return;
		}
	}

	private void notifyLocationWithVideoBeginLimitTime(VideoBetween video) {
		long startTime = video.getBegin();
		// Playback starts at most 60 s before the segment end: [1000,1300] gives 1240, while
		// [1000,1030] gives 1000.
		if (video.getEnd() - video.getBegin() > 60) {
			startTime = video.getEnd() - 60;
		}
		notifyLocationWithTime(startTime);
	}

	private void notifyLocationWithTime(long benginTime) {
		Intent intent = new Intent();
		// A time at least 5 s before the live end becomes a history jump, with his_time in epoch
		// seconds. Anything later snaps to the live end and asks for the live view. In both cases
		// nowPlayMillis is centred before the broadcast.
		if (benginTime <= beginTime.getTimeInMillis() / 1000
				+ EPConstantValue.EP_HIS_LONG - 5) {
			nowPlayMillis = benginTime;
			String days = com.brinovio.eapilpanorama.utility.utils.EPDateUtils
					.translateFromatThree(benginTime * 1000);
            EPApplication.getInstance().setPlayHisTime(days.trim());
			intent.setAction("JUMP_TO_HIS");
			intent.putExtra("his_time", benginTime);
		} else {
			nowPlayMillis = beginTime.getTimeInMillis() / 1000
					+ EPConstantValue.EP_HIS_LONG;
			intent.setAction("BACK_TO_REAL");
		}
		int location = (int) (nowPlayMillis
				- (beginTime.getTimeInMillis() / 1000));
		notifyLocation(location);
		localBroadcastManager.sendBroadcast(intent);
	}

    /**
     *  滑动后，重新找找可以播放的视频片段,并通知播放
     * @param scrollIndex
     */
	private void getVideoTime(long scrollIndex) {
		long currentTime = beginTime.getTimeInMillis() / 1000 + scrollIndex;

		Log.e("brinovio","0.开始计算滑动时间段:"+Tools.longToDate("yyyy-MM-dd HH:mm:ss",currentTime*1000L));

		// Positions within 5 s of the live end, or an empty segment list, fall through to live at
		// the bottom.
		if (scrollIndex < EPConstantValue.EP_HIS_LONG - 5
				&& keyListAll.size() != 0) {
			if (scrollIndex > 0) {
				// Inside a segment, playback starts at exactly the centred second.
				for (int i = 0; i < keyListAll.size(); i++) {
					if (keyListAll.get(i).getBegin() <= currentTime
							&& keyListAll.get(i).getEnd() >= currentTime) {

						Log.e("brinovio","3. 滑到中间位置且在有效视频段内:播放");

						notifyLocationWithTime(currentTime);
						return;
					}
				}
				// LEFT means the view moved toward later times, so playback starts at the first
				// later segment. Past the last segment's end it returns to live.
				if (scrollTypeOrization == ScrollTypeOrization.LEFT) {
					for (int i = 0; i < keyListAll.size(); i++) {
						VideoBetween key = keyListAll.get(i);
						if (key.getBegin() > currentTime) {

							Log.e("brinovio","4.1.1 往左滑,右边有视频:用右边的播:"+Tools.longToDate(key.getBegin()*1000));

							notifyLocationWithTime(key.getBegin());
							return;
						}
					}
					if (currentTime > keyListAll.get(keyListAll.size() - 1).getEnd()) {

						Log.e("brinovio","4.1.2往左滑到右边没视频了，回到直播");

						notifyLocationWithTime(beginTime.getTimeInMillis() / 1000
								+ EPConstantValue.EP_HIS_LONG);
						return;
					}
				} else {
					// Otherwise, inside a gap the last minute of the earlier segment plays. Before
					// the first segment its start plays, and after the last segment its last
					// minute plays.
					for(int i=0;i<keyListAll.size()-1;i++){
						if(currentTime>keyListAll.get(i).getEnd()&&keyListAll.get(i+1).getBegin()>currentTime){

							Log.e("brinovio","4.2.1 往右滑，左右两边都有视频");

							notifyLocationWithVideoBeginLimitTime(keyListAll.get(i));
							return;
						}
					}
					if(keyListAll.get(0).getBegin()>=currentTime){

						Log.e("brinovio","4.2.1 往右滑，左右两边都有视频");

						notifyLocationWithTime(keyListAll.get(0).getBegin());
						return;
					}
					if(keyListAll.get(keyListAll.size()-1).getEnd()<=currentTime){

						Log.e("brinovio","4.2.3往右滑,右边左边两边都没数据了");

						notifyLocationWithVideoBeginLimitTime(keyListAll.get(keyListAll.size()-1));
						return;
					}
				}

				// No rule matched; the method falls through to live.
				Log.e("brinovio","5.都未匹配到，回到直播");

			} else {

				// At or before ruler second 0, the first segment plays from its start.
				Log.e("brinovio","2. 滑到最早时间:播第一个");

				notifyLocationWithTime(keyListAll.get(0).getBegin());
				return;
			}
		} else {

			Log.e("brinovio","1.位置太靠近当前时间，或者没有历史:回到直播");

		}
		notifyLocationWithTime(beginTime.getTimeInMillis() / 1000
				+ EPConstantValue.EP_HIS_LONG);
	}

    /**
     *  广播需要下载的时间段
     * @param gid
     */
	public void getDownloadTime(final String gid) {
		// isCompute skips new requests while the worker is busy; the worker sets and clears it
		// itself.
		if (!isCompute && downloadHandler != null) {
			downloadHandler.post(new Runnable() {
				@Override
				public void run() {
					isCompute = true;
					EPDownLoadTimeDao downLoadTimeDao = EPUtilsClass.getDb()
							.findById(gid, EPDownLoadTimeDao.class);
					int downloadTime;
					// The download length in seconds comes from the row stored under gid, or 30
					// when there is none.
					if (downLoadTimeDao == null) {
						downloadTime = 30;
					} else {
						downloadTime = downLoadTimeDao.getTime();
					}
					// Live means the play position is at most 5 s before the ruler's right end, or
					// past it.
					boolean live = nowPlayMillis
							- (beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG) >= -5 ? true
							: false;

					long currentTime = nowPlayMillis;
					long beginDownTime = 0, endDownTime = 0;

					Log.e("brinovio","0.开始计算下载时间段:"+Tools.longToDate("yyyy-MM-dd HH:mm:ss",currentTime*1000L));

					VideoBetween video = null;
					for (int i = 0; i < keyListAll.size(); i++) {
						if (keyListAll.get(i).getBegin() <= currentTime
								&& keyListAll.get(i).getEnd() >= currentTime) {
							video = keyListAll.get(i);

                            Log.e("brinovio","1.找到正在播放的视频段");

							break;
						}
					}
					// When live and no segment contains the position, the last segment is used if
					// it ended less than 30 min earlier, and the position moves to its end. With
					// no segment, the window stays 0 to 0.
					if (video == null && live) {
						if (keyListAll.size() > 0) {

                            Log.e("brinovio","2.没找到视频段，认为是直播");

							if (currentTime
									- keyListAll.get(keyListAll.size() - 1)
											.getEnd() < 30 * 60) {
								video = keyListAll.get(keyListAll.size() - 1);
								currentTime = video.getEnd();
							}
						}
					}

					if (video != null) {

						Log.e("brinovio","3.获取时长，注释假设30,"+Tools.longToDate("yyyy-MM-dd HH:mm:ss",video.begin*1000L)+","+Tools.longToDate("yyyy-MM-dd HH:mm:ss",video.end*1000L)+","+(video.end-video.begin));

                        long l = video.getEnd() - video.getBegin();
						//currentTime 当前时间
						long duration_left = currentTime - video.getBegin();
						long duration_right = video.getEnd() - currentTime;


						long duration = Math.min(video.getBegin()-video.getEnd(),downloadTime);
						// A window of downloadTime centred on the position, shifted to stay inside
						// the segment. With 30 s and segment [1000,1100]: position 1050 gives
						// [1035,1065]; 1095 gives begin 1095 - min(95, 25) = 1070 and end 1100;
						// 1005 gives begin 1000 and end 1005 + min(95, 25) = 1030. A segment
						// shorter than 30 s is taken whole.
						int duration_half = downloadTime/2;
						if(duration_left>=duration_half&&duration_right>=duration_half){
							beginDownTime = currentTime - duration_half;
							endDownTime = currentTime + duration_half;
						}else if(duration_left>=duration_half&&duration_right<=duration_half){
							beginDownTime = currentTime - Math.min(duration_left, downloadTime-duration_right);
							endDownTime=video.end;
						}else if(duration_left<=duration_half&&duration_right>=duration_half){
							endDownTime = currentTime + Math.min(duration_right, downloadTime-duration_left);
							beginDownTime=video.begin;
						}else if(duration_left<=duration_half&&duration_right<=duration_half){
							beginDownTime=video.begin;
							endDownTime=video.end;
						}
					}
					Log.e("brinovio","4.广播出去:"+Tools.longToDate("yyyy-MM-dd HH:mm:ss",beginDownTime*1000)+"-"+Tools.longToDate("yyyy-MM-dd HH:mm:ss",endDownTime*1000)+"="+(endDownTime-beginDownTime));
					// The window is sent as a serializable extra under "download".
					Intent intent = new Intent("DOWNLOAD_VIDEO");
					Bundle bundle = new Bundle();
					EPDownloadVideoTimeDao timeDao = new EPDownloadVideoTimeDao();
					timeDao.setBeginDownloadTime(beginDownTime);
					timeDao.setEndDownloadTime(endDownTime);
					bundle.putSerializable("download", timeDao);
					intent.putExtras(bundle);
					if(localBroadcastManager!=null){
						localBroadcastManager.sendBroadcast(intent);
					}
					isCompute = false;
				}
			});

		}
	}

	public void setScaleWidth(int scale) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
        // scaleWidth depends only on the screen width, which always spans 7200 s, so 1080 px gives
        // 0.15 px per second. maxScaleWidth is the pixel of the ruler's right end, and
        // lowScaleWidth is 1000 s before it.
        scaleWidth = dm.widthPixels / (14400 / 2f);
        maxScaleWidth = (int) (EPConstantValue.EP_HIS_LONG * scaleWidth);
        lowScaleWidth = (int) ((EPConstantValue.EP_HIS_LONG - 1000) * scaleWidth);
        postInvalidate();
	}

	public void resetScaleWidth() {
		// Moves beginTime back again through setBeginTime, then recomputes the scale.
		setBeginTime();
		setScaleWidth(0);
	}

	public void setScaleMaxHeight(int scaleMaxHeight) {
		this.scaleMaxHeight = scaleMaxHeight;
	}

	public void setTextSize(float size) {
		mPaint.setTextSize(size);
		invalidate();
	}

	public void setMinAndMaxScale(float min, float max) {
		minScale = min;
		maxScale = max;
		// Before the first measure, onMeasure computes the bounds instead.
		if (!isFirstIn) {
			if (isIntegar()) {
				maxRight = (int) ((maxScale - minScale) * scaleWidth + startX - viewWidth / 2);
			} else {
				int maxGet = new BigDecimal(10).multiply(
						new BigDecimal(maxScale - minScale)).setScale(0,
						BigDecimal.ROUND_HALF_UP).intValue();
                maxRight = (int) (maxGet * scaleWidth + startX - viewWidth / 2);
			}
			minLeft = 0 - viewWidth / 2 + startX;
		}
		invalidate();
	}

	public void dispose() {
		// Cancels the delayed jump, the per-second tick, the shared Timer and the worker looper.
		// The Timer reference itself is kept.
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (updateTimerTask != null) {
			updateTimerTask.cancel();
		}
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		if (computeDownloadThread != null) {
			computeDownloadThread.getLooper().quit();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		dispose();
		super.onDetachedFromWindow();
	}

    private class UpdateTimerTask extends TimerTask {
		@Override
		public void run() {
			// Each tick moves the ruler origin and the play position forward one second, applies
			// gap skipping, and requests a redraw from the Timer thread.
			beginTime.add(Calendar.SECOND, 1);
			nowPlayMillis += 1;
			scrollVideoIndex();
			postInvalidate();

		}
	}

	/**
	 * Receives the IDLE, TOUCH_SCROLL and FLING transitions. The view installs its own
	 * implementation in init.
	 */
	public static interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	enum ScrollType {
		IDLE, // 停止
		TOUCH_SCROLL, // 拖动
		FLING // 滑动
	}

	/**
	 * LEFT is set when the finger moves left, bringing later times into view; RIGHT is set for the
	 * opposite direction.
	 */
	enum ScrollTypeOrization {
		LEFT, // 左滑
		RIGHT // 右滑
	}

}
