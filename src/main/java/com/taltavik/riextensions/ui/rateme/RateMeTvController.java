/*
 * Runs the TV variant of the rate-me dialog, where focus comes from ButtonScanner instead of touch
 * positions. Each frame, update tracks the current selection and loops the idle_starN animation
 * for the focused star box, and postUpdate hides the selector while a close button is focused. A
 * touch release acts on whatever is focused: ratings up to 4 go straight to RateMe.openRateMe, and
 * a 5 is logged and opens a store page chosen by build type. Close marks the app as rated, and
 * rateRequested lets onAppResume close the view after returning from the store.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class RateMeTvController implements RateMeControl{
    public final boolean enabled = true;
    public final CollisionSpineRI hitSpine;
    public final SpineSkeletonRI skeleton;

    /**
     * Ids are hashes of animation names; each idle_starN loops while the matching star box has
     * focus.
     */
    public static int entryAnim = PlatformService.hashString("entry");
    public static int exitAnim = PlatformService.hashString("exit");
    public static int idleStar1Anim = PlatformService.hashString("idle_star1");
    public static int idleStar2Anim = PlatformService.hashString("idle_star2");
    public static int idleStar3Anim = PlatformService.hashString("idle_star3");
    public static int idleStar4Anim = PlatformService.hashString("idle_star4");
    public static int idleStar5Anim = PlatformService.hashString("idle_star5");


    /**
     * Last String selection seen from ButtonScanner, or null until one appears; update, postUpdate
     * and onTouchUp all read it.
     */
    public String focusedButton;
    public boolean rateRequested;

    public RateMeTvController(SpineSkeletonRI skeleton, CollisionSpineRI hitSpine) {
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
        return false;
    }

    @Override
    public void initialize(SpineSkeletonRI skeleton){
        // Started by name; entryAnim is the same name's hash, so its completion starts the
        // five-star idle loop.
        skeleton.setAnimation("entry", false);
    }

    @Override
    public boolean onKeyUp(int i) {
        return true;
    }

    @Override
    public void update(){
        // While the selection stays the same nothing is redone, so the idle animation restarts
        // only when focus moves.
        if (focusedButton != null && focusedButton.equals(ButtonScanner.getSelection())) {
            return;
        }
        if (focusedButton != null) {
            // Called on each focus change away from an existing focus, before the new selection is
            // checked.
            ExtensionGDX.onBackPressed();
        }
        // A non-String selection, null included, leaves focusedButton unchanged.
        if (!(ButtonScanner.getSelection() instanceof String)) {
            return;
        }
        focusedButton = (String) ButtonScanner.getSelection();

        // The digit before "starBox" picks the loop, so "3starBox" loops idle_star3; other names
        // such as a close button keep the current animation.
        if (((String) ButtonScanner.getSelection()).contains("1starBox")) {
            skeleton.setAnimation(idleStar1Anim, true);

        } else if (((String) ButtonScanner.getSelection()).contains("2starBox")) {
            skeleton.setAnimation(idleStar2Anim, true);

        } else if (((String) ButtonScanner.getSelection()).contains("3starBox")) {
           skeleton.setAnimation(idleStar3Anim, true);

        } else if (((String) ButtonScanner.getSelection()).contains("4starBox")) {
            skeleton.setAnimation(idleStar4Anim, true);

        } else if (((String) ButtonScanner.getSelection()).contains("5starBox")) {
            skeleton.setAnimation(idleStar5Anim, true);
        }
    }

    /**
     * Operations to be performed after updating the skeleton.
     */
    @Override
    public void postUpdate(){
        if (focusedButton != null && focusedButton.contains("close")){
            // This is applied after every skeleton update, so the selector attachment stays
            // cleared while a close button has focus.
            skeleton.skeleton.setAttachment("selector", null);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        //If entry animation complete loop idle animation for 5 star
        if (animationId == entryAnim) {
            // Five stars is the looped state after entry, until focus first moves.
            skeleton.setAnimation(idleStar5Anim, true);
        }
    }

    @Override
    public boolean onTouchDown(int i, float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int i, float x, float y) {

        // Releases during the entry animation are ignored.
        if(skeleton.getCurrentAnimationId() == entryAnim){
            return true;
        }

        if (focusedButton != null && focusedButton.contains("starBox")) {
            ExtensionGDX.onBackPressed();
            // The focused name minus "starBox" is the rating, so "2starBox" gives 2.
            int rating = Integer.parseInt(focusedButton.replace("starBox", ""));
            RateMe.ratingStage = rating;

            // Ratings up to 4 open RateMe directly, without the click or exit animations the tab
            // variant plays.
            if (rating <= 2) {
                RateMe.openRateMe(rating);

            } else if (rating == 3 || rating == 4) {
                RateMe.openRateMe(rating);

            } else {
                logRating(rating);

                //Open the store page
                if (PlatformService.isWebGL()) {
                    // On WebGL the view is closed right after the URL is opened, as well as
                    // flagging rateRequested.
                    rateRequested = true;
                    Utility.openUrl("amzn://apps/android?p=" + Utility.getPackageName());
                    ExtensionGDX.deallocateView();

                } else if (PlatformService.isDesktop()) {
                    ExtensionGDX.deallocateView();
                } else {

                    ((Activity) ExtensionManager.activity).runOnUiThread(() -> {
                        rateRequested = true;
                        // The lowercased build type picks the store URI; any build type matching
                        // neither of the first two checks gets the https store page.
                        if (Utility.getBuildType().toLowerCase().equals("firetv") || Utility.getBuildType().toLowerCase().equals("amazon")) {
                            ((Activity) ExtensionManager.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ((Activity) ExtensionManager.activity).getApplicationContext().getPackageName())));
                        } else if (Utility.getBuildType().toLowerCase().equals("androidtv")) {
                            ((Activity) ExtensionManager.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((Activity) ExtensionManager.activity).getApplicationContext().getPackageName())));
                        } else {
                            ((Activity)ExtensionManager.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ((Activity)ExtensionManager.activity).getApplicationContext().getPackageName())));
                        }
                        // Closes the view on the UI thread right after the store activity is
                        // started.
                        ExtensionGDX.deallocateView();
                    });
                }
            }

        } else if (focusedButton != null && focusedButton.contains("close")) {
            // Closing stores ri_appRated as "true", the same key logRating writes.
            Utility.putExtensionString("ri_appRated", "true");
            ExtensionGDX.onBackPressed();
            ExtensionGDX.deallocateView();
        }

        return true;
    }

    /**
     * Static, so it needs no controller instance. It marks the app rated and logs RateApp with the
     * rating and the client's unlocked level, ignoring any exception.
     */
    public static void logRating(int ratingStage) {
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
