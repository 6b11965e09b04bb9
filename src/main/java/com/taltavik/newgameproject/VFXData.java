/*
 * Each effect descriptor points at one of four effect kinds: an additive Spine id, a sprite name,
 * a Spine VFX id or a trail state. Descriptors come from create or from parse, which reads a type
 * prefix from a string. Descriptors are spawned through spawnEffect, which checks the fields in a
 * fixed order and hands off to AdditiveVFX, SpriteVFX, VFX or Trail. Parsing a "sprite/" string
 * first loads that sprite's frames into SpriteVFX's cache.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class VFXData {
    public String spriteName = null;
    public int vfxId = 0;
    public int additiveId = 0;
    /**
     * -999 marks no trail, while 0 marks no id for vfxId and additiveId, and null marks no sprite.
     */
    public int trailId = -999;

    // Effect spawner
    public static Entity spawnEffect(VFXData fx, float x, float y,boolean createAtWorldAxis, int animationState,float rotation, float scale, boolean flipx,  Entity creationCaller, boolean isFollowBone, Bone bone,int vector_index) {
        // Checked in order: additive, then sprite, then Spine VFX, then trail. The first set field
        // wins, and null is returned when none is set.
        if (fx.additiveId != 0) {
            return AdditiveVFX.createAdditiveVFX(fx.additiveId, x, y,createAtWorldAxis, animationState,rotation, scale, flipx, 1, 1, 1, 1, 1,creationCaller, isFollowBone, bone);
        } else if(fx.spriteName != null) {
            return SpriteVFX.createVFX(PlatformService.hashString(fx.spriteName),x,y,isFollowBone,animationState,rotation,scale,flipx,1f,1f,1f,1f,bone,creationCaller,-1);
        }else if (fx.vfxId != 0) {
            return VFX.createVFX(fx.vfxId, x, y,isFollowBone, animationState,rotation, scale, flipx, 1, 1, 1, 1,bone,creationCaller,true,false);
        } else if (fx.trailId != -999) {
           // Trails are spawned only while showPlayerIdEnabledConfig is true; otherwise nothing is
           // created.
           if(!Game.showPlayerIdEnabledConfig.getValue()){
               return null;
           }
            // Per-index trail data is used only when vector_index is not -1 and the table exists.
            // A missing entry falls back to createTrail with the trail state.
            TrailJsonData trailJsonData = (vector_index != -1 && null != Trail.trailJsonDataTable) ? Trail.trailJsonDataTable.get(vector_index) : null;

            if(trailJsonData  == null){
              return  Trail.createTrail(fx.trailId,40,x,y,isFollowBone,scale, bone,creationCaller);
            }else{
              return  Trail.createSingleTrail(Trail.trailJsonDataTable.get(vector_index), x, y, isFollowBone, bone, creationCaller);

            }
        }
        return null;
    }

    public static Entity spawnEffectAt(VFXData fx,Point pos,boolean createAtWorldAxis,int animationState, float rotation,float scale,boolean flipx,  Entity creationCaller,boolean isFollowBone,Bone bone ){
        // Passes -1 as the index, so a trail always takes the createTrail path.
        return spawnEffect(fx, pos.x, pos.y, createAtWorldAxis, animationState, rotation, scale, flipx, creationCaller, isFollowBone,bone,-1);
    }
   //method with vector index
    public static Entity spawnEffectAtIndexed(VFXData fx,Point pos, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, Entity creationCaller,boolean isFollowBone,Bone bone,int vector_index ){
        return spawnEffect(fx, pos.x, pos.y, createAtWorldAxis, animationState, rotation, scale, flipx, creationCaller, isFollowBone,bone,vector_index);
    }

    // VFXData creation: 1 = spine, 2 = additive spine, 3 = sprite, 4 = trail
    public static VFXData create(String name, int type) {
        // An unknown type returns a descriptor with no field set, which spawnEffect turns into
        // null.
        VFXData data = new VFXData();
        if (type == 1) {
            data.vfxId = PlatformService.hashString(name);
        } else if (type == 2) {
            data.additiveId = PlatformService.hashString(name);
        }else if (type == 4) {
            data.trailId = Trail.getState(name);
        } else if (type == 3) {
            data.spriteName = name;
        }

        return data;
    }
    public static boolean ensureSpriteLoaded(String spriteName) {
        int hash = PlatformService.hashString(spriteName);
        // Frames load only when the cache exists and has no entry for this hash. On IOException
        // the stack trace is printed and the entry stays missing.
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(hash) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(hash, SpriteFrame.loadFrames("Images/Sprites/" + spriteName));
                // Each newly loaded sprite gets an animation time of 1000.
                SpriteVFX.animTime.put(PlatformService.hashString(spriteName), 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static VFXData parse(String s) {
        // Unprefixed strings default to type 2, additive Spine.
        return parse(s, 2);
    }

    // Reads the type from the prefix; without a prefix defaultType is used
    public static VFXData parse(String s, int defaultType) {
        // Null or "---" yields null. For example, "spine/smokey" takes substring(6), "smokey", and
        // is created as type 1.
        if (s != null && !s.equals("---")) {
            if (s.startsWith("spine/")) {
                return create(s.substring(6), 1);
            }
            if (s.startsWith("additiveSpine/")) {
                return create(s.substring(14), 2);
            }
            if (s.startsWith("trailSprite/")) {
                return create(s.substring(12), 4);
            }
            if (s.startsWith("sprite/")) {
                String spriteName = s.substring(7);
                if (!ensureSpriteLoaded(spriteName)) {
                    return null;
                }
                return create(spriteName, 3);
            }
            // No known prefix: the whole string is the name, so "smokey" with the default type
            // becomes an additive effect.
            return create(s, defaultType);
        }
        return null;
    }
}
