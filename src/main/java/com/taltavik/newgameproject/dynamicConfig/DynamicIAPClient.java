/*
 * Runs one dynamically configured in-app purchase offer on screen: it loads the offer's Spine
 * skeleton, font and minimize button from the files a DynamicIAPProduct names, then routes
 * touches, per-frame updates and drawing by the product's state. The constructor defers all
 * loading to the render thread, so skeleton, collision and button stay null until that runnable
 * has run. While SHOWING, update scales the root bone toward targetSlide and paint draws the
 * skeleton with price and timer text; while MINIMIZED, paintMinimized draws only the button with a
 * countdown label. Touches on the open offer start a purchase, touches on the button reopen it,
 * and other touches on an open offer dismiss it. The static instance, forceRedraw and painting
 * fields are shared by every client, and DynamicConfigClient.clients and pendingProducts queue
 * popup offers: a showing client minimizes other showing POPUP clients into the pending list, and
 * minimize or dismiss with next=true shows the first queued one.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;

import java.io.File;

/**
 * Registers itself as listener for its own skeleton's animation events and its button's GUI
 * events; every listener method in the class either does nothing or returns false.
 */
public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Overwritten by each new client, so with several offers it refers only to the one constructed
     * last.
     */
    public static DynamicIAPClient instance;

    /**
     * Root-bone scale applied while SHOWING; update moves it toward targetSlide with Utility.lerp
     * at factor 0.1, and show, minimize and dismiss reset it to 0.
     */
    public float slideOffset;
    /**
     * Scale the offer moves toward: product.slideTarget while open, 0 after minimize or dismiss;
     * onTouch and hitTest treat a nonzero value in SHOWING state as an open offer that claims
     * every touch.
     */
    public float targetSlide;
    /**
     * Static, so shared by every client; set true whenever an offer opens or paint meets a state
     * other than SHOWING or MINIMIZED, and never cleared in this class.
     */
    public static boolean forceRedraw = true;
    /**
     * Static flag shared by all clients: set true when an offer opens or is painted in SHOWING
     * state, false when the minimized button is painted or a paint throws.
     */
    public static boolean painting;
    public boolean hasImpressed;
    /**
     * Hides the timer text in both paint paths when true; nothing in this class sets it.
     */
    public boolean textHidden;

    public SpineSkeleton skeleton;
    public GUIObject button;
    public CollisionSpine collision;
    public Bone priceBone;
    public Bone textBone;
    /**
     * Built once in initialise as "currency:amount" for non-combo offers; combo offers leave it
     * null and draw per-item prices instead.
     */
    public String priceText;
    public String timeText;
    public GameFont font;
    public Bone labelBone;
    /**
     * Extra skeletons that follow bones of the main skeleton; update moves them each frame and
     * paint draws them after everything else.
     */
    public ArrayList<SkeletonsToAttach> attachments=new ArrayList<>() ;

    public DynamicIAPProduct product;
    /**
     * Copied from product.timerTextScale; used only by the combo-offer timer, while the non-combo
     * timer reads product.timerTextScale directly.
     */
    public float textScale;
    /**
     * Copied from product.priceTextScale and used as the scale of the non-combo price label.
     */
    public float iconScale;
    /**
     * Maps each combo item to the bone its price or "Purchased" label is drawn on; filled only for
     * COMBO offers.
     */
    public DictionaryKeyValue<DynamicComboProduct, Bone> comboBones;
    /**
     * Registers as the shared instance and clears painting at once, but does all loading inside
     * Gdx.app.postRunnable so textures and skeletons are created on the libGDX render thread; an
     * exception from initialise is printed and swallowed, leaving any field not yet assigned null.
     */
    public DynamicIAPClient(DynamicIAPProduct product) {
        instance = this;
        painting = false;
        this.product = product;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {

                    initialise();
                } catch (Exception exception) {
                    try {
                        exception.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Called by onTouch after a tap dismisses an open offer; its body is empty.
     */
    public static void reset() {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }


    /**
     * How the product's purchase ended: a failure grants nothing; any other key names the
     * purchased sku (the product's own id, a combo product's or a subscription's).
     */
    public void onStatusChanged(String status) {
        if (!DynamicIAPProduct.STATUS_FAILED.equals(status))
            showReward(status);
    }

    /**
     * Grants the rewards the product maps to id, passing whether the product's type is IAP, then
     * for non-combo offers shows a thank-you dialog with product.rewardMessage, falling back to a
     * default text when that is null or empty. Any exception is printed and swallowed, so it never
     * reaches onStatusChanged.
     */
    public void showReward(String id) {
        try {
            boolean isIAP = (product.type == DynamicIAPProduct.Type.IAP);
            ConfirmationPopUp.applyRewards(product.getRewards(id), isIAP, id);
            // Combo offers grant their rewards without any dialog here.
            if (this.product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String msg = "Your have received the rewards.";

                if (product != null && product.rewardMessage != null && product.rewardMessage.isEmpty() == false)
                    msg = product.rewardMessage;
                PlatformService.showDialogChoices(10022, "Thank You", msg, new String[]{"OK"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    public DynamicIAPProduct getProductFlagged(boolean flagged) {
        return product;
    }

    /**
     * Builds the countdown label from milliseconds: whole seconds are split into hours, minutes
     * and seconds, and only the two largest units are shown. Below 5 remaining chances it shows a
     * chance count one less than remainingChances instead, e.g. 3 gives "Chances left : 2". Trace:
     * 93,784,000 ms is 93,784 s, hours 26, minutes 3, seconds 4, days 1, giving "1D:2H"; 3,725,000
     * ms gives "1h:2m"; 65,000 ms gives "1m:5s" with no zero padding.
     */
    public String formatTimeLeft(long timeRemaining)
    {

       if(product.remainingChances<5)
           return "Chances left : "+(product.remainingChances-1);
        // Integer division drops the millisecond part, so anything under 1000 ms becomes 0
        // seconds.
        int sec=(int)(timeRemaining/1000);
        int hours=sec/3600;
        int minutes=(sec-hours*3600)/60;
        int seconds=sec-(hours*3600+minutes*60);
        // Days come from the hour count, so the days branch is taken from 24 hours up.
        int days=hours/24;
        if(days==0) {
            if (hours == 0) {
                if (minutes == 0) {
                    // Zero or negative remaining time lands here, since integer division of a
                    // negative count leaves hours and minutes at 0 and seconds at or below 0.
                    if (seconds <= 0)
                        return "Last Chance";

                    return seconds + "s";
                }

                return minutes + "m" + ":" + seconds + "s";
            }
            return hours + "h" + ":" + minutes + "m";
        }
            // Hours left over after the whole days, e.g. 26 hours gives 2.
            return days + "D" + ":" + (hours-days*24) + "H";
    }


    /**
     * Loads every asset the offer needs and applies the product's initial state. The main skeleton
     * comes from JSON when that file exists, otherwise from the binary file; the minimize button
     * comes from a Spine skeleton when its atlas exists, otherwise from a plain image.
     * ListsToDisposeLists.isEnabled is switched on at entry and off at exit, whatever it was
     * before.
     */
    public void initialise() {
        ListsToDisposeLists.isEnabled = true;
        Point bkPoint = new Point();
        // Left as constructed; paintMinimized sets the button's position per view before each
        // draw.
        Point buttonPoint = new Point();

        bkPoint.x =product.posX;
        bkPoint.y = product.posY;

        // Starting from product.slideTarget means an offer whose initial state is SHOWING scales
        // open from the first update.
        targetSlide = product.slideTarget;
        textScale = product.timerTextScale;
        iconScale = product.priceTextScale;


        // The atlas is loaded before either loader, as both SkeletonJson and SkeletonBinary
        // resolve attachments through it.
        TextureAtlas spineSkeletonTextureAtlas = new TextureAtlas(new FileHandle(product.atlasFile));

        // JSON takes priority; the binary file is read only when the JSON file is null or missing.
        if (product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(spineSkeletonTextureAtlas); // This loads skeleton JSON file, and passes the loaded atlas.
            json.setScale(product.skeletonScale);
            SkeletonData skeletonData;
            skeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
            skeleton = new SpineSkeleton(this, spineSkeletonTextureAtlas, skeletonData);

        } else {
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(spineSkeletonTextureAtlas);
                skeletonBinary.setScale(product.skeletonScale);
                SkeletonData skeletonData;
                skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.skeletonBinaryFile));
                skeleton = new SpineSkeleton(this, spineSkeletonTextureAtlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skeleton.setListener(this);
        // Places the skeleton root at the product's configured position, which bone world
        // coordinates used for labels are relative to.
        skeleton.skeleton.setPosition(bkPoint.x, bkPoint.y);
        skeleton.setAnimationByNameLooped(this.product.animationName, true);




        // Bone lookup by name; paint draws the price only when this bone was found.
        priceBone= skeleton.skeleton.findBone(product.priceBoneName);
        if(this.product.displayType== DynamicIAPProduct.DisplayType.COMBO){
            comboBones= new DictionaryKeyValue<>();
            // The combo products are iterated by value, and each becomes a key of comboBones
            // paired with the bone named by its boneName.
            Object[] keys = product.comboProducts.values();
            for (int i=0;i<keys.length;i++){

                DynamicComboProduct comboProduct = (DynamicComboProduct) keys[i];
                comboBones.put(comboProduct,skeleton.skeleton.findBone(comboProduct.boneName));
            }

        }
        textBone= skeleton.skeleton.findBone(product.timerBoneName);
        // Built from the main skeleton for touch hit tests; update refreshes its bounds after each
        // skeleton update.
        collision=new CollisionSpine(skeleton.skeleton);
        if(this.product.displayType!=DynamicIAPProduct.DisplayType.COMBO) {
            // Drop any currency symbol in front of the first digit of the price
            int startIndex = 0;
            for (int i = 0; i < product.price.length(); i++) {
                char c = product.price.charAt(i);
                if (Character.isDigit(c)) {
                    startIndex = i;
                    break;
                }
            }
            product.price = product.price.substring(startIndex, product.price.length());
            // A currency of a single space is replaced with "USD", so "4.99" then becomes the
            // label "USD:4.99".
            if(product.currency.equalsIgnoreCase(" "))
                product.currency="USD";
            priceText = product.currency.trim() + ":" + product.price.trim();
        }
        // Seeds the label once; both paint paths rebuild it on every frame.
        timeText=formatTimeLeft(product.timeRemaining);

        try {

            // The flag is saved, turned off just for the font load and then restored, so the font
            // is loaded with it off while the rest of initialise keeps it on.
            boolean isEnabled = ListsToDisposeLists.isEnabled;
            ListsToDisposeLists.isEnabled = false;
        font = new GameFont("fonts/dialogueBoxFont/font");
            ListsToDisposeLists.isEnabled = isEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An existing button atlas selects an animated Spine button; otherwise the image file
            // is used.
            if(product.buttonAtlasFile.exists()){
                TextureAtlas spineSkeletonTextureAtlas1 = new TextureAtlas(new FileHandle(product.buttonAtlasFile));

                // Shadows the skeleton field, so inside this block skeleton means the button
                // skeleton, and labelBone below is looked up on the button, not on the offer.
                SpineSkeleton skeleton;

                if (product.buttonJsonFile != null && product.buttonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(spineSkeletonTextureAtlas1); // This loads skeleton JSON file, and passes the loaded atlas.
                    // The button scale is folded into the skeleton data scale here, while the
                    // image button applies buttonScale through setScale2 instead.
                    json.setScale(product.buttonSkeletonScale*product.buttonScale);
                    SkeletonData skeletonData;
                    skeletonData = json.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    skeleton = new SpineSkeleton(this, spineSkeletonTextureAtlas1, skeletonData);

                } else {
                    try {
                        SkeletonBinary skeletonBinary = new SkeletonBinary(spineSkeletonTextureAtlas1);
                        skeletonBinary.setScale(product.buttonSkeletonScale*product.buttonScale);
                        SkeletonData skeletonData;
                        skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        skeleton = new SpineSkeleton(this, spineSkeletonTextureAtlas1, skeletonData);
                    } catch (Exception e) {
                        skeleton = null;
                        e.printStackTrace();
                    }
                }
                // Animation names handed to GUIObjectAnimated for its enter, idle, click and exit
                // states.
                String[] names = new String[]{"enter", "idle", "click", "exit"};
                // The button id is derived from a hash of the product id.
                button= GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.productId), skeleton, 0.0f, 0.0f, names,this);
                // The label bone is looked up only when a name is configured; paintMinimized draws
                // the countdown only when it was found.
                if(product.minimizedLabelBoneName!=null){
                    try {
                        labelBone=skeleton.skeleton.findBone(product.minimizedLabelBoneName);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            else {
                Bitmap bitmap = new Bitmap();
                bitmap.texture = new Texture(new FileHandle(product.buttonImageFile));
                bitmap.sprite = new Sprite(bitmap.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight());
                bitmap.sprite.flip(false, true);
                button = GUIObject.createFromBitmap(1, (int) (buttonPoint.x), (int) (buttonPoint.y), bitmap);
                button.setScale2(product.buttonScale);
                button.setPosition(buttonPoint.x, buttonPoint.y);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each attached skeleton gets the main skeleton both as parent, for finding its bone, and
        // as owner, whose position update adds to the bone's world position.
        if(product.skeletonsToAttach.size()!=0)
        {
            Object[] v=product.skeletonsToAttach.keys();


            for(int i=0;i<v.length;i++)
            {
                attachments.add(new SkeletonsToAttach(skeleton,(SkeletonToAttachInfo) product.skeletonsToAttach.get(v[i]),skeleton));
            }
        }
        skeleton.update() ;
        // initialState is matched case-insensitively; any value other than "showing" or
        // "minimized" leaves product.state unchanged.
        if(product.initialState.toLowerCase().equals("showing")){
            product.state= DynamicIAPProduct.State.SHOWING;
        }
        else if(product.initialState.toLowerCase().equals("minimized")){
            product.state= DynamicIAPProduct.State.MINIMIZED;
        }
        ListsToDisposeLists.isEnabled = false;
    }


    @Override
    public boolean onPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject guiObject) {
        return false;
    }

    public void onOpen() {

    }
    /**
     * Collapses the offer to its button and resets both slide values to 0, so a later show scales
     * open from nothing. With next=true the first client in DynamicConfigClient.pendingProducts is
     * shown without logging an impression and removed from the queue; update passes false so the
     * minimized clients stay queued.
     */
    public void minimize(boolean next){
        slideOffset = 0.0f;
        targetSlide = 0.0f;
        product.state= DynamicIAPProduct.State.MINIMIZED;

        if(next){
            if(DynamicConfigClient.pendingProducts.size()>0)
            {
                DynamicIAPClient client=(DynamicIAPClient) DynamicConfigClient.pendingProducts.get(0);
                client.show(false);
                DynamicConfigClient.pendingProducts.remove(0);
            }

        }
    }
    /**
     * Opens the offer from scale 0 toward product.slideTarget and sets the shared redraw and
     * painting flags. Only when impression is true is an IMPRESSION event logged; the
     * pending-queue path calls show(false).
     */
    public void show(boolean impression){
        forceRedraw = true;
        slideOffset = 0.0f;
        targetSlide = product.slideTarget;
        product.state= DynamicIAPProduct.State.SHOWING;
        painting = true;

        if (hasImpressed == false) {
            hasImpressed = true;
        }
        if(impression) {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue data = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            data.put("isAutoImpression", Boolean.FALSE);
            product.logEvent( DynamicIAPProduct.EVENTS.IMPRESSION, product.productId);
        }
    }
    /**
     * Same collapse as minimize, but also logs a DISMISS event whose isAutoImpression parameter
     * comes from DynamicConfigClient.autoImpression, then optionally shows the next queued client.
     */
    public void dismiss(boolean next) {

        slideOffset = 0.0f;
        targetSlide = 0.0f;
        product.state= DynamicIAPProduct.State.MINIMIZED;
        com.taltavik.riextensions.utilities.collections.DictionaryKeyValue data = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
        data.put("isAutoImpression", DynamicConfigClient.autoImpression);
        product.logEventWithParams( DynamicIAPProduct.EVENTS.DISMISS, product.productId,data );
        if(next){
            if(DynamicConfigClient.pendingProducts.size()>0)
            {
                DynamicIAPClient client=(DynamicIAPClient) DynamicConfigClient.pendingProducts.get(0);
                client.show(false);
                DynamicConfigClient.pendingProducts.remove(0);
            }

        }

    }

    /**
     * Resolves a touch in priority order and returns true when it is consumed: the dismiss
     * sentinel, a hit on the open offer, a hit on the minimized button, and finally any touch
     * while the offer is open with a nonzero targetSlide. The state checks mean a minimized offer
     * ignores touches on where its skeleton was drawn.
     */
    public boolean onTouch(int touchX, int touchY) {
        // -999 is a dismiss request rather than a real touch
        if(touchX == -999){
            dismiss(true);
            return true;
        }


        // collision is null until initialise has run, so touches before that fall through.
        if(collision!=null&& collision.containsPoint(touchX,touchY)&&product.state== DynamicIAPProduct.State.SHOWING){

            if(product.displayType== DynamicIAPProduct.DisplayType.COMBO){
                // The bounding box under the touch is mapped to a combo item id, and that id
                // selects the item in comboProducts.
                String bone=collision.getBoundingBoxNameAt(touchX,touchY);
                String name=product.getComboProductId(bone);
                DynamicComboProduct selected= (DynamicComboProduct) product.comboProducts.get(name);
                // A SHOP item closes this offer without advancing the queue and opens another view
                // instead of buying.
                if(selected.actionType == DynamicIAPProduct.ActionType.SHOP){
                    dismiss(false);
                    Game.showViewAtCenter(515);
                }
                else if(!selected.isPurchased()){
                   product.purchaseComboProduct(name);

                }
                else {
                    SoundManager.playSimple(152, false);
                }
            }
            else{
                // A loading bar is shown at screen centre before purchase(true) begins; the result
                // comes back through onStatusChanged.
                PlatformService.showLoadingBar(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                product.purchase(true);

            }
            return true;
        }

        // Reopening from the button restores targetSlide but keeps the current slideOffset, and
        // the impression goes through DynamicConfigClient.sendImpression instead of show.
        if(button!=null&&button.contains(touchX,touchY)&&product.state== DynamicIAPProduct.State.MINIMIZED) {
            onOpen();
            forceRedraw = true;
            targetSlide = product.slideTarget;
            product.state= DynamicIAPProduct.State.SHOWING;
            painting = true;
            DynamicConfigClient.sendImpression(false,product);
            return true;
        }

        // Any other touch on an open offer closes it and shows the next queued offer.
        if(targetSlide!=0&&product.state== DynamicIAPProduct.State.SHOWING){
            dismiss(true);
            reset();
            return true;
        }
        return false;

    }

    /**
     * Applies the same three hit conditions as onTouch without acting on them, so a caller can ask
     * whether this offer would claim a touch at (x, y); the -999 sentinel is not checked here.
     */
    public boolean hitTest(int x, int y) {
        if(collision!=null&& collision.containsPoint(x,y)&&product.state== DynamicIAPProduct.State.SHOWING){
            return true;

        }
        if(button!=null&&button.contains(x,y)&&product.state== DynamicIAPProduct.State.MINIMIZED) {
            return true;
        }
        if(targetSlide!=0&&product.state== DynamicIAPProduct.State.SHOWING){

            return true;
        }
        return false;
    }

    /**
     * Draws only in SHOWING state: a full-screen colored fill, the skeleton, then price and timer
     * text and attached skeletons on top. MINIMIZED returns at once since paintMinimized draws
     * that state; any other state sets forceRedraw and clears painting. Exceptions are printed and
     * clear painting rather than leaving the render pass.
     */
    public void paint(PolygonSpriteBatch polyBatch) {
        try {

            if (product.state == DynamicIAPProduct.State.MINIMIZED)
                return;
            if(product.state==DynamicIAPProduct.State.SHOWING) {
                painting = true;

                Bitmap.drawColoredPixel(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
                SpineSkeleton.draw(polyBatch, skeleton.skeleton);

                // Each combo item is labelled at its bone: bought items show "Purchased", SHOP
                // items get no label, others show "currency:price"; the text angle is the negated
                // world X rotation of the bone.
                if (this.product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    Object[] keys = product.comboProducts.values();

                    for (int i = 0; i < keys.length; i++) {

                        DynamicComboProduct comboProduct = (DynamicComboProduct) keys[i];
                        if (comboProduct.isPurchased()) {
                            font.drawCentered(polyBatch, "Purchased", comboBones.get(comboProduct).getWorldX(), comboBones.get(comboProduct).getWorldY(), comboProduct.textScale,-comboBones.get(comboProduct).getWorldRotationX() );

                        } else if (comboProduct.actionType != DynamicIAPProduct.ActionType.SHOP)
                        {
                            font.drawCentered(polyBatch, comboProduct.currency.trim() + ":" + comboProduct.price.trim(), comboBones.get(comboProduct).getWorldX(), comboBones.get(comboProduct).getWorldY(), comboProduct.textScale,-comboBones.get(comboProduct).getWorldRotationX());
                        }
                    }
                    if (textBone != null) {
                        timeText = formatTimeLeft(product.timeRemaining);
                        if (!textHidden) {
                            // The combo timer adds the product position to the bone's world
                            // coordinates and centres the text using textScale for both width and
                            // line height.
                            font.draw(polyBatch, timeText, textBone.getWorldX()+product.posX - (font.measureWidth(timeText) * textScale) / 2.0f, textBone.getWorldY()+product.posY - (font.getLineHeight() * textScale) / 2.0f, textScale);
                        }
                    }

                }
                else {

                    if (priceBone != null) {
                        font.drawCentered(polyBatch, priceText, priceBone.getWorldX(), priceBone.getWorldY(), iconScale, -priceBone.getWorldRotationX());
                    }
                    if (textBone != null) {
                        timeText = formatTimeLeft(product.timeRemaining);
                        if (!textHidden) {
                            // The non-combo timer is centred using the bone's local scale times
                            // timerTextScale but drawn at timerTextScale times the bone's world X
                            // scale.
                            font.draw(polyBatch, timeText, textBone.getWorldX() - font.measureWidth(timeText) * textBone.getScaleX() * product.timerTextScale / 2.0f, textBone.getWorldY() - font.getLineHeight() * textBone.getScaleY() * product.timerTextScale / 2.0f, product.timerTextScale * textBone.getWorldScaleX());
                        }
                    }
                }

                // Attachments are drawn from last to first, so the first one in the list ends up
                // on top.
                for (int i = attachments.count() - 1; i >= 0; i--) {
                    attachments.get(i).paint(polyBatch);
                }
            }
            else {
                forceRedraw=true;
                painting=false;
            }
        }
        catch (Exception e)
        {
            painting=false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Draws the button at the position stored for GameManager.currentView.viewName in
     * product.minimizedPositionX and minimizedPositionY, then the countdown on labelBone when that
     * bone exists. It draws nothing unless the state is MINIMIZED.
     */
    public void paintMinimized(PolygonSpriteBatch polyBatch)
    {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                button.setPosition((Float) product.minimizedPositionX.get(GameManager.currentView.viewName), (Float) product.minimizedPositionY.get(GameManager.currentView.viewName));
                painting=false;
                button.draw(polyBatch);
                if(labelBone!=null){
                    timeText = formatTimeLeft(product.timeRemaining);

                    if (!textHidden) {
                        float offCutY = font.getLineHeight();
                        float scale = product.minimizedLabelScale;

                        // Centres the text on the label bone: half the measured width and half the
                        // line height, each scaled by the bone's local scale and
                        // minimizedLabelScale, are subtracted.
                        float drawX = labelBone.getWorldX() - (font.measureWidth(timeText) * labelBone.getScaleX() * scale) / 2.0f;
                        float drawY = labelBone.getWorldY() - (offCutY * labelBone.getScaleY() * scale) / 2.0f;
                        font.draw(polyBatch, timeText,drawX,drawY,scale*labelBone.getWorldScaleX());
                    }
                }
            }
        }
        catch (Exception e)
        {
            painting=false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * An extra Spine skeleton that loops its own animation and follows one bone of a parent
     * skeleton; update places it at the owner's position plus the bone's world position and scales
     * its root by attachScale times the bone's world scale.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public Bone bone;
        public float scale;
        public SpineSkeleton owner;
        /**
         * Loads from JSON when that file exists, otherwise from the binary file, starts its
         * animation looping, and finds the followed bone on skeletonParent by name.
         */
        public SkeletonsToAttach(SpineSkeleton skeletonParent,SkeletonToAttachInfo info,SpineSkeleton owner)
        {
            this.owner=owner;
            if(info.jsonFile!=null&&info.jsonFile.exists())
            {
                TextureAtlas atlas=new TextureAtlas(new FileHandle(info.atlasFile));
                SkeletonJson json=new SkeletonJson(atlas);
                json.setScale(info.skeletonScale);
                SkeletonData skeletonData=json.readSkeletonData(new FileHandle(info.jsonFile));
                skeleton=new SpineSkeleton(this,atlas,skeletonData);
            }
            else
            {
                try {
                    TextureAtlas atlas=new TextureAtlas(new FileHandle(info.atlasFile));
                    SkeletonBinary skeletonBinary=new SkeletonBinary(atlas);
                    skeletonBinary.setScale(info.skeletonScale);
                    SkeletonData skeletonData=skeletonBinary.readSkeletonData(new FileHandle(info.binaryFile));
                    skeleton=new SpineSkeleton(this,atlas,skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            skeleton.setAnimationByNameLooped(info.animationName,true);
            this.scale=info.attachScale;
            bone=skeletonParent.skeleton.findBone(info.boneName);
        }
        /**
         * Loads exactly as the three-argument form but does not set owner, which update reads for
         * its position offset, so owner must be assigned before update runs.
         */
        public SkeletonsToAttach(SpineSkeleton skeletonParent,SkeletonToAttachInfo info)
        {
            if(info.jsonFile!=null&&info.jsonFile.exists())
            {
                TextureAtlas atlas=new TextureAtlas(new FileHandle(info.atlasFile));
                SkeletonJson json=new SkeletonJson(atlas);
                json.setScale(info.skeletonScale);
                SkeletonData skeletonData=json.readSkeletonData(new FileHandle(info.jsonFile));
                skeleton=new SpineSkeleton(this,atlas,skeletonData);
            }
            else
            {
                try {
                    TextureAtlas atlas=new TextureAtlas(new FileHandle(info.atlasFile));
                    SkeletonBinary skeletonBinary=new SkeletonBinary(atlas);
                    skeletonBinary.setScale(info.skeletonScale);
                    SkeletonData skeletonData=skeletonBinary.readSkeletonData(new FileHandle(info.binaryFile));
                    skeleton=new SpineSkeleton(this,atlas,skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            skeleton.setAnimationByNameLooped(info.animationName,true);
            this.scale=info.attachScale;
            bone=skeletonParent.skeleton.findBone(info.boneName);
        }
        public void paint(PolygonSpriteBatch polyBatch) {

            SpineSkeleton.draw(polyBatch, skeleton.skeleton);
        }
        @Override
        public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {

        }
        /**
         * Must run after the parent skeleton's update so the bone's world position and scale are
         * current; e.g. attachScale 0.5 on a bone with world scale 2 gives a root scale of 1.
         */
        public void update(){
            skeleton.skeleton.setPosition(owner.skeleton.getX()+bone.getWorldX(), owner.skeleton.getY()+bone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(scale*bone.getWorldScaleX(),scale*bone.getWorldScaleY());

            skeleton.update();
        }

    }

    /**
     * True only when every key in product.requiredStorageValues currently holds exactly its
     * expected string in Storage; a missing key reads as the empty string, and the loop stops at
     * the first mismatch. With no required values it returns true.
     */
    public boolean isUnchanged() {
        boolean isUnchanged=true;
        Object[] keys = product.requiredStorageValues.keys();

        for(int i=0;i<keys.length;i++)
        {
            String expected = (String) product.requiredStorageValues.get((String) keys[i]);
            if(!Storage.getString((String) keys[i], "").equals(expected))
            {
                isUnchanged=false;
                break;
            }

        }
        return isUnchanged;
    }
    /**
     * Per-frame step: while SHOWING, the slide value becomes the root-bone scale before the
     * skeleton and collision bounds update; the button and attachments are refreshed in every
     * state, and a showing offer then pushes any other showing POPUP client into the pending
     * queue.
     */
    public void update() {

        if(product.state == DynamicIAPProduct.State.SHOWING){

                slideOffset = Utility.lerp(slideOffset, targetSlide, 0.1f);
                skeleton.skeleton.getRootBone().setScale(slideOffset);
                skeleton.update();
            // Bounds are refreshed after the skeleton update so hit tests match the pose drawn
            // this frame.
            collision.updateBounds();

        }
        if (button != null)
            button.refresh();

        // Attachments update after the main skeleton so they read its current bone transforms.
        for (int i = 0; i < attachments.count(); i++) {
            attachments.get(i).update();
        }
        try {
            if(product.state == DynamicIAPProduct.State.SHOWING)
            {
                // Each other client that is a showing POPUP is queued and minimized with
                // next=false, so this offer stays the only one open; this runs whatever this
                // client's own displayType is.
                for(int i=0;i<DynamicConfigClient.clients.size();i++)
                {
                    DynamicIAPClient client=(DynamicIAPClient) DynamicConfigClient.clients.get(i);
                    if(client.getProduct().displayType== DynamicIAPProduct.DisplayType.POPUP&&client!=this&&client.getProduct().state== DynamicIAPProduct.State.SHOWING)
                    {
                        DynamicConfigClient.pendingProducts.add(client);
                        client.minimize(false);

                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
