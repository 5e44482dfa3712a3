package com.priterio.pa;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.concurrent.ThreadFactory;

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
		if (url == null || url.length() == 0 || iv == null) {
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
		File dir = getCacheDir();
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && isCacheFileName(f.getName())) {
				f.delete();
			}
		}
	}

	/** Runs on a worker thread: file cache first, then HTTP. Returns null on any failure. */
	private Bitmap loadBitmap(String url) {
		File dir = getCacheDir();
		File file = dir == null ? null : new File(dir, String.valueOf(url.hashCode()));

		if (file != null && file.isFile()) {
			Bitmap bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
			file.delete();
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				PALog.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			in = conn.getInputStream();
			if (file == null) {
				return BitmapFactory.decodeStream(in);
			}
			File tmp = File.createTempFile("pa_img", ".tmp", dir);
			copy(in, tmp);
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) {
					Bitmap bitmap = decodeFile(tmp);
					tmp.delete();
					return bitmap;
				}
			}
			Bitmap bitmap = decodeFile(file);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			PALog.e(TAG, "load " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decodeFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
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
		}
	}

	/** Cache files are named after an int hash code, e.g. "-12345" or "678". */
	private static boolean isCacheFileName(String name) {
		return name.matches("-?\\d+") || (name.startsWith("pa_img") && name.endsWith(".tmp"));
	}

	private File getCacheDir() {
		try {
			return mContext.getCacheDir();
		} catch (Exception e) {
			PALog.e(TAG, "cache dir: " + e);
			return null;
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (sExecutor == null) {
			sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "PAImageLoader");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return sExecutor;
	}
}
