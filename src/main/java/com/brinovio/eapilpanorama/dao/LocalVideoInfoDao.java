/*
 * Describes one media grid item by device gid, file path, length text, date and time. video
 * separates videos from pictures, while choosen and delStatus carry selection state; date and time
 * are write-only here.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * One local video or picture in the media grid.
 */
public class LocalVideoInfoDao {
    private String gid;
    private String videoPath;
    private String videoLength;
    private String date;
    private long time;
    private boolean video;
    /**
     * All three booleans start false, so a new item counts as a picture that is unselected and not
     * in delete mode until set.
     */
    private boolean choosen;
    private boolean delStatus;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public boolean isDelStatus() {
        return delStatus;
    }

    public void setDelStatus(boolean delStatus) {
        this.delStatus = delStatus;
    }
}
