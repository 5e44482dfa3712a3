package com.priterio.pa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads images from URLs into ImageViews in the background, with a memory cache and a file
 * cache in the context's cache directory (one file per URL, named after url.hashCode()).
 * Callers set the view's tag to the URL first; the bitmap is set only if the tag still equals
 * the URL when the load finishes, so recycled list rows are not overwritten.
 */
public class PAImageLoader {
	private static final String TAG = "PAImageLoader";
	private static final int MEMORY_CACHE_SIZE = 64;
	private static final int TIMEOUT_MS = 15000;

	private static ExecutorService sExecutor;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Bitmap> mMemoryCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_CACHE_SIZE;
				}
			});

	public PAImageLoader(Context context) {
		mContext = context;
	}

	/**
	 * Shows the image at url in iv, from the caches or loaded in the background. A null or empty
	 * url leaves the view as it is.
	 *
	 * @param flag optional flag; it has no effect
	 */
	public void DisplayImage(final String url, final ImageView iv, boolean flag) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		getExecutor().execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(url, bitmap);
				mMainHandler.post(new Runnable() {
					public void run() {
						if (url.equals(iv.getTag())) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the memory cache and deletes the cached image files.
	 */
	public void clearCache() {
		mMemoryCache.clear();
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Runs on a worker thread: file cache first, then HTTP. Returns null on any failure. */
	private Bitmap loadBitmap(String url) {
		File file = new File(getCacheDir(), String.valueOf(url.hashCode()));
		try {
			if (!file.isFile()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				try {
					copy(conn.getInputStream(), file);
				} finally {
					conn.disconnect();
				}
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (IOException e) {
			PALog.e(TAG, "load " + url + ": " + e);
			file.delete();
			return null;
		}
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/** The image files' own folder in the context's cache directory. */
	private File getCacheDir() {
		File dir = new File(mContext.getCacheDir(), "pa_images");
		dir.mkdirs();
		return dir;
	}

	private static synchronized ExecutorService getExecutor() {
		if (sExecutor == null) {
			sExecutor = Executors.newFixedThreadPool(3);
		}
		return sExecutor;
	}
}
