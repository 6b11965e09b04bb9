/*
 * Holds one wrapped row of text with its pixel offset from a box center and an optional highlight
 * range. layoutLines builds the rows for a TextBox: GameFont.wrapText splits the text for the
 * given width and scale, then each row may get a highlight and has x set by halign and y by
 * valign.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.ext_gamemanager.GameFont;

class TextLine{
    public String text;
    /**
     * Six ints: start index, end index, then red, green, blue and alpha scaled to 0-255.
     */
    public int []highlight;
    public int x,y;
    public final boolean ready;
    public TextLine(){
        ready=true;
    }

    public static TextLine[] layoutLines(String text, GameFont font, int bWidth, int bHeight, int halign, int valign, int lineSpacing, float scale, String[] highlightTexts, Color[] highlightColors) {
        String[] wrappedLines = GameFont.wrapText(text, bWidth, font, ' ', scale);
        TextLine[] justifiedLines = new TextLine[wrappedLines.length];
        int i;
        for (i = 0; i < wrappedLines.length; i++) {
            justifiedLines[i] = new TextLine();
            justifiedLines[i].text = wrappedLines[i];
            if (highlightTexts!=null){
                for (int j = 0; j < highlightTexts.length; j++) {
                    // A later match replaces an earlier one, so each row keeps at most one range.
                    // For "Tap OK now" with "OK", start is 4 and end is 6; a color channel of 0.5
                    // becomes 127 after the int cast.
                    if (justifiedLines[i].text.contains(highlightTexts[j])) {
                        justifiedLines[i].highlight = new int[6];
                        justifiedLines[i].highlight[0] = justifiedLines[i].text.indexOf(highlightTexts[j]);
                        justifiedLines[i].highlight[1] = justifiedLines[i].highlight[0] + highlightTexts[j].length();
                        final Color color=highlightColors[j];
                        justifiedLines[i].highlight[2]=(int)(255*color.r);
                        justifiedLines[i].highlight[3]=(int)(255*color.g);
                        justifiedLines[i].highlight[4]=(int)(255*color.b);
                        justifiedLines[i].highlight[5]=(int)(255*color.a);
                    }
                }
            }
            // horizontal alignment: 0 right, 1 center, 2 left
            switch (halign) {
                case 2:
                    justifiedLines[i].x = -bWidth / 2;
                    break;
                case 0:
                    // With box width 200 and a row 50 wide at scale 1, x is 50, so the row ends at
                    // 100, the box's edge. An unknown halign leaves x at 0.
                    justifiedLines[i].x = (bWidth / 2) - (int) (font.getTextWidth(justifiedLines[i].text) * scale);
                    break;
                case 1:
                    justifiedLines[i].x = (int) (-font.getTextWidth(justifiedLines[i].text) / 2 * scale);
                    break;
                default:
                    break;
            }
            // vertical alignment: 3 bottom, 4 middle, 5 top
            switch (valign) {
                case 5:
                    // Each row sits (rows - i) steps below half the box height, so the last row's
                    // offset is one step below it.
                    justifiedLines[i].y = bHeight / 2 - (wrappedLines.length - i) * ((int) (font.getLineHeight()*scale) + lineSpacing);
                    break;
                case 3:
                    justifiedLines[i].y = (-bHeight / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * (i));
                    break;
                case 4:
                    // Rows are centered as a block. With line height 20, scale 1, spacing 4 and 3
                    // rows, the step is 24 and the rows get y values -36, -12 and 12. An unknown
                    // valign leaves y at 0.
                    justifiedLines[i].y = -(wrappedLines.length * ((int) (font.getLineHeight() * scale) + lineSpacing)) / 2
                            + ((((int) (font.getLineHeight() * scale)) + lineSpacing) * (i));
                    break;
                default:
                    break;
            }
        }
        return justifiedLines;
    }

}
