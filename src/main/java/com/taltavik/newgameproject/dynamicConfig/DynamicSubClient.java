/*
 * Shows a subscription offer as a Spine-animated popup that holds one purchasable card per
 * configured subscription, with a minimized button while it is hidden. initialise loads the popup
 * skeleton, the font, the minimized button, the attached skeletons and the cards. It then starts a
 * background thread that waits for shop info and a current view before loadProducts queries store
 * prices and existing purchases. Each update moves the cards onto their anchor bones and queues
 * other showing popups, while paint draws according to product.state. Taps go through onTouch to
 * close, to a card or to reopen, and a completed purchase lands in showReward, which marks cards
 * active and activates the subscription using server time.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

/**
 * Client for a DynamicSubProduct; every card, label and timer it draws reads its settings from the
 * shared product fields inherited from DynamicIAPClient.
 */
class DynamicSubClient extends DynamicIAPClient {


    /**
     * Maps "monthly", "weekly" and "yearly" to the card whose sku matched that period; the SubCard
     * constructor fills it and isCardActive reads it, and a later card with the same period
     * replaces the earlier one.
     */
    public DictionaryKeyValue cardsByPeriod = new DictionaryKeyValue();
    /**
     * Created in initialise, so update, paint and onTouch rely on initialise having run first.
     */
    public ArrayList cards;
    /**
     * Static, so one list is shared by every instance; getSubscriptionNames clears and refills it
     * from this instance's cards on each call.
     */
    public static ArrayList activeCards = new ArrayList();
    /**
     * Popup skeleton; its bones anchor the cards and carry the price and timer labels.
     */
    public SpineSkeleton skeleton5;
    /**
     * Same object as product, held under its subclass type to reach the subscriptions dictionary.
     */
    public DynamicSubProduct product2;

    //Constructor
    public DynamicSubClient(Object o) {
        // The argument is cast to both DynamicIAPProduct and DynamicSubProduct, so anything else
        // throws ClassCastException during construction.
        super((DynamicIAPProduct) o);
        // Stays false until paint draws the showing state or onTouch reopens the popup.
        painting = false;
        this.product2 = (DynamicSubProduct) o;
    }


    /**
     * Events from the popup skeleton and the minimized button skeleton, which both use this client
     * as listener, are ignored.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    /**
     * Call back for IAP
     *
     * @param sku
     */
    @Override
    public void showReward(String sku) {
        // Every card whose sku matches is marked active, and the last match supplies rewardDay and
        // period; with no match they stay 0 and empty, yet the dialog and activation below still
        // run. Any exception is printed and swallowed.
        try {
            //activate the sub card on success
            int rewardDay = 0;
            String period = "";
            for (int i = 0; i < cards.count(); i++) {
                if (((SubCard) cards.get(i)).data.sku.equals(sku)) {
                    ((SubCard) cards.get(i)).active = true;
                    rewardDay = ((SubCard) cards.get(i)).data.rewardDay;
                    period = ((SubCard) cards.get(i)).data.period;
                }

            }

            // Shown before server time is checked, so it appears even when activation is skipped
            // for lack of a connection.
            PlatformService.showSimpleDialog("Success", "Congratulations your subscription is active now!");
            //Get server time
            long currentTime = PlatformService.getServerTime();
            // A result of -1 means no server time was available; activation is then skipped and
            // not retried here.
            if (currentTime == -1) {
                PlatformService.showSimpleDialog("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            } else {
                // The subscription key is the sku prefix before the first underscore, with
                // "yearly" renamed: "yearly_x" becomes "annual", "monthly_x" stays "monthly".
                String key = sku.split("_")[0];
                if (key.equals("yearly")) {
                    key = "annual";
                }


                // Caught on its own so a failure storing the message does not stop the activation
                // below.
                try {
                    if (((SubData) product2.subscriptions.get(sku)).dailyRewardMessage != null) {
                        // Stored under the full sku, so "monthly_x" writes
                        // "dailyRewardMsg_monthly_x".
                        Storage.putString("dailyRewardMsg_" + sku, ((SubData) product2.subscriptions.get(key)).dailyRewardMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The same server time is passed for both timestamp arguments of
                // activateSubscription.
                long newSubscriptionStartTimeStamp = currentTime;

                // Duration comes from the product by sku, the daily reward time from the SubData
                // under the derived key, and period and rewardDay from the matched card above.
                SubscriptionPurchaseManager.activateSubscription(newSubscriptionStartTimeStamp, newSubscriptionStartTimeStamp, product.getDuration(sku), ((SubData) product2.subscriptions.get(key)).dailyRewardTime, sku, period, true, 0, rewardDay);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Product type info
     *
     * @return the product
     */
    @Override
    public DynamicIAPProduct getProduct() {
        // Both getters return the shared product; the showing flag has no effect.
        return product;
    }

    @Override
    public DynamicIAPProduct getProductFlagged(boolean showing) {
        return product;
    }

    /**
     * return formatted timeleft to display
     *
     * @param endTime
     * @return
     */
    @Override
    public String formatTimeLeft(long endTime) {
        // When remainingChances is below 5 the label shows chances instead of time, one fewer than
        // stored: 3 shows "Chances left : 2".
        int dayClicked = product.remainingChances;
        if (dayClicked < 5) {
            dayClicked -= 1;
            return "Chances left : " + dayClicked;
        }

        // endTime is used as a remaining duration in milliseconds and truncated to whole seconds.
        // Example: 93,784,000 ms gives 93,784 s, so hours 26, mins (93,784 - 93,600) / 60 = 3,
        // secs 4, days 1.
        int totalTime = (int) (endTime / 1000L);
        int secs, mins, hours;
        int modLeft, modRight;
        hours = totalTime / 3600;
        modLeft = hours * 3600;
        mins = (totalTime - (modLeft)) / 60;
        modRight = mins * 60;
        secs = totalTime - (modLeft + modRight);
        int days = hours / 24;

        // Only the two largest units are shown: under a minute "Ns", under an hour "Mm:Ss", under
        // a day "Hh:Mm", otherwise "DD:HH".
        if (days == 0) {

            if (hours == 0) {
                if (mins == 0) {
                    // Zero or negative time left shows "Last Chance".
                    if (secs <= 0) {
                        return "Last Chance";
                    }
                    return secs + "s";
                } else {
                    //mins:rest secs
                    return mins + "m:" + secs + "s";
                }
            } else {
                //get rest mins
                return hours + "h:" + mins + "m";
            }
        } else {
            //get rest hours
            modRight = days * 24;
            // Hours become the remainder within the day, so 26 hours prints "1D:2H".
            hours = -modRight + hours;
            return days + "D:" + hours + "H";
        }
    }

    @Override
    public void initialise() {
        // localPriceBoneLabelPos is never set here, so the bitmap fallback button in
        // createMinimizedButton sits at the Point defaults.
        Point position = new Point();
        Point localPriceBoneLabelPos = new Point();
        position.x = product.posX;
        position.y = product.posY;
        targetSlide = product.slideTarget;
        textScale = product.timerTextScale;
        // iconScale falls back to 1 when skeletonScale is zero or negative, while the loaders
        // below still apply the raw skeletonScale.
        iconScale = product.skeletonScale > 0 ? product.skeletonScale : 1.0f;
        //Skeleton Data Initialise --------------------------------------------------
        //Create Atlas
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
        //First Try To Load Json
        if (product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
            // JSON is used when the file exists, otherwise binary; this branch is outside the try,
            // so a JSON read error leaves initialise.
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.skeletonScale);
            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
            skeleton5 = new SpineSkeleton(this, atlas, skeletonData);
        } else try {
            // A binary load failure is only printed, leaving skeleton5 null when setListener is
            // called below.
            SkeletonBinary sb2 = new SkeletonBinary(atlas);
            sb2.setScale(product.skeletonScale);
            SkeletonData skeletonData = sb2.readSkeletonData(new FileHandle(product.skeletonBinaryFile));
            skeleton5 = new SpineSkeleton(this, atlas, skeletonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Skeleton data load end -----------------------
        skeleton5.setListener(this);
        skeleton5.skeleton.setPosition(position.x, position.y);
        skeleton5.setAnimationByNameLooped(product.animationName, true);
        // Bounds are built from the positioned skeleton; update refreshes them each frame while
        // showing.
        collision = new CollisionSpine(skeleton5.skeleton);

        try {
            // The flag is switched off while the font is created and then restored; if GameFont
            // throws, the restore is skipped and the flag stays false.
            boolean tempDisposable = ListsToDisposeLists.isEnabled;
            ListsToDisposeLists.isEnabled = false;
            font = new GameFont("fonts/3/fonts");
            ListsToDisposeLists.isEnabled = tempDisposable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make minimized button
        createMinimizedButton(localPriceBoneLabelPos);
        //attachables
        attachSkeletons();

        // One pose update before the cards are built so the popup bones have world values before
        // the first paint.
        skeleton5.update();
        cards = new ArrayList();
        // One card per subscriptions key, in keys() order; skusSub gathers their skus in the same
        // order for the store query.
        Object keys[] = product2.subscriptions.keys();
        final String[] skusSub = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            //add actions
            SubData s = (SubData) product2.subscriptions.get(String.valueOf(keys[i]));
            cards.add(new SubCard(s, skeleton5.skeleton.findBone(s.anchorBoneName)));
            skusSub[i] = s.sku;
        }

        //Query products ------------------
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second, first for InformationCenter.informationById and then for
                // GameManager.currentView, with no time limit; an interrupt is printed and polling
                // continues.
                while (InformationCenter.informationById == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (GameManager.currentView == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs loadProducts on this background thread, so card activation and any
                // showReward it triggers also happen off the render thread.
                refreshProducts(DynamicSubClient.this, skusSub);
            }

        }).start();
        //Initial State
        if (product.initialState.toLowerCase().equals("showing")) {
            product.state = DynamicIAPProduct.State.SHOWING;
        } else if (product.initialState.toLowerCase().equals("minimized")) {
            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * On Button pressed
     *
     * @param button GUIObject
     * @return boolean
     */
    @Override
    public boolean onPressed(GUIObject button) {
        // Button presses are not consumed here; popup taps are handled in onTouch.
        return false;
    }

    @Override
    public boolean onReleased(GUIObject button) {
        return false;
    }

    @Override
    public void dismiss(boolean pop) {
        // Zeroing both slide values collapses the popup, because update uses slideOffset as the
        // root bone scale.
        this.slideOffset = 0;
        targetSlide = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        // With pop set, the oldest queued popup is reopened first and then removed, so
        // pendingProducts works first in, first out.
        if (pop && DynamicConfigClient.pendingProducts.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingProducts.get(0)).show(false);
            DynamicConfigClient.pendingProducts.remove(0);
        }
        // A DISMISS event is logged on every dismissal, whether or not a queued popup was
        // reopened.
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productName);
    }


    @Override
    public boolean onTouch(int x, int y) {
        // -999 closes the popup
        if (x == -999) {
            dismiss(true);
            return true;
        }

        // While showing, every touch is consumed even when nothing is hit. A bounding box whose
        // name contains "close" dismisses; otherwise each card tests the point against its own
        // box.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            if (collision.getBoundingBoxNameAt(x, y).contains("close")) {
                Game.playStartSound();
                dismiss(true);
            } else {
                for (int i = 0; i < cards.count(); i++) {
                    ((SubCard) cards.get(i)).handleTap(x, y);
                }
            }
            return true;
        }

        // From minimized, the popup reopens only if no other product is showing and the button
        // contains the point; slide, state and painting are reset before show(true).
        if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            if (!DynamicConfigClient.hasShowingProduct()) {
                if (button != null && button.contains(x, y)) {
                    onOpen();
                    forceRedraw = true;
                    targetSlide = product.slideTarget;
                    product.state = DynamicIAPProduct.State.SHOWING;
                    painting = true;
                    show(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hitTest(int x, int y) {
        // A showing popup reports a hit inside its skeleton bounds, and for any point at all while
        // targetSlide is nonzero.
        if (collision != null && collision.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }
        return targetSlide != 0 && product.state == DynamicIAPProduct.State.SHOWING;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch) {
        try {

            // Draw order is popup skeleton, price text, timer text, attachments, then cards, so
            // the cards end up on top.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                painting = true;
                button.visible = false;
                SpineSkeleton.draw(polyBatch, skeleton5.skeleton);

                if (priceBone != null) {
                    // The price is centered on priceBone, scaled by the bone's scale times
                    // iconScale, and rotated by the negated world rotation.
                    font.drawCentered(polyBatch, priceText, priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX() * iconScale, -priceBone.getWorldRotationX());
                }
                //Display Time if bone is there
                if (textBone != null) {
                    // The timer is centered on textBone: x moves left by half the measured width
                    // and y up by half the line height, both times the bone scale and
                    // timerTextScale.
                    timeText = formatTimeLeft(product.timeRemaining);
                    if (!textHidden)
                        font.draw(polyBatch, timeText, textBone.getWorldX() - font.measureWidth(timeText) * textBone.getScaleX() * product.timerTextScale / 2
                                , textBone.getWorldY() - (font.getLineHeight() * textBone.getScaleY() * product.timerTextScale / 2), textBone.getWorldScaleX() * product.timerTextScale);
                }
                // Attachments are painted from last to first, so index 0 ends up above the others.
                for (int i = attachments.count() - 1; i >= 0; i--) {
                    (attachments.get(i)).paint(polyBatch);
                }

                for (int i = 0; i < cards.count(); i++) {
                    ((SubCard) cards.get(i)).render(polyBatch);
                }

            } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                button.visible = true;
            } else {
                // In any other state nothing is drawn and forceRedraw is requested.
                forceRedraw = true;
                painting = false;
            }
        } catch (Exception e) {
            // Paint errors are printed and only clear painting; the next frame tries again.
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Paints the minimized button
     */
    @Override
    public void paintMinimized(PolygonSpriteBatch polyBatch) {
        try {
            //Minimized Button
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // Position and scale are looked up by the current view's name; a view with no
                // entry gives null, which fails on unboxing and is caught below, so nothing is
                // drawn that frame.
                button.visible = true;
                button.setPosition((Float) product.minimizedPositionX.get(GameManager.currentView.viewName), (Float) product.minimizedPositionY.get(GameManager.currentView.viewName));
                button.setScale2((Float) product.minimizedScaleByView.get(GameManager.currentView.viewName));
                button.draw(polyBatch);
                //Display Time if Label bone is there
                if (labelBone != null) {
                    timeText = formatTimeLeft(product.timeRemaining);
                    if (!textHidden)
                        font.draw(polyBatch, timeText, labelBone.getWorldX() - font.measureWidth(timeText) * labelBone.getScaleX() * product.minimizedLabelScale / 2
                                , labelBone.getWorldY() - (font.getLineHeight() * labelBone.getScaleY() * product.minimizedLabelScale / 2), labelBone.getWorldScaleX() * product.minimizedLabelScale);
                }
                // Cleared after the minimized draw, matching the popup no longer being painted.
                painting = false;
            }
        } catch (Exception e) {
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Dynamic update
     */
    @Override
    public void update() {

        // slideOffset jumps straight to targetSlide and becomes the root bone scale, so 0 hides
        // the popup and 1 shows it at full size.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            this.slideOffset = targetSlide;
            skeleton5.skeleton.getRootBone().setScale(slideOffset);
            skeleton5.update();
            collision.updateBounds();
        }
        // The button is refreshed in every state, including while the popup is showing.
        if (button != null)
            button.refresh();

        for (int i = 0; i < attachments.count(); i++) {
            (attachments.get(i)).update();
        }

        // Cards follow their anchor bones every frame regardless of state.
        for (int i = 0; i < cards.count(); i++) {
            ((SubCard) cards.get(i)).update();
        }


        try {
            // While this popup is showing, every other showing POPUP client is queued in
            // pendingProducts and minimized; dismiss(true) later reopens them in queue order.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                for (int i = 0; i < DynamicConfigClient.clients.size(); i++) {
                    DynamicIAPClient o = (DynamicIAPClient) DynamicConfigClient.clients.get(i);
                    if (o.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP) {
                        if (o.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                            DynamicConfigClient.pendingProducts.add(o);
                            o.minimize(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * One card per subscription: its own skeleton rides an anchor bone of the popup, draws a
     * price, BUY or ACTIVE label plus bone texts, and starts the purchase when tapped. As an inner
     * class it uses the outer font, iconScale, product and cardsByPeriod.
     */
    public class SubCard implements AnimationEventListener {

        public SubData data;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        /**
         * Animation ids are hashString values of the configured names, compared with the ids given
         * to the completion callback.
         */
        public int startAnimation;
        public int idleAnimation;
        public int endAnimation;
        public Bone anchorBone;
        public Bone labelBone;
        /**
         * Set by showReward or by loadProducts when the store reports a purchase; nothing in this
         * class clears it.
         */
        public boolean active;
        /**
         * Display label "Monthly", "Weekly" or "Annual", or null when the sku names none of these;
         * getSubscriptionNames joins these labels.
         */
        public String period;
        /**
         * Only a bounding box with exactly this name triggers handleTap; SubData can override the
         * default.
         */
        public String boundingBoxName = "boundingbox";
        public String buttonText = "BUY";
        public DictionaryKeyValue boneCache = new DictionaryKeyValue();

        public SubCard(SubData data, Bone parent) {
            this.data = data;
            //Create Atlas
            TextureAtlas atlas = new TextureAtlas(new FileHandle(product.cardAtlasFile));
            //First Try To Load Json
            if (product.cardJsonFile != null && product.cardJsonFile.exists()) {
                // Card skeletons load like the popup skeleton, JSON first and then binary, and use
                // the popup's skeletonScale.
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(product.skeletonScale);
                SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.cardJsonFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } else try {
                SkeletonBinary sb = new SkeletonBinary(atlas);
                sb.setScale(product.skeletonScale);
                SkeletonData skeletonData = sb.readSkeletonData(new FileHandle(product.cardBinaryFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.startAnimation = PlatformService.hashString(data.startAnimationName);
            this.idleAnimation = PlatformService.hashString(data.idleAnimationName);
            this.endAnimation = PlatformService.hashString(data.endAnimationName);
            // Starts with the start animation; its completion callback switches the card to the
            // looped end animation.
            this.skeleton.setAnimation(startAnimation, 1);


            this.anchorBone = parent;
            // The label bone is looked up on the card skeleton, not on the popup.
            this.labelBone = skeleton.skeleton.findBone(data.labelBoneName);
            if (data.boundingBoxName != null)
                this.boundingBoxName = data.boundingBoxName;
            collision = new CollisionSpine(skeleton.skeleton);

            //check sub period
            if (data.sku.contains("month")) {
                // The period is found by sku substring, tested in the order month, week, then year
                // or annual, so a sku containing "month" is always Monthly; the lowercase
                // cardsByPeriod keys are what isCardActive queries.
                period = "Monthly";
                cardsByPeriod.put("monthly", this);
            } else if (data.sku.contains("week")) {
                period = "Weekly";
                cardsByPeriod.put("weekly", this);
            } else if (data.sku.contains("year") || data.sku.contains("annual")) {
                period = "Annual";
                cardsByPeriod.put("yearly", this);
            }

        }

        public void render(PolygonSpriteBatch polyBatch) {
            SpineSkeleton.draw(polyBatch, skeleton.skeleton);

            // An inactive card shows the store price once loadProducts has stored it, for example
            // "$4.99", otherwise "BUY"; an active card shows "ACTIVE". Each label is centered on
            // labelBone at the bone scale times iconScale.
            if (!active) {
                buttonText = "BUY";
                String priceText = (String) SubscriptionPurchaseManager.subscriptionItems.get(data.sku);

                if (priceText == null) {
                    font.drawScaled(polyBatch, buttonText, labelBone.getWorldX() - font.measureWidth(buttonText) * labelBone.getScaleX() / 2 * iconScale, labelBone.getWorldY() - (font.getLineHeight() * labelBone.getScaleY() / 2 * iconScale), labelBone.getScaleX() * iconScale, labelBone.getScaleY() * iconScale);
                } else {
                    buttonText = priceText;
                    font.drawScaled(polyBatch, priceText, labelBone.getWorldX() - font.measureWidth(buttonText) * labelBone.getScaleX() / 2 * iconScale, labelBone.getWorldY() - (font.getLineHeight() * labelBone.getScaleY() / 2 * iconScale), labelBone.getScaleX() * iconScale, labelBone.getScaleY() * iconScale);

                }
            } else {
                buttonText = "ACTIVE";
                font.drawScaled(polyBatch, buttonText, labelBone.getWorldX() - font.measureWidth(buttonText) * labelBone.getScaleX() / 2 * iconScale, labelBone.getWorldY() - (font.getLineHeight() * labelBone.getScaleY() / 2 * iconScale), labelBone.getScaleX() * iconScale, labelBone.getScaleY() * iconScale);
            }


            // Each boneTexts entry draws its text at the card bone of the same name. offsetPercent
            // sets how much of the width and line height is subtracted: 50 with width 100 and
            // scale 1 moves x left by 50, centering it, while 0 starts at the bone.
            Object[] keys = data.boneTexts.keys();
            for (int i = 0; i < keys.length; i++) {
                String boneName = String.valueOf(keys[i]);

                SubData.BoneInfo info = (SubData.BoneInfo) data.boneTexts.get(String.valueOf(keys[i]));
                String desc = info.text;
                font.drawScaled(polyBatch, desc, skeleton.skeleton.findBone(boneName).getWorldX() - font.measureWidth(desc) * skeleton.skeleton.findBone(boneName).getScaleX() * info.scale * (info.offsetPercent / 100.0f), skeleton.skeleton.findBone(boneName).getWorldY() - (font.getLineHeight() * skeleton.skeleton.findBone(boneName).getScaleY() * info.scale * (info.offsetPercent / 100.0f)), skeleton.skeleton.findBone(boneName).getScaleX() * info.scale, skeleton.skeleton.findBone(boneName).getScaleY() * info.scale);
            }

        }

        @Override
        public void animationEventOfSkeleton(int eventId, float floatValue, String string) {

        }

        /**
         * On Animation Completed
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {

            // Only the start animation's completion acts, switching to a looped endAnimation.
            if (startAnimation == animationId) {
                skeleton.setAnimationLooped(endAnimation, true);
            }
        }

        public void handleTap(int x, int y) {
            // The hit box name must equal boundingBoxName exactly; taps elsewhere on the card do
            // nothing.
            if (collision.getBoundingBoxNameAt(x, y).equals(boundingBoxName)) {
                // Tapping a card that is already active only plays a sound.
                if (active) {
                    SoundManager.playSoundId(152, false);
                } else {
                    // Rebuilds the static activeCards list, whose count the branches below read.
                    getSubscriptionNames();

                    // A weekly sku is refused while a monthly or yearly card is active, and a
                    // monthly sku while a yearly card is active; yearly is never refused here. The
                    // tests look for "weekly" and "monthly" in the sku.
                    if (data.sku.contains("weekly") && (isCardActive("monthly") || isCardActive("yearly"))) {
                        SoundManager.playSoundId(152, false);
                        PlatformService.showSimpleDialog("Subscription Already Active", "You already have " + getSubscriptionNames() + " active.");
                    } else if (data.sku.contains("monthly") && isCardActive("yearly")) {
                        SoundManager.playSoundId(152, false);
                        PlatformService.showSimpleDialog("Subscription Already Active", "You already have " + getSubscriptionNames() + " active.");
                    } else {
                        Game.playStartSound();
                        // With any other card active, a confirm dialog decides: Cancel does
                        // nothing and Proceed buys on a new thread; the message says "is" for one
                        // active subscription and "are" for several.
                        if (activeCards.count() > 0) {
                            String message;

                            if (activeCards.count() == 1) {
                                message = "Your " + getSubscriptionNames() + " is already active. Do you still want to proceed?";
                            } else {
                                message = "Your " + getSubscriptionNames() + " are already active. Do you still want to proceed?";
                            }
                            ExtensionGDX.clientInterface.showDialogBox("Subscription Already Active", message, true
                                    , new DialogBoxButtonInfo("Cancel", new Runnable() {
                                        @Override
                                        public void run() {
                                        }

                                    })
                                    , new DialogBoxButtonInfo("Proceed", new Runnable() {
                                        @Override
                                        public void run() {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // In test mode the reward is granted directly
                                                    // through showReward and no store purchase is made.
                                                    if (DynamicIAPManager.isTestMode) {

                                                        showReward(data.sku);

                                                    } else {
                                                        product.purchase(data.sku);
                                                    }
                                                }
                                            }).start();
                                        }

                                    })

                            );
                        } else {
                            // With nothing active the purchase starts immediately on the calling
                            // thread, not a new one.
                            if (DynamicIAPManager.isTestMode) {

                                showReward(data.sku);

                            } else {
                                product.purchase(data.sku);
                            }
                        }

                    }
                }
            }
        }

        public void update() {
            // Scale and position copy the anchor bone's world values, so cards shrink and move
            // with the popup's slide scale.
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.update();
            collision.updateBounds();
        }
    }


    /**
     * Queries the store for all subscription skus, caches each displayed price, and marks cards
     * active for products that carry a purchase. showReward runs for a purchased sku only when the
     * stored "dynamicSubPurchased" string does not contain it. The check is by substring, so a sku
     * contained in another stored sku also counts as already purchased.
     */
    public final void loadProducts(String[] allSkuSub) {
        try {
            IAPProduct[] iapProducts = IAP.queryProductInfo(allSkuSub);
            for (int i = 0; i < iapProducts.length; i++) {
                if (iapProducts[i] != null) {
                    // A trailing ".00" is dropped, so currency "$" with price "5.00" is cached as
                    // "$5" while "4.99" stays "$4.99".
                    if (iapProducts[i].price.endsWith(".00")) {
                        iapProducts[i].price = iapProducts[i].price.substring(0, iapProducts[i].price.length() - 3);
                    }
                    // Cached by productId, the same key SubCard.render uses to replace "BUY" with
                    // the price.
                    SubscriptionPurchaseManager.subscriptionItems.put(iapProducts[i].productId, iapProducts[i].currencySymbol + iapProducts[i].price);
                    if (iapProducts[i].purchase != null) {

                        for (int j = 0; j < cards.count(); j++) {
                            SubCard card = ((SubCard) cards.get(j));
                            if (card.data.sku.equals(iapProducts[i].productId)) {
                                card.active = true;
                                String purchased = Storage.getString("dynamicSubPurchased", "");
                                logTest("SUB_TEST cachin " );
                                if(!purchased.contains(((SubCard) cards.get(j)).data.sku)) {
                                    logTest("SUB_TEST cachin ID: "+((SubCard) cards.get(j)).data.sku);
                                    showReward(((SubCard) cards.get(j)).data.sku);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the query thread; it just forwards to the client's loadProducts.
     */
    public static void refreshProducts(DynamicSubClient client, final String[] allSkuSub) {

        client.loadProducts(allSkuSub);
    }

    /**
     * Prints the message with a fixed prefix to standard output.
     */
    public static void logTest(String message) {
        System.out.println("SUB TES   " + message);
    }

    /**
     * A period with no registered card counts as inactive.
     */
    private boolean isCardActive(String period) {
        SubCard card = (SubCard) cardsByPeriod.get(period);
        return card != null && card.active;
    }


    public final void attachSkeletons() {
        // One SkeletonsToAttach per configured entry, with skeleton5 passed for both skeleton
        // arguments; update and paint iterate the list afterwards.
        if (product.skeletonsToAttach.size() != 0) {
            Object[] keys = product.skeletonsToAttach.keys();
            for (int i = 0; i < keys.length; i++) {
                attachments.add(new SkeletonsToAttach(skeleton5, (SkeletonToAttachInfo) product.skeletonsToAttach.get(keys[i]), skeleton5));
            }
        }
    }


    public final void createMinimizedButton(Point localPriceBoneLabelPos) {
        // MInimizedButton
        SpineSkeleton minimizedButtonSkeleton = null;
        // A skeleton button is built when minimizedAtlasFile exists, JSON preferred over binary
        // and scaled by minimizedSkeletonScale times buttonScale; otherwise a bitmap button comes
        // from buttonImageFile. Any failure is printed and the button can stay unset.
        try {
            if (product.minimizedAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.minimizedAtlasFile));
                if (product.minimizedJsonFile != null && product.minimizedJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    json.setScale(product.minimizedSkeletonScale * product.buttonScale);
                    SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.minimizedJsonFile));
                    minimizedButtonSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                } else try {
                    SkeletonBinary sb = new SkeletonBinary(atlas);
                    sb.setScale(product.minimizedSkeletonScale * product.buttonScale);
                    SkeletonData skeletonData = sb.readSkeletonData(new FileHandle(product.minimizedBinaryFile));
                    minimizedButtonSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String[] minimizedButtonAnimations = new String[]{"click", "idle", "click", "idle"};
                // The button id is the hash of productName, and the animation array alternates
                // "click" and "idle".
                button = GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.productName), minimizedButtonSkeleton, 0, 0, minimizedButtonAnimations, this);
                if (product.minimizedLabelBoneName != null)
                    labelBone = minimizedButtonSkeleton.skeleton.findBone(product.minimizedLabelBoneName);


            } else {

                Bitmap image = new Bitmap();
                image.texture = new Texture(new FileHandle(product.buttonImageFile));
                // The sprite is flipped vertically after creation.
                image.sprite = new Sprite(image.texture, -200, -200, image.texture.getWidth(), image.texture.getHeight());
                image.sprite.flip(false, true);
                button = GUIObject.createFromBitmap(1, (int) localPriceBoneLabelPos.x, (int) localPriceBoneLabelPos.y, image);
                button.setScale2(product.buttonScale);
                button.setPosition(localPriceBoneLabelPos.x, localPriceBoneLabelPos.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds activeCards from this instance's cards, then joins their periods with commas and "
     * and " before the last. Three active cards give "Weekly, Monthly and Annual subscriptions",
     * one gives "Monthly subscription", and none gives " subscriptions".
     */
    public String getSubscriptionNames(){
        activeCards.clear();
        for(int i=0;i<cards.count();i++){

            if(((SubCard)cards.get(i)).active){
                activeCards.add(((SubCard)cards.get(i)));
            }

        }

        String sub = "";
        for(int i=0;i<activeCards.count();i++){

            String period = ((SubCard)activeCards.get(i)).period;
            try{
                sub += period;
                // With n active cards, indexes below n - 2 get ", ", index n - 2 gets " and ", and
                // the last gets no separator.
                if(i<activeCards.count()-2){
                    sub+=", ";
                }else if(i==activeCards.count()-2){
                    sub+=" and ";

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Singular only for exactly one active card; zero or several use the plural.
        if(activeCards.count()==1){
            sub+=" subscription";
        }else{
            sub+=" subscriptions";
        }
        return sub;

    }



}
