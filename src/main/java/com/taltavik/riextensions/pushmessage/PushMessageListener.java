/*
 * The message arrives as a DictionaryKeyValue of its data entries, for the game to act on.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Receives the data of a push message that the game should handle.
 */
public interface PushMessageListener {
    void onMessageReceived(DictionaryKeyValue data);
}
