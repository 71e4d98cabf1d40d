// Stands in for the JPush server API the cloud account server uses to reach the app.
package com.brinovio.server;

/**
 * Receives the server's pushes. alias is the uniqueidf the app sent at loginV2 (its JPush alias);
 * message is the outer JSON {"code":N,"recvMessage":"<json string>"} the app's receiver parses.
 */
public interface PushSink {
    void push(String alias, String message);
}
