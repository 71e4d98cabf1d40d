/*
 * Wraps an Android LruCache whose capacity is ImageCacheParams.memCacheSize; adding past it evicts
 * the least recently used bitmaps first.
 */
package org.brinovio.master.bitmap.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory LRU cache of bitmaps by key, sized in bytes.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> memoryCache;

    public BitmapCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // sizeOf must use the unit of the capacity, here bytes, e.g. a 100x100 ARGB_8888
                // bitmap counts 40000; with a 256 MB heap the default budget is 32 MB.
                return bitmap.getByteCount();
            }
        };
    }

    public void addToMemoryCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    /**
     * Null on a miss.
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return memoryCache.get(key);
    }

    public static class ImageCacheParams {
        public final String diskCacheDir;
        /** an eighth of the heap */
        public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        public ImageCacheParams(String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }
    }
}
