/*
 * Keeps the active Messages. Each update moves them by their velocity, counts down their lifetime
 * and drops the expired ones; rendering draws them centred with the assigned font. font must be
 * set before renderMessages is called. releaseResources frees every message's points and the font,
 * and leaves the list null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;

public class MessageQueue {
    public ArrayList messages = new ArrayList();

    public GameFont font;
    public boolean isDeallocating = false;

    public MessageQueue() {

    }

    public void releaseResources() {
        if(isDeallocating)
            return;

        isDeallocating = true;
        if (messages != null) {
            for (int z = 0; z < messages.count(); z++) {
                if (messages.get(z) != null)
                    ((Message) messages.get(z)).releasePoints();
            }
            messages.clear();
        }
        messages = null;
        if (font != null)
            font.dispose();
        font = null;
        isDeallocating = false;
    }

    public void addMessage(String text, int timeToLive, Point startPosition, Point velocity) {
        // Messages added this way are always drawn in white at scale 1.
        messages.add(new Message(text, timeToLive, startPosition, velocity, 255, 255, 255, 1));
    }

    public void renderMessages(PolygonSpriteBatch gl) {
        for (int z = 0; z < messages.count(); z++) {
            Message m = (Message) messages.get(z);
            if (font != null) {

                // Centres the text on position.x: a width of 80 at x 200 starts drawing at 160.
                float width = font.measureWidth(m.text);
                font.drawTinted(m.text, gl, (int) (m.position.x - width / 2), (int) m.position.y, m.red, m.green, m.blue, 255, m.scale);
            } else {
                // With no font, the warning is logged and the method returns at the first message,
                // so nothing is drawn that frame; an empty queue logs nothing.
                Debug.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
        }
    }

    public void updateMessages() {
        for (int z = 0; z < messages.count(); z++) {
            Message m = (Message) messages.get(z);
            m.position.x += m.velocity.x;
            m.position.y += m.velocity.y;
            // timeRemaining is an int, so the result is truncated: 1000 becomes 983, then 966, and
            // so on, 17 per update. A 1000 ms message is removed on the 59th update.
            m.timeRemaining -= 16.666666f;
            if (m.timeRemaining <= 0) {
                // Removes the expired message and steps the index back so the next message
                // is still updated this frame.
                messages.removeAt(z);
                z--;
            }
        }
    }


}
