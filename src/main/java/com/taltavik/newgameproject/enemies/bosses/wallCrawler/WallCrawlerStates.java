package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.enemies.State;

/**
 * Base class for the wall crawler states; it holds the owning boss and a stateId that changeState
 * selects by.
 */
abstract class WallCrawlerStates extends State {
    public boolean disposing = false;
    public EnemyBossWallCrawler enemy;

    public WallCrawlerStates(int stateId, EnemyBossWallCrawler enemy) {
        this.stateId = stateId;
        this.enemy = enemy;
    }

    @Override
    public void deallocateState() {
        // The guard stops recursion, because deallocating the enemy can call back into its states'
        // deallocateState.
        if (disposing) {
            return;
        }
        disposing = true;
        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;
        super.deallocateState();
        disposing = false;
    }

    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Default no-op; states that react to additive effects finishing, such as Stand, override it.
     */
    public void onVfxFinished(AdditiveVFX vfx, int animId) {
    }
}
