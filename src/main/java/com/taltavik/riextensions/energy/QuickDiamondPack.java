/*
 * Shows a modal quick shop that draws a dimmed overlay, a shop skeleton and six purchasable
 * diamond packs, and turns a tap on a pack into an in-app purchase. setup builds the shop skeleton
 * first and then one Product per pack. Each Product takes its position from a bone of the shop
 * skeleton and its title, price, product id and gem count from DiamondPackManager.products. On
 * touch-up, a tap on a pack's bounding box calls purchase, which runs the store call on a
 * background thread and posts the success callback back to the render thread. That callback
 * credits DiamondWallet, exits the screen and then runs onPurchased, while exitCode decides
 * whether leaving deallocates the view or switches to a default view.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.cloudsync2.TextBox;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

public class QuickDiamondPack extends GameView implements AnimationEventListener
{
    public SpineSkeletonRI skeleton;
    public GUIObject closeButton;
    // -999 means no exit code was set
    public int exitCode = -999;

    /**
     * Static, so it is shared across instances. The constructor resets it to null, and a Product
     * whose data has setSelector set overwrites it, so after setup it holds the last such pack
     * built, or null if there is none.
     */
    public static Product featuredProduct;
    public ArrayList products;
    /**
     * itemScale is read at draw time for the price and gem text, while Product.scale copies it
     * once at construction; skeletonScale and shopScale are only load scales for the skeleton
     * resources in setup.
     */
    public static float itemScale = .8f;
    public static float skeletonScale = .55f;
    public static float shopScale = .67f;
    public static float closeButtonScale = .8f;
    /**
     * Static, so only one purchase thread is tracked across all instances; purchase checks isAlive
     * on it to drop a second flow while one is running.
     */
    public static Thread purchaseThread;
    public GameFont priceFont;
    /**
     * Runs last in the purchase success callback, after the wallet credit and the screen exit;
     * when null, nothing extra runs.
     */
    public Runnable onPurchased;
    /**
     * Set on touch-down and cleared on touch-up, so a touch-up without a matching touch-down on
     * this view is ignored.
     */
    public boolean touchPressed;
    public GameFont gemFont;
    /**
     * Filled in addAnalyticsData and passed to DiamondWallet.add on a successful purchase; it
     * stays null if addAnalyticsData has not run yet.
     */
    public String place;

    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {
    }
    
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }
    
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String name) {
    }
    
    /**
     * Resets the static featuredProduct before setup so a pack from an earlier instance does not
     * stay featured, then tells the client a view opened and clears the ButtonScanner cache.
     */
    public QuickDiamondPack(final DictionaryKeyValue extraData)
    {
        super("QuickDiamondPack", 19, extraData);
        featuredProduct = null;
        setup();
        ExtensionGDX.clientInterface.onViewOpened(false, false);
        ButtonScanner.clearCache();
    }
    
    @Override
    public void addAnalyticsData(final DictionaryKeyValue dataToAddIn) {
        // Defaults to NA when params has no place key; keeping it on the instance lets the
        // purchase callback credit the wallet with the same place.
        this.place = String.valueOf(params.getOrDefault("place", "NA"));
        dataToAddIn.put("place", this.place);
        super.addAnalyticsData(dataToAddIn);
    }
    
    /**
     * Returns true for every key, down or up, without acting on it; back is handled separately in
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(final int k) {
        return true;
    }
    
    /**
     * Pairs with the onViewOpened call made in the constructor.
     */
    @Override
    public void deallocate() {
        ExtensionGDX.clientInterface.onViewClosed();
    }
    
    @Override
    public boolean onKeyUp(final int k) {
        return true;
    }
    
    /**
     * Leaves through exitScreen so the exitCode rules apply to the back key too.
     */
    @Override
    public boolean onBackPressed() {
        this.exitScreen();
        return false;
    }
    
    @Override
    public void draw(final PolygonSpriteBatch polygonSpriteBatch) {
        // The black rectangle starts at minus 20% of width and height and spans 1.4 times each, so
        // it covers the screen with margin. For example, a 1000-wide screen is covered from -200
        // to 1200. Its alpha is fetched from the client every frame, and the draw order puts packs
        // over the shop skeleton and the close button on top.
        Bitmap.drawFilledRect(polygonSpriteBatch, -ExtensionGDX.getWidth() * 0.2f, -ExtensionGDX.getHeight() * 0.2f, ExtensionGDX.getWidth() * 1.4f, ExtensionGDX.getHeight() * 1.4f, 0, 0, 0, ExtensionGDX.clientInterface.getOverlayAlpha());
        SpineSkeletonRI.draw(polygonSpriteBatch, this.skeleton.skeleton);
        for (int i = 0; i < this.products.size(); ++i) {
            ((Product) this.products.get(i)).draw(polygonSpriteBatch);
        }
        this.closeButton.draw(polygonSpriteBatch);
    }
    
    @Override
    public boolean onTouchDown(final int pointerId, final float x, final float y) {
        this.touchPressed = true;
        return true;
    }
    
    /**
     * Packs are tested in list order, and only the first whose collision name at the point is
     * boundingbox is bought. A pack hit returns before the close button is tested, so a point
     * inside both buys rather than closes.
     */
    @Override
    public boolean onTouchUp(final int pointerId, final float x, final float y) {
        if (!this.touchPressed) {
            return true;
        }
        this.touchPressed = false;
        for (int i = 0; i < this.products.size(); ++i) {
            if (((Product) this.products.get(i)).collision.getCollisionName(x, y).equals("boundingbox")) {
                // Copies the loop index into a final local so the anonymous Runnable can capture
                // it.
                final int product = i;
                this.purchase(((Product) this.products.get(i)).productId, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the render thread after a store success, or at once on desktop.
                        // It pops the view, reports success, credits this pack's gem count with
                        // its product id and place, exits the screen, and then runs onPurchased.
                        ExtensionGDX.onBackPressed();
                        ExtensionGDX.clientInterface.onPurchaseSuccess();
                        DiamondWallet.add(Product.getGemCount((Product) QuickDiamondPack.this.products.get(product)), ((Product) QuickDiamondPack.this.products.get(product)).productId, QuickDiamondPack.this.place);
                        closeQuickShop(QuickDiamondPack.this);
                        if (getOnPurchased(QuickDiamondPack.this) != null) {
                            getOnPurchased(QuickDiamondPack.this).run();
                        }
                    }
                });
                return true;
            }
        }
        // Only reached when no pack was hit; ExtensionGDX.onBackPressed runs before exitScreen, in
        // the same order the purchase callback uses.
        if (this.closeButton.containsPoint(x, y)) {
            ExtensionGDX.onBackPressed();
            this.exitScreen();
        }
        return true;
    }
    
    @Override
    public void updateView() {
        // Each pack updates its own skeleton and then its collision box every frame, so taps are
        // tested against the current pose.
        this.skeleton.update();
        for (int i = 0; i < this.products.size(); ++i) {
            ((Product) this.products.get(i)).update();
        }
    }
    
    public void setExitCode(final int exitCode) {
        this.exitCode = exitCode;
    }
    
    /**
     * exitCode -999 (never set) and 20 both deallocate this view; any other value goes to
     * showDefaultView. For example, setExitCode(3) followed by exitScreen() shows default view 3
     * instead.
     */
    public final void exitScreen() {
        if (this.exitCode == -999) {
            ExtensionGDX.deallocateView();
        }
        else if (this.exitCode == 20) {
            ExtensionGDX.deallocateView();
        }
        else {
            ExtensionGDX.showDefaultView(this.exitCode);
        }
    }
    
    public void setup() {
        // Asset load errors are printed rather than rethrown.
        try {
            this.skeleton = new SpineSkeletonRI(this, new SkeletonResourcesRI("extensionRequiredAssets/energy/quickShop", QuickDiamondPack.shopScale));
            this.priceFont = new GameFont("extensionRequiredAssets/energy/fonts/priceCount/fonts");
            this.gemFont = new GameFont("extensionRequiredAssets/energy/fonts/gemCount/fonts");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.skeleton.setAnimation("idle", true);
        // Centres the shop skeleton on screen. The two updates that follow settle bone world
        // positions, which each Product constructor reads from the packN bones, so they must run
        // before the products are built.
        this.skeleton.skeleton.setPosition(ExtensionGDX.clientInterface.getScreenWidth() / 2.0f, ExtensionGDX.clientInterface.getScreenHeight() / 2.0f);
        this.skeleton.update();
        this.skeleton.update();
        final float scale = QuickDiamondPack.skeletonScale;
        // One resource set is shared by all six packs, and each Product picks its look by playing
        // animation pack1 to pack6.
        final SkeletonResourcesRI skeletonResourcesRI = new SkeletonResourcesRI("extensionRequiredAssets/energy/quickShopPacks", scale);
        this.products = new ArrayList();
        // Indices run 1 to 6, matching the pack bone and animation names and the positions read
        // from DiamondPackManager.products, so that list needs entries up to index 6.
        for (int i = 1; i <= 6; ++i) {
            this.products.add(new Product(i, skeletonResourcesRI));
        }
        (this.closeButton = GUIObject.createAtPoint(2, ExtensionGDX.clientInterface.getScreenWidth() * 0.9f, ExtensionGDX.clientInterface.getScreenHeight() * 0.10f, new Bitmap("extensionRequiredAssets/energy/close.png"))).setScale(QuickDiamondPack.closeButtonScale);
    }
    
    /**
     * On desktop, the success callback runs at once on the calling thread with no store call.
     * Elsewhere the store call blocks, so it runs on a new thread, and a tap made while that
     * thread is alive is dropped.
     */
    public void purchase(final String productId, final Runnable onSuccess) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        try {
            // only one purchase flow at a time
            if (QuickDiamondPack.purchaseThread != null && QuickDiamondPack.purchaseThread.isAlive()) {
                return;
            }
            (QuickDiamondPack.purchaseThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // code stays -1 when purchaseProduct throws, so an exception never counts as
                    // success below.
                    int code = -1;
                    IAPPurchase iapPurchase = null;
                    try {
                        final IAPPurchaseResponse response = IAP.purchaseProduct(productId, true, true);
                        code = response.responseCode;
                        iapPurchase = response.purchase;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    // Only response codes 101 and 103 count as success. The callback is posted
                    // with postRunnable so it runs on the libGDX render thread, while consume runs
                    // right away on this thread and may finish before the callback does.
                    if (code == 101 || code == 103) {
                        if (onSuccess != null) {
                            Gdx.app.postRunnable(onSuccess);
                        }
                        if (iapPurchase != null) {
                            IAP.consume(iapPurchase);
                        }
                    }
                }
            })).start();
        }
        catch (Throwable t) {
            // If creating or starting the thread fails, the error is printed and the callback
            // never runs.
            t.printStackTrace();
        }
    }
    
    public void setOnPurchased(final Runnable onPurchased) {
        this.onPurchased = onPurchased;
    }
    
    /**
     * These static accessors take the instance explicitly; Product and the purchase callback use
     * them to reach the outer fields.
     */
    public static Runnable getOnPurchased(final QuickDiamondPack quickDiamondPack) {
        return quickDiamondPack.onPurchased;
    }
    
    public static void closeQuickShop(final QuickDiamondPack quickDiamondPack) {
        quickDiamondPack.exitScreen();
    }
    
    public static GameFont getPriceFont(final QuickDiamondPack quickDiamondPack) {
        return quickDiamondPack.priceFont;
    }
    
    public static GameFont getGemFont(final QuickDiamondPack quickDiamondPack) {
        return quickDiamondPack.gemFont;
    }
    
    public static SpineSkeletonRI getSkeleton(final QuickDiamondPack quickDiamondPack) {
        return quickDiamondPack.skeleton;
    }
    
    public static ArrayList getProducts(final QuickDiamondPack quickDiamondPack) {
        return quickDiamondPack.products;
    }
    
    /**
     * Assigns the shared static and returns the same product.
     */
    public static Product setFeaturedProduct(final Product featuredProduct) {
        return QuickDiamondPack.featuredProduct = featuredProduct;
    }
    
    /**
     * One purchasable pack: its own skeleton placed at the shop skeleton's matching pack bone,
     * bones that anchor the heading, price and gem text, and a collision box used for taps.
     */
    public class Product implements AnimationEventListener
    {
        public String title;
        public String priceText;
        public String productId;
        public int gemCount;
        public float scale;
        public BoneRI packBone;
        public BoneRI fruitCostBone;
        public BoneRI headingBone;
        public BoneRI priceBone;
        public float headingScale;
        public float priceScale;
        public SpineSkeletonRI skeleton;
        public TextBox textBox;
        public CollisionSpineRI collision;

        @Override
        public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {
        }
        
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
        }
        
        @Override
        public void animationEventOfSkeleton(int eventId, float floatValue, String name) {
        }
        
        public Product(final int index, final SkeletonResourcesRI skeletonResourcesRI) {
            this.skeleton = new SpineSkeletonRI(this, skeletonResourcesRI);
            this.skeleton.setAnimation("pack" + index, true);
            // Reads the world position of the matching packN bone in the outer shop skeleton, so
            // the shop skeleton must already be loaded and updated. The pack skeleton is placed
            // there once and does not follow the bone afterwards.
            final BoneRI pack = getSkeleton(QuickDiamondPack.this).skeleton.findBone("pack" + index);
            this.packBone = pack;
            Product.this.skeleton.skeleton.setPosition(pack.getWorldX(), Product.this.packBone.getWorldY());
            // The heading and price bone X scales are captured once and used as text scales, so
            // later scale animation on those bones does not resize the text.
            Product.this.headingScale = (Product.this.headingBone = this.skeleton.skeleton.findBone("heading")).getScaleX();
            this.fruitCostBone = this.skeleton.skeleton.findBone("fruitCost");
            this.scale = QuickDiamondPack.itemScale;
            final BoneRI price = this.skeleton.skeleton.findBone("priceee");
            this.priceBone = price;
            Product.this.priceScale = price.getScaleX();
            try {
                Product.this.title = ((DiamondPackManager.ProductData) DiamondPackManager.products.get(index)).title;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Price, product id and gem count come from the same DiamondPackManager entry as the
            // title; productId is what purchase sends to the store.
            Product.this.priceText = ((DiamondPackManager.ProductData) DiamondPackManager.products.get(index)).price;
            Product.this.productId = ((DiamondPackManager.ProductData) DiamondPackManager.products.get(index)).iapId;
            Product.this.gemCount = ((DiamondPackManager.ProductData) DiamondPackManager.products.get(index)).gems;
            Product.this.textBox = new TextBox(getGemFont(QuickDiamondPack.this), 100, this.title, 1, 3, Product.this.headingScale, 0, null, null);
            Product.this.collision = new CollisionSpineRI(this.skeleton.skeleton);
            // A pack whose data sets setSelector becomes the static featuredProduct, and if
            // several do, the last one built wins.
            if (((DiamondPackManager.ProductData) DiamondPackManager.products.get(index)).setSelector) {
                setFeaturedProduct(this);
            }
        }
        
        public static int getGemCount(final Product product) {
            return product.gemCount;
        }
        
        /**
         * Price text is centred on the price bone using s = priceScale * itemScale, with x = boneX
         * - textWidth * s / 2 and y = boneY - lineHeight * s / 2. For example, priceScale 1,
         * itemScale .8 and a width of 100 give s = .8 and x 40 left of the bone. The gem count is
         * drawn with a ~ prefix at the fruitCost bone, uncentred, at this.scale.
         */
        public void draw(final PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeletonRI.draw(polygonSpriteBatch, this.skeleton.skeleton);
            getPriceFont(QuickDiamondPack.this).drawScaledXY(polygonSpriteBatch, this.priceText, this.priceBone.getWorldX() - getPriceFont(QuickDiamondPack.this).getTextWidth(this.priceText) * this.priceScale * QuickDiamondPack.itemScale / 2.0f, this.priceBone.getWorldY() - getPriceFont(QuickDiamondPack.this).getLineHeight() * this.priceScale * QuickDiamondPack.itemScale / 2.0f, this.priceScale * QuickDiamondPack.itemScale, this.priceScale * QuickDiamondPack.itemScale);
            getPriceFont(QuickDiamondPack.this).draw(polygonSpriteBatch, "~" + this.gemCount, this.fruitCostBone.getWorldX(), this.fruitCostBone.getWorldY(), this.scale);
        }
        
        /**
         * Updating the collision after the skeleton keeps the tap box in step with the pose just
         * computed.
         */
        public void update() {
            this.skeleton.update();
            this.collision.update();
        }
    }
}
