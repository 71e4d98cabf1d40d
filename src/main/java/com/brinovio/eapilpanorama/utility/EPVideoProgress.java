/*
 * Builds a video progress bar: a FrameLayout that inflates its own layout and passes every call to
 * the horizontal scale scroll view found inside it. All four constructors run initView, which sets
 * that child, so the delegate calls depend on the layout holding R.id.ep_hs_scale. Callers feed it
 * history and motion records, the maximum time, locations and configuration changes, and call
 * dispose when finished.
 */
package com.brinovio.eapilpanorama.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;

import java.util.List;

public class EPVideoProgress extends FrameLayout
{
    /**
     * The root returned by inflate, which is this view, since the layout is attached to it.
     */
    private View view;
    private Context context;
    private EPHorizontalScaleScrollView horizontalScaleScrollView;

    /**
     * Takes no arguments, so it is not the View callback; the owner must call it to pass a
     * configuration change to the scale view.
     */
    public void onConfigurationChanged() {
        horizontalScaleScrollView.onConfigurationChanged();
    }

    public EPVideoProgress(Context context) {
        super(context);
        this.context=context;
        initView();
    }
    public  EPVideoProgress(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        this.context=context;
        initView();
    }

    public EPVideoProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    public void setShowTxView(TextView showTxView){
        if (horizontalScaleScrollView!=null){
            horizontalScaleScrollView.setShowTxView(showTxView);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EPVideoProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        initView();
    }
    /**
     * The scale view receives the history list and the motion list, in that order.
     */
    public void initEPHorizontalScrollView(List<JaldeZoHisDao> hisList,List<JaldeZoHisDao> motionList)
    {
        horizontalScaleScrollView.setScaleView(hisList,motionList);
    }

    public void resetHisVideoBar(){
        if (horizontalScaleScrollView!=null){
            horizontalScaleScrollView.resetBarState();
        }
    }

    public  void enableScroll(boolean enable)
    {
        horizontalScaleScrollView.enableScroll(enable);
    }
    public void notifyLocation(int location)
    {
        horizontalScaleScrollView.notifyLocation(location);
    }
    public void getDownloadTime(String filePath)
    {
        horizontalScaleScrollView.getDownloadTime(filePath);
    }

    public void scrollProgressToHis()
    {
        horizontalScaleScrollView.scrollProgressToHis();
    }

    /**
     * The range always starts at 0; for example a maxTime of 3600 gives a scale from 0 to 3600.0.
     */
    public void setMaxScale(int maxTime)
    {
        horizontalScaleScrollView.setMinAndMaxScale(0,maxTime*1.0f);
    }

    public void resetScaleWidth() {
        horizontalScaleScrollView.resetScaleWidth();
    }

    private void initView()
    {
        // Inflating with this as the parent attaches the layout's children directly to this
        // FrameLayout.
        view = LayoutInflater.from(context).inflate(R.layout.ep_seekbar_video, this);
        horizontalScaleScrollView=(EPHorizontalScaleScrollView)view.findViewById(R.id.ep_hs_scale);
    }

    public void dispose(){
        horizontalScaleScrollView.dispose();
    }
}
