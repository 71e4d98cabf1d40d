/*
 * Produces a corrected view from each incoming bitmap. It copies the bitmap's pixels into a reused
 * buffer and passes them, with a rectangle and ROI found once in init, to native ImageProc
 * routines. The result goes into one of two preallocated output bitmaps: a partial view that can
 * be moved, or a full view. init must run first; until then imageProc and most per-frame methods
 * return the source bitmap. The direction set by setDirection, the camera direction fixed at init
 * and the cruise flag pick the rendering path in imageProc. Position state (_nx, _ny, angle, step
 * sizes) carries over between calls, so each move continues from the last one.
 */
package com.zenratro.yuyan;

import android.graphics.Bitmap;
import android.util.Log;

public class YuYanOperate {
    /**
     * Camera values passed to init. Only CAM_DIRECTION_FORWARD selects the forward sizing in init;
     * any other value takes the other branch there.
     */
    public final static int CAM_DIRECTION_DWON = 1;

    public final static int CAM_DIRECTION_FORWARD = 2;
    /**
     * Each direction code sits in its own hex digit, but setDirection compares with ==, so OR-ed
     * combinations match no branch and leave the state unchanged.
     */
    public final static int MOVE_DIRECTION_UP = 1;
    public final static int MOVE_DIRECTION_DOWN = 0x0010;
    public final static int MOVE_DIRECTION_LEFT = 0x0100;
    public final static int MOVE_DIRECTION_RIGHT = 0x1000;
    public final static int MOVE_DIRECTION_NONE = 0x00010000;
    public final static int MOVE_DIRECTION_ALL = 0x00100000;
    private final String TAG = "YuYanOperate";
    /**
     * Native image handle, where 0 means none. getEffectiveImg receives the current handle and
     * returns the one to keep, so every frame reassigns it.
     */
    private long m_effImg = 0;

    /**
     * m_rect is filled by getEffectiveRect and m_roi by getEffectiveImgSize, both in init, then
     * reused unchanged for every frame.
     */
    private int[] m_roi;
    private int[] m_pixels;
    private int[] m_rect;
    //the src bitmap's width and height
    private int m_w, m_h;

    /**
     * Size returned by getEffectiveImgSize. It sets the output dimensions and is passed as a bound
     * to up, up2 and left2.
     */
    private int m_length;

    //the dst bitmap's width and height
    private int m_corWidth, m_corHeight;
    /**
     * Boxed, because the native left/right calls receive it both as the value to change and as the
     * result target.
     */
    private Float angle;
    private float angleStep;
    private float cruiseAngleStep;
    /**
     * Step passed to up/down and left2/right2. init and setCruiseFlag reset it to UPDOWN_SIZE
     * (25), and forward cruise lowers it to 15.
     */
    private int step;
    private Bitmap m_corBitMap;
    private int[] m_rgbaDst;
    /**
     * View position, passed to the native moves as a boxed target and as its current int value.
     */
    private Long _nx, _ny;
    /**
     * Both axes start at NONE, so imageProc renders the still view until setDirection is called.
     */
    private int m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
    private int m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
    private int m_camDirection;

    public static final double Angle_SIZE = 1.0;

    public static final float LEFTRIGHT_SIZE = 3.5f;
    public static final int UPDOWN_SIZE = 25;

    private boolean bIsInit = false;
    private static YuYanOperate mInstance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards;
     * init must still be called on it.
     */
    public static YuYanOperate getInstance() {
        if (mInstance == null) {
            mInstance = new YuYanOperate();
        }

        return mInstance;
    }

    public YuYanOperate() {
    }


    /**
     * Tables filled by createTable2 during init and used only by allCorrection for the full view.
     */
    private Long m_cosTable, m_sinTable;
    private float my_winwidth;
    private float my_winheight;
    private float y2xRatio;

    /**
     * Recomputes the window size from m_w and m_h, so it is meaningful only after init. Output
     * bitmaps and _ny, which were derived at init from the old ratio, are not changed.
     */
    public void setY2xRatio(float ratio) {

        y2xRatio = ratio;
        my_winwidth = m_w * y2xRatio;
        my_winheight = m_h * y2xRatio;
    }

    //创建虚拟球
    public void init(Bitmap srcBmp, Bitmap.Config config, int nCamDirection, float y2xratio) {
        // Frees any native image from an earlier init before the handle is zeroed below; otherwise
        // that image would lose its only reference.
        release();

        y2xRatio = y2xratio;
        Log.e(TAG, "y2xRatio=" + y2xratio);

        m_camDirection = nCamDirection;
        m_w = srcBmp.getWidth();
        m_h = srcBmp.getHeight();
        my_winwidth = m_w * y2xRatio;
        my_winheight = m_h * y2xRatio;

        m_pixels = new int[m_w * m_h];
        m_rect = new int[4];
        m_roi = new int[4];

        srcBmp.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);
        // Finds the effective rectangle once, from the first bitmap. Later frames reuse it, so
        // they must have the same size and layout.
        ImageProc.getEffectiveRect(m_pixels, m_w, m_h, m_rect);
        m_length = ImageProc.getEffectiveImgSize(m_rect, m_roi);

        Log.e(TAG, "init m_w = " + m_w + ",m_h = " + m_h);

        // Zeroed so getEffectiveImg allocates a fresh image instead of reusing the handle just
        // released.
        m_effImg = 0;
        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg, m_rect, m_length, m_roi);

        // The two branches differ only in their size routines. Both start _nx at the output width
        // and _ny at half the window height, e.g. m_h 1080 with ratio 1.0 gives _ny 540.
        if (m_camDirection == CAM_DIRECTION_FORWARD) {

            m_corWidth = ImageProc.getPartCorImgWidth(m_length);
            m_corHeight = ImageProc.getPartCorImgHeight(m_length, y2xratio);

            _nx = new Long(m_corWidth);
            _ny = new Long((long) (my_winheight / 2.0f));
        } else {

            m_corWidth = ImageProc.getPartCorImgWidth2(m_length);
            m_corHeight = ImageProc.getPartCorImgHeight2(m_length, y2xratio);

            _nx = new Long(m_corWidth);
            _ny = new Long((long) (my_winheight / 2.0f));
        }

        // Sized exactly to the output bitmap, because setPixels copies m_corWidth × m_corHeight
        // values from it.
        m_rgbaDst = new int[m_corWidth * m_corHeight];

        m_cosTable = new Long(0);
        m_sinTable = new Long(0);

        ImageProc.createTable2(m_effImg, m_cosTable, m_sinTable);

        m_corBitMap = Bitmap.createBitmap(m_corWidth, m_corHeight, config);

        //全视图效果

        m_corWidthAll = ImageProc.getAllCorWidth2(m_length);
        // Full-view sizes depend only on m_length, not on the ratio or camera direction.
        m_corHeightAll = ImageProc.getAllCorHeight2(m_length);

        m_rgbaDstAll = new int[m_corWidthAll * m_corHeightAll];

        m_corBitMapAll = Bitmap.createBitmap(m_corWidthAll, m_corHeightAll, config);


        // Starting angle 1.0 and horizontal step 3.5 for both manual and cruise movement.
        angle = new Float(Angle_SIZE);
        angleStep = LEFTRIGHT_SIZE;
        cruiseAngleStep = LEFTRIGHT_SIZE;

        step = UPDOWN_SIZE;

        m_bIsCruise = false;
        Log.e(TAG, "yuyan init");

        // Set last, so isInit turns true only after every buffer, table and bitmap exists.
        bIsInit = true;
    }

    /**
     * Restores the cruise step to 3.5 after imagProc_CamCruise has lowered it.
     */
    public void setCruiseAngleStep() {
        cruiseAngleStep = LEFTRIGHT_SIZE;
    }

    public int getCoreHeigth() {
        return m_corHeight;
    }

    public int getCoreWidth() {
        return m_corWidth;
    }

    public int getCoreHeigthAll() {
        return m_corHeightAll;
    }

    public int getCoreWidthAll() {
        return m_corWidthAll;
    }

    public boolean isInit() {
        return bIsInit;
    }

    /**
     * Frees only the native image. bIsInit and the Java buffers stay as they are, and a positive
     * handle is required, so a second call does nothing.
     */
    public void release() {
        if (m_effImg > 0) {
            ImageProc.releaseMat(m_effImg);
            m_effImg = 0;
            Log.e(TAG, "yuyan release");
        }
    }

    private boolean m_bIsCruise;

    /**
     * Resetting step to 25 makes each cruise start at full speed, whatever the earlier cruise
     * lowered it to.
     */
    public void setCruiseFlag(boolean bIsAdjust) {
        m_bIsCruise = bIsAdjust;
        step = UPDOWN_SIZE;
    }

    public int getDirection() {
        return m_moveDirectRightOrLeft;
    }

    /**
     * Keeps at most one axis active. For example, LEFT sets horizontal LEFT and vertical NONE, so
     * the move methods never apply two moves in one frame.
     */
    public void setDirection(int nDirect) {
        if (nDirect == MOVE_DIRECTION_ALL) {
            m_moveDirectRightOrLeft = MOVE_DIRECTION_ALL;
            m_moveDirectUpOrDown = MOVE_DIRECTION_ALL;
        } else if (nDirect == MOVE_DIRECTION_NONE) {
            m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
            m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
        } else if (nDirect == MOVE_DIRECTION_LEFT) {
            m_moveDirectRightOrLeft = MOVE_DIRECTION_LEFT;
            m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
        } else if (nDirect == MOVE_DIRECTION_RIGHT) {
            m_moveDirectRightOrLeft = MOVE_DIRECTION_RIGHT;
            m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
        } else if (nDirect == MOVE_DIRECTION_UP) {
            m_moveDirectUpOrDown = MOVE_DIRECTION_UP;
            m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
        } else if (nDirect == MOVE_DIRECTION_DOWN) {
            m_moveDirectUpOrDown = MOVE_DIRECTION_DOWN;
            m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
        }

    }

    /**
     * Both axes NONE renders the still view, and both ALL renders the full view. Otherwise the
     * camera direction and cruise flag choose the path; an unknown camera value returns
     * m_corBitMap as last drawn, without rendering.
     */
    public Bitmap imageProc(Bitmap srcBmp) {
        if (!bIsInit) {
            Log.e(TAG, "is not init return ");
            return srcBmp;
        }

        if (m_moveDirectUpOrDown == MOVE_DIRECTION_NONE && m_moveDirectRightOrLeft == MOVE_DIRECTION_NONE) {
            return imagProcStop(srcBmp);
        } else if (m_moveDirectUpOrDown == MOVE_DIRECTION_ALL && m_moveDirectRightOrLeft == MOVE_DIRECTION_ALL) {
            return imgProc_allCorrection(srcBmp);
        }

        if (m_camDirection == CAM_DIRECTION_FORWARD) {
            if (m_bIsCruise) {
                return cruiseCamForward(srcBmp);
            } else {
                return imagProc_CamForwardMov(srcBmp);
            }
        } else if (m_camDirection == CAM_DIRECTION_DWON) {
            if (m_bIsCruise) {
                return cruiseCamDown(srcBmp);
            } else {
                return imagProc_CamDownMov(srcBmp);
            }
        }

        return m_corBitMap;
    }


    private int m_corWidthAll, m_corHeightAll;
    private int[] m_rgbaDstAll;
    private Bitmap m_corBitMapAll;

    /**
     * Same work as imgProc_allCorrection but without the init check, so calling it before init
     * uses unallocated buffers.
     */
    public Bitmap imagPorcStopAll(Bitmap srcBmp) {
        srcBmp.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);

        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg, m_rect, m_length, m_roi);
        ImageProc.allCorrection(m_effImg, m_corWidthAll, m_corHeightAll, m_rgbaDstAll, m_cosTable, m_sinTable);
        m_corBitMapAll.setPixels(m_rgbaDstAll, 0, m_corWidthAll, 0, 0, m_corWidthAll, m_corHeightAll);

        return m_corBitMapAll;
    }

    /**
     * Renders at the current position without moving it. The down camera uses angle and _ny; any
     * other camera uses _nx and _ny with direction 1.
     */
    public Bitmap imagProcStop(Bitmap srcBmp) {

        srcBmp.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);

        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg, m_rect, m_length, m_roi);
        if (m_camDirection == CAM_DIRECTION_DWON) {

            ImageProc.reversePartCorrection(m_effImg, m_rgbaDst, _ny.intValue(), angle, y2xRatio);
            m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0, 0, m_corWidth, m_corHeight);

        } else {

            ImageProc.reversePartCorrection2(m_effImg, m_rgbaDst, _nx.intValue(), _ny.intValue(), 1, y2xRatio);
            m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0, 0, m_corWidth, m_corHeight);
        }

        return m_corBitMap;
    }

    //预处理
    public void preProc(Bitmap srcBmp) {
        // Refreshes the native image from this frame. Every move and cruise path calls it before
        // reverseBitmap or reverseBitmap2, which read only m_effImg.
        srcBmp.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);

        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg, m_rect, m_length, m_roi);
    }

    //后处理
    public void reverseBitmap() {
        // Renders the down-camera view from angle and _ny into m_rgbaDst, then copies that into
        // the partial bitmap.
        ImageProc.reversePartCorrection(m_effImg, m_rgbaDst, _ny.intValue(), angle, y2xRatio);
        m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0, 0, m_corWidth, m_corHeight);
    }

    //后处理
    public void reverseBitmap2(int nDirection) {
        // nDirection is 0 after a vertical move and 1 after a horizontal one, matching what the
        // forward callers pass.
        ImageProc.reversePartCorrection2(m_effImg, m_rgbaDst, _nx.intValue(), _ny.intValue(), nDirection, y2xRatio);
        m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0, 0, m_corWidth, m_corHeight);
    }

    /**
     * Up and down shift _ny by step; left and right turn angle by angleStep. The vertical axis is
     * checked first, but setDirection leaves only one axis set.
     */
    public Bitmap imagProc_CamDownMov(Bitmap srcBmp) {
        if (!bIsInit) {
            return srcBmp;
        }

        preProc(srcBmp);

        if (m_moveDirectUpOrDown == MOVE_DIRECTION_UP) {
            Log.e(TAG, "MOVE_DIRECTION_UP");
            ImageProc.up(_ny, step, m_length, m_corHeight, _ny.intValue());
        } else if (m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN) {
            Log.e(TAG, "MOVE_DIRECTION_DOWN");
            ImageProc.down(_ny, step, _ny.intValue());
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT) {
            Log.e(TAG, "MOVE_DIRECTION_LEFT angle = " + angle + ",angleStep = " + angleStep);
            ImageProc.left(angle, angleStep, angle);
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT) {
            Log.e(TAG, "MOVE_DIRECTION_RIGHT angle = " + angle + ",angleStep = " + angleStep);
            ImageProc.right(angle, angleStep, angle);
        }

        reverseBitmap();

        return m_corBitMap;
    }

    /**
     * Unlike the down camera, left and right here shift _nx by step instead of changing angle.
     * nDirection tells the renderer which axis moved.
     */
    public Bitmap imagProc_CamForwardMov(Bitmap srcBmp) {
        if (!bIsInit) {
            return srcBmp;
        }

        preProc(srcBmp);
        int nDirection = 0;
        if (m_moveDirectUpOrDown == MOVE_DIRECTION_UP) {
            ImageProc.up2(_ny, step, m_length, m_corHeight, _ny.intValue());
            nDirection = 0;
        } else if (m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN) {
            ImageProc.down2(_ny, step, _ny.intValue());
            nDirection = 0;
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT) {
            ImageProc.left2(_nx, step, m_length, m_corWidth, _nx.intValue());
            nDirection = 1;
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT) {
            Log.e(TAG, "imagProc_CamMov2 MOVE_DIRECTION_RIGHT");
            ImageProc.right2(_nx, step, _nx.intValue());
            nDirection = 1;
        }

        reverseBitmap2(nDirection);

        return m_corBitMap;
    }

    /**
     * Moves only and does not read srcBmp; the caller renders. Each horizontal frame lowers
     * cruiseAngleStep by 0.02 while it is above 1.85, so from 3.5 it settles after about 83
     * frames.
     */
    public void imagProc_CamCruise(Bitmap srcBmp) {
        if (!bIsInit) {
            return;
        }

        if (m_moveDirectUpOrDown == MOVE_DIRECTION_UP) {
            ImageProc.up(_ny, step, m_length, m_corHeight, _ny.intValue());
        } else if (m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN) {
            ImageProc.down(_ny, step, _ny.intValue());
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT) {

            ImageProc.left(angle, cruiseAngleStep, angle);
            if (cruiseAngleStep > 1.85) {
                cruiseAngleStep -= 0.02;
            }
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT) {
            ImageProc.right(angle, cruiseAngleStep, angle);
            if (cruiseAngleStep > 1.85) {
                cruiseAngleStep -= 0.02;
            }
        }

    }

    /**
     * Order matters: preProc loads the frame, the cruise step moves the view, then reverseBitmap
     * draws from both.
     */
    public Bitmap cruiseCamDown(Bitmap srcBmp) {
        if (!bIsInit) {
            return srcBmp;
        }

        Log.e(TAG, "cruiseCamDown");
        preProc(srcBmp);
        imagProc_CamCruise(srcBmp);
        reverseBitmap();

        return m_corBitMap;
    }

    /**
     * 巡航 前视
     *
     * @param srcBmp //源图
     * @return 方向
     */
    public int imagProc_CamCruise2(Bitmap srcBmp) {
        // Returns -1 when uninitialized, and cruiseCamForward then returns the source bitmap.
        if (!bIsInit) {
            return -1;
        }

        int nDirection = 0;

        //到达边界时反向巡航
        if (m_moveDirectUpOrDown == MOVE_DIRECTION_UP) {
            // A zero result from the native move reverses the direction, so the view bounces
            // between limits. step falls from 25 to 15 over ten frames and then stays there.
            int nret = ImageProc.up2(_ny, step, m_length, m_corHeight, _ny.intValue());
            if (nret == 0) {
                m_moveDirectUpOrDown = MOVE_DIRECTION_DOWN;
            }
            if (step > 15)
                step--;

            nDirection = 0;
        } else if (m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN) {

            int nret = ImageProc.down2(_ny, step, _ny.intValue());
            if (nret == 0) {
                m_moveDirectUpOrDown = MOVE_DIRECTION_UP;
            }
            if (step > 15)
                step--;
            nDirection = 0;
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT) {
            // Horizontal cruise reverses at its limit the same way and reports direction 1 for
            // rendering.
            int nret = ImageProc.left2(_nx, step, m_length, m_corWidth, _nx.intValue());
            if (nret == 0) {
                m_moveDirectRightOrLeft = MOVE_DIRECTION_RIGHT;
            }

            nDirection = 1;
            if (step > 15)
                step--;
        } else if (m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT) {
            int nret = ImageProc.right2(_nx, step, _nx.intValue());
            if (nret == 0) {
                m_moveDirectRightOrLeft = MOVE_DIRECTION_LEFT;
            }

            nDirection = 1;
            if (step > 15)
                step--;
        }

        return nDirection;
    }


    /**
     * Loads the frame, advances the forward cruise, then renders along the axis that
     * imagProc_CamCruise2 reported.
     */
    public Bitmap cruiseCamForward(Bitmap srcBmp) {
        if (!bIsInit) {
            return srcBmp;
        }

        preProc(srcBmp);
        int nDirection = imagProc_CamCruise2(srcBmp);
        if (nDirection < 0) {
            return srcBmp;
        }

        reverseBitmap2(nDirection);

        return m_corBitMap;
    }

    /**
     * Renders the whole corrected view into the full-size bitmap, or returns the source bitmap
     * unchanged before init.
     */
    public Bitmap imgProc_allCorrection(Bitmap srcBmp) {
        Bitmap bitmap;

        if (isInit()) {
            srcBmp.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);
            m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg, m_rect, m_length, m_roi);
            ImageProc.allCorrection(m_effImg, m_corWidthAll, m_corHeightAll, m_rgbaDstAll, m_cosTable, m_sinTable);
            m_corBitMapAll.setPixels(m_rgbaDstAll, 0, m_corWidthAll, 0, 0, m_corWidthAll, m_corHeightAll);
            bitmap = m_corBitMapAll;
        } else {
            bitmap = srcBmp;
        }

        return bitmap;
    }
}
