/*
 * A modal view that offers to refill energy for diamonds, showing a Spine animation, the refill
 * price on the Diamond_text bone, and a close button. A tap needs a press followed by a release. A
 * release inside the skeleton's bounding box does one of three things: it refills at once when the
 * balance covers EnergyManager.refillPrice, shows a full-tank dialog when energy is already at
 * max, or otherwise opens view 19. View 19 carries an onPurchased callback that either completes
 * the refill or opens view 20. completePurchase spends the diamonds, fills energy, closes the view
 * and runs onPurchased once.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

public class EnergyPurchaseScreen extends GameView implements AnimationEventListener {
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public BoneRI diamondTextBone;
    public GUIObject closeButton;
    public GameFont font;
    /**
     * Runs after a successful refill and is then cleared, so it fires at most once.
     */
    public Runnable onPurchased;
    public boolean touchDown;
    /**
     * Analytics source read from params, or "NA" if it is absent.
     */
    public String place;
    /**
     * Holds the animation name the screen opened with; it is also passed as the place to purchase
     * steps.
     */
    public String state = "";
    /**
     * Used in the full-tank dialog, so the title reads "Full fuel".
     */
    public static String currencyName = "Fuel";

    public static float assetScale = 0.5f;
    public static float closeButtonScale = 0.8f;
    public static float energyTextScale = 0.8f;

    /**
     * When set, this replaces the close button's bone-derived position.
     */
    public static Point closeButtonPosition; //override

    public EnergyPurchaseScreen(String name, int viewID, DictionaryKeyValue params) {
        super(name, viewID, params);
        //clear any cached values of the ButtonScanner
        ButtonScanner.clearCache();

        place = String.valueOf(params.getOrDefault("place", "NA"));
        skeleton = new SpineSkeletonRI(this, new SkeletonResourcesRI("extensionRequiredAssets/energy/fuelpack", assetScale));
        collision = new CollisionSpineRI(skeleton.skeleton);
        // x gets half the screen height and y half the width, in that order.
        skeleton.skeleton.setPosition(ExtensionGDX.getHeight() / 2f, ExtensionGDX.getWidth() / 2f);

        // The same animation name, out_of_fuel by default, becomes state.
        skeleton.setAnimation((String) params.getOrDefault("animation", "out_of_fuel"), true);
        state = (String) params.getOrDefault("animation", "out_of_fuel");

        try {
            font = new GameFont("extensionRequiredAssets/energy/fonts/time/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pose is advanced before the close and Diamond_text bones are read, so their world
        // positions reflect the animation.
        skeleton.update();
        skeleton.update();

        BoneRI temp = skeleton.skeleton.findBone("close");
        closeButton = GUIObject.createAtPoint(2, temp.getWorldX(), temp.getWorldY(), new Bitmap("extensionRequiredAssets/energy/close.png"));
        if (closeButtonPosition != null) {
            closeButton.setPosition(closeButtonPosition.x, closeButtonPosition.y);
        }
        closeButton.setScale(closeButtonScale);
        diamondTextBone = skeleton.skeleton.findBone("Diamond_text");

        ExtensionGDX.clientInterface.onViewOpened(false, false);
    }

    @Override
    public void addAnalyticsData(DictionaryKeyValue params) {
        // If the params argument is null, only the state is set and nothing is put.
        place = String.valueOf(this.params.getOrDefault("place", "NA"));
        if (params == null) {
            state = "out_of_fuel";
            return;
        } else {
            state = (String) this.params.getOrDefault("animation", "out_of_fuel");
        }
        params.put("place", place);
        params.put("state", state);
        params.put("energy", EnergyManager.energy);
        params.put("diamonds", DiamondWallet.balance);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void deallocate() {
        ExtensionGDX.clientInterface.onViewDeallocated();
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        ExtensionGDX.deallocateView();
        ExtensionGDX.clientInterface.onViewClosed();
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        //draw the Background
        Bitmap.drawFilledRect(g, -ExtensionGDX.getHeight() * 0.2f, -ExtensionGDX.getWidth() * 0.2f, ExtensionGDX.getHeight() * 1.4f, ExtensionGDX.getWidth() * 1.4f, 0, 0, 0, ExtensionGDX.clientInterface.getBackgroundAlpha());

        SpineSkeletonRI.draw(g, skeleton.skeleton);
        // The price is read every frame, so a tier change shows at once.
        font.drawCenteredOnBoneScaled(g, "" + EnergyManager.refillPrice, diamondTextBone, energyTextScale);
        closeButton.draw(g);
    }

    @Override
    public boolean onTouchDown(int pointerId, float x, float y) {
        touchDown = true;
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerId, float x, float y) {
        // Only a release that follows a press acts; a touch is consumed in every case.
        if (!touchDown) {
            return true;
        }
        touchDown = false;
        if (closeButton.containsPoint(x, y)) {
            ExtensionGDX.onBackPressed();
            ExtensionGDX.deallocateView();
            ExtensionGDX.clientInterface.onViewClosed();
            return true;
        }

        String touchAnimation = this.collision.getCollisionName(x, y);
        // Only the region named boundingbox counts; a hit on any other region, or a miss, does
        // nothing.
        boolean touchInside = touchAnimation.equals("boundingbox");

        if (!touchInside) {
            return true;
        }
        // At full energy no diamonds are spent; the view closes and a dialog explains why.
        if (EnergyManager.energy >= EnergyManager.maxEnergy) {
            ExtensionGDX.onBackPressed();
            ExtensionGDX.clientInterface.showDialogBox("Full " + currencyName.toLowerCase(), "Your " + currencyName + " is already full!", false, new DialogBoxButtonInfo("Ok"));
            return true;
        }
        if (DiamondWallet.balance >= EnergyManager.refillPrice) {
            // onBackPressed runs before completePurchase, which then deallocates a view as well.
            ExtensionGDX.onBackPressed();
            completePurchase(state);
        } else {
            ExtensionGDX.onBackPressed();

            // View 19 receives state as its place. The casts that follow require showView(19) to
            // make a QuickDiamondPack the current view immediately.
            DictionaryKeyValue param = new DictionaryKeyValue();
            param.put("place", state);
            ExtensionGDX.showView(19, param);
            ((QuickDiamondPack) ExtensionGDX.currentView).setExitCode(viewId);
            ((QuickDiamondPack) ExtensionGDX.currentView).setOnPurchased(new Runnable() {
                @Override
                public void run() {
                    // The balance is checked again after the diamond purchase: if it is enough,
                    // the current view is deallocated, then completePurchase runs on this screen.
                    if (DiamondWallet.balance >= EnergyManager.refillPrice) {
                        ExtensionGDX.deallocateView();

                        purchaseEnergy(EnergyPurchaseScreen.this, state);
                    } else {
                        // Still short of diamonds, so view 20 opens with the analytics place
                        // rather than state.
                        DictionaryKeyValue params = new DictionaryKeyValue();
                        params.put("place", place);
                        ExtensionGDX.showView(20, params);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void updateView() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String value) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {

    }

    /**
     * Completes the purchase on a given screen, as the view 19 callback does.
     */
    public static void purchaseEnergy(EnergyPurchaseScreen prevView, String place) {
        prevView.completePurchase(place);
    }

    /**
     * Spending happens before the refill. With refillPrice 50 and a balance of 80, the balance
     * drops to 30 and energy goes to max. place is recorded as the spend location.
     */
    public final void completePurchase(String place) {
        DiamondWallet.spend(EnergyManager.refillPrice, place);
        EnergyManager.refillFull();

        ExtensionGDX.deallocateView();
        if (onPurchased != null) {
            onPurchased.run();
        }
        onPurchased = null;
    }
}
