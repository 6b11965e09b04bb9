/*
 * A debug screen that lists five labels and lets the user tap one to flip one of five static
 * boolean flags named after it. The label texts double as the keys that toggleOption matches, so a
 * tap in pointerReleased finds the label under the pointer, advances its frame and toggles the
 * flag with that name. The flags are reset to false each time the screen is constructed, and
 * pressing any key calls ViewGameplay.switchScreen(null).
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewOptimization extends Screen {
    /**
     * Static, so every instance shares one set of flags and other code can read them without a
     * reference to this screen.
     */
    public static boolean decoImageStopped, decoPolygonStopped, animationUpdateStopped, animationPaintStopped, boneTransformStopped;
    public ArrayList options;

    public ViewOptimization(int id, GameView parent) {
        super(id, parent, "ViewOptimization");

        options = new ArrayList();
        // Labels sit in one column at x 50, with y rising by 200 per option, from 50 to 850.
        options.add(createOption("stopDecoImage", 50, 50));
        options.add(createOption("stopDecoPolygon", 50, 250));
        options.add(createOption("stopAnimationUpdate", 50, 450));
        options.add(createOption("stopBoneTransform", 50, 650));
        options.add(createOption("stopAnimationPaint", 50, 850));

        boneTransformStopped = false;
        animationPaintStopped = false;
        animationUpdateStopped = false;
        decoPolygonStopped = false;
        decoImageStopped = false;
    }

    public GUIObject createOption(String text, int x, int y) {
        // Each label is its text's measured width plus 10 wide and one line height plus 10 tall;
        // text measuring 120 gives a width of 130.
        int w = 10 + Bitmap.gameFont.measureWidth(text), h = 10 + Bitmap.gameFont.getLineHeight();
        return GUIObject.createLabelScaled(id, text, x, y, w, h, 1);
    }

    @Override
    public void load() {
    }

    @Override
    public void keyPressed(int k) {
        // Every key code, whatever k is, leaves this screen the same way.
        ViewGameplay.switchScreen(null);
    }

    @Override
    public void keyReleased(int k) {
    }

    public void onResume() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        for (int i = 0; i < options.count(); i++)
            ((GUIObject) options.get(i)).draw(g);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        for (int i = 0; i < options.count(); i++) {
            // The tap's x and y go to contains, so both the column and the row are tested.
            if (((GUIObject) options.get(i)).contains(x, y)) {
                // The text is read before toggleOption, which turns it into the matching flag, so
                // renaming a label without updating toggleOption breaks the link.
                String s = ((GUIObject) options.get(i)).text;
                ((GUIObject) options.get(i)).nextFrame();
                toggleOption(s);
            }
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void update() {
    }

    @Override
    public void onMessage(String command) {

    }

    @Override
    public void onCommand(int direction, int swipeHandlerId, String[] info) {

    }

    public final void toggleOption(String option) {
        // Matching ignores case, text that matches none of the five names changes nothing, and two
        // taps on the same label return its flag to its old value.
        if (option.equalsIgnoreCase("stopDecoImage"))
            decoImageStopped = !decoImageStopped;
        else if (option.equalsIgnoreCase("stopDecoPolygon"))
            decoPolygonStopped = !decoPolygonStopped;
        else if (option.equalsIgnoreCase("stopAnimationUpdate"))
            animationUpdateStopped = !animationUpdateStopped;
        else if (option.equalsIgnoreCase("stopBoneTransform"))
            boneTransformStopped = !boneTransformStopped;
        else if (option.equalsIgnoreCase("stopAnimationPaint"))
            animationPaintStopped = !animationPaintStopped;
    }
}
