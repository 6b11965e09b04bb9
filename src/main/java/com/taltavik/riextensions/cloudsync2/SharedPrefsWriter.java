/*
 * Moves Android SharedPreferences between their XML files and the live preference store.
 * readXmlFolder parses every XML file in a folder into KeyEntry lists keyed by file name, and
 * saveToSharedPrefs takes such a map and rewrites each named preference file from scratch under a
 * shared lock. It then registers listeners that warn through a dialog when those files change
 * later. copyFolderExceptXml copies the remaining, non-XML files between folders.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedPrefsWriter {

    /**
     * One preference; type is one of "boolean", "int", "long", "float", "string" or "stringSet", and value
     * is held as read from XML.
     */
    public static class KeyEntry {
        public String key, type;
        /**
         * From readXmlFolder this is a String or, for stringSet, a Set of strings;
         * saveToSharedPrefs also accepts Boolean and Number values here.
         */
        public Object value;

        public KeyEntry(String key, String type, Object value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "{ key: \"" + key + "\", type: \"" + type + "\", value: " + value + " }";
        }

    }

    /**
     * saveToSharedPrefs holds this through its whole clear-and-commit pass, so concurrent calls
     * write their files one at a time.
     */
    public static final Object lock = new Object();


    // copies one file exactly
    public static void copyFile(File src, File dest) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, and only the
        // bytes actually read are written, so a short last chunk adds no padding.
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dest)) {

            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        }
    }

    // COPY ALL FILES EXCEPT .xml
    public static String copyFolderExceptXml(String sourceFolderPath,String targetFolderPath) {

        File sourceFolder = new File(sourceFolderPath);
        File targetFolder = new File(targetFolderPath);

        if (!sourceFolder.exists() || !sourceFolder.isDirectory()) {
            return "Source folder does not exist: " + sourceFolderPath;
        }

        // Create target folder if needed
        if (!targetFolder.exists()) {
            if (!targetFolder.mkdirs()) {
                return "Failed to create destination folder: " + targetFolderPath;
            }
        }

        File[] files = sourceFolder.listFiles();
        // A null listing, as from an I/O error, is still reported as "success".
        if (files == null) {
            return "success";
        }

        for (File file : files) {

            // Skip xml
            if (file.getName().endsWith(".xml")) {
                continue;
            }

            File destFile = new File(targetFolder, file.getName());

            try {
                copyFile(file, destFile);
            } catch (IOException e) {
                return "Error copying file: " + file.getName() + " - " + e.getMessage();
            }
        }

        return "success";
    }

    /**
     * Maps an XML tag to the type string used in KeyEntry; unknown tags are treated
     * as string.
     */
    public static String getValueType(Element element) {
        String tag = element.getTagName();
        switch (tag) {
            case "boolean":
                return "boolean";
            case "int":
                return "int";
            case "string":
                return "string";
            case "set":
                return "stringSet";
            case "float":
                return "float";
            case "long":
                return "long";
            default:
                return "string"; // fallback
        }
    }

    /**
     * getElementsByTagName searches every descendant, and the HashSet collapses repeated strings,
     * so two <string>a</string> items give a one-element set.
     */
    public static Set readStringSet(Element elem) {
        Set set = new HashSet();
        NodeList items = elem.getElementsByTagName("string");
        for (int i = 0; i < items.getLength(); i++) {
            String val = items.item(i).getTextContent();
            set.add(val);
        }
        return set;
    }

    public static Object readValue(Element elem, String type) {

        if ("stringSet".equals(type)) {
            return readStringSet(elem);
        }

        // String values keep surrounding whitespace, and the value attribute wins over the text
        // content.
        if ("string".equals(type)) {
            if (elem.hasAttribute("value")) {
                return elem.getAttribute("value");
            }
            return elem.getTextContent();
        }

        // Other types come back as trimmed strings, e.g. an int with value " 5 " gives "5";
        // saveToSharedPrefs parses them into numbers or booleans.
        String text;
        if (elem.hasAttribute("value")) {
            text = elem.getAttribute("value").trim();
        } else {
            text = elem.getTextContent().trim();
        }

        return text.isEmpty() ? "" : text;
    }

    public static Map<String,List<KeyEntry>> readXmlFolder(String folderPath) {
        Map<String,List<KeyEntry>> allEntries = new HashMap();

        File folder = new File(folderPath);

        // The name is lower-cased first, so ".XML" files match too.
        File[] files = folder.listFiles((dir, name) -> {
            return name.toLowerCase().endsWith(".xml");
        });

        // A missing or unreadable folder gives an empty map.
        if (files == null) {
            return allEntries;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            for (File file : files) {
                // Any parse failure jumps to the catch, which ends the loop; the map then holds
                // only the files finished before it.
                Document doc = builder.parse(file);
                doc.getDocumentElement().normalize();

                List<KeyEntry> entries = new ArrayList();
                Element root = doc.getDocumentElement();
                NodeList nodes = root.getChildNodes();

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;
                        // getAttribute returns "" when the attribute is absent, so unnamed
                        // elements are dropped by the isEmpty check below.
                        String key = elem.getAttribute("name");
                        String type = getValueType(elem);
                        Object value = readValue(elem, type);
                        if (key != null && !key.isEmpty()) {
                            entries.add(new KeyEntry(key, type, value));
                        }
                    }
                }

                // The key keeps the ".xml" suffix; saveToSharedPrefs strips it again.
                allEntries.put(file.getName(),entries);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return allEntries;
    }

    /**
     * Returns a map whose "status" is "fail" or "success"; on success, "fileNamesToCheckIntegrity"
     * lists the preference names that received integrityCheckID. HashMap key order is unspecified,
     * so the files are written in no fixed order.
     */
    public static HashMap saveToSharedPrefs(Context context,Map<String,List<KeyEntry>> data,String integrityCheckID) {
        HashMap sharedPreferencesStatus = new HashMap();
        ArrayList fileNamesToCheckIntegrity = new ArrayList();
        ArrayList<SharedPreferences> sharedPreferencesList = new ArrayList<>();
        synchronized (lock) { 
            for (String fileName:data.keySet()) {
                final List<KeyEntry> entries = data.get(fileName);
                // A null list skips the file untouched, while an empty list still goes on and
                // clears it.
                if (entries == null) {
                    CloudSyncUtils.log("Warning: No data found for file: " + fileName, SharedPrefsWriter.class);
                    continue;
                }
                if (entries.isEmpty()) {
                    CloudSyncUtils.log("Warning: File has no valid entries: " + fileName, SharedPrefsWriter.class);
                }
                // Every ".xml" occurrence is removed, so "game.xml" becomes the preference name
                // "game".
                final String FILE_NAME = fileName.replace(".xml", ""); // Remove .xml for SharedPreferences naming
                    SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    CloudSyncUtils.log("sharedPreferences " + sp + " fileName " + FILE_NAME, SharedPrefsWriter.class);
                    sharedPreferencesList.add(sp);
                    // clear everything before writing the new entries
                    editor.clear();

                    for (KeyEntry e : entries) {
                        String key = e.getKey();
                        String type = e.getType();
                        Object value = e.getValue();
                        // A string that does not parse as an int, float or long throws
                        // NumberFormatException out of this method. Files committed earlier in the
                        // loop stay written, and no listeners are added. Boolean.parseBoolean
                        // gives false for anything except a case-insensitive "true".
                        switch (type) {
                            case "boolean":
                                if (value instanceof Boolean) {
                                    editor.putBoolean(key, (Boolean) value);
                                } else {
                                    editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                                }
                                break;
                            case "int":
                                if (value instanceof Number) {
                                    editor.putInt(key, ((Number) value).intValue());
                                } else {
                                    editor.putInt(key, Integer.parseInt(value.toString()));
                                }
                                break;
                            case "float":
                                if (value instanceof Number) {
                                    editor.putFloat(key, ((Number) value).floatValue());
                                } else {
                                    editor.putFloat(key, Float.parseFloat(value.toString()));
                                }
                                break;
                            case "long":
                                if (value instanceof Number) {
                                    editor.putLong(key, ((Number) value).longValue());
                                } else {
                                    editor.putLong(key, Long.parseLong(value.toString()));
                                }
                                break;
                            case "stringSet":
                                if (value instanceof Set<?>) {
                                    Set<?> rawSet = (Set<?>) value;
                                    Set<String> strSet = (Set<String>) rawSet;
                                    editor.putStringSet(key, strSet);
                                } else {
                                    // If a single value was passed, create a singleton set
                                    Set<String> singleton = Collections.singleton(value.toString());
                                    editor.putStringSet(key, singleton);
                                }
                                break;
                            case "string":
                            default:
                                editor.putString(key, value != null ? value.toString() : "");
                                break;
                        }
                    }

                    // When a check id is given, it is written into every file as an extra key
                    // alongside the restored entries.
                    if(integrityCheckID!=null){
                        editor.putString("integrityCheckID",integrityCheckID);
                        fileNamesToCheckIntegrity.add(FILE_NAME);
                    }

                    // commit writes synchronously and reports failure. A failure returns "fail" at
                    // once, leaving earlier files written and registering no listeners.
                    boolean saved = editor.commit();
                    if (!saved) {
                        CloudSyncUtils.log("Failed to save SharedPreferences for file: " + FILE_NAME, SharedPrefsWriter.class);
                        sharedPreferencesStatus.put("status","fail");
                        return sharedPreferencesStatus;
                    } else {
                        CloudSyncUtils.log("Successfully saved SharedPreferences for file: " + FILE_NAME, SharedPrefsWriter.class);
                    }

            }
        }

        // Listeners are added only after every commit has finished, so this restore itself
        // triggers no warning. Each call adds a new listener to each file.
        for(int i = 0; i<sharedPreferencesList.size(); i++) {
            SharedPreferences sharedPreferences = sharedPreferencesList.get(i);
            sharedPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    CloudSyncUtils.log("onSharedPreferenceChanged detected in " + prefs + " key " + key, SharedPrefsWriter.class);
                    // The warning appears only after the splash time has expired and while no
                    // other dialog is showing.
                    if (CloudSyncManager.splashViewTimeExpired && !ExtensionGDX.clientInterface.isDialogBoxShowing()) {
                        DialogBoxButtonInfo b = new DialogBoxButtonInfo("ok");
                        ExtensionGDX.clientInterface.showDialogBox("WARNING","change detected in shared_prefs: " +  key,false,b);
                    }
                }
            });
        }
        sharedPreferencesStatus.put("status","success");
        sharedPreferencesStatus.put("fileNamesToCheckIntegrity",fileNamesToCheckIntegrity);
        return sharedPreferencesStatus;
    }

}
