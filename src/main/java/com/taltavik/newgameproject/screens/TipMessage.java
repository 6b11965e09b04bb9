/*
 * Draws a rotating gameplay tip: a "TIP :" title followed by one randomly chosen message whose
 * lines stack downwards, with optional animated dots. create builds the object and chooses the tip
 * table for the current game mode through loadMessages. loadMessages must run before paint because
 * paint indexes messages. paint first calls rotateMessage, which swaps in a new random tip after 7
 * seconds, then draws the title with the message lines beside it. releaseResources disposes the
 * font and position, while deallocate only drops the references.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.PlatformService;

public class TipMessage {

    /**
     * Both colours are opaque white; paint passes their channels to drawTinted.
     */
    public final ColorRGBA titleColor = new ColorRGBA(255, 255, 255, 255);
    public final ColorRGBA textColor = new ColorRGBA(255, 255, 255, 255);
    public Point position;
    public GameFont font;

    public String title;
    /**
     * Row of messages being drawn, set at random by loadMessages and rotateMessage.
     */
    public int messageIndex;
    public int lineIndex;
    /**
     * Each row is one tip and each column one line of it, drawn below the previous line.
     */
    public String[][] messages;
    /**
     * Starts at 0, so the first paint call already rotates and replaces the index loadMessages
     * chose.
     */
    public long lastRotateTime;
    public long lastBlinkTime;
    /**
     * Milliseconds between steps of the dot animation.
     */
    public long blinkInterval = 400;
    public String dots;
    public boolean showDots;
    public boolean disposing = false;

    /**
     * The offsets become the title's drawing position; messages stays null until loadMessages
     * runs.
     */
    public TipMessage(GameFont font, int xOffset, int yOffset) {
        dots = ".";
        title = "";
        position = new Point();
        position.x = xOffset;
        position.y = yOffset;
        this.font = font;
        showDots = false;
    }

    /**
     * Loads the tip table for the current mode and sets the title, which the plain constructor
     * leaves empty.
     */
    public static TipMessage create(GameFont font, int xOffset, int yOffset) {
        TipMessage tipMessage = new TipMessage(font, xOffset, yOffset);
        tipMessage.loadMessages();
        tipMessage.title = "TIP :";
        return tipMessage;
    }

    /**
     * The constructor stores the font reference as is, so disposing it here disposes the caller's
     * instance; the disposing flag ignores nested calls.
     */
    public void releaseResources() {
        if (disposing) return;
        disposing = true;
        messages = null;
        if (font != null) font.dispose();
        font = null;
        if (position != null) position.dispose();
        position = null;
        disposing = false;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        rotateMessage();

        if (font != null) {

            // The title is drawn at scale 0.8 and tip lines at 0.7.
            font.drawTinted(title, polygonSpriteBatch, (int) position.x, (int) position.y, titleColor.r, titleColor.g, titleColor.b, titleColor.a, 0.8f);

            int xOffset = font.measureWidth(title);
            int lineSpacing = (int) (font.getLineHeight() * 1.3f);

            // With dots on, every 400 ms the suffix steps from '.' to '..' to '...' to empty and
            // back to '.'; any other value restarts at '.'.
            if (showDots && System.currentTimeMillis() - lastBlinkTime > blinkInterval) {
                if (dots.equals(".")) {
                    dots = "..";
                } else if (dots.equals("..")) {
                    dots = "...";
                } else if (dots.equals("...")) {
                    dots = "";
                } else {
                    dots = ".";
                }
                lastBlinkTime = System.currentTimeMillis();
            }

            // The dot suffix is added to every line of the tip, not only the last.
            final int messageLines = messages[messageIndex].length;
            for (int j = 0; j < messageLines; j++) {

                // leave a one-pixel gap after the title
                if (j == 0) {
                    // The offset grows only at the first line, so later lines stay aligned with
                    // it.
                    xOffset = xOffset + 1;
                }

                font.drawTinted(messages[messageIndex][j] + (showDots ? dots : ""), polygonSpriteBatch, (int) (position.x + xOffset), (int) position.y + lineSpacing * j, textColor.r, textColor.g, textColor.b, textColor.a, 0.7f);
            }
        }
    }

    /**
     * Mode id 1001 and boss fights use the general table; 1004 and 1009 share the same seven tips,
     * 1008 has five and any other mode gets eight.
     */
    public final void loadMessages() {
        GameMode mode = LevelInfo.currentMode;
        int modeId = mode.modeId;
        if (modeId != 1001 && !mode.bossFight) {
            if (modeId == 1004) {
                messages = new String[][]{
                        {"Break open the flying capsules to find useful power ups."},
                        {"Traps can be utilised in an effective way to take down  ", "big enemies."},
                        {"Buy gadgets from the shop to aid you in the mission."},
                        {"New power ups are spawned at the end of each wave, break ", "open them to find useful supplies."},
                        {"Use airstrike gadget to kill large bunch of enemies,", " if you are in serious trouble."},
                        {"Orange flying capsule contains a free life, dont miss it."},
                        {"Jackpot machine spawns cool power ups or enemies, use it if you", " are feeling lucky enough."}};
            } else if (modeId == 1009) {
                messages = new String[][]{
                        {"Break open the flying capsules to find useful power ups."},
                        {"Traps can be utilised in an effective way to take down  ", "big enemies."},
                        {"Buy gadgets from the shop to aid you in the mission."},
                        {"New power ups are spawned at the end of each wave, break ", "open them to find useful supplies."},
                        {"Use airstrike gadget to kill large bunch of enemies,", " if you are in serious trouble."},
                        {"Orange flying capsule contains a free life, dont miss it."},
                        {"Jackpot machine spawns cool power ups or enemies, use it if you", " are feeling lucky enough."}};
            } else if (modeId == 1008) {
                messages = new String[][]{
                        {"Break open the flying capsules to find useful power ups."},
                        {"Buy gadgets from the shop to aid you in the mission."},
                        {"Use adrenaline gadget to become invincible,", " if you are in serious trouble."},
                        {"Orange flying capsule contains a free life, don't miss it."},
                        {"You get few seconds before the next wave starts", "use those seconds to buy stuff from the shop."}};
            } else {
                messages = new String[][]{
                        {"Break open the flying capsules to find useful power ups."},
                        {"Traps can be utilised in an effective way to take down  ", "big enemies."},
                        {"You get 30 seconds to defuse the bomb, once the bomb ", "is planted."},
                        {"Keep an eye out for bombers, they plant the bomb", " as soon as they get to the bombsite."},
                        {"Use airstrike gadget to kill large bunch of enemies, ", " if you are in serious trouble."},
                        {"Adrenaline gadget can be utilised to defuse the bomb silently,  ", "if you are running out of time."},
                        {"Orange flying capsule contains a free life, dont miss it."},
                        {"You get few seconds before the next wave starts, use  ", "those seconds to buy stuff from the shop."}
                };
            }
        } else {
            loadDefaultMessages();
        }
        // Picks the starting tip at random, with the table length as the bound.
        messageIndex = PlatformService.randomIntBelow(messages.length);
    }

    /**
     * Drops references only; unlike releaseResources, nothing is disposed, and paint must not run
     * afterwards because messages is null.
     */
    public void deallocate() {
        messages = null;
        font = null;
        position = null;
    }

    /**
     * Duplicate rows weight the random choice: "Stop shooting to take cover from red bullets."
     * fills 8 of the 32 rows, so it is picked with a chance of 1 in 4.
     */
    public final void loadDefaultMessages() {
        messages = new String[][]{
                {"To get future updates about this game like us on", "facebook: www.facebook.com/SampleStudio."},
                {"Stop shooting to take cover from red bullets."},
                {"Want to see more games like this? press Google+", "on main menu to support us."},
                {"Love this game? Please rate 5 stars to help us improve."},
                {"Stop shooting to take cover from red bullets."},
                {"Stop shooting to take cover from red bullets."},
                {"You need to jump while moving to dodge any incoming red bullets."},
                {"You need to jump while moving to dodge any incoming red bullets."},
                {"Stop shooting to take cover from red bullets."},
                {"Max automatically reloads his gun whenever he is in cover."},
                {"Max automatically reloads his gun whenever he is in cover."},
                {"Max automatically reloads his gun whenever he is in cover."},
                {"Max automatically reloads his gun whenever he is in cover."},
                {"Touch and Hold Down to fire faster."},
                {"Stop Shooting if you run out of ammo."},
                {"Stop Shooting if you run out of ammo."},
                {"Stop shooting to take cover from red bullets."},
                {"Stop Shooting if you run out of ammo."},
                {"Don't panic if you run out of ammo, pistol has infinite bullets."},
                {"Achieving higher accuracy, maximum rescue and in less", " time will reward you three stars mission clear rank."},
                {"Stop shooting to take your cover", " to dodge any incoming red bullet."},
                {"Stop shooting to take cover from red bullets."},
                {"Chaser missiles keep following you until you destroy them."},
                {"Chaser missiles keep following you until you destroy them."},
                {"Touch the grenade to pick them up."},
                {"Touch the powerups to pick them up."},
                {"Stop shooting to take cover from red bullets."},
                {"Try to stopshooting to take your cover to dodge any incoming red bullet."},
                {"Watch out, all red bullets hurt."},
                {"Watch out, all red bullets hurt."},
                {"Stop shooting to take cover from red bullets."},
                {"You need to destroy chaser missiles before they hit you."},

        };
    }

    /**
     * The tip changes only when more than 7000 ms have passed since the last rotation; the new
     * random pick may equal the current one, and lineIndex goes back to 0.
     */
    public final void rotateMessage() {
        if (System.currentTimeMillis() - lastRotateTime > 7000) {
            messageIndex = PlatformService.randomIntBelow(messages.length);
            lineIndex = 0;
            lastRotateTime = System.currentTimeMillis();
        }
    }
}
