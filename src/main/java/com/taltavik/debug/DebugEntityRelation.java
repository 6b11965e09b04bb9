/*
 * A shared view that, while enabled and with relationsVisible set, asks every entity in the
 * current map to draw its relations, lets Switch_v2 entities draw their links, and then draws a
 * four-label legend. onEnable and onDisable set relationsVisible, the constructor clears it, and
 * most other callbacks are empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

/**
 * Class responsible for displaying the relation between entities.
 *
 */
public class DebugEntityRelation extends DebugView {
    public boolean updating = false;

    public static DebugEntityRelation instance;

    /**
     * Static, so constructing any new instance resets it to false for all of them.
     */
    public static boolean relationsVisible;

    public DebugEntityRelation() {
        relationsVisible = false;
    }

    public static DebugEntityRelation getInstance() {
        if (instance == null) {
            instance = new DebugEntityRelation();
        }
        return instance;
    }

    @Override
    public void clearSubViews() {
        // guards against re-entering through super.clearSubViews()
        if(updating)return;
        // The flag is cleared only after the call returns; if super.clearSubViews throws, it stays
        // true and later calls return at once.
        updating = true;
        super.clearSubViews();
        updating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch g, float frameTime) {
        // Nothing is drawn unless the view's enabled flag and relationsVisible are both true.
        if (!enabled || !relationsVisible) return;
        // Drawing is skipped when no map is loaded or the map has no entity list yet.
        if (PolygonMap.getInstance() == null || PolygonMap.getInstance().allEntities == null) return;

        // size() is read on each pass, and every entity draws with the map's paint offset.
        for (int i = 0; i < PolygonMap.getInstance().allEntities.size(); i++) {
            Entity e = (Entity) PolygonMap.getInstance().allEntities.get(i);
            e.showRelations(g, PolygonMap.getInstance().paintOffset);
            // Switch_v2 entities additionally draw their links after their relations.
            if (e instanceof Switch_v2) ((Switch_v2) e).paintLinks(g, PolygonMap.getInstance().paintOffset);
        }
        // Legend positions are screen fractions: on a 1000 by 600 screen the left column sits at x
        // 600 and the right column at x 720, with rows at y 18 and y 60.
        Bitmap.drawFontColored(g, "Child", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.03f, 255, 165, 0, 255);
        Bitmap.drawFontColored(g, "Parent", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.03f, 0, 255, 0, 255);
        Bitmap.drawFontColored(g, "Switch", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.1f, 0, 255, 255, 255);
        Bitmap.drawFontColored(g, "Actor", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.1f, 0, 153, 255, 255);
    }


    @Override
    public void onEnable(String arg) {
        relationsVisible = true;
    }

    @Override
    public void onDisable(String arg) {
        relationsVisible = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onPointerDrag(int x, int y, int id) {
    }

    @Override
    public void onPointerDown(int x, int y, int id) {
    }

    @Override
    public void onPointerUp(int x, int y, int id) {
    }


    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(String sender) {
    }

    @Override
    public void onCommand(int x, int y, String[] message) {
    }

    @Override
    public void render(PolygonSpriteBatch g) {

    }

    @Override
    public void render3D(ModelBatch g) {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onKeyEvent(int x, int y) {
    }

    @Override
    public void onKeyDown(int keycode) {
    }

    @Override
    public void onUpdateEnd() {
    }

    @Override
    public void onKeyUp(int keycode) {
    }
}
