package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

public class GameError {
    public static void throwGameError(String errMessage){
        // The recording is stopped before throwing so the recording still ends when the error
        // escapes.
        if(DebugScreenRecorder.isRecording())
            DebugScreenRecorder.stopRecording();

        throw new Error(errMessage);
    }

    // shows the error in a dialog
    public static void showError(String message) {
        reportError(message, 1);
    }

    // errorType: 0 throws, 1 shows a dialog, 2 logs to the console, 3 shows a debug toast
    public static void reportError(String errorMessage, int errorType) {
        switch (errorType) {
            case 0: throwGameError(errorMessage); break;
            case 2: Debug.logInfo(errorMessage); break;
            case 1: PlatformService.showSimpleDialog("GAME ERROR", errorMessage); break;
            case 3: DebugScreenDisplay.showToast(errorMessage, 100000); break;
            default: Debug.logInfo(errorMessage); break;
        }
        // This runs after every case except 0, so types 2 and default log twice.
        Debug.logInfo(errorMessage);
    }
}
