/*
 * Keeps a download span as two long second counts, and its length is end minus begin, for example
 * 3660 − 3600 = 60 s. Serializable lets it travel in a Bundle.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

/**
 * Begin and end of the span chosen for download, in seconds.
 */
public class EPDownloadVideoTimeDao implements Serializable {
    private long beginDownloadTime;
    private long endDownloadTime;

    public long getBeginDownloadTime() {
        return beginDownloadTime;
    }

    public void setBeginDownloadTime(long beginDownloadTime) {
        this.beginDownloadTime = beginDownloadTime;
    }

    public long getEndDownloadTime() {
        return endDownloadTime;
    }

    public void setEndDownloadTime(long endDownloadTime) {
        this.endDownloadTime = endDownloadTime;
    }
}
