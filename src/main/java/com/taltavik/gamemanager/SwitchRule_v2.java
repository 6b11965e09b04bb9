/*
 * Holds one switch rule as plain data: an entity, a name, an attribute, separate on and off
 * attribute names, and on and off times. Besides the getters and setters, the class has a public
 * triggered flag that starts false and has no accessor. toString joins name, attr, both times and
 * the entity into one line, leaving out onAttr, offAttr and triggered.
 */
package com.taltavik.gamemanager;

public class SwitchRule_v2 {
    
    public Entity entity;
    public String name;
    public float offTime;
    public float onTime;
    public String onAttr;
    public String offAttr;
    public String attr;
    public boolean triggered = false;

    public Entity getEntity() {
        return entity;
    }

    public String getAttr() {
        return attr;
    }

    public String getName() {
        return name;
    }

    public float getOffTime() {
        return offTime;
    }

    public String getOnAttr() {
        return onAttr;
    }

    public float getOnTime() {
        return onTime;
    }
    
    public String getOffAttr() {
        return offAttr;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setOffTime(float offTime) {
        this.offTime = offTime;
    }

    public void setOnAttr(String onAttr) {
        this.onAttr = onAttr;
    }

    public void setOnTime(float onTime) {
        this.onTime = onTime;
    }

    public void setOffAttr(String offAttr) {
        this.offAttr = offAttr;
    }
    
    @Override
    public String toString() {
        return "name: " + name + ", attr: " + attr + ", off: " + offTime + ", on: " + onTime+ ", entity: " + entity;
    }
}
