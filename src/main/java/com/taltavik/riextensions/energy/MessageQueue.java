/*
 * Animates and draws floating text messages in two lists. Moving messages shift by their velocity
 * on each update and run their callback when their time runs out. Fading messages only change
 * scale and are dropped without a callback. addMessage fills only the moving list. update assumes
 * one call per 60 fps frame, because it subtracts a fixed frame time rather than measured time.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class MessageQueue {
    public GameFont font;

    public MessageQueue(GameFont font) {
        this.font = font;
        movingMessages = new ArrayList();
        fadingMessages = new ArrayList();
    }

    public boolean isPaused = false;

    public ArrayList movingMessages;

    public ArrayList fadingMessages;

    public void addMessage(String text, int duration,
                           Point position, Point velocity, int red, int green, int blue, float scale, CustomCallbackListener callback) {
        Message message = new Message(text, duration, position, velocity, red, green, blue, scale, callback);
        movingMessages.add(message);

    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < movingMessages.size(); i++) {
            Message msg = (Message) movingMessages.get(i);
            // A missing font logs a warning and skips all drawing for that call. The check sits
            // inside the loop, so nothing is logged when the list is empty.
            if (font == null) {
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs", Debug.WARNING);
                return;
            }
            float width = font.getTextWidth(msg.text);
            float scale = msg.scale;
            // Text is centered horizontally on position using the unscaled width times scale. A
            // width of 40 at scale 0.6 shifts x left by 12.
            font.drawColorScaled(msg.text, spriteBatch, (int) (msg.position.x - width * scale / 2), (int) msg.position.y, msg.red, msg.green, msg.blue, 255, scale);
        }
        for (int i = 0; i < fadingMessages.size(); i++) {
            Message msg = (Message) fadingMessages.get(i);
            if (font == null) {
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs", Debug.WARNING);
                return;
            }
            float width = font.getTextWidth(msg.text);
            float scale = msg.scale;
            font.drawColorScaled(msg.text, spriteBatch, (int) (msg.position.x - width * scale / 2), (int) msg.position.y, msg.red, msg.green, msg.blue, 255, scale);
        }
    }

    public void update() {
        for (int i = 0; i < movingMessages.size(); i++) {
            Message msg = (Message) movingMessages.get(i);

            msg.position.x += msg.velocity.x;
            msg.position.y += msg.velocity.y;
            // one frame at 60 fps, in milliseconds
            msg.remainingTime = (int) (msg.remainingTime - 16.666666f);
            if (msg.remainingTime <= 0) {
                // The callback runs before the message is removed.
                if (msg.callback != null) msg.callback.onCallback();
                movingMessages.remove(msg);
            }
        }
        for (int i = 0; i < fadingMessages.size(); i++) {
            Message msg = (Message) fadingMessages.get(i);
            msg.remainingTime = (int) (msg.remainingTime - 16.666666f);
            if (msg.remainingTime <= 0) {
                fadingMessages.remove(msg);
                continue;
            }
            // During the first 1000 ms, scale moves toward fadeTarget by 0.1 per update. During
            // the last 1000 ms it shrinks toward zero by 0.05 per update, and in between it is
            // unchanged. With a duration under 2000 the two windows overlap, and the first branch
            // takes precedence.
            if (msg.remainingTime >= msg.duration - 1000) {
                msg.scale = GameManagerUtility.moveTowards(msg.scale, msg.fadeTarget, 0.1f);
            } else if (msg.remainingTime <= 1000) {
                msg.scale = GameManagerUtility.approachZero(msg.scale, 1f / 20);
            }
        }

    }

}
