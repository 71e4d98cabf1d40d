/*
 * Wraps a native LAN device search. The constructor gives native code a weak self-reference and a
 * context obtained from provide for the client's service. Native code then reports each found
 * device and the end of the search through the private callbacks, which forward to the listener
 * when one was supplied.
 */
package glnk.client;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;

public final class LanSearcher extends GlnkServiceProvider {

	public LanSearcher(GlnkClient glnkClient,OnLanSearchListener lstn) {
		// A null listener is accepted, and every callback then does nothing.
		mListener = lstn;
		// The context passed to native_setup comes from provide, called with a fixed code and the
		// client's GlnkService.
		native_setup(new WeakReference<LanSearcher>(this), provide(608714, glnkClient.getGlnkService()));
	}

	/**
	 * stop() is empty, so it does not stop the search; release() frees native state, and
	 * finalize calls release().
	 */
	public void stop(){}
	public void release(){ native_release(); }

	private native final int native_start(); // 开始局域网搜索
	private native final int native_stop();
	private native final void native_setup(Object weakThis, long context);
	private native final void native_release();

	private long mNativeContext = 0;
	private OnLanSearchListener mListener = null;

	@SuppressWarnings("unused")
	private void onLanSearchResult(String gid, String ip) {
		if(null != mListener) {
			mListener.onSearched(gid, ip);
		}
	}

	@SuppressWarnings("unused")
	private void onLanSearchResult2(String gid, String ipandport) {
		if(null != mListener) {
			mListener.onSearched2(gid, ipandport);
		}
	}

	// 搜索完成
	@SuppressWarnings("unused")
	private void onLanSearchFinish() {
		if(null != mListener) {
			mListener.onSearchFinish();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Native state is freed during finalization when the caller has not called release.
		release();
		super.finalize();
	}
}
