package com.jaldezo.gsdk.net;

/**
 * Result code of an SDK server request; -1 when the request or its reply failed.
 */
public interface INetResponse {

    /**
     * This is the only result path; there is no separate failure callback.
     */
    void onResult(int code);
}
