/*
 * Downloads a list of URLs one after another into a directory and reports progress through a batch
 * callback. run() starts a single background task that checks each target path, asks the server
 * for the size of each missing file, and fills a map of per-file entries. That task then calls
 * nextOne(), which starts each download in turn; the inner request callback calls nextOne() again
 * when a download ends, until every URL is handled or cancel() sets the flag. Progress runs from 0
 * to 1: the first 0.15 covers the size checks, and the remaining 0.85 is split among the files by
 * their length.
 */
package com.lanvifen.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchDownloader {
	public BatchDownloader(List<String> url_list, String dir, HttpUtils http_obj, NetworkRequest.NetworkBatchFileCallBack cb) {
		if (url_list != null) {
			// The list is copied, so later changes to the caller's list do not change which URLs
			// are downloaded.
			mUrls = new ArrayList<String>(url_list);
			mTotalCt = url_list.size();
		} else {
			mUrls = null;
			mTotalCt = 0;
		}
		mPath = dir;
		mHttp = http_obj;
		mCallback = cb;
		mCancel = false;
		mDownloadedCt = 0;
		mSuccessCt = 0;
		mHttpHandler = null;
		mFilesInfo = new HashMap<String, FileEntity>();
	}

	public void run() {
		// With no URLs or no HttpUtils, only onFinished(0, 0, 0) is reported, and onStart is never
		// called.
		if (mUrls == null || mTotalCt <= 0 || mHttp == null) {
			if (mCallback != null) {
				mCallback.onFinished(0, 0, 0);
			}
			return;
		}
		mStart = System.currentTimeMillis();
		mTotalLength = 0;
		if (mCallback != null) {
			mCallback.onStart();
		}
		// The executor is shut down at the end of every run(), so a later run() needs a new one.
		if (mCalSizeThread.isShutdown()) {
			mCalSizeThread = Executors.newFixedThreadPool(1);
		}
		mCalSizeThread.submit(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTotalCt && !mCancel; ++i) {
					String url = mUrls.get(i);
					String filepath = FileUtils.getSavedPath(mPath, mUrls.get(i));
					String filetmp = filepath + ".tmp";
					int length = 0;
					int status = 0;
					File file = new File(filepath);
					// Status -1 means a regular file is already at the target and is reported as a
					// success without a download; -2 means a directory is there and the file is
					// reported as failed.
					if (file.exists()) {
						if (file.isFile()) {
							status = -1;
							length = (int) file.length();
						} else {
							status = -2;
						}
					} else {
						// The server is asked for a size only when nothing exists at the target
						// path.
						length = getServerFileLength(url);
					}
					// A size of 0 (failed request) or -1 (unknown length) becomes 1. Every file
					// then adds some weight, and mTotalLength stays above zero for the divisions
					// below.
					if (length <= 0) {
						length = 1;
					}
					mTotalLength += length;
					mFilesInfo.put(url, new FileEntity(url, filepath, filetmp, length, status));
					if (mCallback != null) {
						// Progress during the size checks, for example with 3 URLs, after the
						// first one: 1 * 0.15 / 3 = 0.05.
						mCallback.onLoading((i + 1) * GET_FILE_SIZE_RATIO / mTotalCt);
					}
				}
				mProgress = GET_FILE_SIZE_RATIO;
				if (mCallback != null) {
					mCallback.onLoading(GET_FILE_SIZE_RATIO);
				}
				if (!mCancel) {
					// nextOne() increments the counter before reading a URL, so starting at -1
					// makes the first download use index 0.
					mDownloadedCt = -1;
					nextOne();
				}
			}
		});
		// shutdown() still lets the task already submitted finish, but the executor takes no new
		// tasks.
		mCalSizeThread.shutdown();
	}

	/**
	 * Reports onFinished with the number of files handled so far. After mCancel is set, the inner
	 * callbacks stop calling nextOne(), so the chain of downloads stops.
	 */
	public void cancel() {
		mCancel = true;
		if (mHttpHandler != null) {
			mHttpHandler.cancel();
		}
		if (mCallback != null) {
			mCallback.onFinished(mSuccessCt, mDownloadedCt, System.currentTimeMillis() - mStart);
		}
	}

	private void singleDownload() {
		if (mHttp != null && mCurrentEntity != null) {
			// URLs ending in "mp4" get a request pool of 3 threads; all others get 1.
			if (mCurrentEntity.mUrl.toLowerCase().endsWith("mp4")) {
				mHttp.configRequestThreadPoolSize(3);
			} else {
				mHttp.configRequestThreadPoolSize(1);
			}
			mCurrentStart = System.currentTimeMillis();
			// The download goes to the ".tmp" path, and onSuccess renames it to the final path.
			// The returned handler is kept so that cancel() can stop the download.
			mHttpHandler = mHttp.download(mCurrentEntity.mUrl, mCurrentEntity.mFileTmp, true, false, mInnerCb);
		}
	}

	private void nextOne() {
		// Moves to the next URL and first adds the finished file's share to the progress. For
		// example, with lengths 100 and 300 (total 400), after the first file: 0.15 + 100 * 0.85 /
		// 400 = 0.3625.
		mDownloadedCt++;
		if (mCurrentEntity != null) {
			mProgress += mCurrentEntity.mFileLength * (1 - GET_FILE_SIZE_RATIO) / mTotalLength;
		}
		// Every URL has been handled, so onFinished is reported with the success count and the
		// total time.
		if (mDownloadedCt >= mTotalCt) {
			if (mCallback != null) {
				mCallback.onFinished(mSuccessCt, mTotalCt, System.currentTimeMillis() - mStart);
			}
			return;
		}
		if (mCallback != null) {
			mCallback.onLoading(mProgress);
		}

		String url = mUrls.get(mDownloadedCt);
		mCurrentEntity = mFilesInfo.get(url);
		if (mCurrentEntity != null) {
			// Only status 0 starts a network download. Skipped files recurse straight into
			// nextOne(), so a long run of files already on disk is handled in one call stack.
			if (mCurrentEntity.mFileStatus == 0) {
				singleDownload();
			} else {
				if (mCallback != null) {
					if (mCurrentEntity.mFileStatus == -1) {
						++mSuccessCt;
						mCallback.onFileSuccess(null, url, mCurrentEntity.mFilePath, 0);
					} else {
						mCallback.onFileFailed(null, url, "File exists as a folder", 0);
					}
				}
				nextOne();
			}
		} else {
			nextOne();
		}
	}

	/**
	 * Sends a GET request with 15-second connect and read timeouts. It returns the Content-Length
	 * for an HTTP 200 response; any other status, or a caught exception, gives 0.
	 */
	private static int getServerFileLength(String file_url) {
		int len = 0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(file_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				len = conn.getContentLength();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return len;
	}

	private static class FileEntity {
		public String mUrl;		// HTTP链接
		public String mFilePath;	// 最终文件保存路径
		public String mFileTmp;		// 临时下载文件路径
		public int mFileLength;		// 文件长度
		public int mFileStatus;		// 0下载，-1不需下载，-2不需下载(目标位置为文件夹)

		public FileEntity(String url, String path, String tmpPath, int len, int status) {
			mUrl = url;
			mFilePath = path;
			mFileTmp = tmpPath;
			mFileLength = len;
			mFileStatus = status;
		}
	}

	/**
	 * The share of overall progress given to the size-checking phase; downloads share the
	 * remaining 0.85.
	 */
	private static final float GET_FILE_SIZE_RATIO = 0.15f;

	private ExecutorService mCalSizeThread = Executors.newFixedThreadPool(1);

	private List<String> mUrls;		// HTTP文件链接
	private String mPath;			// 文件保存目录
	private HttpUtils mHttp;	// HTTP实现
	private NetworkRequest.NetworkBatchFileCallBack mCallback;	// 回调

	private volatile boolean mCancel;	// 是否取消
	private int mTotalCt;				// 总个数
	private int mSuccessCt;				// 已下载成功个数
	private int mDownloadedCt;			// 已下载个数，成功+失败
	private long mStart;				// 下载开始时间，毫秒
	private long mTotalLength;			// 总文件长度

	private long mCurrentStart;			// 单文件开始下载时间
	private FileEntity mCurrentEntity;	// 当前下载的文件

	private float mProgress;			// 当前进度

	private HttpHandler<File> mHttpHandler;

	private Map<String, FileEntity> mFilesInfo;	// 文件信息列表

	/**
	 * Receives events for the current download only. Every method reads mCurrentEntity, which
	 * nextOne() sets before singleDownload() is called.
	 */
	private RequestCallBack<File> mInnerCb = new RequestCallBack<File>() {
		@Override
		public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
			FileUtils.rename(mCurrentEntity.mFileTmp, mCurrentEntity.mFilePath);
			++mSuccessCt;
			if (mCallback != null) {
				mCallback.onFileSuccess(responseInfo, mCurrentEntity.mUrl, mCurrentEntity.mFilePath,
						System.currentTimeMillis() - mCurrentStart);
				mCallback.onLoading(mProgress + mCurrentEntity.mFileLength * (1 - GET_FILE_SIZE_RATIO) / mTotalLength);
			}
			if (!mCancel) {
				nextOne();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mCallback != null) {
				mCallback.onFileFailed(error, mCurrentEntity.mUrl, msg, System.currentTimeMillis() - mCurrentStart);
			}
			if (!mCancel) {
				nextOne();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (mCallback != null) {
				// Returns without reporting until the response has given a usable total length.
				if (total <= 0 || current < 0) {	// 暂未获取到文件长度
					return;
				}
				// Progress within one file is scaled to that file's share. For example, a file of
				// 100 out of 400 total, half downloaded, gives mProgress + 0.5 * 100 * 0.85 / 400
				// = mProgress + 0.10625.
				float progress = mProgress + current * mCurrentEntity.mFileLength * (1 - GET_FILE_SIZE_RATIO) /
						(total * mTotalLength);
				mCallback.onLoading(progress);
			}
		}
	};
}
