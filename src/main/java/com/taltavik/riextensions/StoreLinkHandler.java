package com.taltavik.riextensions;

/**
 * Told by the extension when the player follows a store link (market:// or amzn://), before the
 * store opens; the game registers it in ExtensionManager.storeLinkHandler.
 */
public interface StoreLinkHandler {
    /** intentType: the remote "intentTypeForPromo" setting; fromPromo: the link is a promo's. */
    void onStoreLinkClicked(String url, String intentType, boolean fromPromo);
}
