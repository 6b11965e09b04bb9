/*
 * As a Runnable, polls every half second until skeleton.png appears in folderPath, copies it to a
 * reference image named from editor.refIndex minus one, waits one second, then creates a
 * decoration from that copy.
 */
package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

import java.io.File;

class ReferenceCopyTask implements Runnable {

    public String folderPath;
    public DebugEntityEditor editor;

    @Override
    public void run() {
        while (!(new File(folderPath + "/" + "skeleton" + ".png")).exists()) {
            PlatformService.sleepThread(500);
        }
        DebugEntityEditor.copyReferenceImage((new File(folderPath + "/" + "skeleton" + ".png")), (new File(folderPath + "/" + (editor.refIndex - 1) + "_ref" + ".png")));
        PlatformService.sleepThread(1000);
        DebugEntityEditor.createEntityFromPath(new String[]{folderPath + "/" + (editor.refIndex - 1) + "_ref" + ".png"});
    }
}
