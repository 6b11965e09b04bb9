/*
 * Plain data holder for one trail template, with public fields and no behaviour. Apart from state
 * and the additive flag, every value comes as a min/max pair that bounds one setting of a trail.
 */
package com.taltavik.newgameproject;

/**
 * One trail template from jsonFiles/trailTemplates.json: the min/max ranges that
 * Trail.createMultiTrail and Trail.createSingleTrail draw each trail's values from.
 */
public class TrailJsonData {
    public int state;
    public boolean additive;
    public float minInterval;
    public float maxInterval;
    public float minGravity;
    public float maxGravity;
    public float minVelocity;
    public float maxVelocity;
    public int minNoOfTrails;
    public int maxNoOfTrails;
    public float minHorizontalSpeed;
    public float maxHorizontalSpeed;
    public float minUpwardVelocity;
    public float maxUpwardVelocity;
    public float minScale;
    public float maxScale;
    public int minNoOfParticles;
    public int maxNoOfParticles;
    public int minAnimationTime;
    public int maxAnimationTime;
}
