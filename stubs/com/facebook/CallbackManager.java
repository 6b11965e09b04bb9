// Stand-in for the Facebook SDK's CallbackManager (no registry serves the Facebook SDK as a jar):
// hands activity results to the SDK screens that asked for them. The stand-in starts no Facebook
// screen, so no activity result is one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result belonged to a Facebook screen. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
