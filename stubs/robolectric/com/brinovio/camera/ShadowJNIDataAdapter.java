// Stand-in for the P2P SDK's adapter natives (glnk.client.JNIDataAdapter): links the adapter to its
// channel's session, which sends the adapter its events.
package com.brinovio.camera;

import glnk.client.JNIDataAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIDataAdapter.class)
public class ShadowJNIDataAdapter {

    @Implementation
    protected void native_setup(Object self, long channelContext) {
        ShadowDataChannel.attach(channelContext, self);
    }
}
