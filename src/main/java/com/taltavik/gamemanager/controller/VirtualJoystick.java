/*
 * An on-screen touch controller that draws up to two jump buttons and turns touches into listener
 * actions. The constructor sets the type, caches the button bitmaps, places both buttons at
 * default screen fractions and then applies any positions saved in Storage. Touch events branch on
 * currentType. A value of 2 means touches grab and drag the buttons to new positions. Any other
 * value treats a touch inside a button's enlarged hit box as a JUMP press, and any other touch as
 * a joystick press handed to tapToHold. Finger ids pair each press with the later touch-up or drag
 * from the same pointer, and onPause writes the button positions back to Storage.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

public class VirtualJoystick extends Controller
{
    /**
     * Grab state used only while currentType is 2, when buttons are being moved. It is kept apart
     * from jumpPressed/jumpFingerId, which track play presses.
     */
    public boolean jumpTouched;
    public int jumpPointer;
    public boolean jump2Touched;
    public int jump2Pointer;
    public Bitmap buttonImage;
    public Bitmap altButtonImage;

    public Bitmap stateSevenNormal;
    public Bitmap stateSevenPressed;
    public Bitmap stateFourNormal;
    public Bitmap stateFourPressed;
    public Bitmap stateFiveNormal;
    public Bitmap stateFivePressed;
    public Bitmap stateSixNormal;
    public Bitmap stateSixPressed;

    /**
     * Centre points of the two buttons. Drawing and both hit tests place the bitmaps around them
     * rather than at their top-left corners.
     */
    public Point jumpPosition;
    public Point jumpPosition2;

    /**
     * Pointer that pressed each button. Release resets it to a negative value so that no later
     * pointer id matches it until a new press.
     */
    public int jumpFingerId;
    public int jump2FingerId;

    public boolean jumpPressed;
    public boolean jump2Pressed;
    public boolean joystickPressed;

    public int joystickFingerId;

    /**
     * pressedScale enlarges the drawn bitmap while a button is held. hitScale widens the touch
     * box; for a 100-pixel button the box reaches 50*1.5 = 75 pixels each side of the centre.
     */
    public final float pressedScale = 1.2f;
    public final float hitScale = 1.5f;
    public boolean isReady = false;


    public VirtualJoystick(boolean isHudPacked) {
        super();
        initDefaults();
        loadAssets(isHudPacked);
        // initialize must run before anything reads the positions. Its onStop call creates the
        // Point objects that loadPositions then writes into.
        initialize();
    }

    public final void releaseJump(int x, int y) {
        jumpPressed = false;
        jumpFingerId = -99;
        if (listener != null) {
            listener.onActionReleased(AG2Action.JUMP, x, y);
        }
    }

    /**
     * The second button reports the same JUMP action as the first, so the listener cannot tell the
     * two apart.
     */
    public final void releaseJump2(int x, int y) {
        jump2Pressed = false;
        jump2FingerId = -99;
        if (listener != null) {
            listener.onActionReleased(AG2Action.JUMP, x, y);
        }
    }

    /**
     * Ends a drag grab only; it does not touch the pressed state or notify the listener.
     */
    public final void clearJumpTouch() {
        jumpTouched = false;
        jumpPointer = -984;
    }

    public final void clearJump2Touch() {
        jump2Touched = false;
        jump2Pointer = -984;
    }


    /**
     * The x and y arguments are ignored, and tapToHold always receives -999 coordinates.
     */
    public final void releaseJoystick(int x, int y) {
        joystickPressed = false;
        joystickFingerId = -299;
        tapToHold.release(-999.0f, -999.0f);
    }

    /**
     * The listener is handed to Deallocator together with this controller, then the press flags
     * are cleared so no button stays drawn as pressed.
     */
    @Override
    public void deallocate() {
        final ArrayList deallocatables = new ArrayList<>();
        deallocatables.add(listener);
        Deallocator.deallocate(this, deallocatables, false);

        jumpPressed = false;
        jump2Pressed = false;
        joystickPressed = false;
    }

    public void initDefaults() {
        type = 3;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        drawButtons(spriteBatch);
    }

    @Override
    public void onKeyDown(int key) {
        // no input given by keys here.
    }

    @Override
    public void onKeyUp(int key) {
        // no input taken by keys here.
    }

    /**
     * While buttons are being moved, a drag relocates them. Otherwise only the finger that started
     * the joystick press produces SHOOT held events, carrying its current coordinates.
     */
    @Override
    public void onTouchDragged(int pointerId, int screenX, int screenY) {
        if (currentType == 2) {
            updateDrag(pointerId, screenX, screenY);
            return;
        }
        if (joystickPressed && pointerId == joystickFingerId && listener != null) {
            listener.onActionHeld(AG2Action.SHOOT, screenX, screenY);
        }
    }

    @Override
    public void onTouchDown(int pointerId, int screenX, int screenY) {
        if (currentType == 2) {
            handleMultiTouchDown(pointerId, screenX, screenY);
            return;
        }
        handleTouchDown(pointerId, screenX, screenY);
    }

    @Override
    public void onTouchUp(int pointerId, int screenX, int screenY) {
        if (currentType == 2) {
            handleMultiTouchUp(pointerId, screenX, screenY);
            return;
        }
        handleTouchUp(pointerId, screenX, screenY);
    }

    /**
     * Resets the first button's grab and press and the joystick before onStarted. The listener
     * therefore always receives a JUMP release first, even if nothing was pressed.
     */
    @Override
    public void onStart() {
        clearJumpTouch();
        releaseJump(-999, -999);
        releaseJoystick(-999, -999);
        if (listener != null) {
            listener.onStarted();
        }
    }

    /**
     * Recreates both positions at fixed screen fractions, discarding any dragged positions not yet
     * saved. On a 1280x720 screen they become (1175.04, 640.8) and (128, 640.8).
     */
    @Override
    public void onStop() {
        jumpPosition = new Point(GameManager.screenWidth * 0.918f, GameManager.screenHeight * 0.89f);
        jumpPosition2 = new Point(GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.89f);
    }

    /**
     * Coordinates are stored as strings by concatenation; loadPositions parses them back with
     * Float.parseFloat.
     */
    @Override
    public void onPause() {

        Storage.putString("jumpPositionX", jumpPosition.x + "");
        Storage.putString("jumpPositionY", jumpPosition.y + "");
        Storage.putString("jumpPositionX2", jumpPosition2.x + "");
        Storage.putString("jumpPositionY2", jumpPosition2.y + "");

    }

    @Override
    public void onUpdate() {
    }

    /**
     * The grabbed button's centre follows the finger exactly. If both buttons were grabbed by the
     * same pointer, both move to the same point.
     */
    public final void updateDrag(int pointerId, int screenX, int screenY) {
        if (jumpTouched && jumpPointer == pointerId) {
            jumpPosition.x = screenX;
            jumpPosition.y = screenY;
        }
        if (jump2Touched && jump2Pointer == pointerId) {
            jumpPosition2.x = screenX;
            jumpPosition2.y = screenY;
        }
    }

    /**
     * The hit test uses buttonImage for both buttons, whichever skin is drawn. The two checks are
     * independent, so one touch on overlapping buttons grabs both.
     */
    public final void handleMultiTouchDown(int pointerId, int screenX, int screenY) {
        if (Controller.isPointInBitmap(buttonImage, jumpPosition, screenX, screenY)) {
            jumpTouched = true;
            jumpPointer = pointerId;
        }
        if (Controller.isPointInBitmap(buttonImage, jumpPosition2, screenX, screenY)) {
            jump2Touched = true;
            jump2Pointer = pointerId;
        }
    }

    public final void handleMultiTouchUp(int pointerId, int screenX, int screenY) {
        if (jumpTouched && jumpPointer == pointerId) {
            clearJumpTouch();
        }
        if (jump2Touched && jump2Pointer == pointerId) {
            clearJump2Touch();
        }
    }

    public final void drawButtons(PolygonSpriteBatch spriteBatch) {
        if (currentType != 2) {
            String[] debugOptionNames = Debug.debugOptionNames;
        }

        // The skin comes from currentType values 4 to 7; any other value, including 2 and 3, draws
        // nothing. Normal bitmaps are drawn unscaled with their top-left at centre minus half
        // size, so an 80x80 bitmap centred at (100, 500) starts at (60, 460). Pressed bitmaps use
        // the same corner with origin at half size and pressedScale, so they grow around the
        // centre.
        switch (currentType) {
            default:
                break;
            case 4:
                if (jumpPressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateFourPressed, jumpPosition.x - stateFourPressed.getWidth() / 2, jumpPosition.y - stateFourPressed.getHeight() / 2, stateFourPressed.getWidth() / 2, stateFourPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateFourNormal, jumpPosition.x - stateFourNormal.getWidth() / 2, jumpPosition.y - stateFourNormal.getHeight() / 2);
                }
                break;
            case 5:
                if (jumpPressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateFivePressed, jumpPosition.x - stateFivePressed.getWidth() / 2, jumpPosition.y - stateFivePressed.getHeight() / 2, stateFivePressed.getWidth() / 2, stateFivePressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateFiveNormal, jumpPosition.x - stateFiveNormal.getWidth() / 2, jumpPosition.y - stateFiveNormal.getHeight() / 2);
                }
                break;
            case 6:
                if (jumpPressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateSixPressed, jumpPosition.x - stateSixPressed.getWidth() / 2, jumpPosition.y - stateSixPressed.getHeight() / 2, stateSixPressed.getWidth() / 2, stateSixPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateSixNormal, jumpPosition.x - stateSixNormal.getWidth() / 2, jumpPosition.y - stateSixNormal.getHeight() / 2);
                }
                break;
            case 7:
                if (jumpPressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateSevenPressed, jumpPosition.x - stateSevenPressed.getWidth() / 2, jumpPosition.y - stateSevenPressed.getHeight() / 2, stateSevenPressed.getWidth() / 2, stateSevenPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateSevenNormal, jumpPosition.x - stateSevenNormal.getWidth() / 2, jumpPosition.y - stateSevenNormal.getHeight() / 2);
                }

        }
        // Same skin selection for the second button, driven by jump2Pressed and jumpPosition2.
        switch (currentType) {
            default:
                break;
            case 4:
                if (jump2Pressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateFourPressed, jumpPosition2.x - stateFourPressed.getWidth() / 2, jumpPosition2.y - stateFourPressed.getHeight() / 2, stateFourPressed.getWidth() / 2, stateFourPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateFourNormal, jumpPosition2.x - stateFourNormal.getWidth() / 2, jumpPosition2.y - stateFourNormal.getHeight() / 2);
                }
                break;
            case 5:
                if (jump2Pressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateFivePressed, jumpPosition2.x - stateFivePressed.getWidth() / 2, jumpPosition2.y - stateFivePressed.getHeight() / 2, stateFivePressed.getWidth() / 2, stateFivePressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateFiveNormal, jumpPosition2.x - stateFiveNormal.getWidth() / 2, jumpPosition2.y - stateFiveNormal.getHeight() / 2);
                }
                break;
            case 6:
                if (jump2Pressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateSixPressed, jumpPosition2.x - stateSixPressed.getWidth() / 2, jumpPosition2.y - stateSixPressed.getHeight() / 2, stateSixPressed.getWidth() / 2, stateSixPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateSixNormal, jumpPosition2.x - stateSixNormal.getWidth() / 2, jumpPosition2.y - stateSixNormal.getHeight() / 2);
                }
                break;
            case 7:
                if (jump2Pressed) {
                    Bitmap.drawBitmapFloat(spriteBatch, stateSevenPressed, jumpPosition2.x - stateSevenPressed.getWidth() / 2, jumpPosition2.y - stateSevenPressed.getHeight() / 2, stateSevenPressed.getWidth() / 2, stateSevenPressed.getHeight() / 2, 0.0f, pressedScale, pressedScale);
                }
                else {
                    Bitmap.drawBitmap(spriteBatch, stateSevenNormal, jumpPosition2.x - stateSevenNormal.getWidth() / 2, jumpPosition2.y - stateSevenNormal.getHeight() / 2);
                }
                break;

        }

    }

    /**
     * A missing key yields "0.0f", which Float.parseFloat reads as 0. A zero therefore keeps the
     * default from onStop, so a saved coordinate of exactly 0 is also ignored. Each axis of each
     * button is applied separately.
     */
    public final void loadPositions() {
        float x = Float.parseFloat(Storage.getString("jumpPositionX", "0.0f"));
        if (x != 0) {
            jumpPosition.x = x;
        }
        float y = Float.parseFloat(Storage.getString("jumpPositionY", "0.0f"));
        if (y != 0) {
            jumpPosition.y = y;
        }

        x = Float.parseFloat(Storage.getString("jumpPositionX2", "0.0f"));
        if (x != 0) {
            jumpPosition2.x = x;
        }
        y = Float.parseFloat(Storage.getString("jumpPositionY2", "0.0f"));
        if (y != 0) {
            jumpPosition2.y = y;
        }
    }

    public final void initialize() {
        onStop();
        loadPositions();
    }

    /**
     * Packing is switched to HUD only around these bitmap lookups and restored at the end, so
     * later loads are unaffected.
     */
    public final void loadAssets(boolean isHudPacked) {
        if(isHudPacked)
        {
            Bitmap.setPacking(Bitmap.Packing.HUD);
        }
        BitmapCacher.loadJumpButtons();
        buttonImage = BitmapCacher.joystickJump;
        altButtonImage = BitmapCacher.joystickJumpPressed;

        stateSevenNormal = BitmapCacher.jumpButtonTypeSeven;
        stateSevenPressed = BitmapCacher.jumpButtonTypeSevenPressed;
        stateFourNormal = BitmapCacher.jumpButtonTypeFour;
        stateFourPressed = BitmapCacher.jumpButtonTypeFourPressed;
        stateFiveNormal = BitmapCacher.jumpButtonTypeFive;
        stateFivePressed = BitmapCacher.jumpButtonTypeFivePressed;
        stateSixNormal = BitmapCacher.jumpButtonTypeSix;
        stateSixPressed = BitmapCacher.jumpButtonTypeSixPressed;
        Bitmap.restorePacking();
    }

    /**
     * The hit box extends hitScale times half the bitmap around the centre. For a 100x100 button
     * at (1175, 640), x must lie in (1100, 1250) and y in (565, 715), with the bounds excluded.
     */
    public final void handleTouchDown(int pointerId, int screenX, int screenY) {

        // With currentType 3 both button tests are skipped, so every touch becomes a joystick
        // press. A hit on the first button returns at once, so one touch never presses both
        // buttons.
        if (currentType != 3 && jumpPosition != null) {
            if (((float) screenX) > jumpPosition.x - ((float) (buttonImage.getHeight() / 2)) * hitScale && ((float) screenY) > jumpPosition.y - ((float) (buttonImage.getHeight() / 2)) * hitScale && ((float) screenX) < jumpPosition.x + ((float) (buttonImage.getWidth() / 2)) * hitScale && ((float) screenY) < jumpPosition.y + ((float) (buttonImage.getHeight() / 2)) * hitScale) {
                HUDHelpPrompts.hideJumpPrompt();
                jumpPressed = true;
                jumpFingerId = pointerId;
                // As the keyboard does, the press reports JUMP; releaseJump reports its release.
                if (listener != null) {
                    listener.onActionPressed(AG2Action.JUMP, screenX, screenY);
                }
                return;
            }
        }
        // Reached only when the first button missed. Missing the second button as well sends the
        // touch to the joystick.
        if (currentType != 3 && jumpPosition2 != null && ((float) screenX) > jumpPosition2.x - ((float) (buttonImage.getHeight() / 2)) * hitScale && ((float) screenY) > jumpPosition2.y - ((float) (buttonImage.getHeight() / 2)) * hitScale && ((float) screenX) < jumpPosition2.x + ((float) (buttonImage.getWidth() / 2)) * hitScale && ((float) screenY) < jumpPosition2.y + ((float) (buttonImage.getHeight() / 2)) * hitScale) {
            HUDHelpPrompts.hideJumpPrompt();
            jump2Pressed = true;
            jump2FingerId = pointerId;
            if (listener != null) {
                listener.onActionPressed(AG2Action.JUMP, screenX, screenY);
            }
        }
        else {
            joystickPressed = true;
            joystickFingerId = pointerId;
            tapToHold.press(screenX, screenY);
        }
    }

    /**
     * Each release is matched by finger id on its own, so one touch-up ends only the presses
     * started by that pointer. The joystick release does not depend on currentType.
     */
    public final void handleTouchUp(int pointerId, int screenX, int screenY) {
        if (joystickPressed && pointerId == joystickFingerId) {
            releaseJoystick(screenX, screenY);
        }
        if (currentType != 3 && jumpPressed && pointerId == jumpFingerId) {
            releaseJump(screenX, screenY);
        }
        if (currentType != 3 && jump2Pressed && pointerId == jump2FingerId) {
            releaseJump2(screenX, screenY);
        }
    }

}
