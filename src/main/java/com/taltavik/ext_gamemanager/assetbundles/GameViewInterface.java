/*
 * Contract for a view that reports its type code and frees its resources.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public interface GameViewInterface {
    int getViewType();

    void deallocate();
}
