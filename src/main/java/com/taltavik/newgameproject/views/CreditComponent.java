/*
 * Tree of credit entries. setPosition walks it depth first, giving each line its top and each
 * subtree its bottom. draw walks it again and paints only the visible parts. dispose clears it
 * from the leaves up. draw only reads the stored top and bottom, so setPosition must run again
 * whenever the list moves or a line height changes.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

/**
 * One node of the scrolling credit list in ViewCredits: its own line (a heading, a line of text or
 * a row of buttons) followed by its children, laid out top to bottom.
 */
public abstract class CreditComponent {
    public float top;
    public float bottom;
    public ArrayList children = new ArrayList();

    public void addChild(CreditComponent child) {
        children.add(child);
    }

    /**
     * Height of this component's own line, not counting its children.
     */
    public abstract float getLineHeight();

    public abstract void drawLine(PolygonSpriteBatch spriteBatch);

    /**
     * Places this component's line at y and its children one under another below it; bottom ends
     * up under the last child.
     */
    public void setPosition(float y) {
        top = y;
        // Example: a heading at y 100 with line height 30 and two childless children of height 20
        // puts the children at 130 and 150, and bottom at 170.
        float next = y + getLineHeight();
        for (int i = 0; i < children.count(); i++) {
            CreditComponent child = (CreditComponent) children.get(i);
            child.setPosition(next);
            next = child.bottom;
        }
        bottom = next;
    }

    /**
     * Components wholly off screen are skipped, children included.
     */
    public void draw(PolygonSpriteBatch spriteBatch) {
        // bottom covers the whole subtree, so a parent whose own line has scrolled above the
        // screen still draws while any of its children are visible.
        if (bottom < 0 || top > GameManager.screenHeight) {
            return;
        }
        drawLine(spriteBatch);
        for (int i = 0; i < children.count(); i++) {
            ((CreditComponent) children.get(i)).draw(spriteBatch);
        }
    }

    public void dispose() {
        for (int i = 0; i < children.count(); i++) {
            ((CreditComponent) children.get(i)).dispose();
        }
        // Children are removed after their own dispose, so the tree cannot be drawn again. Heading
        // fonts are static and are freed separately through deallocateStatic.
        children.clear();
    }
}
