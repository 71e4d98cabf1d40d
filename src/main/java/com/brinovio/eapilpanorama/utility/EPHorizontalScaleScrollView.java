package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;

import java.util.List;

/**
 * The timeline of ep_seekbar_video. EPScaleView already draws, scrolls and broadcasts the
 * timeline; this adds the names EPVideoProgress calls.
 */
public class EPHorizontalScaleScrollView extends EPScaleView {

    public EPHorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // two hours a screen; the ruler runs from the start of the searched hours to the live edge
        setScaleWidth(0);
        // EP_HIS_LONG is read once, here; later changes do not reach a view that already exists.
        setMinAndMaxScale(0, EPConstantValue.EP_HIS_LONG);
    }

    public void setShowTxView(TextView showTxView) {
        setShowTxt(showTxView);
    }

    public void setScaleView(List<JaldeZoHisDao> normalHisDao, List<JaldeZoHisDao> motionHisDao) {
        // Normal recordings first, then motion recordings.
        setHisDaos(normalHisDao, motionHisDao);
    }

    public void resetBarState() {
        resetViewState();
    }
}
