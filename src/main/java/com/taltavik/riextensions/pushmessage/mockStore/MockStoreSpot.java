/*
 * Plain value holder for one named spot of the mock store icon: its position, its scale and
 * whether it shows there, all set through the constructor.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.taltavik.gamemanager.Point;

/**
 * Where the mock store's icon shows in one spot, and whether it shows there.
 */
public class MockStoreSpot {
    public String name;
    public Point position;
    public boolean enabled;
    public float scale;

    public MockStoreSpot(String name, Point position, boolean enabled, float scale) {
        this.name = name;
        this.position = position;
        this.enabled = enabled;
        this.scale = scale;
    }
}
