/*
 * Shows the rating prompt, a Spine skeleton centred over a dark overlay, and hands input,
 * per-frame update and animation completion to a RateMeControl. The control is a TV controller on
 * Fire TV and a tab controller everywhere else. The view registers itself as a lifecycle listener
 * so that app resume reaches the controller, and unregisters in deallocate. The static ratingStage
 * is read by FeedbackView to choose between issue selection and the thank-you phase.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class RateMe extends GameView implements AnimationEventListener, LifeCycleEventListener {
    public final boolean enabled=true;
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public static float skeletonScale=0.6f;
    /**
     * Shared with FeedbackView: stages up to 2 show the issue choices there, and higher stages go
     * straight to thanks after logging the stage.
     */
    public static int ratingStage=0;
    public RateMeControl controller;
    public Bitmap cornerBitmap;

    public RateMe(){

        super("RateMe",17,null);
        skeleton=new SpineSkeletonRI(this,new SkeletonResourcesRI("extensionRequiredAssets/rating",skeletonScale));
        collision=new CollisionSpineRI(skeleton.skeleton);
        skeleton.skeleton.setPosition(ExtensionGDX.clientInterface.getScreenWidth()/2f,ExtensionGDX.clientInterface.getScreenHeight()/2f);
        skeleton.updateFrame(0);
        // The controller is fixed per instance, from the Fire TV flag at construction time.
        if(ExtensionManager.isFireTv){
            controller=new RateMeTvController(skeleton,collision);
        } else {
            controller=new RateMeTabController(skeleton,collision);
        }
        controller.initialize(skeleton);
        visible=true;
        trackImpression();
        try {
            // This always replaces the current bitmap, unlike FeedbackView, which loads its own
            // only when none is set.
            cornerBitmap=new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png");
            Bitmap.setCurrentBitmap(cornerBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration lets onResume reach resumeControl; deallocate removes it.
        ExtensionManager.lifeCycleListeners.add(this);
    }

    /**
     * On desktop, the value is logged through logRating and the current view closes without
     * showing anything; elsewhere view 18, the feedback screen, is shown.
     */
    public static void openRateMe(int layer) {
        if(PlatformService.isDesktop()){
            RateMeTvController.logRating(layer);
            ExtensionGDX.deallocateView();
        }else {
            ExtensionGDX.showDefaultView(18);
        }
    }

    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        controller.animationStateCompleteOfSkeleton(animationId);
    }

    @Override
    public boolean onKeyDown(int i) {
        return controller.onKeyDown(i);
    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {
    }

    @Override
    public void onResume(Object o) {
        resumeControl();
    }

    /**
     * Forwards resume to the controller and always returns false.
     */
    public boolean resumeControl(){
        controller.onAppResume();
        return false;
    }

    @Override
    public void onPause(Object o) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onExit(Object o) {
    }

    @Override
    public void onFocusChanged(boolean b, String s) {
    }

    @Override
    public void onBackKey(Object o) {
    }

    @Override
    public void deallocate() {
        // Unregistering first keeps a later resume from reaching a controller whose skeleton has
        // been disposed.
        ExtensionManager.lifeCycleListeners.remove(this);
        Bitmap.setCurrentBitmap(null);
        if(skeleton!=null)skeleton.dispose();
        skeleton=null;
        collision=null;
        if(cornerBitmap!=null)cornerBitmap.dispose();
        cornerBitmap=null;
    }

    @Override
    public boolean onKeyUp(int i) {
        return controller.onKeyUp(i);
    }

    @Override
    public boolean onBackPressed() {
        // Dismissing the prompt stores "ri_appRated" as "true" before closing, so back counts as
        // rated in extension storage.
        Utility.putExtensionString("ri_appRated","true");
        ExtensionGDX.deallocateView();
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        int bgA=ExtensionGDX.clientInterface.getOverlayAlpha();
        Bitmap.drawFilledRect(spriteBatch,-500,-500,ExtensionGDX.getWidth()+1000,ExtensionGDX.getHeight()+1000,0,0,0,bgA);
        SpineSkeletonRI.draw(spriteBatch,skeleton.skeleton);
    }

    @Override
    public boolean onTouchDown(int pointerId, float screenX, float screenY) {

        return controller.onTouchDown(pointerId, screenX, screenY);
    }

    @Override
    public boolean onTouchUp(int pointerId, float screenX, float screenY) {
        return controller.onTouchUp(pointerId,screenX,screenY);
    }

    @Override
    public void updateView() {
        // The controller updates before the skeleton advances. The method stops when collision is
        // null after deallocation, and postUpdate runs only after collision regions are refreshed.
        controller.update();
        skeleton.update();
        if(collision==null)return;
        collision.update();
        controller.postUpdate();
    }

    /**
     * Logs "rateMeImpression" with the unlocked level; exceptions are swallowed so analytics
     * cannot stop construction.
     */
    public final void trackImpression() {
        try {
            DictionaryKeyValue<String, String> prop = new DictionaryKeyValue<String, String>();
            prop.put("unlockedLevel", "" + ExtensionGDX.clientInterface.getUnlockedLevel());
            AnalyticsManager.logRiEvent("rateMeImpression", prop, false);
        } catch ( Exception ex) {
        }
    }
}
