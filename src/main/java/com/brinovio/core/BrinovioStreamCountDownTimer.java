/*
 * Counts down for a set time and then tells the play activity that its stream count has finished
 * by calling onStreamCountFinish; ticks do nothing.
 */
package com.brinovio.core;

import android.os.CountDownTimer;

import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

import java.lang.ref.WeakReference;

public class BrinovioStreamCountDownTimer extends CountDownTimer {


    private WeakReference<EPRemotePlayActivity> mWeakRef;

    /**
     * 构造函数
     */
    public BrinovioStreamCountDownTimer(long millisInFuture, long countDownInterval, EPRemotePlayActivity aty) {
        super(millisInFuture, countDownInterval);
        this.mWeakRef = new WeakReference<EPRemotePlayActivity>(aty);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // The activity is held weakly, so the callback is skipped once the activity is collected
        // or is finishing.
        if ((mWeakRef.get() == null) || (mWeakRef.get().isFinishing()))
            return;
        mWeakRef.get().onStreamCountFinish();
    }
}
