/*
 * The fields are volatile so a waiting thread sees the creator thread's writes without locking.
 */
package com.taltavik.riextensions.admanager;

/**
 * Holds the ad that a creator thread makes, and whether it finished or the wait timed out.
 */
public class Wrapp {
    public volatile Ad ad;
    public volatile boolean finished;
    public volatile boolean timedOut;
}
