package com.taltavik.riextensions.interfaces;

/**
 * The game's hook for recovering after a crash; ExtensionManager only holds and clears it.
 */
public interface CrashSaviourListener {
}
