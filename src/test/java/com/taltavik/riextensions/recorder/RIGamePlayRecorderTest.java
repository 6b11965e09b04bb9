/*
 * Checks that after a fresh setup and start, writing recording data with the flag set stores the
 * recorder's deviceMetaData instance under "metaData#" joined with the client session id.
 */
package com.taltavik.riextensions.recorder;

import static org.junit.Assert.assertSame;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recorder's segments: what a pause below the byte budget writes out and starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class RIGamePlayRecorderTest {

    @Test
    public void aPauseBelowTheBudgetRegistersTheDeviceDataForTheNextSegment() {
        ExtensionTestHost.startEngine(true);
        // resetState runs first so static recorder state left by other tests cannot affect the
        // stored containers.
        RIGamePlayRecorder.resetState();
        RIGamePlayRecorder.setupRecorder();
        RIGamePlayRecorder.startRecording();
        RIGamePlayRecorder.writeRecordingData(true);
        assertSame(RIGamePlayRecorder.deviceMetaData,
                RIGamePlayRecorder.dataContainers.get("metaData#" + ExtensionGDX.clientInterface.getSessionId()));
    }
}
