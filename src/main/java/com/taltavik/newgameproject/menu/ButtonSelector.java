/*
 * Moves a single focus highlight among registered buttons in response to direction key codes, for
 * controller or remote input. Buttons enter registeredButtons one at a time or from the bounding
 * boxes of a spine skeleton. moveSelection picks the nearest qualifying button in the key's angle
 * sector, and selectButton deselects the old focus and marks the new one. The focused button is
 * held in a static field, so every selector shares it. The reachability checks read buttonList,
 * not registeredButtons, and treat a null buttonList as no restriction.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;


public class ButtonSelector {
    /**
     * While true, key handling and update do nothing and getSelected returns null.
     */
    public boolean disabled;
    public ArrayList buttonList;
    public ArrayList registeredButtons;

    public static SelectableButton selectedButton;

    /**
     * Started on each directional move or forced selection; update stops it once it reports done.
     */
    public Timer inputTimer = new Timer(0.1f);

    /**
     * pulseAngle advances in update and restarts at 0 on each new selection; pulseValue is its
     * sine.
     */
    public float pulseAngle;
    public float pulseValue;

    /**
     * Guards dispose against re-entry while it runs.
     */
    public boolean disposing = false;

    public static void clearSelected() {
        ButtonSelector.selectedButton = null;
    }


    /**
     * Tests whether possibleTarget lies in the key's angle sector, seen from from, or from the
     * screen centre when from is null. A button never counts as lying in a direction from itself.
     */
    public static boolean isInDirection(SelectableButton possibleTarget, SelectableButton from, int direction, int tolerance) {
        float x = GameManager.screenWidth / 2, y = GameManager.screenHeight / 2;
        if (from != null) {
            x = from.getX();
            y = from.getY();
        }
        float angle;

        if (from == possibleTarget) {
            return false;
        }

        // Each direction key accepts targets inside an angle sector, widened by the tolerance.
        switch (direction) {

            // Each tolerance step widens the sector by 10 degrees on both sides: key 114 accepts
            // 55 to 125 at tolerance 0 and 35 to 145 at tolerance 2. Unknown codes return false.
            case 114:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(x, y, possibleTarget.getX(), possibleTarget.getY()));
                return (angle >= 55 - tolerance * 10 && angle < 125 + tolerance * 10);
            case 117:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(x, y, possibleTarget.getX(), possibleTarget.getY()));
                // This sector wraps through 0, so it joins two bounds with an or: below 35 or
                // above 325 at tolerance 0.
                return (angle < 35 + tolerance * 10 || angle > 325 - tolerance * 10);
            case 115:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(x, y, possibleTarget.getX(), possibleTarget.getY()));
                return (angle >= 235 - tolerance * 10 && angle < 305 + tolerance * 10);
            case 116:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(x, y, possibleTarget.getX(), possibleTarget.getY()));
                return (angle >= 145 - tolerance * 10 && angle < 215 + tolerance * 10);
        }
        return false;
    }

    public static boolean isOnScreen(SelectableButton possibleTarget) {
        // Disabled is checked before always-visible. Otherwise, a 10-pixel margin past each screen
        // edge still counts as on screen.
        if (possibleTarget.isDisabled()) return false;
        if (possibleTarget.isAlwaysVisible()) return true;
        float x = possibleTarget.getX();
        float y = possibleTarget.getY();
        return (x > -10 && x < GameManager.screenWidth + 10 && y > -10 && y < GameManager.screenHeight + 10);
    }

    public static boolean anyOnScreen(ArrayList<SelectableButton> buttonList) {
        for (int i = 0; i < buttonList.size(); i++) {
            if (isOnScreen(buttonList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops both lists and the timer. The flag is cleared at the end, so a later call runs again.
     * The static selection is left in place.
     */
    public void dispose() {
        if (disposing) return;
        disposing = true;
        this.buttonList = null;
        if (this.registeredButtons != null) {
            this.registeredButtons.clear();
        }
        this.registeredButtons = null;
        if (inputTimer != null) {
            inputTimer.dispose();
        }
        inputTimer = null;
        disposing = false;
    }

    public void addGuiObject(GUIObject guiObject) {
        if (registeredButtons == null) {
            registeredButtons = new ArrayList();
        }
        registeredButtons.add(guiObject);
    }

    /**
     * Each bounding box of the default skin becomes a SpineBoxButton. With selectFirst, every
     * enabled on-screen box is selected in turn, so the last such box keeps the focus.
     */
    public void addSpineAttachments(CollisionSpine spine, boolean selectFirst) {
        if (registeredButtons == null) {
            registeredButtons = new ArrayList();
        }
        Array<Attachment> attachments = getSkinAttachments(spine);
        for (int index = 0; index < attachments.size; index++) {
            Attachment attachment = attachments.get(index);
            if (attachment instanceof BoundingBoxAttachment) {
                SpineBoxButton b = new SpineBoxButton((BoundingBoxAttachment) attachment, spine);
                registeredButtons.add(b);
                if (selectFirst && !b.isDisabled() && isOnScreen(b)) {
                    this.selectButton(b);
                }
            }
        }
    }

    /**
     * Every attachment of the skeleton's default skin, slot by slot.
     */
    public static Array<Attachment> getSkinAttachments(CollisionSpine spine) {
        // findAttachmentsForSlot appends to the array, so one array gathers every slot; a skeleton
        // without a default skin gives an empty array.
        Array<Attachment> attachments = new Array<>();
        Skin skin = spine.getSkeleton().getData().getDefaultSkin();
        if (skin != null) {
            for (int slot = 0; slot < spine.getSkeleton().getSlots().size; slot++) {
                skin.findAttachmentsForSlot(slot, attachments);
            }
        }
        return attachments;
    }

    /**
     * With selectFirst the new button takes the focus at once, even when it is disabled or off
     * screen.
     */
    public void addSelectable(SelectableButton selectable, boolean selectFirst) {
        if (registeredButtons == null) {
            registeredButtons = new ArrayList();
        }
        registeredButtons.add(selectable);
        if (selectFirst) {
            this.selectButton(selectable);
        }
    }

    /**
     * Collects the same boxes as addSpineAttachments, but selects none of them.
     */
    public void addSpineBoxes(CollisionSpine spine) {
        if (registeredButtons == null) {
            registeredButtons = new ArrayList();
        }
        Array<Attachment> attachments = getSkinAttachments(spine);
        for (int index = 0; index < attachments.size; index++) {
            Attachment attachment = attachments.get(index);
            if (attachment instanceof BoundingBoxAttachment) {
                SpineBoxButton b = new SpineBoxButton((BoundingBoxAttachment) attachment, spine);
                // Marks the box as registered before adding it.
                b.registered = true;
                registeredButtons.add(b);
            }
        }
    }

    /**
     * Also true for an empty list; buttonList must not be null here.
     */
    public final boolean allDisabled() {
        for (int i = 0; i < buttonList.size(); i++) {
            if (!((SelectableButton) buttonList.get(i)).isDisabled()) return false;
        }
        return true;
    }

    /**
     * Returns the distance of the first on-screen button in buttonList, or 0 when none is on
     * screen.
     */
    public final double firstVisibleDistance() {
        for (int i = 0; i < buttonList.size(); i++) {
            if (isOnScreen((SelectableButton) buttonList.get(i))) {
                return ((SelectableButton) buttonList.get(i)).getDistance();
            }
        }
        return 0;
    }

    /**
     * Scans every registered button with tolerance 0, then 1, and so on up to 5, stopping after
     * the first pass that finds a candidate. A candidate must be in the sector, on screen,
     * reachable and unlocked, and the nearest one to the current focus, or to the screen centre,
     * wins. If no pass finds one, the current button is selected again, which restarts its pulse.
     */
    public void moveSelection(int direction) {
        if (registeredButtons == null) {
            registeredButtons = new ArrayList();
        }
        SelectableButton best = selectedButton;
        boolean found = false;
        PREP:
        for (int range = 0; !found; range++) {
            com.taltavik.platform.Iterator it = registeredButtons.iterator();
            Point a = new Point();
            Point b = new Point();

            float distance = Float.MAX_VALUE;
            for (SelectableButton btn; it.moveNext(); ) {
                btn = (SelectableButton) it.getCurrent();
                if (isInDirection(btn, selectedButton, direction, range) && isOnScreen(btn) && isReachable(btn) && !btn.isLocked()) {
                    if (selectedButton != null) {
                        a.x = selectedButton.getX();
                        a.y = selectedButton.getY();
                    } else {
                        a.x = GameManager.screenWidth / 2;
                        a.y = GameManager.screenHeight / 2;
                    }
                    b.x = btn.getX();
                    b.y = btn.getY();
                    float dist = Utility.pointDistance(b, a);
                    if (dist < distance) {
                        best = btn;
                        distance = dist;
                        found = true;
                    }
                }
            }
            // The check comes after the pass, so tolerance 5 is still scanned before giving up.
            if (range > 4) break PREP;
        }
        selectButton(best);
    }

    /**
     * Passing null only clears the focus. A non-null button gets state 1, scale 1 and a restarted
     * pulse.
     */
    public final void selectButton(SelectableButton button) {
        deselect();
        if (button != null) {
            selectedButton = button;
            selectedButton.setState(1);
            selectedButton.setSelected(true);
            selectedButton.setScale(1f);
            pulseAngle = 0;
        }
    }

    /**
     * When buttonList is null, all disabled, or wholly off screen, every button passes. Otherwise
     * a button must be selectable and farther than the first on-screen entry's distance.
     */
    public final boolean isReachable(SelectableButton b) {
        if (buttonList == null || allDisabled() || !anyOnScreen(buttonList)) {
            return true;
        }
        return b.isSelectable() && b.getDistance() > firstVisibleDistance();
    }

    /**
     * An exception from setSelected is printed and swallowed, so the static focus is still
     * cleared.
     */
    public void deselect() {
        if (selectedButton != null) {
            try {
                selectedButton.setSelected(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            selectedButton = null;
        }
    }

    /**
     * On Android the selector works only while a controller or TV remote is connected, and drops
     * the focus otherwise; other platforms always enable it.
     */
    public void updateTouchMode() {
        if (PlatformService.isAndroid()) {
            if (GameGDX.instance.platform.isControllerConnected() || GameGDX.instance.platform.isTvRemote()) {
                disabled = false;
            } else {
                disabled = true;
                selectButton(null);
                selectedButton = null;
            }
        } else {
            disabled = false;
        }
    }

    /**
     * Scrolls the view to the new focus and starts the input timer; a null button only clears the
     * focus and logs.
     */
    public void forceSelect(SelectableButton button) {
        selectButton(button);

        if (button != null) {
            GameManager.onScroll(selectedButton.getX(), selectedButton.getY());
            inputTimer.play();
        } else {
            Debug.logInfo("forceSetSelectableButton null");
        }
    }

    public void selectByName(String name) {
        SelectableButton button = findByName(name);
        forceSelect(button);
    }

    /**
     * Matches entities and spine boxes by name; returns null if none matches.
     */
    public SelectableButton findByName(String name) {
        ArrayList<SelectableButton> selectableItems = getButtonList();
        if (selectableItems == null) return null;
        com.taltavik.platform.Iterator it = selectableItems.iterator();
        SelectableButton current = null;
        while (it.moveNext()) {
            current = (SelectableButton) it.getCurrent();
            String buttonName = null;
            // Only entities and spine boxes carry names here. Any other button gives null, which
            // never equals name, and name itself must not be null.
            if (current instanceof Entity) buttonName = ((Entity) current).name;
            else if (current instanceof SpineBoxButton) {
                buttonName = ((SpineBoxButton) current).getName();
            }
            if (name.equals(buttonName)) {
                return current;
            }
        }
        return null;
    }

    public ArrayList getButtonList() {
        return registeredButtons;
    }

    /**
     * Returns null while disabled even though the static field still holds the focus.
     */
    public SelectableButton getSelected() {
        if (disabled) return null;
        return selectedButton;
    }

    /**
     * Releasing code 150 resets the focused button unless input is locked.
     */
    public void onKeyReleased(int arg) {
        if (disabled) return;
        if (selectedButton != null && !GameManager.isInputLocked) {
            switch (arg) {
                case 150:
                    selectedButton.reset();
                    break;
            }
        }
    }

    /**
     * Pressing code 150 releases the focused button. The four direction codes move the focus and
     * scroll the view to it.
     */
    public void onKeyPressed(int arg) {
        if (disabled) return;
        if (GameManager.isInputLocked) return;
        switch (arg) {
            case 150:
                if (selectedButton != null) {
                    selectedButton.release();
                }

                break;
            case 117:
            case 116:
            case 114:
            case 115:
                inputTimer.play();
                moveSelection(arg);
                if (selectedButton != null)
                    GameManager.onScroll(selectedButton.getX(), selectedButton.getY());
                break;
        }
    }

    /**
     * Each call advances the pulse by 5 degrees and restarts it at 1 once past 360, so 72 calls
     * from 0 reach 360 and the 73rd gives 1. While disabled or locked, nothing advances, not even
     * the timer.
     */
    public void update() {
        if (disabled) return;
        if (GameManager.isInputLocked) {
            return;
        }
        if (selectedButton != null) {
            float speed = 5;
            pulseAngle += speed;
            if (pulseAngle > 360) {
                pulseAngle = 1;
            }
            pulseValue = Utility.sinDeg(pulseAngle);
        }
        if (inputTimer.update()) {
            inputTimer.stop();
        }
    }

    /**
     * Unlike findByName, this removes every button with that name, through the iterator so the
     * scan can go on.
     */
    public void removeByName(String name) {
        if (registeredButtons == null) return;
        ArrayList<SelectableButton> selectableItems = getButtonList();
        if (selectableItems == null) return;
        com.taltavik.platform.Iterator it = selectableItems.iterator();
        SelectableButton current = null;
        while (it.moveNext()) {
            current = (SelectableButton) it.getCurrent();
            String buttonName = null;
            if (current instanceof Entity) buttonName = ((Entity) current).name;
            else if (current instanceof SpineBoxButton) {
                buttonName = ((SpineBoxButton) current).getName();
            }
            if (name.equals(buttonName)) {
                it.remove();
            }
        }

    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }
}
