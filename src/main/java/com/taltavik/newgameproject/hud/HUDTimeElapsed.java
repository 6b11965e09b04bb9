/*
 * Draws one line of centred HUD text showing either the elapsed game time or the time left, both
 * read from ScoreManager each frame. The two-argument constructor counts up. The three-argument
 * one turns on countdown and stores the limit. release() and deallocate() free the font, and
 * release() also frees the position.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class HUDTimeElapsed {
	public GameFont font;
	public Point position;
	public boolean countdown;
	public int timeLimit;
    public boolean isDisposing = false;

    public HUDTimeElapsed(float x, float y) {
		try {
			// If loading throws, font stays null, and draw() would then fail on it.
			this.font = new GameFont("fonts/hudFont/font");
		} catch (IOException e) {
			e.printStackTrace();
		}
		position = new Point(x, y);
	}

    /**
     * The isDisposing flag makes a nested call return at once. Afterwards font and position are
     * null, so draw() must not be called again.
     */
    public void release()
    {
        if(isDisposing)
            return;
        isDisposing = true;

        if(this.font!=null)
            this.font.dispose();
        this.font=null;
        if(position!=null)
            position.dispose();
        position=null;

        isDisposing = false;
    }

	public HUDTimeElapsed(float x, float y, int timeLimit) {

		this.countdown = true;
		this.timeLimit = timeLimit;
		try {
			this.font = new GameFont("fonts/hudFont/font");
		} catch (IOException e) {
			e.printStackTrace();
		}
		position = new Point(x, y);
	}

	public void draw(PolygonSpriteBatch polygonSpriteBatch) {
		if (countdown) {

			// The text is centred on position.x by subtracting half its measured width. Example: a
			// timeLimit of 300 with elapsed 120 formats 180.
			font.drawAt("Time Remaining - " + Time.formatMinSec((timeLimit - ScoreManager.getElapsedTime())), polygonSpriteBatch,
					position.x - font.measureWidth("Time Remaining - " + Time.formatMinSec(timeLimit - ScoreManager.getElapsedTime())) / 2, position.y);
		}else{
			font.drawAt("Time Elapsed - " + Time.formatMinSec(ScoreManager.getElapsedTime()), polygonSpriteBatch,
					position.x - font.measureWidth("Time Elapsed - " + Time.formatMinSec(ScoreManager.getElapsedTime())) / 2, position.y);
		}
	}
	public boolean isTimeUp()
	{
		// Zero or below counts as up. timeLimit stays 0 when the two-argument constructor is used.
		return timeLimit - ScoreManager.getElapsedTime()<=0;
	}
    public void deallocate() {
        if(font!=null)
            font.dispose();
        font=null;
    }
}
