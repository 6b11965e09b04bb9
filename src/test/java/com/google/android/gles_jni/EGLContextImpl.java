/*
 * Host stand-in for android's com.google.android.gles_jni.EGLContextImpl in the Robolectric run: EGL10
 * makes one for EGL_NO_CONTEXT when it loads, and the native one would load the native GLImpl. This one's
 * GL is the host GL device's GL10.
 */
package com.google.android.gles_jni;

import com.taltavik.newgameproject.android.HostGLDevice;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    /**
     * Holds the handle passed to the constructor; getGL does not read it.
     */
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Every context shares the one GL of HostGLDevice, whatever handle it was built with.
        return HostGLDevice.gl();
    }
}
