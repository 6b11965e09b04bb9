/*
 * Captures sampled gameplay as text so it can be saved to a file and replayed. startRecording
 * resets the state. nextFrame advances a frame counter and writes a "frame#N" marker every sixth
 * call. recordSkeleton appends lines only on those same sampled frames, so it belongs after
 * nextFrame in a frame for its lines to fall under the marker. saveToFile prepends a header
 * listing every skeleton seen and writes the whole buffer to a local file.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.tools.GameplayRecorderHandler;

import java.io.File;

public class GameplayRecorder {
    public static boolean isRecording = false;

    /**
     * Maps each skeleton's hashCode to the skeleton so saveToFile can write one header entry per
     * id.
     */
    public static DictionaryKeyValue recordedSkeletons = new DictionaryKeyValue();

    public static StringBuilder recordingBuffer = new StringBuilder("#data\n");

    /**
     * Starts at 0, and 0 is a multiple of six, so recordSkeleton calls made before the first
     * nextFrame are written with no frame marker.
     */
    public static int frameCounter = 0;

    public static void registerSkeleton(Skeleton skeleton) {
        recordedSkeletons.put(skeleton.hashCode(), skeleton);
    }

    public static void nextFrame() {
        // Record this frame only if it is a multiple of six
        frameCounter += 1;
        // Calls 1 to 5 write nothing; call 6 writes "frame#6", then 12, and so on.
        if (frameCounter % 6 != 0) {
            return;
        }

        recordingBuffer.append("frame#").append(frameCounter).append("\n");
    }

    public static void startRecording() {
        isRecording = true;

        recordedSkeletons = new DictionaryKeyValue();
        recordingBuffer = new StringBuilder("#data\n");
        frameCounter = 0;
    }

    public static void recordSkeleton(Skeleton skeleton, Point cameraOffset, boolean isScreenTouch) {
        // Record this frame only if it is a multiple of six
        if (frameCounter % 6 != 0) {
            return;
        }

        // For a touch, cameraOffset carries the touch point itself, truncated to ints. It is
        // written only once the handler reports recording started, and no skeleton data is
        // written.
        if (isScreenTouch) {
            if (GameplayRecorderHandler.isRecordingStarted()) {
                writeTouch((int)cameraOffset.x, (int)cameraOffset.y);
            }
            return;
        }

        // A skeleton seen for the first time is registered here, so the header lists every
        // skeleton that was ever written.
        if (recordedSkeletons.get(skeleton.hashCode()) == null) {
           registerSkeleton(skeleton);
        }
        writeSkeletonId(skeleton);
        // Write Skeleton Position
        writePosition(skeleton, cameraOffset);

        // Write Skeleton Scale
        writeScale(skeleton);

        GameplayRecorderHandler.isDebugRecording();
    }

    public static void writeSkeletonId(Skeleton skeleton) {
        recordingBuffer.append("@").append(skeleton.hashCode()).append("\n");
    }

    public static void writePosition(Skeleton skeleton, Point offset) {
        // Stores the position relative to the offset and truncated: x 530.7 with offset x 500 is
        // written as 30.
        recordingBuffer.append("pos:")
                .append((int)(skeleton.getX() - offset.x))
                .append(",")
                .append((int)(skeleton.getY() - offset.y))
                .append("\n");
    }

    public static void writeScale(Skeleton skeleton) {
        recordingBuffer.append("scale:")
                .append(skeleton.getRootBone().getScaleX())
                .append(",")
                .append(skeleton.getRootBone().getScaleY()).append("\n");
    }

    public static void writeTouch(int x, int y) {
        recordingBuffer.append("touch:")
                .append(x)
                .append(",")
                .append(y).append("\n");
    }

    public static File saveToFile(String filePath) {
        String fileHeader = "#header\n";

        // Write the FPS setting on top of the file
        fileHeader += "fps:" + 10 + "\n";

        fileHeader += "cameraScale:" + GameManager.camera.getZoom() + "\n";

        // Write the skeletons and their corresponding ids at the top
        for (Iterator it = recordedSkeletons.keyIterator(); it.moveNext(); ) {
            Integer skeletonId = (Integer) it.getCurrent();
            Object temp = recordedSkeletons.get(skeletonId);
            if (temp instanceof Skeleton) {
                Skeleton skeleton = (Skeleton) temp;
                fileHeader += "@" + skeleton.hashCode() + "\n";
                fileHeader += "path:" + skeleton.getData().getName() + "\n";
                // The jsonScale entry is filled from the skeleton data's getFps value.
                fileHeader += "jsonScale:" + skeleton.getData().getFps() + "\n";
            }
        }

        // Insert the skeleton headers and fps data to the beginning of the buffer
        recordingBuffer.insert(0, fileHeader);

        FileHandle fileHandle = Gdx.files.local(filePath);
        // Passing false overwrites any existing file at the local path.
        fileHandle.writeString(recordingBuffer.toString(), false);
        File f = fileHandle.file();
        // Returns null when the file is not found after the write.
        if(f.exists()) {
            return f;
        }
        return null;
    }
}
