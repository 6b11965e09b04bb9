/*
 * Two callbacks; the web view action comes with an untyped data object that the listener must cast
 * itself.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

/**
 * Told when a promo animation has loaded and when its web view reports an action.
 */
public interface PromoAdEventListener {
    void onPromoLoaded();

    void onWebViewAction(PromoAnimationManager.PromoWebViewAction action, Object data);
}
