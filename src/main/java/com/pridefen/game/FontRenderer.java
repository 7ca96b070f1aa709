package com.pridefen.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* A class for rendering strings of text as images
*/
public abstract class FontRenderer {

    /**
     * Left pixel column of each glyph in the font image. A glyph's width is the next entry minus
     * its own, so there is one entry more than there are glyphs. Letters a–z take slots 0–25,
     * digits 26–35, and the ten punctuation marks the last ten slots. For example, 'a' is 9 - 0 =
     * 9 pixels wide.
     */
    private static final int[] CHAR_OFFSETS = new int[] { 
        0, 9, 18, 27, 36, 44, 51, 60, 69,
        73, 81, 90, 98, 109, 118, 128, 137,
        147, 157, 166, 174, 183, 194, 209, 218,
        228, 236, 244, 250, 258, 266, 274, 282,
        290, 298, 306, 314, 320, 325, 332, 344,
        349, 354, 362, 367, 372, 385 };

    /** An image holding all the glyphs of the font */
    private static final Image fontImage = loadFontImage();

    /**
    * Returns an image with all the characters needed for the game. The 
    * image is loaded from a bitmap file stored as /gfx/font.png.
    * @return an Image object containing all the characters, or null if it could not be loaded
    */
    private static Image loadFontImage() {
        Image result = null;
        try {
            result = Image.createImage("/gfx/font.png");
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Space has no glyph and advances a fixed 4 pixels.
     */
    private static int getCharWidth(char c) {
        if(c == ' ') return 4;
        return CHAR_OFFSETS[getCharIndex(c) + 1] - CHAR_OFFSETS[getCharIndex(c)];
    }

    /**
     * Precondition: lowercase letters, digits and the listed punctuation only. Any other character
     * is treated as a digit, giving a wrong slot or an out-of-range index.
     */
    private static int getCharIndex(char c) {
        if( (c >= 'a') && (c <= 'z') ) return c - 'a';
        else if(c == '-') return CHAR_OFFSETS.length - 11;
        else if(c == '.') return CHAR_OFFSETS.length - 10;
        else if(c == '*') return CHAR_OFFSETS.length - 9;
        else if(c == '%') return CHAR_OFFSETS.length - 8;
        else if(c == ',') return CHAR_OFFSETS.length - 7;
        else if(c == '\'') return CHAR_OFFSETS.length - 6;
        else if(c == '?') return CHAR_OFFSETS.length - 5;
        else if(c == '(') return CHAR_OFFSETS.length - 4;
        else if(c == ')') return CHAR_OFFSETS.length - 3;
        else if(c == '#') return CHAR_OFFSETS.length - 2;
        else return 26 + c - '0'; // must be numeric
    }

    /**
    * Calculates the length of a string if it were to be drawn
    * using the drawText() method.
    * @param x the text to generate the length from
    * @return the width of the text in pixels
    */
    public static int getTextWidth(String x) {

        int width = 0;
        // Lowercase first because getCharIndex maps only a–z.
        x = x.toLowerCase();

        for(int index = 0; index < x.length(); index++) {
            int i = (int) x.charAt(index);
            // Adjacent glyphs share one pixel column, so each advances by width - 1 and one is
            // added back at the end. "ab" gives (9-1)+(9-1)+1 = 17, and an empty string gives 1.
            width += getCharWidth( (char) i) - 1;
        }
        width += 1;
        return width;
    }

    /**
    * Returns the height of the font in pixels.
    * @return the height of the font in pixels
    */
    public static int getFontHeight() {
        // The font image is one row of glyphs, so its height is the font height.
        return fontImage.getHeight();
    }

    /**
    * Draws a string on a graphics context using the font image.
    * @param g the Graphics context, acting as the screen buffer
    * @param x the text to draw
    * @param i the x coordinate of the starting top left position
    * @param j the y coordinate of the starting top left position
    */
    public static void drawText(Graphics g, String x, int i, int j) {

        int j1 = i;
        String s1 = x.toLowerCase();

        for(int i1 = 0; i1 < s1.length(); i1++) {
            char c = s1.charAt(i1);
            if(c == ' ') {

            } else {
                // Clip to this glyph's cell, then shift the whole font image left so the glyph's
                // column lands at j1.
                g.setClip(j1, j, getCharWidth(c), getFontHeight());
                g.drawImage(fontImage, j1 - CHAR_OFFSETS[getCharIndex(c)], j, Graphics.LEFT | Graphics.TOP);
                // Resets the clip to a fixed 176x210 area, not to the caller's previous clip.
                g.setClip(0, 0, 176, 210);
            }
            // Same advance as getTextWidth, so measured and drawn widths agree.
            j1 += getCharWidth(c) - 1;
        }
    }

}
