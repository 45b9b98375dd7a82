/*
 * Holds the state of one download in a batch. The url and target directory are fixed when the
 * object is built. Name, path, existence, size, validity and any error start as null, false or 0
 * until a setter fills them in. The setters only store values and do no checks.
 */
package com.lanvifen.http.okgoclient.service;

/**
 * One file of a DownloadListService batch.
 */
public class DownloadListTask {
    private final String url;
    private final String destFileDir;
    /**
     * These fields can change after construction, so other code may fill them in at different
     * steps.
     */
    private String fileName;
    private String path;
    private boolean exists;
    private long size;
    private boolean valid;
    private Throwable throwable;

    public DownloadListTask(String url, String destFileDir) {
        this.url = url;
        this.destFileDir = destFileDir;
    }

    public String getUrl() {
        return url;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
