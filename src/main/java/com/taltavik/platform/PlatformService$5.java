/*
 * A runnable whose only work is logging PRINT at info level.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

class PlatformService$5 implements Runnable {
    @Override
    public void run() {
        Debug.logInfo("PRINT");
    }
}
