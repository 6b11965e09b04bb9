package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * A generic class to handle Range based values (i.e a value for level range 1-10, another for 11-20, etc). The main aim is if we need a value for a level range, we
 * don't have to write loading and parsing logic for each value present in JSON, but can use this class generically and get value for that level range of specific type (int, float etc).
 */
public class LevelRangeValue<T> {
    //DICT to hold the level ranges of values, key being int[] of length 2 (int[0] being start, and int[1] being end)
    public DictionaryKeyValue rangeValues;

    public final String typeName; //Data Type to convert to

    public final Object defaultValue; //default value for this class

    /*
    Constructor for Range values
    typeName: The value data type to convert to , for eg int or float
    defaultValue: If no ranges are specified or do not match, the default value will be returned
     */
    public LevelRangeValue(String typeName,T defaultValue) {
        this.typeName = typeName;
        this.rangeValues = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    /*
    Loads the range between the levels
     */
    public void loadRanges(JsonValue jsonValue) {
        // Replaced even on null input, so old ranges are dropped and only the default remains.
        rangeValues = new DictionaryKeyValue();
        if (jsonValue == null) return;
        JsonValue.JsonIterator iterator = jsonValue.iterator();
        while (iterator.hasNext()) {
            JsonValue data = iterator.next();

            String levelRangeStr = data.name(); //Range in String format
            Object valueAtRange = readValue(data, typeName); //Converting to typeName in JSON

            // "level 6-10" becomes the inclusive bounds [6, 10].
            int[] levelBounds = Utility.parseIntRange(levelRangeStr.replace("level","").trim()); //converting level range to range of int
            // int[] keys compare by identity, so lookups go through iteration, not get with a new
            // array.
            rangeValues.put(levelBounds, valueAtRange); //Put this range and value to levelRangeValues dictionary

        }
    }

    /*
    Returns the value for the last unlocked level or the default value.
     */
    public Object getValueForCurrentLevel() {
        // Looks up by the unlocked counter, not the level being played.
        return getValueForLevel(LevelInfo.getLastLevelUnlocked());
    }


    /*
    Returns the value of range in which this level lies, or the default value if no range is found
    NOTE: overlapping levels are not yet handled.
     */
    public Object getValueForLevel(int level) {
        if (rangeValues == null) return defaultValue; //If no rangeValue is specified return the default value.

        Iterator iterator = rangeValues.keyIterator();

        // Returns the first matching range found in iteration order; with overlaps the winner
        // depends on that order.
        while (iterator.moveNext()) {
            int[] levelBounds = (int[]) iterator.getCurrent();
            Object data = rangeValues.get(levelBounds);

            if (level >= levelBounds[0] && level <= levelBounds[1])
                return data;
        }

        return defaultValue;
    }

    /*
    Utility convenience method to load values from remoteConfig.
    Example value:
      {
      "level 0-5": 0.95,
      "level 6-10": 0.94,
      "level 11-18": 0.91,
      "level 19-28": 0.89,
      "level 29-50": 0.85
      }

     Here, the order of ranges does not matter.
     */
    public void loadFromRemoteConfig(String key){
        try {
            String value = RemoteConfigManager.getValue(key);
            if (value != null && !value.equals("")){
                JsonReader jsonReader = new JsonReader();
                JsonValue jsonValue = jsonReader.parse(value);

                loadRanges(jsonValue);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * @param jsonValue : Current value of given json
     * @param type      : Type to be converted to [NOTE: Case insensitive]
     * @return : returns the object(typecasted as required);
     */
    public final Object readValue(JsonValue jsonValue, String type) {
        type = type.toLowerCase(); //converting to lower case
        if (type.equals("float"))
            return jsonValue.asFloat();
        else if (type.equals("string"))
            return jsonValue.asString();
        else if (type.equals("int") || type.equals("integer"))
            return jsonValue.asInt();
        else if (type.equals("bool") || type.equals("boolean"))
            return jsonValue.asBoolean();

        throw new RuntimeException("Class Type not set: " + type);
    }
}
