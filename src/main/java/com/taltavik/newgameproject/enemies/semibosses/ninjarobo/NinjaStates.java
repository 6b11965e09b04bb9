/*
 * Base class for the ninja robo's states: it keeps the robo they drive and a ground poly that
 * subclasses refresh through updateGroundPoly(), which resolves ground contact at the feet offset
 * taken from the collision bounds.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.State;

abstract class NinjaStates extends State {

    public EnemySemiBossNinjaRobo robo = null;
    public CollisionPoly groundPoly = null;

    public NinjaStates(int id, EnemySemiBossNinjaRobo robo) {
        stateId = id;
        this.robo = robo;
    }
    /**
     * Subclasses use their own guard flags, since setting this one before calling super would make
     * this method return early.
     */
    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) return;
        disposing = true;
        if (robo != null) robo._deallocateClass();
        robo = null;
        if (groundPoly != null) groundPoly.dispose();
        groundPoly = null;
        super.deallocateState();
        disposing = false;
    }

    public void updateGroundPoly() {
        groundPoly = EnemyUtils.updateGroundCollisionAt(robo, robo.collision.getMaxY() - robo.position.y);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

}
