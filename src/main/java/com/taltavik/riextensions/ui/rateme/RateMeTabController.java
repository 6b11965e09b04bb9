/*
 * Drives a rate-me dialog drawn by a Spine skeleton, where touches are hit-tested against named
 * collision boxes. Touching a star box swaps the "star" attachment, and touching the rate box
 * reads that attachment back as the rating. Ratings up to 4 play tab_rateClick, then tab_exit, and
 * when the exit finishes the rating is handed to RateMe.openRateMe. Higher ratings are logged and
 * open the store page instead. RateMe.ratingStage is the shared rating, and rateRequested lets the
 * next app resume close the view.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class RateMeTabController implements RateMeControl{
    public final boolean enabled = true;
    public final CollisionSpineRI hitSpine;
    public SpineSkeletonRI skeleton;

    /**
     * Animation ids are hashes of animation names and are compared with the ids passed to
     * animationStateCompleteOfSkeleton.
     */
    public static int entryAnim = PlatformService.hashString("tab_entry");
    public static int exitAnim = PlatformService.hashString("tab_exit");
    public static int idleAnim = PlatformService.hashString("tab_idle");
    /**
     * Set once a rating is read from the rate box; from then on postUpdate pins the star
     * attachment to RateMe.ratingStage.
     */
    public boolean starSelected;
    /**
     * Set when the store page is opened, so onAppResume closes the view once the user returns.
     */
    public boolean rateRequested;

    public RateMeTabController(SpineSkeletonRI skeleton, CollisionSpineRI hitSpine) {
        this.hitSpine = hitSpine;
        this.skeleton = skeleton;
    }

    @Override
    public void onAppResume() {
        if (rateRequested) {
            ExtensionGDX.deallocateView();
        }
    }

    @Override
    public boolean onKeyDown(int i) {
        return true;
    }

    @Override
    public void initialize(SpineSkeletonRI skeleton){
        skeleton.setAnimation(entryAnim, false);
        skeleton.update();
        // The star starts as "selected/0". If the rate box is touched before any star, this parses
        // to rating 0 and takes the low-rating path.
        skeleton.skeleton.setAttachment("star", "selected/0");
    }

    @Override
    public boolean onKeyUp(int i) {
        return true;
    }

    @Override
    public void update(){

    }

    /**
     * Operations to be performed after updating the skeleton.
     */
    @Override
    public void postUpdate(){
        if(starSelected){
            // This runs after the skeleton update, so it overrides whatever the playing animation
            // set that frame and keeps the chosen star visible through tab_rateClick and tab_exit.
            skeleton.skeleton.setAttachment("star", "selected/" + RateMe.ratingStage);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        //If entry animation complete play idle animation
        if (animationId == entryAnim) {
            skeleton.setAnimation(idleAnim, false);
            skeleton.update();
            // Resetting the star when idle begins discards any star touched during the entry
            // animation.
            skeleton.skeleton.setAttachment("star", "selected/0");

            //If rate click animation is complete, play exit animation
        } else if (animationId == PlatformService.hashString("tab_rateClick")) {
            // Started by name; exitAnim is the hash of the same name, so its completion matches
            // the next branch.
            skeleton.setAnimation("tab_exit", false);

            //If exit animation is complete, pass the current rating to RateMe
        } else if (animationId == exitAnim) {
            // RateMe.ratingStage was set by the rate-box touch before tab_rateClick started.
            RateMe.openRateMe(RateMe.ratingStage);
        }
    }

    @Override
    public boolean onTouchDown(int i, float x, float y) {
        String hitBound = hitSpine.getCollisionName(x, y);
        if (hitBound.contains("starBox")) {

            // For a collision box named "3starBox", the remaining "3" selects attachment
            // "selected/3".
            hitBound = hitBound.replace("starBox", "");
            skeleton.skeleton.setAttachment("star", "selected/" + hitBound);
            ExtensionGDX.onBackPressed();

        } else if (hitBound.contains("closeBox")) {
            // Closing also stores ri_appRated as "true", the same key logRating writes.
            Utility.putExtensionString("ri_appRated", "true");
            ExtensionGDX.onBackPressed();
            ExtensionGDX.deallocateView();

        } else if (hitBound.contains("rateBox")) {
            ExtensionGDX.onBackPressed();

            if (skeleton.skeleton.getBoneDataString("star") == null) {
                return true;
            }

            starSelected = true;
            // Reverses the naming used by the star touch: "selected/4" becomes 4.
            int rating = Integer.parseInt(skeleton.skeleton.getBoneDataString("star").replace("selected/", ""));
            RateMe.ratingStage = rating;

            // Ratings of 4 or less only start tab_rateClick; animationStateCompleteOfSkeleton then
            // chains tab_exit and RateMe.openRateMe.
            if(rating <= 2){
                skeleton.setAnimation("tab_rateClick", false);

            } else if (rating == 3 || rating == 4) {
                skeleton.setAnimation("tab_rateClick", false);

            } else {
                logRating(rating);

                //Open the store page
                if (PlatformService.isWebGL()) {
                    rateRequested = true;
                    Utility.openUrl("amzn://apps/android?p=" + Utility.getPackageName());

                } else if (PlatformService.isDesktop()) {
                    // On desktop no store page is opened; the view is just closed.
                    ExtensionGDX.deallocateView();
                } else {
                    ((Activity) ExtensionManager.activity).runOnUiThread(() -> {
                        // Set inside the runOnUiThread task, right before the store intent is
                        // started from the Activity held by ExtensionManager.
                        rateRequested = true;
                        ((Activity) ExtensionManager.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ((Activity) ExtensionManager.activity).getApplicationContext().getPackageName())));
                    });
                }
            }
        }

        return true;
    }

    @Override
    public boolean onTouchUp(int i, float x, float y) {
        return true;
    }

    private void logRating(int ratingStage) {
        // Any exception from storing the flag or from analytics is caught and dropped, and the
        // caller continues to the store step either way.
        try {

            Utility.putExtensionString("ri_appRated", "true");

            DictionaryKeyValue customData = new DictionaryKeyValue();
            customData.put("UserRating", "" + ratingStage);
            customData.put("unlockedLevel", "" + ExtensionGDX.clientInterface.getUnlockedLevel());
            AnalyticsManager.logRiEvent("RateApp", customData, false);

        } catch (Exception ignored) {
        }

    }
}
