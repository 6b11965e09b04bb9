/*
 * Calls Deallocator.deallocate on a KeyboardController whose listener is a small Listener holding
 * one object, first with that listener in the keep list and then with null. The checks show that
 * the target's reference to a kept object stays, that the kept object's own field is left set, and
 * that without a keep list the same reference is cleared. The last argument is false in both
 * calls.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.KeyboardController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.inputmapping.AG2Action;

import org.junit.Test;

/**
 * The release of a dropped controller (VirtualJoystick.deallocate): the objects handed beside it
 * are kept, so its listener, the player, still plays and still goes on to the next controller.
 */
public class DeallocatorTest {

    /**
     * A listener that does nothing; its position field gives deallocate a reference inside the
     * kept object to leave or clear.
     */
    static class Listener implements ControllerListener {
        Object position = new Object();
        public void onActionPressed(AG2Action action, float x, float y) {}
        public void onActionReleased(AG2Action action, float x, float y) {}
        public void onActionHeld(AG2Action action, float x, float y) {}
        public void onStarted() {}
    }

    @Test
    public void theObjectsHandedBesideTheTargetAreKeptAndLeftAsTheyAre() {
        KeyboardController controller = new KeyboardController();
        Listener listener = new Listener();
        controller.setListener(listener);
        ArrayList keep = new ArrayList();
        keep.add(listener);

        Deallocator.deallocate(controller, keep, false);
        // After the first call the target's tapToHold is null.
        assertNull("the target's own references stay", controller.tapToHold);
        assertSame("the reference to a kept object is cleared", listener, controller.listener);
        assertNotNull("a kept object is released too", listener.position);

        Deallocator.deallocate(controller, null, false);
        // With no keep list, the target's listener reference ends up null.
        assertNull(controller.listener);
    }
}
