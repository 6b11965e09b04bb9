/*
 * Runnable that starts an energy flight from point with event tracking ignored; set both fields
 * before run.
 */
package com.taltavik.riextensions.energy;

import com.taltavik.gamemanager.Point;

class EnergyManager$2 implements Runnable {
    public Runnable runnable;
    public Point point;

    EnergyManager$2() {
    }

    @Override // java.lang.Runnable
    public void run() {
        EnergyManager.startForcedEnergyFlight(this.runnable, this.point, true);
    }
}
