/*
 * Splits text into wrapped lines for TextBox and gives each line a position relative to the box
 * center, plus an optional highlight range and color. layoutLines wraps the text with
 * GameFont.wrapText at the given width and scale. For each line it then looks up the highlight
 * strings and applies the horizontal and vertical alignment codes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 *
 * Helper class for TextBox
 */
class TextLine {
  public String text;
  public int offsetX, offsetY;
  /**
   * When set, holds six ints: the start and end character index of the highlighted text in this
   * line, then red, green, blue and alpha as 0 to 255.
   */
  public int highlight[];

  public TextLine() {
  }

  public static TextLine[] layoutLines(String text, GameFont font, int width, int height, int alignX, int alignY, int lineSpacing, float scale, String highlightStrings[],
      Color highlightColors[]) {

    // convert the string into TextLine objects, which handles the current layout automatically
    String lines[] = GameFont.wrapText(text, width, font, ' ', scale);
    TextLine[] textLines = new TextLine[lines.length];

    // calculate the layout of each of the TextLine objects separately.
    for (int i = 0; i < lines.length; i++) {
      textLines[i] = new TextLine();
      textLines[i].text = lines[i];

      if (highlightStrings != null) {

        for (int j = 0; j < highlightStrings.length; j++) {
          if (textLines[i].text.contains(highlightStrings[j])) {

            // A new array is made for each matching string, so when several highlight strings
            // occur in one line only the last match in list order is kept, and only at its first
            // occurrence.
            textLines[i].highlight = new int[2 + 4];

            textLines[i].highlight[0] = textLines[i].text.indexOf(highlightStrings[j]);
            textLines[i].highlight[1] = textLines[i].highlight[0] + highlightStrings[j].length();

            Color test = highlightColors[j];
            textLines[i].highlight[2] = (int) (test.r*255.0F);
            textLines[i].highlight[3] = (int) (test.g*255.0F);
            textLines[i].highlight[4] = (int) (test.b*255.0F);
            textLines[i].highlight[5] = (int) (test.a*255.0F);


          }
        }

      }

      // Alignment codes not handled here leave the offset at zero, which is the box center.
      switch (alignX) {
      case 1:
        // centered
        textLines[i].offsetX = (int) (-font.measureWidth(textLines[i].text) / 2 * scale);
        break;

      case 2:
        // left
        textLines[i].offsetX = -width / 2;
        break;

      case 0:
        // right
        textLines[i].offsetX = (width / 2) - (int) (font.measureWidth(textLines[i].text) * scale);
        break;
      }

      switch (alignY) {
      case 3:
        // top
        textLines[i].offsetY = -height / 2 + (((int) (font.getLineHeight() * scale)) + lineSpacing) * i;
        break;

      // With line height 20, scale 1 and spacing 4, three lines step by 24 from -72 / 2 = -36,
      // giving offsets -36, -12 and 12.
      case 4:
        // centered
        textLines[i].offsetY = (-((((int) (font.getLineHeight() * scale)) + lineSpacing) * lines.length) / 2) + (((int) (font.getLineHeight() * scale)) + lineSpacing) * i;
        break;

      case 5:
        // bottom
        textLines[i].offsetY = (height / 2) - ((lines.length - i) * (((int) (font.getLineHeight() * scale)) + lineSpacing));
        break;
      }
    }

    return textLines;
  }

}
