/*
 * Downloads a batch of URLs to disk one file at a time while reporting overall progress. download
 * builds one task per URL and checks whether its file already exists. callSize then sends a HEAD
 * for each missing file to learn its size and adds all sizes into allTotalSize. After that,
 * download() walks the task list by index: each finished task increments index and calls
 * download() again, until finishCallback reports the counts and resets. While a batch runs,
 * further download calls do nothing, and cancel ends the batch.
 */
package com.lanvifen.http.okgoclient.service;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.common.utils.Utils;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.rx.transforme.SchedulerTransformer;
import com.lanvifen.http.FileUtils;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okrx2.adapter.ObservableResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class DownloadListService {
    /**
     * Sum of the sizes of all tasks, used as the denominator of every onLoading fraction.
     */
    private long allTotalSize;
    private NetworkBatchFileCallBack callBack;
    private long currentStartTime;
    /**
     * Bytes of files already completed, added to the current file's progress for onLoading.
     */
    private long downloadSize;
    /**
     * Position of the next task in mTaskList; advanced after each task is handled.
     */
    private int index;
    private List<DownloadListTask> mTaskList = new ArrayList();
    private long startTime;
    /**
     * Counts files found on disk plus downloads that reported onSuccess.
     */
    private int successNum;
    /**
     * Shared by every file download of the batch, so cancel can stop them with one cancelTag call.
     */
    private Object tag;
    /**
     * Set from the task list size when the size phase subscribes.
     */
    private int totalNum;

    /**
     * Every file goes into the same destFileDir, named from its URL.
     */
    public void download(Object tag, List<String> list, String destFileDir, NetworkBatchFileCallBack callBack) {
        // A null or empty list throws; a non-empty mTaskList means a batch is running, and the
        // call then returns without doing anything.
        if (Utils.isEmpty(list)) {
            throw new IllegalArgumentException("urlList不能为空");
        } else if (!this.mTaskList.isEmpty()) {
        } else {
            this.tag = tag;
            this.callBack = callBack;
            for (int i = 0; i < list.size(); i++) {
                addTask(list.get(i), destFileDir);
            }
            callSize();
        }
    }

    /**
     * pathList.get(i) is the directory for list.get(i); both lists must be non-empty and of equal
     * size.
     */
    public void download(Object tag, List<String> list, List<String> pathList, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(list) || Utils.isEmpty(pathList)) {
            throw new IllegalArgumentException("urlList或destFileDirList为空");
        } else if (list.size() != pathList.size()) {
            throw new IllegalArgumentException("urlList.size()!=pathList.size()");
        } else if (!this.mTaskList.isEmpty()) {
        } else {
            this.tag = tag;
            this.callBack = callBack;
            for (int i = 0; i < list.size(); i++) {
                addTask(list.get(i), pathList.get(i));
            }
            callSize();
        }
    }

    /**
     * Clears the callback first so callbacks still arriving from cancelled requests report
     * nothing, then cancels by the batch tag and clears the state.
     */
    public void cancel() {
        this.callBack = null;
        if (!this.mTaskList.isEmpty()) {
            HttpProxy.getInstance().cancelTag(this.tag);
        }
        reset();
    }

    // Requests the size of every file that is not on disk yet, then starts downloading
    private void callSize() {
        Observable.fromIterable(this.mTaskList).filter(new Predicate<DownloadListTask>() {
            @Override
            public boolean test(DownloadListTask task) throws Exception {
                // Files already on disk skip the HEAD; their sizes were read in addTask.
                return !task.isExists();
            }
        }).flatMap(new Function<DownloadListTask, ObservableSource<DownloadListTask>>() {
            @Override
            public ObservableSource<DownloadListTask> apply(final DownloadListTask task) throws Exception {
                // The shared RxHttp instance tags this HEAD with its URL, not with the batch tag.
                Request request = RxHttp.getInstance().head(task.getUrl());
                // The anonymous subclass fixes the converter's target type to Response.
                request.converter(new JsonConvert<Response>() {
                });
                // A task that the HEAD answered is marked valid, with its size when the headers hold a
                // parseable content-length; without one (a chunked answer) its size stays 0. A failed
                // HEAD stores result.error() as the task's throwable. The task is emitted either way,
                // so one bad URL does not end the batch.
                return ((Observable) ((HeadRequest) request).adapt(new ObservableResult<>())).flatMap(new Function<Result<Response>, ObservableSource<DownloadListTask>>() {
                    @Override
                    public ObservableSource<DownloadListTask> apply(Result<Response> result) throws Exception {
                        if (!result.isError()) {
                            Response<Response> headResponse = result.response();
                            if (headResponse != null) {
                                Headers headers = headResponse.headers();
                                if (headers != null) {
                                    try {
                                        // Example: a content-length of 2048 gives size 2048; a
                                        // missing header makes get return null, and
                                        // parseLong(null) throws NumberFormatException, which is
                                        // caught below.
                                        long fileSize = Long.parseLong(headers.get("content-length"));
                                        task.setValid(true);
                                        task.setSize(fileSize);
                                        return Observable.just(task);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        task.setValid(true);
                                        return Observable.just(task);
                                    }
                                }
                            }
                        }
                        // Reached on an error or when the response or headers are missing;
                        // result.error() may be null in those last cases, and the task stays
                        // invalid.
                        task.setThrowable(result.error());
                        return Observable.just(task);
                    }
                });
            }
        }).toList().map(new Function<List<DownloadListTask>, Long>() {
            @Override
            public Long apply(List<DownloadListTask> list) throws Exception {
                long total = 0;
                // Sums over mTaskList, not the filtered list, so files on disk count too; e.g. one
                // 300-byte file on disk and a HEAD size of 700 give 1000.
                for (DownloadListTask task : DownloadListService.this.mTaskList) {
                    total += task.getSize();
                }
                return Long.valueOf(total);
            }
        }).toObservable().compose(SchedulerTransformer.apply()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Fires the batch onStart and fixes totalNum and startTime before any HEAD answer
                // arrives.
                DownloadListService.this.startCallback();
            }

            @Override
            public void onNext(Long totalSize) {
                DownloadListService.this.allTotalSize = totalSize.longValue();
            }

            @Override
            public void onError(Throwable e) {
                // A failure in the size phase still starts the downloads, with allTotalSize not
                // updated.
                e.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                // The sequential downloads start only after every HEAD has finished.
                DownloadListService.this.download();
            }
        });
    }

    private void download() {
        // The recursion stops when index reaches totalNum; finishCallback then reports and resets.
        if (this.index < this.totalNum) {
            handleTask(this.mTaskList.get(this.index));
        } else {
            finishCallback();
        }
    }

    private void reset() {
        this.mTaskList.clear();
        this.currentStartTime = 0;
        this.allTotalSize = 0;
        this.downloadSize = 0;
        this.successNum = 0;
        this.startTime = 0;
        this.totalNum = 0;
        this.index = 0;
    }

    private void addTask(String url, String destFileDir) {
        DownloadListTask task = new DownloadListTask(url, destFileDir);
        String fileName = FileUtils.getFileNameFromUrl(url);
        task.setFileName(fileName);
        File target = new File(destFileDir, fileName);
        task.setPath(target.getAbsolutePath());
        boolean exists = target.exists();
        task.setExists(exists);
        // A file found here is counted as done at its disk size and is never fetched.
        if (exists) {
            task.setSize(target.length());
        }
        this.mTaskList.add(task);
    }

    private void handleTask(DownloadListTask task) {
        if (task.isExists()) {
            // Example: allTotalSize 1000 and a 300-byte existing file give onLoading(0.3) and a
            // success with duration 0. If allTotalSize is 0, the float division yields NaN or
            // Infinity rather than throwing.
            this.downloadSize += task.getSize();
            float downloaded = ((float) this.downloadSize) * 1.0f;
            float total = (float) this.allTotalSize;
            if (this.callBack != null) {
                this.callBack.onLoading(downloaded / total);
                this.callBack.onFileSuccess(task.getUrl(), task.getPath(), 0);
            }
            // Counted even when no callback is set, so the final count stays consistent.
            this.successNum++;
            this.index++;
            download();
        } else if (task.isValid()) {
            realDownload(task);
        } else {
            if (this.callBack != null) {
                Throwable throwable = task.getThrowable();
                ResultException exception = null;
                // The stored throwable may be null or of any type; anything that is not already a
                // ResultException is wrapped so its toast code and message can be reported.
                if (throwable != null && throwable instanceof ResultException) {
                    exception = (ResultException) throwable;
                }
                if (exception == null) {
                    exception = new ResultException(throwable);
                }
                this.callBack.onFileFailed(task.getUrl(), exception.getToastCode(), exception.getToastMessage(), 0);
            }
            this.index++;
            download();
        }
    }

    private void realDownload(final DownloadListTask task) {
        final String url = task.getUrl();
        // Downloads under the batch tag into the task's directory and file name; this callback
        // forwards each result to the batch callback.
        HttpProxy.getInstance().download(url, this.tag, null, task.getDestFileDir(), task.getFileName(), false, new BaseProgressCallBack() {
            @Override
            public void onError(int errorCode, Throwable e) {
                super.onError(errorCode, e);
                if (DownloadListService.this.callBack != null) {
                    // The error is read as a ResultException for its toast text; the elapsed time
                    // is measured from this file's onStart.
                    DownloadListService.this.callBack.onFileFailed(url, errorCode, ((ResultException) e).getToast(), System.currentTimeMillis() - DownloadListService.this.currentStartTime);
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DownloadListService.this.successNum++;
                if (DownloadListService.this.callBack != null) {
                    DownloadListService.this.callBack.onFileSuccess(url, response, System.currentTimeMillis() - DownloadListService.this.currentStartTime);
                }
            }

            @Override
            public void onProgress(float progress, long downloadedSize, long totalSize) {
                super.onProgress(progress, downloadedSize, totalSize);
                // Mid-file progress adds this file's bytes to the completed bytes, e.g. (200 +
                // 300) / 1000 = 0.5.
                if (downloadedSize != totalSize) {
                    if (DownloadListService.this.callBack != null) {
                        DownloadListService.this.callBack.onLoading((((float) (downloadedSize + DownloadListService.this.downloadSize)) * 1.0f) / ((float) DownloadListService.this.allTotalSize));
                    }
                    return;
                }
                // On the final progress event the file's full size joins downloadSize, so the next
                // file starts counting from there.
                DownloadListService.this.downloadSize += totalSize;
                if (DownloadListService.this.callBack != null) {
                    DownloadListService.this.callBack.onLoading((((float) DownloadListService.this.downloadSize) * 1.0f) / ((float) DownloadListService.this.allTotalSize));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The next task starts only from here; onSuccess and onError leave index
                // unchanged.
                DownloadListService.this.index++;
                DownloadListService.this.download();
            }

            @Override
            public void onStart() {
                super.onStart();
                DownloadListService.this.currentStartTime = System.currentTimeMillis();
            }
        });
    }

    private void startCallback() {
        // Counts every task, including ones already on disk.
        this.totalNum = this.mTaskList.size();
        this.startTime = System.currentTimeMillis();
        if (this.callBack != null) {
            this.callBack.onStart();
        }
    }

    private void finishCallback() {
        if (this.callBack != null) {
            this.callBack.onFinished(this.successNum, this.totalNum, System.currentTimeMillis() - this.startTime);
        }
        // reset does not clear callBack or tag; the next download call replaces both.
        reset();
    }
}
