/*
 * Wraps a libGDX model instance and its animation controller, advancing the animation by a fixed
 * 1/60 s on each update call and passing the current animation's timed events to the owning game
 * object. Events come from eventMap by animation id. Each event fires once when the animation time
 * passes its frame, and onLoop clears the fired flags so the events fire again on the next loop.
 * update returns true once after onEnd reports that the animation finished.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.gamemanager.GameObject;

public class Model3D implements AnimationController.AnimationListener{

    public GameObject owner;
    public ModelInstance modelInstance;
    public Model model;
    public boolean stopped;

    public AnimationController animationController;
    public AnimationController.AnimationDesc currentAnimation;
    public boolean animationFinished;
    /** Timed events of each animation, by animation id. */
    public DictionaryKeyValue eventMap;
    public boolean looping;


    public static Vector3 tempPosition = new Vector3();
    public static void releaseTempPosition() {
        tempPosition = null;
    }


    public void clearPending() {
        if (stopped) {
            return;
        }
        stopped = false;
    }

    public void fireEvents(){
        // An event's frame is counted at 60 per second, so frame 30 fires once the animation time
        // reaches 0.5 s.
        Event[] events = (Event[]) eventMap.get(currentAnimation.animation.id);
        if (events == null) return; // For the Animations having No Events .

        for (Event e: events) {

           if(!e.fired && currentAnimation.time >= (e.frame / 60f)
            ){
               e.fired = true;
               if(owner != null) {
                   owner.animationEvent(e.id, e.value,e.data);
               }
           }

        }

    }
    public void resetEvents(){
        Event[] events = (Event[]) eventMap.get(currentAnimation.animation.id);
        if (events == null) return; // For the Animations having No Events .

        for (Event e : events) {
            e.fired = false;
        }
    }

    /**
     * Passes this object as the listener, so onEnd and onLoop drive finish reporting and event
     * resets; a null key throws before the controller is reached.
     */
    public void setAnimation(String gdxModel3DAnimationKey,int animationFlag){

        if(gdxModel3DAnimationKey == null){
            throw new IllegalArgumentException("animation not found!!!: " + gdxModel3DAnimationKey);
        }
        currentAnimation = animationController.setAnimation(gdxModel3DAnimationKey,animationFlag,this);
    }
    public boolean update(){

        // The step is fixed rather than measured, so animation speed follows how often update is
        // called.
        animationController.update(0.0166666667f);
        if(currentAnimation != null) {
            fireEvents();
        }

        if(animationFinished){
            animationFinished = false;
            return true;
        }
        return false;
    }

    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
        animationFinished = true;
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
        resetEvents();
    }
}
