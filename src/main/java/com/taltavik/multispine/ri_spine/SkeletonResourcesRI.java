/*
 * Finds a skeleton file in a folder, reads the Spine version written in its header, and builds at
 * most one SkeletonResources object for the runtime that fits that version. The shorter
 * constructors chain down to the four-argument one with premultiplied alpha on and, unless a
 * version is given, the version read from the file. That constructor calls loadSkeletonData to
 * choose between skeleton.skel and skeleton.json and read the version, and parseVersionParts to
 * split it. It then calls initResources, which creates the runtime resources and registers this
 * object with ListsToDisposeLists.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.ListsToDisposeLists;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_4_1_00.SkeletonResources;
import com.taltavik.riextensions.utilities.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonResourcesRI {
    /**
     * Set only for major version 4 or higher; at most one of the four resource fields is set per
     * instance.
     */
    public SkeletonResources skeletonResources40;
    public com.taltavik.multispine.spine_3_5_51.SkeletonResources skeletonResources351;
    public String version;
    /**
     * Also used for every 2.x version, and for 3.x below 3.5.
     */
    public com.taltavik.multispine.spine_3_2_01.SkeletonResources skeletonResources321;
    public com.taltavik.multispine.spine_3_8_95.SkeletonResources skeletonResources3895;
    public String skeletonPath;
    /**
     * Replaced by the constructor's scale in initResources; it stays 1.0 only until then.
     */
    public float scale=1.0f;
    public SkeletonResourcesRI(String skeletonRootFolder, float scale){
        // A null version means the version is read from the skeleton file itself.
        this(skeletonRootFolder,scale,(String)null);
    }
    public SkeletonResourcesRI(String skeletonRootFolder, float scale, boolean premultipliedAlpha, String spineVersion){
        //get which file type binary /text
        String [] skelInfo=loadSkeletonData(skeletonRootFolder);
        String skiningDataPathType=skelInfo[0];
        String extractedVersion=skelInfo[1];
        if(spineVersion == null){
            spineVersion=extractedVersion;
        }
        version=spineVersion;
        // At least three numeric parts are needed, since index 2 is read. For "3.8.95", major is 3
        // and minor is 8.
        Integer [] versionInfo=parseVersionParts(spineVersion);
        int major=versionInfo[0];
        int minor=versionInfo[1];
        int patch=versionInfo[2];
        initResources(skeletonRootFolder, scale,premultipliedAlpha,skiningDataPathType,major,minor);
    }
    public SkeletonResourcesRI(String skeletonRootFolder, float scale,String spineVersion){
       this(skeletonRootFolder,scale,true,spineVersion);
    }

    /**
     * Prefers the binary file: for folder "spine/hero" it checks "spine/hero/skeleton.skel" first
     * and only then "spine/hero/skeleton.json".
     */
    public final String[] loadSkeletonData(String skeletonRootFolder) {
        if(!skeletonRootFolder.endsWith("/")){
            skeletonRootFolder+="/";
        }
        skeletonRootFolder+="skeleton";
        FileHandle fileHandle=AssetsBundleManager.resolveBundleFile(skeletonRootFolder + ".skel");
        if (!fileHandle.exists()) {
             fileHandle= AssetsBundleManager.resolveBundleFile(skeletonRootFolder + ".json");
             if(!fileHandle.exists()){
                 Debug.log("SKEL OR JSON NOT FOUND: "+skeletonRootFolder);
                 return new String[]{null, null};
             }else{
                 return new String[]{"json",readJsonSpineVersion(fileHandle)};
             }
        }else{
            return new String[]{"skel",readBinarySpineVersion(fileHandle)};
        }
    }

    public String readJsonSpineVersion(FileHandle fileHandle){
        // The file is read through DataInput.readString, with each result appended to the buffer.
        // The whole buffer is searched again after every string, so a key split between two reads
        // is still found.
        final DataInput input = new DataInput(fileHandle.read(512));
        StringBuilder stringBuilder=new StringBuilder();
        // The loop ends once the "spine" key and a following "\"," separator are found; a read
        // failure is printed, the stream is closed and null is returned.
        while(true){
            try {
                stringBuilder.append(input.readString());
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    input.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return null;
            }


            String spineLineStart="\"spine\": \"";
            int spineIndex=stringBuilder.indexOf(spineLineStart);
            if(spineIndex == -1){
                // Falls back to the form without a space after the colon.
                spineLineStart="\"spine\":\"";
                spineIndex=stringBuilder.indexOf(spineLineStart);
            }
            if(spineIndex != -1){
                String substring = stringBuilder.substring(spineIndex);
                int seperatorIndex = substring.indexOf("\",");
                if(seperatorIndex != -1){
                    // Cuts from the end of the key to the next quote-comma, so "spine": "4.1.00",
                    // gives 4.1.00.
                    String extractedVersion = substring.substring(spineLineStart.length(), seperatorIndex);
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return extractedVersion;
                }
            }




        }
    }
    /**
     * Reads strings in the Spine binary layout: a variable-length count followed by UTF-8 bytes.
     */
    public class SkeletonInput extends DataInput {
        public char[] charBuffer = new char[512];


        public SkeletonInput (InputStream input) {
            super(input);
        }

        @Override
        public String readString() throws IOException {
            // A count of 0 means null and 1 means empty. Otherwise count minus 1 is the number of
            // bytes, and i advances by bytes consumed. The char count therefore never exceeds it,
            // so the reused buffer, grown only when too small, is always large enough.
            int length = readInt(true);
            if (length == 0) return null;
            if (length == 1) return "";
            length--;
            if (charBuffer.length < length)
                charBuffer = new char[length];
            char[] chars = charBuffer;
            int count = 0;
            for (int i = 0; i < length; ) {
                int b = read();
                int codePoint;
                // A high nibble of 12 or 13 starts a two-byte sequence and 14 a three-byte one.
                // Anything else is taken as one byte, including -1 at end of stream, which the
                // check below turns into an EOFException.
                switch (b >> 4) {
                    case 12:
                    case 13:
                        codePoint = (b & 0x1F) << 6 | read() & 0x3F;
                        i += 2;
                        break;
                    case 14:
                        codePoint = (b & 0x0F) << 12 | (read() & 0x3F) << 6 | read() & 0x3F;
                        i += 3;
                        break;
                    default:
                        codePoint = b;
                        i++;
                }
                if (codePoint == -1) throw new EOFException();
                chars[count++] = (char)codePoint;
            }
            return new String(chars, 0, count);
        }
    }
    public String readBinarySpineVersion(FileHandle fileHandle){
        SkeletonInput input=new SkeletonInput(fileHandle.read(512));
        String version = null;
        try {
            // The mark lets the header be read a second time; the 8-byte long and one string fit
            // well inside the 512-byte limit.
            input.mark(512);
            // Tries the layout with an 8-byte hash first; the string after it is kept only if it
            // holds just digits and dots.
            input.readLong();
            version = input.readString();
            if(isVersionNumber(version)){
                return version;
            }

            // otherwise the file starts with a hash string, followed by the version
            input.reset();
            // Skips the hash string so that the next string read is the version.
            input.readString();
            version = input.readString();
            return version;

        } catch (IOException e) {
            // On a read error the value read so far is returned, which may be null or the
            // non-numeric first string.
            e.printStackTrace();
            return version;
        }finally {
            // Runs on every path, including the early return above, so the stream is closed each
            // time.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Returns false as soon as any character is neither a digit nor a dot, so "3.8.95" passes and
     * a hash string with letters does not.
     */
    public final boolean isVersionNumber(String version){
        for(int i=0;i<version.length();i++){
            char c=version.charAt(i);
            if(!Character.isDigit(c) && c != '.'){
                return false;
            }

        }
        return true;
    }


    /**
     * Disposes only the first non-null resource field, in the order 40, 351, 321, 3895.
     */
    public void dispose() {
        if (skeletonResources40 != null) {
            skeletonResources40.dispose();
        } else if (skeletonResources351 != null) {
            skeletonResources351.dispose();
        } else if (skeletonResources321 != null) {
            skeletonResources321.dispose();
        } else if (skeletonResources3895 != null) {
            skeletonResources3895.dispose();
        }
    }

    public final void initResources(String skeletonRootFolder, float scale,boolean premultipliedAlpha, final String skiningDataPathType,
                               final int major,final int minor) {

        boolean json=false;
        // Any type other than "json", such as "skel", selects the binary loader.
        if(skiningDataPathType.equals("json")){
            json=true;
        }
        // Picks the runtime by major and then minor version. 4.1 goes to the 4.x resources, 3.8
        // and 3.9 to 3895, 3.5 to 3.7 to 351, and 3.0 to 3.4 and 2.x to 321. A major below 2
        // creates none, yet the object is still registered for disposal.
        if(major>=4){
            skeletonResources40=new SkeletonResources(skeletonRootFolder, scale,json,premultipliedAlpha);
        }else if(major >=3){
            if(minor>=8){
                skeletonResources3895=new com.taltavik.multispine.spine_3_8_95.SkeletonResources(skeletonRootFolder, scale,json,premultipliedAlpha);
            }else if (minor >=5) {
                skeletonResources351 = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(skeletonRootFolder, scale, json,
                    premultipliedAlpha);
            } else {
                skeletonResources321 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(skeletonRootFolder, scale, json,
                    premultipliedAlpha);
            }
        }else if(major>=2){
            skeletonResources321=new com.taltavik.multispine.spine_3_2_01.SkeletonResources(skeletonRootFolder, scale,json,premultipliedAlpha);
        }
        this.scale=scale;
        skeletonPath=skeletonRootFolder;
        ListsToDisposeLists.addToDispose(this);
    }

    public final Integer[] parseVersionParts(String spineVersion) {
        Debug.log("parsing..");
        // Each piece from splitString goes through Integer.parseInt, so a piece such as "00"
        // becomes 0 and a non-numeric piece throws NumberFormatException.
        String [] versionStr=GameManagerUtility.splitString(spineVersion,".");
        Integer [] versionParts = new Integer[versionStr.length];
        for(int i=0;i<versionStr.length;i++){
            versionParts[i]=Integer.parseInt(versionStr[i]);
        }

        return versionParts;
    }

}
