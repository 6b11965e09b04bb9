/*
 * Callback that mappers use to report action presses and releases.
 */
package com.taltavik.platform.inputmapping;

interface MappingListener {
	void onActionPressed(AG2Action action);
	void onActionReleased(AG2Action action);

}
