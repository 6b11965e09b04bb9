/*
 * Turns Android MotionEvents into libGDX touch state and queued touch events held by a
 * DefaultAndroidInput. onTouch splits the action into its kind and its pointer index, and maps the
 * Android pointer id to a slot through input.realId. It then updates the per-slot arrays (touchX,
 * touchY, deltaX, deltaY, touched, button, pressure) and appends events through postTouchEvent,
 * all while holding the input's lock. The button index for a slot is set on down by toGdxButton
 * and reused by later move and up events for that slot.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;

import java.util.Arrays;

public class AndroidTouchHandler {
    /**
     * Slots of 20 or more are never written: a down with no free slot below 20 is dropped, and a
     * move stops at the first such slot.
     */
    public void onTouch(MotionEvent motionEvent, DefaultAndroidInput input) {
        // The low byte is the action kind (0 down, 1 up, 2 move, 3 cancel, 4 outside, 5 pointer
        // down, 6 pointer up), and bits 8 to 15 are the pointer index. For an action of 0x0105 the
        // kind is 5 and the index is 1.
        int action = motionEvent.getAction() & 255;
        int pointerIndex = (65280 & motionEvent.getAction()) >> 8;
        int pointerId = motionEvent.getPointerId(pointerIndex);
        long nanoTime = System.nanoTime();
        // Locking on input keeps the slot arrays and the event queue consistent for readers that
        // lock the same object.
        synchronized (input) {
            switch (action) {
                case 0:
                case 5:
                    int freePointer = input.getFreePointerIndex();
                    if (freePointer < 20) {
                        input.realId[freePointer] = pointerId;
                        int x = (int) motionEvent.getX(pointerIndex);
                        int y = (int) motionEvent.getY(pointerIndex);
                        int button = toGdxButton(motionEvent.getButtonState());
                        // An unknown button state (-1) posts no down event and leaves the slot
                        // marked untouched, but the slot stays claimed through realId.
                        if (button != -1) {
                            postTouchEvent(input, 0, x, y, freePointer, button, nanoTime);
                        }
                        input.touchX[freePointer] = x;
                        input.touchY[freePointer] = y;
                        input.deltaX[freePointer] = 0;
                        input.deltaY[freePointer] = 0;
                        input.touched[freePointer] = button != -1;
                        input.button[freePointer] = button;
                        input.pressure[freePointer] = motionEvent.getPressure(pointerIndex);
                        break;
                    }
                    break;
                case 1:
                case 3:
                case 4:
                case 6:
                    int upPointer = input.lookUpPointerIndex(pointerId);
                    if (upPointer != -1 && upPointer < 20) {
                        // Clearing realId first frees the slot for the next down.
                        input.realId[upPointer] = -1;
                        int x = (int) motionEvent.getX(pointerIndex);
                        int y = (int) motionEvent.getY(pointerIndex);
                        int button = input.button[upPointer];
                        if (button != -1) {
                            // A cancel is posted with type 5, and every other ending with type 1.
                            if (action != 3) {
                                postTouchEvent(input, 1, x, y, upPointer, button, nanoTime);
                            } else {
                                postTouchEvent(input, 5, x, y, upPointer, button, nanoTime);
                            }
                        }
                        input.touchX[upPointer] = x;
                        input.touchY[upPointer] = y;
                        input.deltaX[upPointer] = 0;
                        input.deltaY[upPointer] = 0;
                        input.touched[upPointer] = false;
                        input.button[upPointer] = 0;
                        input.pressure[upPointer] = 0.0f;
                        // On cancel every slot is released and unmarked, but only when the
                        // cancelled pointer was itself tracked; the other slots keep their last
                        // positions.
                        if (action == 3) {
                            Arrays.fill(input.realId, -1);
                            Arrays.fill(input.touched, false);
                            break;
                        }
                    }
                    break;
                case 2:
                    // A move event carries every active pointer, so each one is looked up by its
                    // id rather than by the action's pointer index.
                    int pointerCount = motionEvent.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        int movePointerId = motionEvent.getPointerId(i);
                        int x = (int) motionEvent.getX(i);
                        int y = (int) motionEvent.getY(i);
                        int pointer = input.lookUpPointerIndex(movePointerId);
                        if (pointer != -1) {
                            if (pointer >= 20) {
                                // This break leaves the for loop, so later pointers in the same
                                // event are skipped.
                                break;
                            }
                            int button = input.button[pointer];
                            if (button != -1) {
                                postTouchEvent(input, 2, x, y, pointer, button, nanoTime);
                            } else {
                                postTouchEvent(input, 4, x, y, pointer, 0, nanoTime);
                            }
                            // Deltas are taken before touchX and touchY are overwritten with the new
                            // position.
                            input.deltaX[pointer] = x - input.touchX[pointer];
                            input.deltaY[pointer] = y - input.touchY[pointer];
                            input.touchX[pointer] = x;
                            input.touchY[pointer] = y;
                            input.pressure[pointer] = motionEvent.getPressure(i);
                        }
                    }
                    break;
            }
        }
        // Runs after the lock is released, so a frame is requested for every event, even one that
        // changed nothing.
        Gdx.app.getGraphics().requestRendering();
    }

    /**
     * Fills an event taken from input.usedTouchEvents and appends it to input.touchEvents. Only called from inside onTouch's
     * block synchronized on input.
     */
    public final void postTouchEvent(DefaultAndroidInput input, int type, int x, int y, int pointer, int button, long timeStamp) {
        DefaultAndroidInput.TouchEvent touchEvent = input.usedTouchEvents.obtain();
        touchEvent.timeStamp = timeStamp;
        touchEvent.pointer = pointer;
        touchEvent.x = x;
        touchEvent.y = y;
        touchEvent.type = type;
        touchEvent.button = button;
        input.touchEvents.add(touchEvent);
    }

    /**
     * True only when the package manager reports the multitouch touchscreen feature.
     */
    public boolean supportsMultitouch(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    }

    // Maps a MotionEvent button state to a button index, or -1 if unknown.
    public final int toGdxButton(int buttonState) {
        // A state of 0, which a plain finger touch reports, counts as LEFT. Only exact
        // single-button states match: pressing primary and secondary together gives 3, which
        // returns -1.
        if (buttonState == 0 || buttonState == MotionEvent.BUTTON_PRIMARY) {
            return Buttons.LEFT;
        }
        if (buttonState == MotionEvent.BUTTON_SECONDARY) {
            return Buttons.RIGHT;
        }
        if (buttonState == MotionEvent.BUTTON_TERTIARY) {
            return Buttons.MIDDLE;
        }
        if (buttonState == MotionEvent.BUTTON_BACK) {
            return Buttons.BACK;
        }
        return buttonState == MotionEvent.BUTTON_FORWARD ? Buttons.FORWARD : -1;
    }
}
