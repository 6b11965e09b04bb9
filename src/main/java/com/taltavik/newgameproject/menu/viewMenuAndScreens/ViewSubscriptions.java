/*
 * Builds and runs the subscription store screen: a background, a back button, an info graphic and
 * four Spine-animated tier buttons (weekly, monthly, quarterly, annual) whose price labels come
 * from Game.subscriptionPrices. A press on a tier button, or its release through the
 * GUIObjectEventListener callback, maps the button id to a store product id and passes it to
 * IAPManager.verifyPurchase. The static applySubscription is the granting side: it sets the
 * matching Game flag, optionally shows a dialog, unlocks every item in the tier's list through
 * grantSubscriptionItems and writes a storage flag. The product ids in purchaseForButton,
 * onReleased, isSubscriptionProduct and applySubscription must stay identical for a purchase to be
 * recognised and granted.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class ViewSubscriptions extends GameView implements AnimationEventListener, GUIObjectEventListener {
        /**
         * Points at the most recently constructed screen; the constructor assigns it, so a second
         * construction replaces the reference.
         */
        public static ViewSubscriptions instance;

        // UI
        public static Bitmap background;
        /**
         * Object id 125; onReleased uses this id to leave the screen.
         */
        public final GUIObject backButton;
        public final GUIObject infoButton;//INFOBUTTON

        public GUIObjectAnimated weeklyButton;
        public GUIObjectAnimated monthlyButton;
        public GUIObjectAnimated quarterlyButton;
        public GUIObjectAnimated annualButton;
        /**
         * Index order 0 weekly, 1 monthly, 2 quarterly, 3 annual; render relies on this order
         * matching Game.subscriptionPrices and the four Game purchased flags.
         */
        public final GUIObjectAnimated[] subscriptionButtons;
        /**
         * initItemLists points all four of these fields at one shared array, so writing an element
         * through any of them changes every tier's list.
         */
        public static String[] weeklyItems;
        public static String[] quarterlyItems;
        public static String[] monthlyItems;
        public static String[] annualItems;
        public GameFont priceFont;
        /**
         * Uniform scale applied to both axes when drawing price and " Active" text.
         */
        public float priceScale = 0.9f;

        public ViewSubscriptions() {
                super("");
                // Id 5001 identifies this screen; leaving it goes to view 505 in onUpdateEnd.
                screenId = 5001;
                instance = this;
                // Runs before any purchase handling in this class, so the static item arrays are
                // filled while the screen is being built.
                initItemLists();
                background = new Bitmap("Images/subscriptionScreen/bg.png");
                Bitmap backBitmap = new Bitmap("Images/subscriptionScreen/back.png");
                // Centres the back bitmap 20 pixels in from the left edge and 20 pixels below the
                // top, measured from screenHeight, using half its width and height.
                backButton = GUIObject.createAnimatedScaled(125, backBitmap.getWidth() / 2 + 20, GameManager.screenHeight - backBitmap.getHeight() / 2 - 20, new Bitmap[] { backBitmap }, 1f);
                backButton.listener = this;
                subscriptionButtons = new GUIObjectAnimated[4];
                Point[] buttonPoints = new Point[4];
                // A throwaway button is built only to measure the width used for spacing
                float buttonWidth = GUIObjectAnimated.createWithSkeleton(0, new SpineSkeleton(this, new SkeletonResources("Images\\subscriptionScreen\\subscriptions", 0.7f)), 0f, 0f, new String[] { "weekly", "weekly", "weekly", "weekly" }, this).getCollisionWidth();

                // Buttons sit 1.5 button widths apart, offset by -w, +0.5w, +2w and +3.5w from
                // screen centre, then shifted 250 left; with screenWidth 1920 and w 200 the x
                // values are 510, 810, 1110 and 1410, all vertically centred.
                buttonPoints[0] = new Point((GameManager.screenWidth / 2f) - buttonWidth - 250, (GameManager.screenHeight / 2f));
                buttonPoints[1] = new Point((GameManager.screenWidth / 2f) + buttonWidth / 2f - 250, (GameManager.screenHeight / 2f));
                buttonPoints[2] = new Point((GameManager.screenWidth / 2f) + buttonWidth * 2 - 250, (GameManager.screenHeight / 2f));
                buttonPoints[3] = new Point((GameManager.screenWidth / 2f) + buttonWidth * 3.5f - 250, (GameManager.screenHeight / 2f));


                // Each tier gets its own SpineSkeleton instance so its bones and attachments can
                // differ; ids 121 to 124 are what purchaseForButton and onReleased switch on.
                subscriptionButtons[0] = weeklyButton = GUIObjectAnimated.createWithSkeleton(121, new SpineSkeleton(this, new SkeletonResources("Images\\subscriptionScreen\\subscriptions", 0.7f)), buttonPoints[0].x, buttonPoints[0].y, new String[] { "weekly", "weekly", "weekly", "weekly" }, this);
                subscriptionButtons[1] = monthlyButton = GUIObjectAnimated.createWithSkeleton(122, new SpineSkeleton(this, new SkeletonResources("Images\\subscriptionScreen\\subscriptions", 0.7f)), buttonPoints[1].x, buttonPoints[1].y, new String[] { "monthly", "monthly", "monthly", "monthly" }, this);
                subscriptionButtons[2] = quarterlyButton = GUIObjectAnimated.createWithSkeleton(123, new SpineSkeleton(this, new SkeletonResources("Images\\subscriptionScreen\\subscriptions", 0.7f)), buttonPoints[2].x, buttonPoints[2].y, new String[] { "quarterly", "quarterly", "quarterly", "quarterly" }, this);
                subscriptionButtons[3] = annualButton = GUIObjectAnimated.createWithSkeleton(124, new SpineSkeleton(this, new SkeletonResources("Images\\subscriptionScreen\\subscriptions", 0.7f)), buttonPoints[3].x, buttonPoints[3].y, new String[] { "annual", "annual", "annual", "annual" }, this);

                try {
                        // If loading fails the stack trace is printed and construction continues
                        // with priceFont left unassigned.
                        priceFont = new GameFont("fonts/IAPPrice/priceFont");
                } catch (IOException e) {
                        e.printStackTrace();
                }
                BitmapCacher.loadGameFont();
                initSubscriptionState();

                // Swaps the "subscriptionName" slot's attachment so each skeleton shows its own
                // tier label; the weekly skeleton is left with whatever attachment it starts with.
                monthlyButton.skeleton.skeleton.setAttachment("subscriptionName", "monthly");
                quarterlyButton.skeleton.skeleton.setAttachment("subscriptionName", "quarterly");
                annualButton.skeleton.skeleton.setAttachment("subscriptionName", "annual");

                initUi();
                // Id 244 centred horizontally at 10% of screen height; no listener is set on it,
                // and render only draws it.
                infoButton = GUIObject.createAnimated(244, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.1f), new Bitmap[] { new Bitmap("Images/subscriptionScreen/subscription.png"), new Bitmap("Images/subscriptionScreen/subscription.png") });//INFOBUTTON

                // All four tier buttons are forced visible once setup is done.
                weeklyButton.visible = true;
                monthlyButton.visible = true;
                quarterlyButton.visible = true;
                annualButton.visible = true;
        }

        /**
         * Unlocks each item key in the given list; the name weekly2 is only the parameter name,
         * and applySubscription passes every tier's list through here.
         */
        public static void grantSubscriptionItems(String[] weekly2) {
                for (String k : weekly2) {
                        try {
                                String key = k;
                                Information info = InformationCenter.getItem(key);
                                // Keys with no Information entry are skipped silently.
                                if (info != null) {
                                        // Tag as granted by a subscription, under the gun's PowerUp name
                                        if (!info.purchased) {
                                                // First time granting -> mark
                                                Storage.putString("purchasedBySubscription_" + PowerUps.objectNameByInternalName.getOrDefault(info.weaponType, info.storageKey), "true");
                                        }
                                        // Unlock and save run even for items already purchased, so
                                        // calling this twice for the same list repeats both steps
                                        // without error.
                                        info.unlock();// Actually perform grant
                                        info.savePurchased();// Persist
                                }
                        } catch (Exception e) {
                                // The catch sits inside the loop, so one failing item is logged
                                // and the remaining keys are still granted.
                                e.printStackTrace();
                        }
                }
        }

        public static void initItemLists() {
                // The chained assignment creates a single 19-entry array and shares it, so every
                // tier currently grants the same weapons plus "doubleJump" and "removeAds".
                weeklyItems = monthlyItems = quarterlyItems = annualItems = new String[] {
                                "handGun1",
                                "bouncyGun",
                                "fireGun",
                                "grenadeLauncher",
                                "hammerGun",
                                "homingGun",
                                "laserGun",
                                "machineGun1",
                                "rocketLauncher1",
                                "shotGun1",
                                "weaponX",
                                "wideGun",
                                "superWideGun",
                                "alienGun",
                                "plasmaGun",
                                "thunderGun",
                                "nuclearBlaster",
                                "doubleJump",
                                "removeAds"
                };
        }

        public final void initUi() {


        }

        public final void initSubscriptionState() {



        }

        @Override
        public void onEnter() {

        }

        @Override
        public void paint(PolygonSpriteBatch polygonSpriteBatch, float dt) {

        }

        @Override
        public void render3D(ModelBatch modelBatch) {
        }

        @Override
        public void render(PolygonSpriteBatch g) {
                // Draw order sets layering: background first, then info and back buttons, the tier
                // skeletons, and price text last so it sits on top of the buttons.
                Bitmap.drawBitmap(g, background, 0f, 0f);
                infoButton.draw(g);//INFOBUTTON

                backButton.draw(g);
                for (GUIObject obj : subscriptionButtons)
                        obj.draw(g);


                // Each of the four blocks centres its text on the skeleton's "price" bone: x is
                // boneX minus half the measured text width minus 1, y is boneY minus half the line
                // height; e.g. a bone at x 600 with text 80 wide draws at 559. An owned tier shows
                // " Active" instead of its price.
                if (Game.isWeeklyPurchased == false)
                        priceFont.drawTintedScaled(Game.subscriptionPrices[0], g, subscriptionButtons[0].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(Game.subscriptionPrices[0]) / 2f - 1, subscriptionButtons[0].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);
                else
                        priceFont.drawTintedScaled(" Active", g, subscriptionButtons[0].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(" Active") / 2f - 1, subscriptionButtons[0].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);

                // Monthly uses price index 1 and Game.isMonthlyPurchased.
                if (Game.isMonthlyPurchased == false)
                        priceFont.drawTintedScaled(Game.subscriptionPrices[1], g, subscriptionButtons[1].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(Game.subscriptionPrices[1]) / 2f - 1, subscriptionButtons[1].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);
                else
                        priceFont.drawTintedScaled(" Active", g, subscriptionButtons[1].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(" Active") / 2f - 1, subscriptionButtons[1].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);

                // Quarterly uses price index 2 and Game.isQuarterPurchased.
                if (Game.isQuarterPurchased == false)
                        priceFont.drawTintedScaled(Game.subscriptionPrices[2], g, subscriptionButtons[2].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(Game.subscriptionPrices[2]) / 2f - 1, subscriptionButtons[2].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);
                else
                        priceFont.drawTintedScaled(" Active", g, subscriptionButtons[2].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(" Active") / 2f - 1, subscriptionButtons[2].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);

                // Annual uses price index 3 and Game.isAnnualPurchased.
                if (Game.isAnnualPurchased == false)
                        priceFont.drawTintedScaled(Game.subscriptionPrices[3], g, subscriptionButtons[3].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(Game.subscriptionPrices[3]) / 2f - 1, subscriptionButtons[3].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);
                else
                        priceFont.drawTintedScaled(" Active", g, subscriptionButtons[3].skeleton.skeleton.findBone("price").getWorldX() - priceFont.measureWidth(" Active") / 2f - 1, subscriptionButtons[3].skeleton.skeleton.findBone("price").getWorldY() - priceFont.lineHeight / 2f, 255, 255, 255, 255, priceScale, priceScale);

        }

        @Override
        public void onPointerDrag(int id, int x, int y) {

        }

        @Override
        public void onPointerDown(int id, int x, int y) {
                // Only the first button containing the point starts a purchase; the break stops
                // overlapping hit areas from starting two.
                for (GUIObjectAnimated obj : subscriptionButtons) {
                        if (obj.contains(x, y)) {
                                purchaseForButton(obj.getObjectId());
                                break;
                        }
                }
        }

        @Override
        public void onPointerUp(int id, int x, int y) {
                // Leaving the screen happens on a release over the back button, not on the
                // press.
                if (backButton.contains(x, y))
                        onUpdateEnd();
        }


        @Override
        public void onExit() {

        }

        /**
         * Ids 121 to 124 map to the four product ids; any other id, including the back button's
         * 125, does nothing.
         */
        public final void purchaseForButton(int id) {
                switch (id) {
                        case 121:
                                IAPManager.verifyPurchase("weekly_majormayhem", "", "inapp");
                                break;
                        case 122:
                                IAPManager.verifyPurchase("monthly_majormayhem", "", "inapp");
                                break;
                        case 123:
                                // The quarterly product id follows a different naming pattern from
                                // the other three; it must match the same string in
                                // isSubscriptionProduct and applySubscription.
                                IAPManager.verifyPurchase("quarter_ag2", "", "inapp");
                                break;
                        case 124:
                                IAPManager.verifyPurchase("annual_majormayhem", "", "inapp");
                                break;
                }
        }

        @Override
        public void onRefresh() {
                // Advances each tier skeleton so the "price" bone world positions read in render
                // stay current.
                for (GUIObjectAnimated obj : subscriptionButtons)
                        obj.skeleton.update();
        }

        @Override
        public void onMessage(String s) {

        }

        @Override
        public void onCommand(int i, int j, String[] strings) {

        }

        @Override
        public void animationEventOfSkeleton(int eventId, float floatValue, String s) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {

        }

        @Override
        public void deallocate() {

        }

        @Override
        public boolean onPressed(GUIObject obj) {
                // Returning false for every press leaves the event unconsumed.
                return false;
        }

        @Override
        public boolean onReleased(GUIObject obj) {
                // Uses the same id-to-product mapping as purchaseForButton, plus 125 for leaving
                // the screen through the back button.
                switch (obj.getObjectId()) {
                        case 121:
                                IAPManager.verifyPurchase("weekly_majormayhem", "", "inapp");
                                break;
                        case 122:
                                IAPManager.verifyPurchase("monthly_majormayhem", "", "inapp");
                                break;
                        case 123:
                                IAPManager.verifyPurchase("quarter_ag2", "", "inapp");
                                break;
                        case 124:
                                IAPManager.verifyPurchase("annual_majormayhem", "", "inapp");
                                break;
                        case 125:
                                onUpdateEnd();
                                break;

                }
                // Returns false whichever case ran.
                return false;
        }


        @Override
        public void onKeyEvent(int i, int j) {

        }

        @Override
        public void onKeyDown(int i) {

        }

        @Override
        public void onKeyUp(int i) {

        }

        @Override
        public void onUpdateEnd() {
                // Leaving this screen always shows view 505.
                Game.showViewAtCenter(505);
        }

        /**
         * True only for the four exact product ids that applySubscription handles; any other
         * string, including a differently cased one, returns false.
         */
        public static boolean isSubscriptionProduct(String sub) {
                return switch (sub) {
                        case "weekly_majormayhem", "monthly_majormayhem", "quarter_ag2", "annual_majormayhem" ->
                                true;
                        default -> false;
                };
        }

        /**
         * Activates one subscription tier by product id; an unrecognised id changes nothing. With
         * notify false the dialog is skipped, but the flag, item grants and storage write still
         * happen.
         */
        public static void applySubscription(String sub, boolean notify) {
                switch (sub) {
                        case "weekly_majormayhem" -> {
                                Game.isWeeklyPurchased = true;
                                if (notify)
                                        PlatformService.showSimpleDialog("Purchase Complete", "Congratulations your Weekly Subscription is active now.");
                                grantSubscriptionItems(ViewSubscriptions.weeklyItems);
                                // Records in storage that this tier was applied; each tier writes
                                // its own key with the value "true".
                                Storage.putString("weekly_ja3_shown", "true");
                        }
                        case "monthly_majormayhem" -> {
                                Game.isMonthlyPurchased = true;
                                if (notify)
                                        PlatformService.showSimpleDialog("Purchase Complete", "Congratulations your Monthly Subscription is active now.");
                                grantSubscriptionItems(ViewSubscriptions.monthlyItems);
                                // Monthly follows the same steps as weekly, with its own flag,
                                // message, item list and storage key.
                                Storage.putString("monthly_ja3_shown", "true");
                        }
                        case "quarter_ag2" -> {
                                Game.isQuarterPurchased = true;
                                if (notify)
                                        PlatformService.showSimpleDialog("Purchase Complete", "Congratulations your Quarterly Subscription is active now.");
                                grantSubscriptionItems(ViewSubscriptions.quarterlyItems);
                                // The quarterly storage key starts with "quarter", matching its
                                // product id rather than the word "quarterly".
                                Storage.putString("quarter_ja3_shown", "true");
                        }
                        case "annual_majormayhem" -> {
                                Game.isAnnualPurchased = true;
                                if (notify)
                                        PlatformService.showSimpleDialog("Purchase Complete", "Congratulations your Yearly Subscription is active now.");
                                grantSubscriptionItems(ViewSubscriptions.annualItems);
                                // Annual is announced to the user as the "Yearly" subscription.
                                Storage.putString("annual_ja3_shown", "true");
                        }
                }
        }
}
