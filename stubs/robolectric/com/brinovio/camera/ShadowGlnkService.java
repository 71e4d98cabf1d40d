// Stand-in for the P2P SDK's service natives (glnk.io.GlnkService): a live native context, and the
// online status of each FakeCamera the app adds to the watch list, reported as the SDK's status event.
package com.brinovio.camera;

import glnk.io.GlnkService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(GlnkService.class)
public class ShadowGlnkService {
    @RealObject
    private GlnkService real;

    @Implementation
    protected void native_setup(Object self) {
        ReflectionHelpers.setField(real, "mNativeContext", 1L);
    }

    @Implementation
    protected int native_addGID(String gid, String ip, short iosPort, short androidPort) {
        FakeCamera camera = FakeCamera.get(gid);
        if (camera != null) {
            camera.watched = true;
            camera.reportStatus();
        }
        return 0;
    }
}
