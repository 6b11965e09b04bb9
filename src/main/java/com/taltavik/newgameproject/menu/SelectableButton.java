/*
 * Contract that ButtonSelector uses to focus a menu element: its position, distance, visibility
 * and lock flags, and hooks for selection, scale, state, reset and release.
 */
package com.taltavik.newgameproject.menu;

public interface SelectableButton {

    void reset();

    void setScale(float scale);

    void setSelected(boolean b);

    float getDistance();

    boolean isAlwaysVisible();

    boolean isLocked();

    float getY();

    void setState(int state);

    boolean isSelectable();

    float getX();

    boolean isDisabled();

    void release();
}
