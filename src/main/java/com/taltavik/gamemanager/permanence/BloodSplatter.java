/*
 * Spawns pooled blood pool decals that snap to the nearest ground surface below a point and then
 * stay still. generate takes an object from the shared PermanenceParticle pool, picks one of the
 * loaded bitmaps at random and registers it with the entity list. initialize places it on the
 * closest polygon edge and tilts it to that edge's angle. A static live list keeps spawned
 * splatters in spawn order so the oldest can be evicted when the pool runs low, and loadImages has
 * to run before generate.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;

public class BloodSplatter extends PermanenceParticle {

    /**
     * Filled by loadImages with NO_OF_BLOOD_POOLS bitmaps named blood1 to blood9.
     */
    static Bitmap[] bloodBitmaps;
    public static final int NO_OF_BLOOD_POOLS = 9;

    static LinkedList<BloodSplatter> liveParticleList = new LinkedList<BloodSplatter>();

    public static void generate(float px , float py, float drawOrder){
        BloodSplatter e = (BloodSplatter) pool.obtain(BloodSplatter.class);
        if (e == null)
        {
            Bullet.showBulletPoolEmptyMsg("BloodSplatter");
            return;
        }

        Bitmap bitmap = bloodBitmaps[PlatformService.randomIntBelow(bloodBitmaps.length)];
        e.initialize(bitmap,px,py,drawOrder);
        EntityCreatorAlphaGuns2.addElementEntityList( PolygonMap.getInstance(), e, e.name);

    }

    private void initialize(Bitmap b,float px , float py, float drawOrder)
    {
        // Fixed spawn values: no rotation, a scale of 0.4 on both axes, and 1 for velocity,
        // angular velocity, restitution and friction.
        initialize(b,0,0.4f,0.4f,px,py,1f,1f,1f,1f,1f,drawOrder);

    }

    @Override
    public void initialize(Bitmap b, float rot, float sx,float sy, float px, float py, float velx, float vely, float angularVel, float restitution, float friction, float drawOrder)
    {
        super.initialize(b, rot,sx,sy, px, py, velx, vely, angularVel, restitution, friction,drawOrder);
        liveParticleList.add(this);
        // When pool.getPoolSize reports one or fewer for this class, the oldest live splatter, the
        // list's first entry, is marked for removal and dropped from the list.
        if (pool.getPoolSize(BloodSplatter.class) <= 1)
        {
            BloodSplatter entity = liveParticleList.getFirst();
            entity.setRemove(true);
            liveParticleList.remove(entity);
        }


        //get ground position from Y
        //also ensure that polygon is valid
        CollisionPoly p = null;

        float startY = py;
        while ( p == null ){
            p = PolygonMap.getInstance().getPolygonAtMasked(px, startY, CollisionPoly.FLAG_IGNORE_ENEMY);

            //if polygon not found go below
            if (p == null) {
                // Probes py, then py+10 and so on up to py+100, 11 probes in all; if none hits a
                // polygon, the splatter marks itself for removal and keeps its spawn position.
                startY += 10;
                if (startY - py > 100) {
                    setRemove(true);
                    return;
                }
            }
        }
        // The array is read as (y, angle) pairs: even indexes hold y values and each following odd
        // index holds that edge's angle.
        float[] intersections = p.getYIntersectionsExtended(px);

        float closestDistY = Math.abs(py - intersections[0]);
        int index = 0;
        // Picks the pair whose y is closest to py: with py 50 and y values 40 and 70 the distances
        // are 10 and 20, so index 0 wins.
        for (int i = 2; i < intersections.length; i+=2)
        {
            float distY = Math.abs(py - intersections[i]);
            if (distY < closestDistY)
            {
                index = i;
                closestDistY = distY;
            }
        }

        //get intersection angle
        float intersectAngle = intersections[index+1];

        //displace bloodpool
        float randOffset = PlatformService.randomIntBelow(9);

        // Lifts the decal a random 0 to 8 units above the chosen edge; the rotation is the negated
        // edge angle.
        position.y = intersections[index] - randOffset;
        rotation = -intersectAngle;
    }

    /**
     * Left empty, so splatters neither fall nor drift after they are placed.
     */
    @Override
    public void update() {}

    @Override
    public void paint(PolygonSpriteBatch brush, Point offset) {
        // Offsets by half the scaled size and draws with pivot 0,0, unlike the base class, which
        // centres on the unscaled size and adds offsetZ.
        float x = (position.x - (bitmap.getWidth() * getScaleX() / 2f) - offset.x);
        float y = (position.y - (bitmap.getHeight() * getScaleY() / 2f) - offset.y);

        Bitmap.drawBitmapFloat(brush,bitmap,x,y,0,0,rotation,getScaleX(),getScaleY());
    }

    public static void loadImages() {
        bloodBitmaps = new Bitmap[NO_OF_BLOOD_POOLS];
        for (int i = 0; i < bloodBitmaps.length; i++)
        {
            bloodBitmaps[i] = new Bitmap("Images/GameObjects/BloodSplatter/blood" + (i + 1));
        }
    }

    public static void unloadImages() {
        // The null check in the loop condition turns a call made before loadImages into a no-op;
        // every slot is cleared, whether or not it had a texture.
        for (int i = 0; bloodBitmaps!= null && i < bloodBitmaps.length; i++)
        {
            if (bloodBitmaps[i] != null && bloodBitmaps[i].texture != null) bloodBitmaps[i].dispose();
            bloodBitmaps[i] = null;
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
