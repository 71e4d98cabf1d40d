/*
 * Outcome of NetworkRequest.post; onFailure's code is -1 when no HTTP status was read.
 */
package com.jaldezo.ltpushtwo.net;

import java.io.IOException;

public interface INetworkResponse {

    void onSucceed(int code, String result);

    void onFailure(int code, IOException e);
}
