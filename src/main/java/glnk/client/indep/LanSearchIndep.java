/*
 * Runs a LAN device search through native code: the constructor gives native_setup a weak
 * reference to this object, and start, stop and release forward to native calls. The private
 * callback methods pass each device id and IP, or the end of a search, on to the listener when one
 * is set.
 */
package glnk.client.indep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;

public final class LanSearchIndep {
	private long mNativeContext = 0;
	private Context   mContext;
	private OnLanSearchListener mListener = null;
	
	public LanSearchIndep(Context context,OnLanSearchListener listener){
		mContext = context;
		mListener = listener;
		native_setup(new WeakReference<LanSearchIndep>(this));
	}
	
	public int start(){
		// Passes zero for both the search time and the interval; how zero is treated is left to
		// native_start.
		return start(0, 0);
	}
	
	public int start(int searchingTime_ms, int interval_ms){
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null){
			ni.getType();
		}		
		return native_start(searchingTime_ms, interval_ms);
	}
	
	public void stop(){
		native_stop();
	}
	
	public void release(){
		native_release();
	}
	
	@Override
	protected void finalize() throws Throwable{
		release();
		super.finalize();
	}
	
	private void onLanSearchResult(String devid,String devIp){
		if(mListener != null){
			mListener.onSearched(devid, devIp);
		}
	}
	
	private void onLanSearchResult2(String devid,String devIp){
		if(mListener != null){
			mListener.onSearched2(devid, devIp);
		}
	}
	
	private void onLanSearchFinish(){
		if(mListener != null){
			mListener.onSearchFinish();
		}
	}
	
	private final native void native_setup(Object lanSearch);
	private final native int native_start(int searchingTime_ms, int interval_ms);
	private final native int native_stop();
	private final native void native_release();
}
