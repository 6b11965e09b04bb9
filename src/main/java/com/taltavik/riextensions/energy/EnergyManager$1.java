/*
 * Runnable that starts a normal energy flight from point, running runnable afterwards; set both
 * fields before run.
 */
package com.taltavik.riextensions.energy;

import com.taltavik.gamemanager.Point;

class EnergyManager$1 implements Runnable {
    public Runnable runnable;
    public Point point;

    EnergyManager$1() {
    }

    @Override // java.lang.Runnable
    public void run() {
        EnergyManager.startEnergyFlight(this.runnable, this.point);
    }
}
