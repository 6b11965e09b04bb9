/*
 * Polled callback: returning true makes the caller abandon its work.
 */
package com.taltavik.ext_gamemanager;

/**
 * Asked by a running download whether it has run out of time and must stop.
 */
public interface TimeOutChecker {
    boolean isTimeout();
}
