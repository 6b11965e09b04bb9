/*
 * Spawns pooled bullet shell casings that use the base class's bounce-and-rest behaviour. generate
 * copies the given sprite into the pooled shell's own bitmap, gives it a draw order two steps
 * above the player's and registers it. initialize tracks each shell in a static live list and
 * evicts the oldest one when the pool runs low.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

public class PlayerBulletShell extends PermanenceParticle {

    static LinkedList<PlayerBulletShell> liveParticleList = new LinkedList<PlayerBulletShell>();

    public static void generate(Bitmap b, float rot, float sc, float px, float py, float velx, float vely, float angularVel, float restitution, float friction) {
        PlayerBulletShell e = (PlayerBulletShell) pool.obtain(PlayerBulletShell.class);
        if (e == null)
        {
            Bullet.showBulletPoolEmptyMsg("PlayerBulletShell");
            return;
        }
        // Copies the sprite's fields rather than sharing the Sprite, so later changes to the
        // shell's sprite leave b alone; ViewGameplay.player must be set for the draw order below.
        e.bitmap.sprite.set(b.sprite);
        e.isRegionRotated = false;
        e.initialize(e.bitmap,rot,sc,sc,px,py, velx, vely, angularVel, restitution, friction, ViewGameplay.player.drawOrder+2);
        EntityCreatorAlphaGuns2.addElementEntityList( PolygonMap.getInstance(), e, e.name);
    }

    @Override
    public void initialize(Bitmap b, float rot, float sx, float sy, float px, float py, float velx, float vely, float angularVel, float restitution, float friction, float drawOrder) {
        super.initialize(b, rot, sx,sy, px, py, velx, vely, angularVel, restitution, friction,drawOrder);
        liveParticleList.add(this);
        // When pool.getPoolSize reports one or fewer for shells, the oldest live shell, the list's
        // first entry, is marked for removal and dropped from the list.
        if (pool.getPoolSize(PlayerBulletShell.class) <= 1)
        {
            PlayerBulletShell entity = liveParticleList.getFirst();
            entity.setRemove(true);
            liveParticleList.remove(entity);
        }
    }

    @Override
    public void checkForRemove()
    {
        //removing if not active
        if (Utility.overlapsRect(this, PolygonMap.paintRect) == false)
        {
            this.setRemove(true);
            liveParticleList.remove(this);
        }
    }

}
