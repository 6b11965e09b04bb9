/*
 * Public interface that declares no methods or constants.
 */
package com.taltavik.gamemanager;

public interface ParticleEffectEventListener {
}
