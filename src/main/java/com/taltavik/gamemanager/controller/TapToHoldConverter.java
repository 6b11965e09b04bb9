/*
 * Wraps one action so that rapid presses turn into a hold. press() forwards each press when a
 * listener exists, counts it and plays a timer, and more than three presses before the timer fires
 * mark a hold. While a hold is marked, release() withholds releases. update() runs each controller
 * tick and, once the timer fires with the input up, sends one release; reset() then clears the
 * count.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class TapToHoldConverter {

    public Timer timer;
	public boolean pressed,holdDetected,released=false;
	public AG2Action action;
	public int tapCount;
	public Controller controller;

	public TapToHoldConverter(Controller controller, AG2Action action) {
		this.controller = controller;
		this.action = action;
		timer = new Timer(0.5f);
	}

	public void press(float x, float y) {
		pressed=true;
		if (controller == null) {
			return;
		}

		ControllerListener listener=controller.listener;
		if (listener != null) {
			listener.onActionPressed(action, x, y);
			tapCount++;
			if(timer!=null)
				timer.play();
			// The fourth press before the timer fires is the first to set holdDetected.
			if(tapCount>3){
				holdDetected=true;
			}
		}
	}

	public void release(float x, float y) {
		pressed=false;
		if (controller == null) {
			return;
		}

		ControllerListener listener=controller.listener;

		if (listener != null) {
			if(!holdDetected) {
				if (controller != null && listener != null) {
					listener.onActionReleased(action, x, y);
				}
			}
		}
	}

	public final void reset() {
		timer.stop();
		tapCount=0;
		holdDetected=false;
	}

	public void update() {
		if(timer.update()){
			if(holdDetected && !pressed){
				controller.listener.onActionReleased(action, -999,-999);
			}
			reset();
		}
	}

}
