/*
 * Plain field holder that pairs a Spine Event with its name, time, index, loop flag and value.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Event;

public class BulletSpawnerSpineEventData {
    public String name;
    public float time;
    public int index;
    public Event event ;
    public boolean loop;
    public String value;
}
