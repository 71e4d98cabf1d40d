/*
 * Holds one process-wide cached thread pool, created on the first getInstance call and returned
 * afterwards; the pool reuses idle threads and starts new ones when none are free.
 */
package com.sydefen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

	private static ExecutorService cachedThreadPool = null;
	public static ExecutorService getInstance() {
		
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}
	
	private ThreadPoolUtil() {
		
	}
}
