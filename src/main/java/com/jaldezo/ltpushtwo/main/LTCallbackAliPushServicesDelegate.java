/*
 * Callback that pairs a code with either a result or a message.
 */
package com.jaldezo.ltpushtwo.main;

public interface LTCallbackAliPushServicesDelegate {

    void callbackExcute_succeed(String code, String result);

    void callbackExcute_failed(String code, String msg);
}
