/*
 * Holds one shot's aim point, headshot flag and target entity, all filled in by the caller.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;

public class PlayerShootInfo
{
    public float aimX;
    public float aimY;
    public boolean isHeadshot;
    public Entity target;

    public PlayerShootInfo() {}
}
