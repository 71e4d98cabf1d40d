package com.brinovio.eapilpanorama.dao;

/**
 * Device thumbnail reply; DESC.data is the JPEG as a hex string.
 */
public class EPLTCamerShotDao {
    /**
     * Null when the reply has no DESC; check before reading data.
     */
    private Desc DESC;

    public Desc getDESC() {
        return DESC;
    }

    public static class Desc {
        private String data;

        public String getData() {
            return data;
        }
    }
}
