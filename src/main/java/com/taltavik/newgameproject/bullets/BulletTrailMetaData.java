/*
 * Value holder filled once by the constructor and read by BitmapTrail on every update and draw.
 * padding is compared, squared, against how far the bone has moved. deallocate drops the
 * references but keeps the numbers. A trail still holding this object stops adding points once
 * bone is null, because update returns early.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;

/**
 * What a BitmapTrail follows and how it looks: the bone it trails behind, its width at the head
 * and at the tail, the spacing of its points and its opacity at the head (0-255).
 */
public class BulletTrailMetaData {
    public String trailName;
    public GameObject owner;
    public int startWidth;
    public int endWidth;
    public Bone bone;
    public int padding;
    public int alpha;

    public BulletTrailMetaData(String trailName, GameObject owner, int startWidth, int endWidth, Bone bone, int padding, int alpha) {
        this.trailName = trailName;
        this.owner = owner;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.bone = bone;
        this.padding = padding;
        this.alpha = alpha;
    }

    public void deallocate() {
        owner = null;
        bone = null;
        trailName = null;
    }
}
