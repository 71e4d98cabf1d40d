/*
 * Builds and memory-caches reduced bitmaps for media paths: a video thumbnail comes from one
 * retrieved frame, a still image is decoded at a reduced sample size, and camera frames are
 * cropped, squashed vertically and rotated by an angle looked up by gid in the application's
 * global camera list. The single lazily created instance owns one BitmapCache keyed by path, and
 * every method reads or writes it, so a path cached by one method is returned by the others. Each
 * crop pipeline takes the left half, scales it by a fixed vertical factor, cuts a centred
 * sub-region and rotates it, recycling each intermediate bitmap once the next one exists.
 */
package com.brinovio.eapilpanorama.extendview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import java.util.List;

import org.brinovio.master.bitmap.core.BitmapCache;

public class EPVideoImageManager {

	private static EPVideoImageManager _instance;

	/**
	 * In-memory cache keyed by file path; it is filled by smallLocalVideo, small, getSamllBitmap
	 * and cacheBitmap.
	 */
	private BitmapCache bitmapCache;

	private EPVideoImageManager() {
		BitmapCache.ImageCacheParams cacheParams = new BitmapCache.ImageCacheParams(
				EPApplication.getInstance().getImageCacheDir());
		bitmapCache = new BitmapCache(cacheParams);
		retriever = new MediaMetadataRetriever();
	}

	public static EPVideoImageManager getInstance() {
		// Creates the instance on first call; every later call returns that same object.
		if (_instance == null) {
			_instance = new EPVideoImageManager();
		}
		return _instance;
	}
	MediaMetadataRetriever retriever;


	public static boolean isNumeric(String str) {
		// Walks the characters from last to first and stops at the first non-digit; an empty
		// string has no characters to reject and returns true.
		for (int i = str.length(); --i >= 0; ) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 根据传入的要添加的摄像头的gid,获取其映射的角度值
	public static int getDevAngleFromGid(String inputGid) {
		// Returns the rotation for the first list entry whose gid equals inputGid, or 0 when the
		// list is null, no entry matches or the entry's pmd is empty or unrecognised; entries with
		// a null gid are skipped.
		List<JaldeZoCameraInfoDao> list = EPApplication.getInstance()
				.getGlobalInfoList();
		// 若全局变量中的列表存在
		if (list != null) {
			// 遍历全局变量列表中的所有摄像头信息,并获取其中指定gid的摄像头信息
			for (int i = 0; i < list.size(); i++) {
				JaldeZoCameraInfoDao NvrInfo = list.get(i);
				String tempGid = NvrInfo.getGid();
				if (tempGid != null) {
					if (tempGid.equals(inputGid)) {
						String inputPmd = NvrInfo.getPmd().trim();
						if (!TextUtils.isEmpty(inputPmd)) {
							// 先判断是否是EPNC1全景设备和EPNC2半球设备
							if (inputPmd.equals(EPConstantValue.DeviceInfoType.EPNC1.name())) {
								return -90;
							} else if (inputPmd.equals(EPConstantValue.DeviceInfoType.EPNC2.name())) {
								return 0;
							} else// 再判断是否数字是则为智能云台设备
							if (isNumeric(inputPmd)) {
								// A digit string is turned into a negative angle in 5-degree steps
								// within one turn: "10" gives -(50 % 360) = -50, and "80" gives
								// -(400 % 360) = -40. A digit string too large for int makes
								// Integer.valueOf throw NumberFormatException, which this method
								// does not catch.
								return 0 - ((Integer.valueOf(inputPmd).intValue()) * 5) % 360;
							} else {
								return 0;
							}
						} else {
							return 0;
						}
					}
				} else {
					continue;
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	public Bitmap getThumbBitmap(String path, String gid) {

		Bitmap bmp = null;
		if (path == null || path.length() == 0) {
			return bmp;
		}

		// A cache hit returns the cached bitmap without opening the file; on a miss,
		// smallLocalVideo puts the processed frame into the cache.
		bmp = bitmapCache.getBitmapFromMemoryCache(path);
		if (bmp == null) {
			MediaMetadataRetriever mmr = null;
			try {
					// A new retriever per call; the shared field is not used here. This one is
					// released once the frame is taken.
					mmr = new MediaMetadataRetriever();
					mmr.setDataSource(path);
					// getFrameAtTime() with no argument lets the retriever choose a representative
					// frame; a null frame skips processing and null is returned.
					bmp = mmr.getFrameAtTime();
	                if (bmp != null) bmp = smallLocalVideo(bmp,path,gid);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mmr != null) {
					try {
						mmr.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bmp;
	}
	/**
	 * Processes a video frame and caches the result under path. For a 2000x1000 frame: the left
	 * half (1000x1000) is scaled to about 1000x586, the region starting at (200,117) of size
	 * 500x293 is cut out, and an EPNC1 angle of -90 turns it into 293x500.
	 */
	private Bitmap smallLocalVideo(Bitmap orginalBmp,String path,String gid) {
		int rotateAngle = getDevAngleFromGid(gid);
		android.util.Log.e("brinovio","smallLocalVideo gid:"+gid+",rotateAngle:"+rotateAngle);
		if (orginalBmp != null) {
			Bitmap canvasBmp = null;
			Bitmap orginBmp = null;
			Bitmap bmp = null;
			try {

				Matrix m = new Matrix();
				// 按照预览宽高比例协同缩小

				float asptio = 0.58641976f;

				m.postScale(1f, asptio);
				orginBmp = Bitmap.createBitmap(orginalBmp, 0, 0, orginalBmp.getWidth() / 2,
						orginalBmp.getHeight(), m, true);

				// Unlike small, which offsets the crop by a quarter, this crop starts a fifth of
				// the way in, so the kept region lies above and left of centre.
				canvasBmp = Bitmap.createBitmap(orginBmp,
						orginBmp.getWidth() / 5, orginBmp.getHeight() / 5,
						orginBmp.getWidth() / 2, orginBmp.getHeight() / 2);
				Matrix m2 = new Matrix();
				// 根据不同的机型取不同的角度值
				m2.setRotate(rotateAngle, canvasBmp.getWidth() / 2f, canvasBmp.getHeight() / 2f);
				bmp = Bitmap.createBitmap(canvasBmp, 0, 0,
						canvasBmp.getWidth(), canvasBmp.getHeight(), m2, true);
				orginBmp.recycle();
				// With a rotation of 0 the matrix is the identity and createBitmap returns
				// canvasBmp itself, so it is recycled only when a separate bitmap was produced.
				if (bmp != canvasBmp) {
					canvasBmp.recycle();
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Repeats the recycling so intermediates are freed when an exception skips the try
				// block's own cleanup; recycling an already recycled bitmap has no effect.
				if (null != canvasBmp && canvasBmp != bmp) {
					canvasBmp.recycle();
				}
				if (null != orginBmp) {
					orginBmp.recycle();
				}
				if (null != bmp) {
					if (bitmapCache != null) {
						bitmapCache.addToMemoryCache(path, bmp);
					}
				}
			}
			return bmp;

		} else {
			return null;
		}
	}



	/**
	 * Decodes the file twice: first only its bounds, to choose a power-of-two sample size aimed at
	 * 180x180, then the pixels at that size. The result is cached by path, and any exception
	 * yields null.
	 */
	Bitmap getSamllBitmap(String path) {
		Bitmap map = null;
		if (path == null || path.length() == 0) {
			return map;
		}

		map = bitmapCache.getBitmapFromMemoryCache(path);
		if (map == null) {
			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = calculateInSampleSize(options, 180, 180);
				options.inJustDecodeBounds = false;
				map = BitmapFactory.decodeFile(path, options);
				if (map != null) {
					if (bitmapCache != null) {
						bitmapCache.addToMemoryCache(path, map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		}

		return map;
	}

	/**
	 * For video, a usable cached bitmap is returned directly; otherwise small builds and caches
	 * one. In both branches the input bitmap is recycled, so callers must not use it afterwards.
	 * The non-video branch skips the cache lookup but small still writes to the cache. small
	 * catches its own exceptions and returns null, which is then returned here.
	 */
	public Bitmap getSmallBitmap(Bitmap orginalBitmap, String path,
								 boolean isVideo, EPConstantValue.DeviceInfoType pmd,String gid) {
		Bitmap map =null;
		if (orginalBitmap == null) {
			return map;
		}

		if (isVideo) {
			// 先从缓存中获取看是否为空
			map = bitmapCache.getBitmapFromMemoryCache(path);
			if (map != null && !map.isRecycled()) {
				// 不为空，是可用的图片源资源，直接本地显示缓存图片,原来的纹理资源得回收
				if (!orginalBitmap.isRecycled()) {
					orginalBitmap.recycle();
				}
			} else {
				// 小图片为空，需要制作缩略图
				try {

					map = small(orginalBitmap, path, pmd,gid);
					if (!orginalBitmap.isRecycled()) {
						orginalBitmap.recycle();
					}

				} catch (Exception e) {
					// Returns the unmodified input when anything outside small throws.
					map = orginalBitmap;
				}
			}

		} else {
			try {
				map = small(orginalBitmap, path, pmd,gid);
				if (!orginalBitmap.isRecycled()) {
					orginalBitmap.recycle();
				}
			} catch (Exception e) {
				map = orginalBitmap;
			}
		}
		return map;
	}

	/**
	 * Splits a frame into two halves and makes one reduced bitmap from each: index 0 from the left
	 * half, index 1 from the right. Both are scaled to 0.9 wide and 0.9 times the fixed factor
	 * high, cut to the central half, and for EPNC1 rotated -90 and +90 respectively. Nothing is
	 * cached and the input is not recycled; a side that fails leaves its slot null.
	 */
	public Bitmap[] getSmallBitmap(Bitmap orginalBitmap, EPConstantValue.DeviceInfoType pmd) {
		Bitmap[] map = null;
		if (orginalBitmap == null) {
			return map;
		}
		Bitmap bmpleft = null;
		Bitmap bmpright = null;
		Bitmap canvasBmp = null;
		Bitmap orginBmp = null;

		Matrix m = new Matrix();

		float asptio = 0.58641976f;
		float x = (float) (orginalBitmap.getWidth() / 2592.0);
		m.postScale(0.9f, asptio * 0.9f);

		try {
			map = new Bitmap[2];
			orginBmp = Bitmap.createBitmap(orginalBitmap, 0, 0,
					orginalBitmap.getWidth() / 2, orginalBitmap.getHeight(), m,
					true);

			canvasBmp = Bitmap.createBitmap(orginBmp, orginBmp.getWidth() / 4,
					orginBmp.getHeight() / 4, orginBmp.getWidth() / 2,
					orginBmp.getHeight() / 2);
			Matrix m2 = new Matrix();
			if (pmd != null && pmd == EPConstantValue.DeviceInfoType.EPNC1) {
				m2.setRotate(-90, canvasBmp.getWidth() / 2f, canvasBmp.getHeight() / 2f);
			}
			bmpleft = Bitmap.createBitmap(canvasBmp, 0, 0,
					canvasBmp.getWidth(), canvasBmp.getHeight(), m2, true);
			orginBmp.recycle();
			if (bmpleft != canvasBmp) {
				canvasBmp.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (null != canvasBmp && canvasBmp != bmpleft) {
				canvasBmp.recycle();
			}
			if (null != orginBmp) {
				orginBmp.recycle();
			}
			if (null != bmpleft) {
				map[0] = bmpleft;
			}
		}
		try {
			// Reuses matrix m so both halves get identical scaling.
			orginBmp = Bitmap.createBitmap(orginalBitmap,
					orginalBitmap.getWidth() / 2, 0,
					orginalBitmap.getWidth() / 2, orginalBitmap.getHeight(), m,
					true);

			canvasBmp = Bitmap.createBitmap(orginBmp, orginBmp.getWidth() / 4,
					orginBmp.getHeight() / 4, orginBmp.getWidth() / 2,
					orginBmp.getHeight() / 2);
			Matrix m2 = new Matrix();
			if (pmd != null && pmd == EPConstantValue.DeviceInfoType.EPNC1) {
				m2.setRotate(90, canvasBmp.getWidth() / 2f, canvasBmp.getHeight() / 2f);
			}
			bmpright = Bitmap.createBitmap(canvasBmp, 0, 0,
					canvasBmp.getWidth(), canvasBmp.getHeight(), m2, true);
			orginBmp.recycle();
			if (bmpright != canvasBmp) {
				canvasBmp.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// If this block throws before canvasBmp is reassigned, it still refers to the left
			// side's intermediate, which may be the bitmap stored as bmpleft, so that one is
			// excluded from recycling.
			if (null != canvasBmp && canvasBmp != bmpright && canvasBmp != bmpleft) {
				canvasBmp.recycle();
			}
			if (null != orginBmp) {
				orginBmp.recycle();
			}
			if (null != bmpright) {
				map[1] = bmpright;
			}

		}

		return map;
	}

	/**
	 * Stores a bitmap under path, so later lookups by any method here return it.
	 */
	public void cacheBitmap(String path, Bitmap bit) {
		bitmapCache.addToMemoryCache(path, bit);
	}

	public Bitmap getCahcedBitmap(String path) {
		Bitmap bmp = null;
		if (path == null || path.isEmpty()) {
			return bmp;
		}
		bmp = bitmapCache.getBitmapFromMemoryCache(path);
		return bmp;
	}

	/**
	 * Doubles the sample size while half the source width and half the source height both still
	 * exceed the target. For 1920x1080 with a 180x180 target, the halves are 960x540: size 2
	 * passes (480>180, 270>180), size 4 fails (135 is not above 180), so 4 is returned and the
	 * image decodes at 480x270. For 300x100 the halves are 150x50, so it stays 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
											 int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 取实际宽高的一半
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			while ((heightRatio / inSampleSize) > reqHeight
					&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Same pipeline as smallLocalVideo except that the crop starts a quarter of the way in,
	 * centring the kept half. Exceptions are caught here, so a failure returns null, and a
	 * successful result is cached under path.
	 */
	private Bitmap small(Bitmap orginalBitmap, String path,
						 EPConstantValue.DeviceInfoType pmd,String gid) {
		int rotateAngle = getDevAngleFromGid(gid);
		if (orginalBitmap != null) {
			Bitmap canvasBmp = null;
			Bitmap orginBmp = null;
			Bitmap bmp = null;
			try {
				Matrix m = new Matrix();
				// 按照预览宽高比例协同缩小

				float asptio = 0.58641976f;
				float x = (float) (orginalBitmap.getWidth() / 2592.0);
				m.postScale(1f, asptio * 1f);
				orginBmp = Bitmap.createBitmap(orginalBitmap, 0, 0,
						orginalBitmap.getWidth() / 2, orginalBitmap.getHeight(), m,
						true);

				canvasBmp = Bitmap.createBitmap(orginBmp,
						orginBmp.getWidth() / 4, orginBmp.getHeight() / 4,
						orginBmp.getWidth() / 2, orginBmp.getHeight() / 2);
				Matrix m2 = new Matrix();
				// 根据不同的机型取不同的角度值
				m2.setRotate(rotateAngle, canvasBmp.getWidth() / 2f, canvasBmp.getHeight() / 2f);
				bmp = Bitmap.createBitmap(canvasBmp, 0, 0,
						canvasBmp.getWidth(), canvasBmp.getHeight(), m2, true);
				orginBmp.recycle();
				if (bmp != canvasBmp) {
					canvasBmp.recycle();
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (null != canvasBmp && canvasBmp != bmp) {
					canvasBmp.recycle();
				}
				if (null != orginBmp) {
					orginBmp.recycle();
				}
				if (null != bmp) {
					if (bitmapCache != null) {
						bitmapCache.addToMemoryCache(path, bmp);
					}
				}
			}
			return bmp;

		} else {
			return null;
		}

	}
}
