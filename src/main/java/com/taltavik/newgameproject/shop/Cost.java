/*
 * Holds three cost components, parsed from a comma-separated string or copied from another Cost.
 * isZero and isComponentFree let callers tell a free item from one that is free only in a chosen
 * component.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

public class Cost {
    /**
     * Both constructors overwrite all three -1 defaults.
     */
    public float[] values = new float[]{-1,-1,-1};

    public Cost(Cost input) {
        for (int i = 0; i < values.length; i++) {
            values[i] = input.values[i];
        }
    }

    public static float scaleValue(float value){
        return value * Game.minDistance * Game.defaultScale;
    }

    public float getValue(int part){
        return values[part];
    }

    public boolean isZero(){
        return getValue(1) == 0 && getValue(0) == 0 && getValue(2) == 0;
    }

    /**
     * True only when some component is nonzero and this one is zero; e.g. 0,5,0 is free in
     * components 0 and 2 but not in 1.
     */
    public boolean isComponentFree(int comp){
        return !isZero() && getValue(comp) == 0;
    }

    public Cost(String parts) {
        // At least three parts are needed: fewer throws ArrayIndexOutOfBoundsException, and a
        // non-number throws NumberFormatException.
        String[] allParts = Utility.splitString(parts, ",");
        values[1] = Float.parseFloat(allParts[1]);
        values[0] = Float.parseFloat(allParts[0]);
        values[2] = Float.parseFloat(allParts[2]);

        // Test builds scale each component, then fold the cost into component 1 (taking 0, then 2,
        // when 1 is zero) and clear component 0. Component 2 keeps its scaled value, so "5,0,0"
        // ends as 0, 5*minDistance*defaultScale, 0.
        if(Game.isTestBuild){
            for (int i = 0; i < values.length; i++) {
                if(i == 0){
                    values[i] = values[i] * Game.minDistance * Game.defaultScale;
                } else if(i == 1){
                    values[i] *= (Game.defaultScale);
                } else {
                    values[i] = values[i] * Game.maxDistance * Game.defaultScale;
                }
            }
            if(values[1] == 0) values[1] = values[0];
            if(values[1] == 0) values[1] = values[2];
            values[0] = 0;
        }
    }
}
