package com.jaldezo.gsdk.net;

import com.google.gson.JsonObject;

/**
 * Decoded reply of an SDK server request: its int "re" and the whole object.
 */
public interface INetCallBack {

    void onSucccessed(int re, JsonObject jsonObj);

    /**
     * No cause or code is given, only that the request failed.
     */
    void onFailed();
}
