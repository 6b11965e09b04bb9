package com.taltavik.riextensions.ui.dialogbox;

/**
 * The game's provider of localised dialog texts; ExtensionManager only holds and clears it.
 */
public interface GetLocalizedText {
}
