/*
 * Holds per-frame transform arrays for one recorded object, written as a ring buffer indexed by
 * frame offset and turned into bytes with Java serialization. A caller builds it with a capacity,
 * calls initialize to set the frame of reference, then calls record once per captured frame.
 * serialize and serializeLinear write the whole runtime object, so subclass fields are included.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("ALL")
public abstract class RecorderDataContainer implements Serializable {
    public static final boolean NO_STUB = true;
	private static final long serialVersionUID = 7129685098267757690L;
    public String containerUUID;

    public long firstFrameNumber, lastFrameNumber;
    public short currentFrame = 0;

    public short[] posX, posY;
    public short[] rotation, scaleX, scaleY;
    public short[] drawOrder, resourceIndex;


    public RecorderDataContainer() {

    }

    /**
     * Only this constructor allocates the arrays that record writes into; an instance made with
     * the no-argument constructor cannot record.
     */
    public RecorderDataContainer(int capacity) {
        posX = new short[capacity];
        posY = new short[capacity];
        rotation = new short[capacity];
        scaleX = new short[capacity];
        scaleY = new short[capacity];
        drawOrder = new short[capacity];
        resourceIndex = new short[capacity];
    }

    // returns raw bytes; the compressed size is only logged
    public byte[] serialize() {
        byte[] result;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            result = byteArrayOutputStream.toByteArray();
            byte[] compressed = GzipUtils.compress(result);
            System.out.println("Raw:" + result.length + ",Compressed:" + compressed.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including one during compression, returns null rather than partial
            // bytes.
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException ex) {
            }
        }
        return result;
    }

    /**
     * Writes into a stream the caller owns and leaves it open; failures are printed, not thrown.
     */
    public void serializeLinear(ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeObject(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initialize(String containerUUID, long frameOfReference) {
        this.containerUUID = containerUUID;
        this.firstFrameNumber = frameOfReference;
        this.lastFrameNumber = frameOfReference;

        // Only resourceIndex is cleared; the other arrays keep earlier values until record
        // overwrites those slots.
        if (resourceIndex != null) Arrays.fill(resourceIndex, (short) 0);
    }

    public void record(long absoluteFrameNumber, float centreX, float centreY, float scaleX, float scaleY, float rotation, short drawOrder) {
        // The slot is the offset from firstFrameNumber modulo maxFramesPerBuffer, so older frames
        // get overwritten: with first frame 100 and a 900-frame buffer, frame 1050 lands in slot
        // 50. A frame below firstFrameNumber gives a negative slot and an out-of-range index.
        currentFrame = (short) ((absoluteFrameNumber - firstFrameNumber) % RecorderConfig.maxFramesPerBuffer);
        this.lastFrameNumber = absoluteFrameNumber;

        posX[currentFrame] = (short) centreX;
        posY[currentFrame] = (short) centreY;
        // Scales are kept as hundredths and truncated, so 1.257 becomes 125; positions and
        // rotation are truncated to whole units.
        this.scaleX[currentFrame] = (short) (scaleX * 100);
        this.scaleY[currentFrame] = (short) (scaleY * 100);
        this.rotation[currentFrame] = (short) (rotation);
        this.drawOrder[currentFrame] = drawOrder;
    }

}
