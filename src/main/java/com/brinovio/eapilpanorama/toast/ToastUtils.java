/*
 * Gives callers one shared, stateless entry point that builds a new HeaderToast for each call and
 * shows the text either plainly or with its custom icon.
 */
package com.brinovio.eapilpanorama.toast;

import android.content.Context;

public class ToastUtils {
	private static ToastUtils _instance = null;
	
	private ToastUtils() {
	}

	public static ToastUtils getInstance() {
		// Locking on the class stops two threads from each creating an instance.
		synchronized (ToastUtils.class) {
			if (_instance == null) {
				_instance = new ToastUtils();
			}
			return _instance;
		}
	}
	
	public void showWithCustomIcon(Context context, String toast) {
		HeaderToast headerToast = new HeaderToast(context);
		headerToast.showWithCustomIcon(toast);
	}
	
	public void show(Context context, String toast) {
		HeaderToast headerToast = new HeaderToast(context);
		headerToast.show(toast);
	}
}
