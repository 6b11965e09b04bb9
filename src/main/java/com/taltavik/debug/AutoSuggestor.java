/*
 * Holds the state for a text-field suggestion popup: a word list copied from the caller, the
 * owning window, a popup window with a one-column panel, and colors and counters for the current
 * match. The constructor attaches a document listener to the field, copies the words, resets the
 * match state, builds the popup and panel, and then binds the Down-arrow key on both the field and
 * the panel.
 */
package com.taltavik.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AutoSuggestor {

    public final Window          ownerWindow;
    public final JTextField      textField;
    public JWindow         popup;
    /**
     * Raw list that is filled only through setSuggestions, which copies each element into it, so
     * later changes to the caller's list do not reach it.
     */
    public final ArrayList suggestions = new ArrayList();
    public int             selectedIndex;
    public String          prefix;
    public       int            matchStart, matchCount;
    public final Color          highlightColor, suggestionColor;
    public       JPanel         listPanel;

    public DocumentListener documentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
        }

        public void removeUpdate(DocumentEvent e) {
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public AutoSuggestor(final JTextField textField, Window window,
                         ArrayList words, Color suggestionsPanelColor, Color fontColor,
                         Color suggestedFontColor, float opacity) {
        this.textField = textField;
        this.suggestionColor = fontColor;
        this.ownerWindow = window;
        this.highlightColor = suggestedFontColor;
        textField.getDocument().addDocumentListener(documentListener);

        setSuggestions(words);

        prefix = "";
        selectedIndex = matchStart = matchCount = 0;

        popup = new JWindow(window);
        popup.requestFocus();
        popup.setName("Find");
        popup.setOpacity(opacity);
        listPanel = new JPanel();
        // Zero rows with one column lets the grid grow by one row per added component, stacking
        // entries vertically.
        listPanel.setLayout(new GridLayout(0, 1));
        listPanel.setBackground(suggestionsPanelColor);
        // Must run after listPanel is created, because bindKeys registers a binding on the panel's
        // input and action maps.
        bindKeys();
    }


    public final void bindKeys() {
        // The true flag makes the binding fire when the Down arrow is released rather than
        // pressed.
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");
        textField.getActionMap().put("Down released", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        // On the panel the binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires while any
        // child of the panel has focus.
        listPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");
        listPanel.getActionMap().put("Down released", new AbstractAction() {
            public int pressCount = 0;

            public void actionPerformed(ActionEvent e) {
            }
        });
    }


    public JTextField getTextField() {
        return textField;
    }

    public void setSuggestions(ArrayList newSuggestions) {
        suggestions.clear();
        // A null list leaves the suggestions empty after the clear; every element of a non-null
        // list must be a String, or the cast throws ClassCastException.
        if (newSuggestions == null) return;
        for (Object s : newSuggestions) {
            suggestions.add((String) s);
        }
    }
}
