/*
 * Callback contract for a video session with a camera device. Implementers receive stream format
 * and switch responses, video and audio frame bytes, connect and disconnect results,
 * recorded-video lists and seek results, device info and channel results, camera power and
 * talk-channel events, and firmware upgrade state, progress and failure.
 */
package com.brinovio.eapilpanorama.callback;

import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.util.List;

/**
 * onUpgradeProgress is overloaded, once with an int percent and once with a response object, so an
 * implementer must provide both.
 */
public interface EPLiveVideoCallback {

    /**
     * 视频格式数据回调
     */
    void onAVStreamFormat(GlnkStreamFormat streamFormat);
    /**
     *视频回调播放
     */
    void onVideoData (byte[] frameData, int result, int frameType, boolean is_play);
    /**
     *音频回调播放
     */
    void onAudioData(byte[] frameData, int result);
    /**
     *  切换视频清晰度状态回调
     */
    void onSwitchRespCallback(GlnkSwitchRespFormat format);
    /**
     *连接设备结果
     */
    void onConnected(int avID, String avIndex, int result);
    /**
     * 断开连接回调
     */
    void onDisconnected(int result);
    /**
     * 录像回调
     */
    void onHisVideoCallback(List<JaldeZoHisDao> list, List<JaldeZoHisDao> getVideoInfo);
    /**
     * 历史录像Seek操作
     */
    void onSeekCtlResult(int i, int i1);
    /**
     * 获取设备信息回调
     */
    void onDeviceInfo(FirmwareVersionBean deviceInfo);
    /**
     *  通道操作回调
     */
    void onDeviceResult(String b);

    /**
     * Takes a Boolean object rather than a primitive, so unlike the other flags here the value may
     * be null.
     */
    void onSetResResult(Boolean b);
    /**
     *打开摄像头回调
     */

    void onOpenCamerStatus(JaldeZoResultDao dao);
    /**
     * 摄像机电源状态变化
     */
    void onCameraCloseStatus(boolean b);
    /**
     *创建音频编码通道
     */
    void onTalkingChannelCreated(boolean avtalkingID, int avTalkingChannel, int errorCode, int isPausedRecording, int isReturnPlayback);
    /**
     * 升级状态
     */

    void onUpgradeStatus(int state);
    /**
     * 升级百分比
     */
    void onUpgradeProgress(int percent);


    /**
     * 升级失败
     */
    void onUpgradeFailed(int errorCode);

    /**
     * 升级的一些状态数据
     */

    void onUpgradeProgress(_TLV_V_VersionProgressResponse response);
}
