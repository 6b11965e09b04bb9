/*
 * Host stand-in for android's javax.microedition.khronos.egl.EGLContext in the Robolectric run, where the
 * native EGL is missing (Robolectric loads javax classes from the test class path, which puts this one
 * before android-all's). getEGL() gives the host GL device's EGL10 instead of the native EGLImpl.
 */
package javax.microedition.khronos.egl;

import com.taltavik.newgameproject.android.HostGLDevice;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * Fetched once, when the class is initialized; every getEGL call returns this same object.
     */
    private static final EGL EGL_INSTANCE = HostGLDevice.egl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
