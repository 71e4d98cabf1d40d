package com.brinovio.eapilpanorama.dao;

/**
 * Path of a saved screenshot, passed in a Message.
 */
public class EPCutImageDao {
    /**
     * Holds a path, not the image data; null until set.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
