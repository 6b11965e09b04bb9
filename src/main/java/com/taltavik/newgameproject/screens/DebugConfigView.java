/*
 * Draws an in-game debug panel that switches a fixed list of named options on and off, and shows
 * their on/off states as a short hex code. Each option is a GUIObject whose frameIndex is 1 for on
 * and anything else for off. applyStates pushes these states to Debug.applyOption and
 * Debug.saveDebugSetting, and refreshCode re-encodes them after every change. Taps on option rows,
 * Select All or Clear All, or a hex string arriving through onMessage, each change frameIndex
 * first, then apply, then re-encode. The static active flag switches between the closed state,
 * which shows only the open button, and the open panel. Pointer input and drawing are skipped
 * while DebugEntityEditor.editorEnabled is set.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {



    public GUIObject openButton;
    public GUIObject closeButton;

    
    /**
     * Option buttons in the order they were added. That order fixes each option's bit in the hex
     * code, so inserting or reordering entries changes what existing codes mean.
     */
    public ArrayList options;
    public GUIObject clearAllButton;
    public GUIObject selectAllButton;

    public GUIObject runGcButton;

    /**
     * Y positions of the two yellow divider lines drawn across the open panel, set from screen
     * height in initComponents.
     */
    public float topLineY;
    public float bottomLineY;

    public GUIObject enterCodeButton;

    /**
     * Hex text from encodeStates, shown as "Code: ..." near the bottom of the open panel.
     */
    public String code;

    /**
     * Guards clearSubViews against re-entry while it runs. It is reset to false at the end, so a
     * later call clears again.
     */
    public boolean disposed = false;
    public GUIObject nextButton;
    public GUIObject previousButton;
    /**
     * Shared by every instance; while false only the open button is drawn and release input is
     * ignored.
     */
    public static boolean active;
    
    public static void onCreate(){
    }

    /**
     * Every button is built once from the screen size at construction, so the layout does not
     * follow later changes to GameManager.screenWidth or screenHeight.
     */
    public DebugConfigView() {
        
        initComponents();
        
    }

    /**
     * Static, so it closes the panel for every instance without touching any option states.
     */
    public static void deactivate(){
        active = false;
    }

    @Override
    public void onKeyEvent(int key, int action) {
    
    }
    @Override
    public void onKeyDown(int key) {
    
    }
    @Override
    public void onKeyUp(int key) {
    
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {
        
    }


    @Override
    public void render3D(ModelBatch bath) {
        
    }
    

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

        if (DebugEntityEditor.editorEnabled)
            return;

        if (!DebugConfigView.active){
            this.openButton.draw(spriteBatch);
            return;
        }

        // Dims the whole screen with black at alpha 100 before the panel elements are drawn on
        // top; the order of these calls is the stacking order.
        Bitmap.drawColoredPixel(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
        Bitmap.fillRect(spriteBatch, 0, this.bottomLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);
        Bitmap.fillRect(spriteBatch, 0, this.topLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);
        this.closeButton.draw(spriteBatch);
        this.runGcButton.draw(spriteBatch);
        drawOptions(spriteBatch);
        this.selectAllButton.draw(spriteBatch);
        this.clearAllButton.draw(spriteBatch);

        // The code label is centred on the point at 20% of screen width and 5% of height by
        // subtracting half its measured width and half a line height.
        Bitmap.drawString(spriteBatch, "Code: " + this.code, GameManager.screenWidth * 0.2f - Bitmap.gameFont.measureWidth("Code: " + this.code) / 2, GameManager.screenHeight * 0.05f - Bitmap.gameFont.getLineHeight() / 2);

        this.enterCodeButton.draw(spriteBatch);
    }

    @Override
    public void onEnter() {
        
    }

    @Override
    public void onPointerDrag(int x, int y, int id) {
        
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (DebugEntityEditor.editorEnabled)
            return;

        // Once the panel is open, a press does nothing; every other panel button acts on release.
        if (DebugConfigView.active){
            return;
        }

        // Opening happens on press and immediately applies every option's current state, so Debug
        // receives the panel's states even if nothing is then changed.
        if (this.openButton.contains(x, y)){
            DebugConfigView.active = true;
            applyStates();
        }

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (DebugEntityEditor.editorEnabled)
            return;

        if (!DebugConfigView.active){
            return;
        }

        // Close returns at once, so a release over Close never reaches the other buttons.
        if (this.closeButton.contains(x, y)) {
            DebugConfigView.active = false;
            return;
        }
        // No return here: the same release is still tested against the option rows and the other
        // buttons.
        if (this.runGcButton.contains(x, y)){
            System.gc();
        }
        // Every option under the pointer is toggled by nextFrame, and the whole set is then
        // applied and re-encoded; this fires once per release, so each tap moves an option one
        // frame on.
        for (int i = 0; i < this.options.count(); i++) {
            if (((GUIObject) this.options.get(i)).contains(x, y)) {

                ((GUIObject) this.options.get(i)).nextFrame();
                applyStates();
                refreshCode();
            }
        }
        // Select All and Clear All are exclusive. Each rewrites frameIndex values before the same
        // apply-and-encode pair that option taps use.
        if (this.selectAllButton.contains(x, y)){
            selectAllStates();
            applyStates();
            refreshCode();

        }else if (this.clearAllButton.contains(x, y))
        {
            clearStates();
            applyStates();
            refreshCode();
        }

        if (this.enterCodeButton.contains(x, y)) {
            PlatformService.setStatusText("Enter Code");
        }

    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onExit() {
        
    }



    @Override
    public void onMessage(String _message) {
        // A null or empty message is ignored; anything else is trimmed and treated as a hex code.
        if (_message == null || _message.equals("")){
            return;
        }
        applyHexCode(_message.trim());
    }

    @Override
    public void onCommand(int command, int code, String[] parameters) {
        
    }

    @Override
    public void onEnable(String name) {
        
    }

    @Override
    public void onDisable(String name) {
        
    }

    /**
     * Reads the string as base 16, writes it out in binary and drops the first digit, which is the
     * marker 1 that encodeStates puts in front so leading off options survive. Each remaining
     * digit sets the frameIndex of the option at the same position. Example: "d" is 13, binary
     * "1101", so options 0, 1 and 2 become 1, 0 and 1. Options beyond the digits keep their frame.
     * A string that is not valid hex makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    public final void applyHexCode(String _hexCode) {
        String binaryCode = Integer.toBinaryString(Integer.parseInt(_hexCode, 16));
        for (int i = 1; i < binaryCode.length(); i++) {
            char binaryDigit = binaryCode.charAt(i);
            ((GUIObject)options.get(i-1)).frameIndex = Integer.parseInt("" + binaryDigit);
        }
        applyStates();

        //refresh code

        refreshCode();
    }

    /**
     * Any frameIndex other than 1 counts as off. Each option is applied and saved under its
     * display text, so Debug identifies it by that text; renaming a label changes which setting it
     * reads and writes.
     */
    public void applyStates() {
        for (int i = 0; i < this.options.count(); i++) {

            GUIObject option = (GUIObject) this.options.get(i);

            boolean enabled = ((GUIObject) this.options.get(i)).frameIndex == 1 ? true : false;

            Debug.applyOption(option.text, enabled);

            Debug.saveDebugSetting(option.text, enabled);

        }
    }

    /**
     * Sets every option to frame 0 except the one whose text is exactly "Top Level Debug (9)",
     * which keeps whatever frame it already had.
     */
    public final void clearStates() {

        for (int i = 0; i < this.options.count(); i++) {

            GUIObject option = (GUIObject) this.options.get(i);

            if (option.text.equals("Top Level Debug (9)")) {
                //keep this enabled
                continue;
            }

            option.frameIndex = 0;
        }
    }

    @Override
    public void onUpdateEnd() {
        
    }

    /**
     * Positions the label at the given fractions of screen width and height, and sizes it to the
     * text plus 10 pixels each way. For example, on a 1280-wide screen 0.8 gives x = 1024. It is
     * drawn at scale 1.0, unlike the option buttons.
     */
    public final GUIObject createBottomButton(String title, float widthPercent, float heightPercent) {
        int[] area = {(int) (GameManager.screenWidth * widthPercent), (int) (GameManager.screenHeight * heightPercent), 0, 0};

        int titleWidth = Bitmap.gameFont.measureWidth(title);

        area[2] = titleWidth + 10;
        area[3] = Bitmap.gameFont.getLineHeight() + 10;

        return GUIObject.createLabelScaled(this.screenId, title, area[0], area[1], area[2] , area[3], 1.0f);
    }

    /**
     * Same sizing as createBottomButton, but drawn at scale 0.8.
     */
    public final GUIObject createOptionButton(String title, float widthPercent, float heightPercent){
        int[] area = {(int) (GameManager.screenWidth * widthPercent), (int) (GameManager.screenHeight * heightPercent), 0, 0};

        int titleWidth = Bitmap.gameFont.measureWidth(title);

        area[2] = titleWidth + 10;
        area[3] = Bitmap.gameFont.getLineHeight() + 10;

        return GUIObject.createLabelScaled(this.screenId, title, area[0], area[1], area[2] , area[3], 0.8f);
    }

    public final void drawOptions(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < this.options.count(); i++) {
            ((GUIObject) this.options.get(i)).draw(spriteBatch);
        }
    }

    /**
     * Must follow every frameIndex change, or the displayed code stops matching the options.
     */
    public final void refreshCode() {
        this.code = this.encodeStates();
    }


    /**
     * Packs the option states into a hex string, behind a leading 1 bit.
     */
    public final String encodeStates() {

        int length = this.options.count();
        int[] states = new int[length + 1];
        states[0] = 1;

        for (int i = 0; i < this.options.count(); i++) {
            GUIObject option = (GUIObject) this.options.get(i);
            states[i + 1] = option.frameIndex;
        }

        long output = 0;
        int currentIndex = 0;
        // Walks from the last option back to the marker, so the last option becomes bit 0 and
        // states[0], the marker, becomes the highest bit. Example with three options at 1, 0, 1:
        // states is {1,1,0,1}, giving 1+0+4+8 = 13, returned as "d". With 25 options the value has
        // 26 bits, so it fits in a long and still parses as an int in applyHexCode.
        for (int i = length; i >= 0; i--) {
            double toAdd = states[i] * Math.pow(2, currentIndex);
            output += toAdd;
            currentIndex++;
        }
        return Long.toHexString(output);
    }

    /**
     * Turns on every option, including Top Level Debug (9).
     */
    public final void selectAllStates() {

        for (int i = 0; i < this.options.count(); i++) {
            ((GUIObject) this.options.get(i)).frameIndex = 1;
        }

      
    }

    @Override
    public void deallocate() {
        
    }

    @Override
    public void clearSubViews() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;

        if (this.openButton != null) {
            this.openButton.disposeAll();
        }
        this.openButton = null;

        if (this.closeButton != null) {
            this.closeButton.disposeAll();
        }
        this.closeButton = null;

        if (this.options != null) {

            for (int i = 0; i < this.options.count(); i++) {
                if (options.get(i) != null) {
                    ((GUIObject) options.get(i)).disposeAll();
                }
            }
            // Each non-null option is disposed before the list is emptied and dropped.
            this.options.clear();
        }
        this.options = null;

        if (this.clearAllButton != null) {
            this.clearAllButton.disposeAll();
        }
        this.clearAllButton = null;

        if (this.selectAllButton != null) {
            this.selectAllButton.disposeAll();
        }
        this.selectAllButton = null;

        if (this.runGcButton != null) {
            this.runGcButton.disposeAll();
        }
        this.runGcButton = null;

        if (this.enterCodeButton != null) {
            this.enterCodeButton.disposeAll();
        }
        this.enterCodeButton = null;

        if (this.nextButton != null) {
            this.nextButton.disposeAll();
        }
        this.nextButton = null;

        if (this.previousButton != null) {
            this.previousButton.disposeAll();
        }
        this.previousButton = null;
        super.clearSubViews();

        this.disposed = false;

    }

    public void initComponents() {

        // The open button's width is measured on its title with "0" appended, plus 10 pixels; its
        // height is one line plus 10.
        int[] area = {(int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.1f), Bitmap.gameFont.measureWidth("Debug (9)" + 0) + 10, Bitmap.gameFont.getLineHeight() + 10};

        this.openButton = GUIObject.createLabel(this.screenId, "Debug (9)", area[0], area[1], area[2], area[3]);

        // Top line at 89% of screen height and bottom line at 10%; the option rows run between
        // them from 14% to 84%.
        this.topLineY = GameManager.screenHeight * 0.89f;
        this.bottomLineY = GameManager.screenHeight * 0.1f;


        this.closeButton = createBottomButton("Close", 0.8f, 0.94f);
        this.runGcButton = createBottomButton("Run GC", 0.1f, 0.94f);

        this.clearAllButton = createBottomButton("Clear All", 0.4f, 0.05f);
        this.selectAllButton = createBottomButton("Select All", 0.6f, 0.05f);
        this.enterCodeButton = createBottomButton("Enter Code", 0.8f, 0.05f);


              this.nextButton = createBottomButton("Next", 0.9f, 0.8f);
              this.previousButton = createBottomButton("Previous", 0.2f, 0.8f);

        // Rows step by 0.07 of screen height, in columns at 20%, 50% and 80% of the width.
        this.options = new ArrayList();

        options.add(createOptionButton("Top Level Debug (9)", 0.2f, 0.14f));
        options.add(createOptionButton("Free Scroller", 0.2f, 0.21000001f));
        options.add(createOptionButton("Gestures", 0.2f, 0.28f));
        options.add(createOptionButton("Logger", 0.2f, 0.35f));
        options.add(createOptionButton("Relation Viewer (P)", 0.2f, 0.42f));
        options.add(createOptionButton("Ruler", 0.2f, 0.48999998f));
        options.add(createOptionButton("Infinite HP", 0.2f, 0.56f));
        options.add(createOptionButton("Entity names", 0.2f, 0.63f));
        options.add(createOptionButton("FPS", 0.2f, 0.70f));
        options.add(createOptionButton("Entity Selector", 0.2f, 0.77f));
        options.add(createOptionButton("Spawn Points", 0.2f, 0.84f));


        options.add(createOptionButton("Display Gameplay Attributes", 0.5f, 0.14f));
        options.add(createOptionButton("Display Performance Attributes", 0.5f, 0.21000001f));
        options.add(createOptionButton("Screen Recorder", 0.5f, 0.28f));
        options.add(createOptionButton("Collisions And Paths (C)", 0.5f, 0.35f));
        options.add(createOptionButton("Speed Controller", 0.5f, 0.42f));
        options.add(createOptionButton("Show Grid (G)", 0.5f, 0.48999998f));

        options.add(createOptionButton("Decoration Transparent", 0.5f, 0.56f));
        options.add(createOptionButton("Bitmap debug", 0.5f, 0.63f));
        options.add(createOptionButton("Infinite Jumps", 0.5f, 0.70f));
        options.add(createOptionButton("Infinite Ammo", 0.5f, 0.77f));
        options.add(createOptionButton("Sound Events", 0.5f, 0.84f));
        options.add(createOptionButton("Infinite Lives", 0.8f, 0.14f));
        options.add(createOptionButton("High Damage", 0.8f, 0.21000001f));
        options.add(createOptionButton("Kill All Enemies", 0.8f, 0.28f));


        // Each option starts from the state Debug already reports for its text, and code is
        // encoded from those frames. Nothing is applied until the panel is opened or an option
        // changes.
        for (int i = 0; i < options.count(); i++) {
            boolean isEnabled = Debug.isOptionEnabled(((GUIObject) options.get(i)).text);
            ((GUIObject) options.get(i)).frameIndex = (isEnabled ? 1 : 0);
        }
        refreshCode();
    }


}
