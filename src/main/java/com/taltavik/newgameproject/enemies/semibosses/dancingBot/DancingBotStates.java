/*
 * Base for every dancing bot state: it stores a numeric state id, which other states compare
 * (DieState checks the previous state's id), and the owning bot. Deallocating a state also
 * deallocates that bot, and toString reports the concrete class name.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.newgameproject.enemies.State;

abstract class DancingBotStates extends State {

    public int stateId;
    public EnemySemiBossDancingBot bot;

    public DancingBotStates(int id, EnemySemiBossDancingBot bot) {
        this.stateId = id;
        this.bot = bot;
    }

    @Override
    public void deallocateState() {
        // A nested call that reaches this method during teardown returns at once instead of
        // recursing.
        if (isDeallocating) return;
        isDeallocating = true;

        if (bot != null) {
            bot._deallocateClass();
        }
        bot = null;
        super.deallocateState();
        isDeallocating = false;
    }

    public boolean isDeallocating = false;

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
