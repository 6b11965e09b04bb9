package com.taltavik.riextensions.recorder.dataContainers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class MetaDataContainer implements Serializable {
    public static final boolean NO_STUB = true;
	// String are referred by their indexes in an array
    private static final long serialVersionUID = 7029685098267757690L;
    public String[] metaData;
	public int currentIndex;
	// stores the maximum number of instances ever created for that metaData
    public short maxInstances[];
    public String name;

    // String Index as defined during recording,
    protected HashMap<String, Integer> cachedIndex;


    public MetaDataContainer(int numberOfPoints, String aName) {

        name = aName;
        metaData = new String[numberOfPoints];
        maxInstances = new short[numberOfPoints];
        cachedIndex = new HashMap<>();
    }

    public void clear() {
        Arrays.fill(metaData, null);
        cachedIndex.clear();
        currentIndex = 0;
    }

    /**
     * @param key : Metadata string to check in index, If found, returns its index
     * @return Index as defined during recording in allkeys array
     * if it has not been added yet, returns -1
     */
    public int getCachedIndex(String key) {
        // A null key is accepted by HashMap, so a recorded null value is found like any other.
        if (cachedIndex.containsKey(key)) return cachedIndex.get(key);
        return -1;
    }

    public String getMetaData(int index){
        return metaData[index];
    }

    /**
     * @param metaDataValue : Metadata string to add in index with current index as value
     *                      Internally increments index
     */
    public void recordMetaData(String metaDataValue) {
        // When the array is full the value is silently dropped, and getCachedIndex keeps returning
        // -1 for it.
        if (currentIndex < metaData.length) {
            metaData[currentIndex] = metaDataValue;
            // Recording a duplicate value overwrites its map entry, so later lookups return the
            // newest slot.
            cachedIndex.put(metaDataValue, currentIndex);
            currentIndex++;
        }
    }

    // returns raw bytes (uncompressed)
    public byte[] serialize() {
        // Returns null if serialization fails, so callers must check the result.
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public void serializeLinear(ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeObject(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOccurrence(String name, int frequency) {
        // Ignored when name was never recorded (index -1) or was
        // dropped because the container was full.
        int index = getCachedIndex(name);
        if (index >= 0 && maxInstances[index] < frequency) {
            // A frequency above 32767 wraps when cast to short.
            maxInstances[index] = (short) frequency;
        }
    }
}
