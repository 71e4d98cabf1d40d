/*
 * Hosts a GLSurfaceView whose renderer and EGL context come from BrinovioRender, and a CropView
 * layered above it, then turns touch, rotation-vector and display-orientation input into render
 * calls. current_mode records the active projection and gates the input paths: rotation-sensor
 * events reach the renderer only in VR mode, pinch and scroll only outside it, and the orientation
 * listener re-orients only the four-screen layout. Sensor readings travel through TransHandler to
 * the renderer. File-backed video frames and pano-maker images are read on a single background
 * HandlerThread. The motion-detect helpers convert the crop rectangle between screen pixels and
 * normalized JSON parameters.
 */
package com.brinovio.eapilpanorama.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.lib.BrinovioOrientations;
import com.brinovio.lib.BrinovioPlayerType;
import com.brinovio.lib.BrinovioRender;
import com.brinovio.lib.PlayerMatrixState;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * A FrameLayout that hosts one GLSurfaceView driven by BrinovioRender plus a hidden CropView, and
 * turns touch, rotation-vector and device-orientation input into render calls; current_mode
 * records which projection is active.
 */
public class BrinovioRenderView extends FrameLayout implements SensorEventListener {
    private GLSurfaceView glSurfaceView;
    private BrinovioRender brinovioRender;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private TransHandler transHandler;
    /**
     * Receives the 4x4 rotation matrix built from each rotation-vector event; getOrientation then
     * reads it into orientationValues.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * Azimuth, pitch and roll in radians, in that order, as written by
     * SensorManager.getOrientation.
     */
    private float[] orientationValues = new float[3];

    /**
     * Touch-gesture states stored in currentMode. They are separate from current_mode, which holds
     * the projection type.
     */
    private static final int scaleMode = 1;
    private static final int moveMode = 2;

    private int currentMode;
    /**
     * Finger distance at the start of a pinch. onDown resets it to 0, so the first two-finger move
     * records a new baseline.
     */
    private float baseValue ;
    private PointF startPoint = new PointF();
    private PointF startMovePoint = new PointF();

    private SensorManager sensorManager = null;
    private Sensor vectorSensor;


    /**
     * Checked by the video-feeding loop on the decode thread. destoryView clears it so the loop
     * ends after its current read.
     */
    private boolean hasTranslateData = true;
    private BrinovioPlayerType current_mode = BrinovioPlayerType.RENDERBALL;
    private OnSingleTabUpListener mOnSingleTabUpListener;
    /**
     * Passes sensor readings to the renderer on the looper of the thread that built the view. It
     * holds the view through a WeakReference so queued messages do not keep a destroyed view in
     * memory.
     */
    private static class TransHandler extends Handler {
        private WeakReference<BrinovioRenderView> renderViewWeakReference;
        TransHandler(BrinovioRenderView renderView){
            if(renderViewWeakReference==null){
                renderViewWeakReference = new WeakReference<BrinovioRenderView>(renderView);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            final BrinovioRenderView renderView = renderViewWeakReference.get();
            // Readings that arrive after the projection has left VR, or after the view has been
            // collected, are dropped here.
            if (renderView == null || !renderView.current_mode.equals(BrinovioPlayerType.RENDERVR)) {
                return;
            }
            switch (msg.what){
                case 101:
                    SensorInfo info = (SensorInfo)msg.obj;
                    // info holds azimuth, pitch and roll in radians, set in onSensorChanged. The
                    // renderer is given degrees: roll plus 90 as the first angle, azimuth as the
                    // second, and 0 as the third.
                    float fx = (float)Math.toDegrees(info.getSensorX());
                    float fy = (float)Math.toDegrees(info.getSensorY());
                    float fz = (float)Math.toDegrees(info.getSensorZ());
                        if (renderView.current_mode.equals(BrinovioPlayerType.RENDERVR)) {
                            renderView.brinovioRender.renderRotateVR(fz + 90, fx, 0.0f);
                        } else if (renderView.current_mode.equals(BrinovioPlayerType.RENDERVR)) {
                            renderView.brinovioRender.renderRotateVR(fz + 90, fx, Math.abs(fy) - 90);
                        }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    private OrientationEventListener orientationListener;

    /**
     * Last applied orientation, snapped to 0, 90, 180 or 270. The value -1 means none yet, so the
     * next callback always counts as a change.
     */
    private int deviceOrientation = -1;
    private void initOrientation(){
        // Only the variant selected by EPConstantValue.isOpsseeApp() reacts. Outside four-screen
        // mode, the first change switches the listener off again.
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (EPConstantValue.isOpsseeApp()) {
                    // Snaps the angle to the nearest quarter turn. For example, 134 becomes
                    // round(1.49)*90 = 90, and 350 becomes round(3.89)*90 = 360, which wraps to 0.
                    // The unknown value -1 rounds to 0.
                    int roundOrientation = (int) ((Math.round((double) orientation / 90.0) * 90)%360);
                    if (roundOrientation != deviceOrientation) {
                        deviceOrientation = roundOrientation;
                        if (current_mode == BrinovioPlayerType.RENDERBALLFOURSCREEN) {
                            BrinovioOrientations brinovioOrientations = BrinovioOrientations.RENDER_PPORTRAIT;
                            // 90 maps to anticlockwise, 270 to clockwise, and 0 or 180 to
                            // portrait.
                            if (roundOrientation == 90)
                                brinovioOrientations = BrinovioOrientations.RENDER_ANTI_CLOCKWISE;
                            if (roundOrientation == 270)
                                brinovioOrientations = BrinovioOrientations.RENDER_CLOCKWISE;
                            brinovioRender.renderSetModeOrientations(current_mode, brinovioOrientations);
                        } else {
                            orientationListener.disable();
                        }
                    }
                }
            }
        };
        // Seeds deviceOrientation from the current display rotation. The listener then stays
        // disabled until renderFourScreen enables it.
        getCurrentOrientation();
        orientationListener.disable();
    }

    /**
     * 获取当前的旋转方向
     */
    public void getCurrentOrientation() {
        // Clearing the last value makes the synthetic callbacks below count as a change, so the
        // current rotation is reapplied even when it matches the previous one.
        deviceOrientation = -1;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenOrientation = display.getRotation();
        if (screenOrientation == Surface.ROTATION_0) {
            // Display rotation and sensor orientation turn in opposite directions, so ROTATION_90
            // is reported as 270 and ROTATION_270 as 90.
            orientationListener.onOrientationChanged(0);
        } else if (screenOrientation == Surface.ROTATION_90) {
            orientationListener.onOrientationChanged(270);
        } else if (screenOrientation == Surface.ROTATION_180) {
            orientationListener.onOrientationChanged(180);
        } else if (screenOrientation == Surface.ROTATION_270) {
            orientationListener.onOrientationChanged(90);
        }
    }


    public BrinovioRenderView(Context context) {
        this(context, null);
    }

    public BrinovioRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrinovioRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The GL view is created first and the crop view added after it, so the crop view draws on
        // top. initOrientation comes last because its callback needs brinovioRender and
        // current_mode to exist.
        initGLSurfaceView();
        mCropView = new CropView(getContext());
        addView(mCropView);
        mCropView.setVisibility(GONE);
        initOrientation();
    }

    @TargetApi(21)
    public BrinovioRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initGLSurfaceView(){
        // The handlers are created before the renderer so decode jobs and sensor messages have
        // somewhere to go.
        initHandlerThread();
        initSensor();
        initRenders();
    }

    private GestureDetector mGestureDetector;

    private void initSensor(){
        // Built with the application context; touch events reach it only from onTouchEvent, and
        // only with fewer than two pointers.
        mGestureDetector = new GestureDetector(getContext().getApplicationContext(),new MotionGestureListener());
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Only the rotation-vector sensor is used. It is registered only while in VR mode, through
        // setSensorEnable.
        vectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        current_mode = BrinovioPlayerType.RENDERBALL;
    }

    public BrinovioRender getRender(){
        return brinovioRender;
    }

    private void initHandlerThread(){
        // Creates one background looper at most. All posted decode jobs run on it one after
        // another, in the order they were posted.
        if(decodeHandler==null) {
            decodeThread = new HandlerThread("MainActivity_S");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        if(transHandler==null){
            // Created on the constructing thread, so sensor messages are handled on that thread's
            // looper.
            transHandler = new TransHandler(this);
        }
    }

    public void setMatrix(String jsonString){
        // Any nonzero matrix type starts the camera with a 180-degree roll; type 0 keeps roll at
        // 0.
        float type = EPCommonMethod.getMatrixType(jsonString);
        float rollDegree = 0.0f;
        if(type!=0){
            rollDegree = 180.0f;
        }
        brinovioRender.renderInitCameraAttribute(0.0f,0.0f,rollDegree);
    }

    public void showTimestamp(boolean isShow){
        brinovioRender.renderSetShowSubtitleState(isShow);
    }

    private void initRenders(){
        // Clears any earlier children so that each GLSurfaceView and renderer pair appears only
        // once.
        removeAllViews();
        glSurfaceView = new GLSurfaceView(getContext());
        brinovioRender = new BrinovioRender(getContext().getApplicationContext());
        brinovioRender.initRender();
        // GLSurfaceView requires the client version and the context factory to be set before
        // setRenderer, so this order must stay.
        glSurfaceView.setEGLContextClientVersion(2); // 设置opengles版本
        glSurfaceView.setEGLContextFactory(brinovioRender.new BrinovioGLContextFactory());
        glSurfaceView.setRenderer(brinovioRender.new BrinovioGLSurfaceRender());
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        glSurfaceView.setLayoutParams(flParams);
        addView(glSurfaceView);
        // Sets the ball-mode zoom range. onDoubleTap relies on its bounds of 1.0 and 4.0.
        brinovioRender.renderSetBallPosRange(1.0f,4.0f,3.0f);
        if (EPConstantValue.isOpsseeApp()) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_logo);
            // Sized at 4 bytes per pixel for the raw copy. The renderer receives the array
            // together with the bitmap's width and height.
            ByteBuffer logoData = ByteBuffer.allocate(logoBitmap.getWidth() * logoBitmap.getHeight() * 4);
            logoBitmap.copyPixelsToBuffer(logoData);
            logoBitmap.recycle();
            brinovioRender.renderSetIsShowLogo(true);
            brinovioRender.renderSetLogoFileData(logoData.array(),logoBitmap.getWidth(),logoBitmap.getHeight());
        } else if (EPConstantValue.isBrinovioApp()) {
            brinovioRender.renderSetIsShowLogo(true);
        } else {
            brinovioRender.renderSetIsShowLogo(false);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Only rotation-vector events are converted. The angles are sent to TransHandler,
            // which drops them outside VR mode.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
            SensorManager.getOrientation(rotationMatrix, orientationValues);
            SensorInfo info = new SensorInfo();
            info.setSensorX(orientationValues[0]);
            info.setSensorY(orientationValues[1]);
            info.setSensorZ(orientationValues[2]);
            Message msg = Message.obtain();
            msg.obj = info;
            // TransHandler handles only the message code 101. This value and that case must stay
            // the same.
            msg.what = 101;
            transHandler.sendMessage(msg);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A pinch is a two-pointer move outside VR. Marking the gesture as scaling also blocks
        // onScroll until the fingers lift.
        if (action == MotionEvent.ACTION_MOVE && (!current_mode.equals(BrinovioPlayerType.RENDERVR)) && event.getPointerCount() == 2) {
            currentMode = scaleMode;
            float[] fs = getMultitouchPoint(event);
            float layerValue = fs[0];
            float deltaValue = layerValue - baseValue;
            // 首次双指移动时记录初始距离
            if (baseValue == 0) {
                baseValue = layerValue;
            } else if (deltaValue >= 10.0f || deltaValue <= -10.0f) {
                float scaleValue = (layerValue / baseValue);
                if (scaleValue > 1) {
                    brinovioRender.renderButtonScale((short) (100 * scaleValue));
                } else {
                    brinovioRender.renderButtonScale((short) (-100 * scaleValue));
                }
            }
        } else {
            // The gesture detector only ever sees single-pointer streams, so taps, double taps and
            // scrolls never mix with pinches.
            if (event.getPointerCount() < 2)
                mGestureDetector.onTouchEvent(event);
            // ACTION_UP arrives only when the last finger lifts. That ends the pinch, so scrolling
            // works again on the next gesture.
            if (action == MotionEvent.ACTION_UP) {
                brinovioRender.renderButtonUp();
                if (currentMode == scaleMode) {
                    currentMode = moveMode;
                }
            }
        }
        return true;
    }

    private float[] getMultitouchPoint(MotionEvent event) {
        // Returns the straight-line distance between the first two pointers, wrapped in a
        // one-element array.
        float Xspacing = event.getX(0) - event.getX(1);
        float Yspacing = event.getY(0) - event.getY(1);
        float val = (float) Math.sqrt((float) (Xspacing * Xspacing + Yspacing * Yspacing));
        return new float[]{val};
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void renderBall() {
        if(brinovioRender!=null){
            current_mode = BrinovioPlayerType.RENDERBALL;
            // Leaving VR always unregisters the rotation sensor.
            setSensorEnable(false);
            brinovioRender.renderBallType();
        }
    }

    public void renderWideScreen() {
        renderWideScreen(true);
    }

    public void renderWideScreen(boolean isLandscape) {
        if(brinovioRender!=null){
            current_mode = BrinovioPlayerType.RENDERWIDESCREEN;
            setSensorEnable(false);
            brinovioRender.renderWideScreen();
            // A landscape layout maps to anticlockwise orientation and portrait to the portrait
            // orientation.
            brinovioRender.renderSetModeOrientations(current_mode, isLandscape ? BrinovioOrientations.RENDER_ANTI_CLOCKWISE : BrinovioOrientations.RENDER_PPORTRAIT);
            brinovioRender.renderEpSetWideScreenYCanMove(2);
        }
    }

    public void renderSmallPlant() {
        if(brinovioRender!=null){
            current_mode = BrinovioPlayerType.RENDERSMALLPLANET;
            setSensorEnable(false);
            brinovioRender.renderSmallPlant();
        }
    }

    public void renderVR(){
        if(brinovioRender!=null){
            // The mode is set before setSensorEnable, because that method registers the sensor
            // only when current_mode is already VR.
            current_mode = BrinovioPlayerType.RENDERVR;
            brinovioRender.renderVR();
            brinovioRender.renderSetModeOrientations(current_mode,BrinovioOrientations.RENDER_CLOCKWISE);
            setSensorEnable(true);
        }
    }

    public void renderFourScreen() {
        if (brinovioRender != null) {
            // Setting the mode first makes the synthetic orientation callback in
            // getCurrentOrientation apply the four-screen orientation instead of switching the
            // listener off.
            current_mode = BrinovioPlayerType.RENDERBALLFOURSCREEN;
            setSensorEnable(false);
            if (EPConstantValue.isOpsseeApp()) {
                getCurrentOrientation();
                orientationListener.enable();
            }
            brinovioRender.renderFourScreenType();
        }
    }

    public void setFourScreenDefaultState(){
        // Gives the four-screen layout its own position range of 0.5 to 4.0 with a starting value
        // of 1.0.
        brinovioRender.renderSetBallPosRangeType(BrinovioPlayerType.RENDERBALLFOURSCREEN,0.5f,4.0f,1.0f);
    }

    public void beginTransVideo(final String eid, final String template, final String videoPath){
        if (brinovioRender != null) {
            brinovioRender.setVideoType(eid, template);
            brinovioRender.renderBallType();
        }
        if(decodeHandler!=null && decodeThread!=null) {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    AssetManager assetManager = getContext().getAssets();
                    InputStream inputStream = null;
                    // Holds one 1920x1080 YUV 4:2:0 frame: 1920*1080*3/2 = 3,110,400 bytes.
                    byte[] srcData = new byte[1920 * 1080 * 3 / 2];
                    try {
                        inputStream = assetManager.open(videoPath);
                        // Sends one frame every 500 ms until the stream ends or destoryView clears
                        // hasTranslateData. The flag is checked after each read.
                        while (inputStream.read(srcData, 0, srcData.length) != -1 && hasTranslateData) {
                            Thread.sleep(500);
                            brinovioRender.renderTranslateYUVData(srcData, 1920, 1080);
                        }
                    } catch (IOException e) {
                        // The stream is closed here and again after the try. Closing an
                        // InputStream a second time has no effect.
                        e.printStackTrace();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(inputStream!=null){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    private void setSensorEnable(boolean isEnable){
        // Unregistering first means repeated calls never leave two registrations. The sensor is
        // only re-registered when both the request and the current mode are VR.
        sensorManager.unregisterListener(this);
        if(isEnable && current_mode.equals(BrinovioPlayerType.RENDERVR))
            sensorManager.registerListener(this, vectorSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * 摧毁渲染页，各种资源会回收
     */
    public void destoryView(){
        // Cleared before the looper quits so that a feeding loop that is running stops at its next
        // read.
        hasTranslateData = false;
        brinovioRender.unInitRender();
        if(decodeHandler!=null && decodeThread!=null) {
            // Quitting the looper ends the decode thread and drops any jobs still queued.
            decodeThread.getLooper().quit();
        }
        setSensorEnable(false);
        orientationListener.disable();
    }

    public void renderEpPanoMake(){
        if(brinovioRender!=null) {
            brinovioRender.renderPanoMakerInit();
            // An embedded template string passed as-is to the pano-maker template loader.
            String pMetaDatas = "6c0ca87ff17b22a3c4a1967b41f6c000e79e6deda8e54c2d71b0000eb28e5d059d40d7faec17507e1a591d886890e107d385e53a702c69419f938342af00b2979f269be0c1d42a6419256b51b7eff0319a7f50c10bf484614c3aebbb720070c7b55761b937c5acfc6c4aea9b1f5ce6c0477f477bad476dbb1b6ca6b5bf19bca8ff689db7120c768ea097e3156fcfecdf0e573890b34dfb84bd98cf39867f5f81914cd82c4b622a96787aff3208a88ec5bfbcb467daa1e5ff7f9d322a355d8a6efe31bd0cb109297ff71265a941648bed2742d9979c3678771c7c0c84776a22f99a484edddad7d36e1985becf98de54fb6fcb739ad212211d86651e889ac242595d00d4a8e849bb75ca75e2435ff39bb21068b5eee0b2b1d6838342d7070f2595f4615d0bb6335783abe54dcda2ee865ad30f53184eb55d699ee15926488f4fb5f9d59846dca2536969d8664a6ed82dd3a519002d58a6d1be41a69b1d97d97f4b62488eff8a95a7fe1962b938285413ac89bd8d2f235eecaf3f016d1e66bef05741f8545440e9d668e7a71c70c770814a53df5a66158b4c6e2b5d15e20a7f5a3874a04762ce30a681527f9160080b21a9aecc6b401b63f71d054a00550af8564c4425e891b4f812edecdcb124d6abb9df5ed0b933fee1cbecf5f12b686642e2fc";
            beginTransIamge(pMetaDatas);
            setSensorEnable(false);
        }
    }

    public void beginTransIamge(final String pMetaDatas){
        if(brinovioRender!=null) {
            // The template is loaded, the player type set and the maker thread started before any
            // image data is sent on the decode thread.
            brinovioRender.renderPanoMakerLoadTemplate(pMetaDatas);
            brinovioRender.renderPanoMakerSetCurrentPlayerType(BrinovioPlayerType.RENDERWIDESCREEN);
            brinovioRender.renderPanoMakerStratThread();
        }
        if(decodeHandler!=null && decodeThread!=null) {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    AssetManager assetManager = getContext().getAssets();
                    InputStream inputStream = null;
                    Bitmap bitmap = null;
                    try {
                        inputStream = assetManager.open("test1.png");
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        // The bytes come from copyPixelsToBuffer in the bitmap's own pixel layout,
                        // sized by getByteCount.
                        byte[] pixs = getPixelsBGRA(bitmap);
                        brinovioRender.renderPanoMakerTransRGBAData(pixs, bitmap.getWidth(),bitmap.getHeight());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The bitmap is recycled in finally, after its pixels have been copied
                        // out, whether or not decoding succeeded.
                        if (bitmap != null) {
                            if (!bitmap.isRecycled())
                                bitmap.recycle();
                        }
                    }

                }
            });
        }
    }


    public byte[] getPixelsBGRA(Bitmap bitmap) {
        // getByteCount covers every row, so the buffer is large enough for copyPixelsToBuffer.
        int bytes = bitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public void renderPanoMakerQuitThread(){
        if(brinovioRender!=null) {
            brinovioRender.renderPanoMakerQuitThread();
        }
    }


    private class MotionGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mOnSingleTabUpListener != null)
                mOnSingleTabUpListener.onSingleTapUp();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap only changes zoom in ball mode. One app variant toggles between the range
            // limits, 1.0 and 4.0, using 3.9 as the cutoff for "already zoomed out". Other
            // variants always go to 1.5.
            if (current_mode == BrinovioPlayerType.RENDERBALL) {
                if (EPConstantValue.isSYLApp()) {
                    PlayerMatrixState state = brinovioRender.renderGetPlayerMatrixState(new PlayerMatrixState(), BrinovioPlayerType.RENDERBALL.ordinal(), 0);
                    if (state.translateZ >= 3.9f) {
                        brinovioRender.renderEpScaleTheBall(1.0f);
                    } else {
                        brinovioRender.renderEpScaleTheBall(4.0f);
                    }
                } else {
                    brinovioRender.renderEpScaleTheBall(1.5f);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll moves are ignored in VR and during a pinch. Raw screen coordinates are used,
            // matching those sent on down.
            if(!current_mode.equals(BrinovioPlayerType.RENDERVR) && currentMode != scaleMode) {
                float x = e2.getRawX();
                float y = e2.getRawY();
                startMovePoint.x = x;
                startMovePoint.y = y;
                brinovioRender.renderButtonMove((int) x, (int) y);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch resets the pinch baseline and sends the press position to the
            // renderer.
            baseValue = 0;
            float x = e.getRawX();
            float y = e.getRawY();
            startPoint.x = startMovePoint.x = x;
            startPoint.y = startMovePoint.y = y;
            brinovioRender.renderButtonDown((int)x,(int)y);
            return true;
        }
    }



    public interface OnSingleTabUpListener {
        void onSingleTapUp();
    }

    public void setOnSingleTabUpListener(OnSingleTabUpListener listener) {
        mOnSingleTabUpListener = listener;
    }

    /**
     * 设置截取活动区域显示
     *
     * @param isShow
     */
    public void showCropView(boolean isShow) {
        mCropView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 获取活动侦测区域的参数
     *
     * @return json字符串数据
     */
    public String getMotionDetectAreaParmJson() {
        // ori_rect layout: [0] and [1] are the center longitude and latitude from the wide-screen
        // view; [2] to [5] are the crop's x, y, w and h as fractions.
        float[] lonlats = brinovioRender.renderEpGetWideScreenMDLonLat();
        //            获取全景中的中心坐标
        mMotionDetectAreaParm.ori_rect[0] = lonlats[0];
        mMotionDetectAreaParm.ori_rect[1] = lonlats[1];
//            获取截取部分的x,y坐标，x,y,w,h都是归一化数据
        RectF ret = mCropView.getFrameRect();
        // x and w are divided by the screen width, y and h by half of it, computed in integer
        // division. For example, with a width of 1080, a rect at left 270, top 135, 270 by 540
        // gives x 0.25, y 0.25, w 0.25, h 1.0.
        mMotionDetectAreaParm.ori_rect[2] = ret.left / getResources().getDisplayMetrics().widthPixels;
        mMotionDetectAreaParm.ori_rect[3] = ret.top / (getResources().getDisplayMetrics().widthPixels / 2);
//            宽度，高度归一化
        mMotionDetectAreaParm.ori_rect[4] = ret.width() / getResources().getDisplayMetrics().widthPixels;
        mMotionDetectAreaParm.ori_rect[5] = ret.height() / (getResources().getDisplayMetrics().widthPixels / 2);

        //限制在0~1范围内，防止溢出
        float x = mMotionDetectAreaParm.ori_rect[2];
        float y = mMotionDetectAreaParm.ori_rect[3];
        float w = mMotionDetectAreaParm.ori_rect[4];
        float h = mMotionDetectAreaParm.ori_rect[5];
        // Only these clamped copies go to renderEpMDComputeAreaMap; ori_rect keeps the ratios as
        // computed.
        x = Math.min(1.0f, Math.max(0, x));
        y = Math.min(1.0f, Math.max(0, y));
        w = Math.min(1.0f, Math.max(0, w));
        h = Math.min(1.0f, Math.max(0, h));

        byte[] motionArea = brinovioRender.renderEpMDComputeAreaMap(new float[]{x, y, w, h}, lonlats[0], lonlats[1]);
        mMotionDetectAreaParm.md_map = new int[motionArea.length];
        // Each byte of the area map is widened to int with sign extension, so values above 127
        // become negative.
        for (int i = 0; i < motionArea.length; i++) {
            mMotionDetectAreaParm.md_map[i] = motionArea[i];
        }
        // fastjson serializes the public fields ori_rect and md_map.
        return JSON.toJSONString(mMotionDetectAreaParm);
    }


    /**
     * 设置活动侦测区域的json参数
     *
     * @param json 活动侦测区域的json参数
     */
    public void setMotionDetectAreaJsonParm(String json) {
        mMotionDetectAreaParm = JSON.parseObject(json, MotionDetectAreaParm.class);
//            设置底图的渲染位置
        brinovioRender.renderEpSetWideScreenMDLonLat(mMotionDetectAreaParm.ori_rect[0], mMotionDetectAreaParm.ori_rect[1]);
//            设置截取区域的实际位置
        float x = mMotionDetectAreaParm.ori_rect[2];
        float y = mMotionDetectAreaParm.ori_rect[3];
        float w = mMotionDetectAreaParm.ori_rect[4];
        float h = mMotionDetectAreaParm.ori_rect[5];
//            将数据规正到0~1范围内
        x = Math.min(1.0f, Math.max(0, x));
        y = Math.min(1.0f, Math.max(0, y));
        w = Math.min(1.0f, Math.max(0, w));
        h = Math.min(1.0f, Math.max(0, h));
        // Reverses the normalization in getMotionDetectAreaParmJson, using the full width for x
        // and w and half the width for y and h. After this, ori_rect[2] to [5] hold pixels rather
        // than fractions. For example, with a width of 1080, x 0.25 becomes 270 px.
        mMotionDetectAreaParm.ori_rect[2] = x * getResources().getDisplayMetrics().widthPixels;
        mMotionDetectAreaParm.ori_rect[3] = y * (getResources().getDisplayMetrics().widthPixels / 2);
        mMotionDetectAreaParm.ori_rect[4] = w * getResources().getDisplayMetrics().widthPixels;
        mMotionDetectAreaParm.ori_rect[5] = h * (getResources().getDisplayMetrics().widthPixels / 2);
        mCropView.setFrameRectf(new RectF(mMotionDetectAreaParm.ori_rect[2], mMotionDetectAreaParm.ori_rect[3],
                mMotionDetectAreaParm.ori_rect[2] + mMotionDetectAreaParm.ori_rect[4], mMotionDetectAreaParm.ori_rect[3] + mMotionDetectAreaParm.ori_rect[5]));
        return;
    }


    /**
     * 判断界面上的截取区域是否改变过
     *
     * @return 截取区域的改变状态
     */
    public boolean isCropAreaChange() {
        return mCropView.isCropAreaChange();
    }

    private CropView mCropView;

    /**
     * Motion-detect parameters exchanged as JSON. The public field names are the JSON keys.
     */
    public static class MotionDetectAreaParm {
        public float[] ori_rect = new float[6];
        public int[] md_map = new int[4];
    }
    /**
     * Replaced whole by setMotionDetectAreaJsonParm and updated in place by
     * getMotionDetectAreaParmJson.
     */
    MotionDetectAreaParm mMotionDetectAreaParm = new MotionDetectAreaParm();
}
