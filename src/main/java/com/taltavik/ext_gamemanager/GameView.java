/*
 * Base class for game screens: subclasses supply drawing, updating, input handling and cleanup,
 * and the final render and update methods only forward to draw and updateView. Building a view at
 * once logs an analytics event named after the view.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public abstract class GameView {
	public int viewId;
	public String viewName;
	public boolean visible;
	public final DictionaryKeyValue params;

	public GameView(String name, int id, DictionaryKeyValue params) {
		this.params = params;
		this.viewId = id;
		this.viewName = name;
		// viewName must be set first because the event name uses it; addAnalyticsData runs from
		// this constructor, before any subclass fields are set.
		sendAnalytics(params);
	}

	public void addAnalyticsData(DictionaryKeyValue analyticsParams) {

	}

	public void sendAnalytics(DictionaryKeyValue params) {
		DictionaryKeyValue dkv = new DictionaryKeyValue();
		addAnalyticsData(dkv);
		AnalyticsManager.logEvent("ext_game_view_" + viewName, dkv, false);
	}

	public final void render(PolygonSpriteBatch g) {
		draw(g);
	}

	public boolean isInteractive() {
		return false;
	}

	public final void update() {
		updateView();
	}

	public abstract void updateView();

	public abstract void draw(PolygonSpriteBatch g);

	public abstract boolean onKeyDown(int x);

	public abstract boolean onKeyUp(int x);

	public abstract boolean onTouchDown(int x, float x1, float y);

	public abstract boolean onTouchUp(int overX, float x, float y);

	public abstract void deallocate();

	public abstract boolean onBackPressed();
}
