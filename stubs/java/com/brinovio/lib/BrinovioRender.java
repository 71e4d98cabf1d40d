// Stand-in for the panorama render SDK's renderer (com.brinovio.lib.BrinovioRender). The GL panorama
// renderer is not rebuilt: this keeps the last frame it is handed (I420 or RGBA) and shows it flat,
// that is, a screenshot is the frame as it is (plus its "_mini" thumbnail). GL only clears the screen;
// the view controls change nothing but the view states callers read back. Callbacks go to
// BrinovioRenderSDK's callback on the main thread.
package com.brinovio.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class BrinovioRender {
    private static final String TAG = "BrinovioRender";
    private static final int MINI_WIDTH = 320;
    /** The motion-detection map is a grid of cells over the flat frame, 1 where the area covers a cell. */
    private static final int MD_COLS = 16;
    private static final int MD_ROWS = 8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, PlayerMatrixState> states = new HashMap<>();
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private boolean frameIsYuv;
    private boolean firstFrameShown;
    private String template;
    private boolean autoCalibrating;
    private float[] mdLonLat = new float[2];

    private interface Report {
        void to(BrinovioSDKCallback callback);
    }

    public BrinovioRender(Context context) {
    }

    public synchronized void initRender() {
        frame = null;
        firstFrameShown = false;
    }

    public synchronized void unInitRender() {
        frame = null;
        firstFrameShown = false;
    }

    public synchronized void setVideoType(String type, String template) {
        this.template = template;
    }

    public void renderTranslateYUVData(byte[] i420, int width, int height) {
        keep(i420, width, height, true);
    }

    public void renderTranslateRGBAData(byte[] rgba, int width, int height) {
        keep(rgba, width, height, false);
    }

    private void keep(byte[] data, int width, int height, boolean yuv) {
        boolean first;
        synchronized (this) {
            if (frame == null || frame.length != data.length) {
                frame = new byte[data.length];
            }
            System.arraycopy(data, 0, frame, 0, data.length);
            frameWidth = width;
            frameHeight = height;
            frameIsYuv = yuv;
            first = !firstFrameShown;
            firstFrameShown = true;
        }
        if (first) {
            report(BrinovioSDKCallback::onRenderFirstFrameSuccess);
        }
    }

    /** Writes the last frame as a JPEG to path and, when withMini is set, a small copy to "<name>_mini.jpg". */
    public void renderSaveScreenShot(String path, boolean withMini) {
        Bitmap shot = lastFrame();
        if (shot != null) {
            save(shot, path);
            if (withMini) {
                int dot = path.lastIndexOf('.');
                String mini = (dot > 0 ? path.substring(0, dot) : path) + "_mini.jpg";
                int miniWidth = Math.min(MINI_WIDTH, shot.getWidth());
                int miniHeight = Math.max(1, shot.getHeight() * miniWidth / shot.getWidth());
                save(Bitmap.createScaledBitmap(shot, miniWidth, miniHeight, true), mini);
            }
        }
        report(BrinovioSDKCallback::onSaveFileSuccess);
    }

    private synchronized Bitmap lastFrame() {
        if (frame == null) {
            return null;
        }
        int w = frameWidth;
        int h = frameHeight;
        if (!frameIsYuv) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
            return bitmap;
        }
        int cw = (w + 1) / 2;
        int uBase = w * h;
        int vBase = uBase + cw * ((h + 1) / 2);
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * cw + x / 2;
                int luma = frame[y * w + x] & 0xff;
                int u = (frame[uBase + c] & 0xff) - 128;
                int v = (frame[vBase + c] & 0xff) - 128;
                int r = clamp(luma + (359 * v >> 8));
                int g = clamp(luma - ((88 * u + 183 * v) >> 8));
                int b = clamp(luma + (454 * u >> 8));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    private static void save(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
        }
    }

    private void report(final Report report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioSDKCallback callback = BrinovioRenderSDK.getInstace().getCallback();
                if (callback != null) {
                    report.to(callback);
                }
            }
        });
    }

    public synchronized PlayerMatrixState renderGetPlayerMatrixState(PlayerMatrixState out, int playerType, int index) {
        copy(state(playerType, index), out);
        return out;
    }

    public synchronized void renderSetPlayerMatrixState(PlayerMatrixState in, int playerType, int index) {
        copy(in, state(playerType, index));
    }

    public synchronized void renderEpScaleTheBall(float translateZ) {
        state(BrinovioPlayerType.RENDERBALL.ordinal(), 0).translateZ = translateZ;
    }

    private PlayerMatrixState state(int playerType, int index) {
        Integer key = playerType * 16 + index;
        PlayerMatrixState state = states.get(key);
        if (state == null) {
            state = new PlayerMatrixState();
            states.put(key, state);
        }
        return state;
    }

    private static void copy(PlayerMatrixState from, PlayerMatrixState to) {
        if (from.mat != null) {
            to.mat = from.mat.clone();
        }
        to.translateZ = from.translateZ;
    }

    /**
     * Calibration is not computed here: the first frame handed in after renderAutoBeginProcess is
     * answered with the template being rendered, or a failure when there is none.
     */
    public synchronized void renderAutoBeginProcess(int devType) {
        autoCalibrating = true;
    }

    public void renderAutoCalibrateTransData(byte[] i420, int width, int height) {
        final String result;
        synchronized (this) {
            if (!autoCalibrating) {
                return;
            }
            autoCalibrating = false;
            result = template;
        }
        if (TextUtils.isEmpty(result)) {
            report(BrinovioSDKCallback::onAutoCallFailed);
        } else {
            report(callback -> callback.onAutoCalSuccess(result));
        }
    }

    public synchronized void renderAutoCalibrateTeminateProcess() {
        autoCalibrating = false;
    }

    public synchronized float[] renderEpGetWideScreenMDLonLat() {
        return mdLonLat.clone();
    }

    public synchronized void renderEpSetWideScreenMDLonLat(float lon, float lat) {
        mdLonLat = new float[]{lon, lat};
    }

    /** rect is x, y, w, h in 0..1 of the view; shown flat, the view is the whole frame, so lon and lat move nothing. */
    public byte[] renderEpMDComputeAreaMap(float[] rect, float lon, float lat) {
        byte[] map = new byte[MD_COLS * MD_ROWS];
        for (int row = 0; row < MD_ROWS; row++) {
            for (int col = 0; col < MD_COLS; col++) {
                float x = (col + 0.5f) / MD_COLS;
                float y = (row + 0.5f) / MD_ROWS;
                if (x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3]) {
                    map[row * MD_COLS + col] = 1;
                }
            }
        }
        return map;
    }

    // View modes, orientation, gestures, logo and subtitle of the GL view: nothing to draw them on.
    public void renderBallType() {
    }

    public void renderWideScreen() {
    }

    public void renderSmallPlant() {
    }

    public void renderVR() {
    }

    public void renderFourScreenType() {
    }

    public void renderSetModeOrientations(BrinovioPlayerType type, BrinovioOrientations orientation) {
    }

    public void renderEpSetWideScreenYCanMove(int mode) {
    }

    public void renderSetBallPosRange(float min, float max, float value) {
    }

    public void renderSetBallPosRangeType(BrinovioPlayerType type, float min, float max, float value) {
    }

    public void renderInitCameraAttribute(float yaw, float pitch, float roll) {
    }

    public void renderSetIsShowLogo(boolean show) {
    }

    public void renderSetLogoFileData(byte[] rgba, int width, int height) {
    }

    public void renderSetShowSubtitleState(boolean show) {
    }

    public void renderRotateVR(float x, float y, float z) {
    }

    public void renderButtonScale(short percent) {
    }

    public void renderButtonDown(int x, int y) {
    }

    public void renderButtonMove(int x, int y) {
    }

    public void renderButtonUp() {
    }

    // The panorama maker (stitching a still into a panorama) is part of the GL renderer: not rebuilt.
    public void renderPanoMakerInit() {
    }

    public void renderPanoMakerLoadTemplate(String template) {
    }

    public void renderPanoMakerSetCurrentPlayerType(BrinovioPlayerType type) {
    }

    public void renderPanoMakerStratThread() {
    }

    public void renderPanoMakerTransRGBAData(byte[] rgba, int width, int height) {
    }

    public void renderPanoMakerQuitThread() {
    }

    public class BrinovioGLContextFactory implements GLSurfaceView.EGLContextFactory {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public class BrinovioGLSurfaceRender implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
