package glnk.media;

import android.util.Log;

/**
 * Default implementations report failure. Ints return -1 and flags return false, so only the
 * features a subclass overrides appear to work.
 */
public abstract class BaseDataSource
{
	public int	 start(){return -1;}
	public void stop(){}
	/* 释放函数 */
	public abstract void release();
	/* 子类必须实现 */
	abstract int getStreamingType();
	
	int setPlayerDataSource(long context) {
		return -1;
	}
	
	void seekTo(int msec) {
		
	}
	
	int getDuration() {
		return -1;
	}
	
	/**@ingroup Player
	    * @details 调整播放的快进或慢进的设置
	    */
	int speed(int group, int speed) {
		return -1;
	}
	
	boolean isSpeakerMute() 
	{
		return false;
	}
	
	int setSpeakerMute(boolean mute) {
		return -1;
	}
	
	boolean isMicrophoneMute()
	{
		return false;
	}	

	int setMicrophoneMute(boolean mute) {
		return -1;
	}
 /**@ingroup Player
    * @return Talk 当前　talk 是否已经打开
    * @details 获取当前的对讲（Talk）状态是否已经开启
    */
	public boolean getTalkFlag() {
	return false;	
	}
/**@ingroup Player
    * @param enable 是否开启　talk
    * @details 开启／关闭对讲功能（Talk）
    */
	public int setTalkFlag(boolean enable) {
		return -1;
	}
/**@ingroup Player
    * @return Tracking当前　track 是否已经打开
    * @details 获取当前的追踪（Tracking）状态是否已经开启
    */
	public boolean getTrackFlag() {
		return false;
	}
/**@ingroup Player
    * @param enable 是否开启　track
    * @details 启动/关闭移动追踪
    */
	public int setTrackFlag(boolean enable) {
		return -1;
	}

	/**
	 * No-op by default. Subclasses that need the player override it.
	 */
	public void setPlayer(GlnkPlayer player) {
		
	}

	public void setTrackType(int nTrackType) {
		Log.e("BaseDataSource","setTrackType ....");
	}
	
}
