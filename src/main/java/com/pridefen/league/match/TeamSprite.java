/*
 * Draws a team's units from one shared horizontal sprite strip, recoloured per team and per unit,
 * plus a goalkeeper image and a selection-arrow image. loadPixels reads the strip into a 4444 ARGB
 * short array and swaps marker colours for field values. init, applyStance and switchSide reload
 * that array or the keeper image, so init must run before painting. paint draws every unit except
 * the selected one; paintWithOverlay then draws the selected unit on top, with an arrow that
 * points toward the screen edge when the unit is out of view.
 */
package com.pridefen.league.match;

import com.pridefen.game.Ball;
import com.pridefen.game.Team;
import com.pridefen.game.GameCanvas;
import com.pridefen.game.GameUtil;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TeamSprite extends Team {

    /**
     * The whole strip as 4444 ARGB shorts, row-major with stride frameWidth; loadPixels returns
     * pixelBuffer, so both fields hold the same array.
     */
    private short[] pixels;
    /**
     * Width of the entire strip, not of one 13-pixel frame.
     */
    private int frameWidth;
    private int frameHeight;
    private Image keeperImage;
    private Image arrowImage;
    private Image playerImage;
    private Image playerBuffer;
    private short[] pixelBuffer;

    public void init(GameCanvas manager, String imageName, int side, byte stance, short x, short y, int speed, int power, boolean humanPlayer) {
        super.init(manager, imageName, side, stance, x, y, speed, power, humanPlayer);

        try {
            keeperImage = Image.createImage("/gfx/keeper_" + (getSide() == 0 ? "south" : "north") + ".png");

            // The arrow image is loaded once and kept across later init calls. If a load throws,
            // the remaining steps are skipped and those fields keep their old values.
            if (arrowImage == null) {
                arrowImage = Image.createImage("/gfx/arrow.png");
            }

            pixels = loadPixels();
        } catch (IOException ex) {

        }
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < units.length; i++) {
            // The selected unit is left for paintWithOverlay, and units out of view are skipped.
            if ((i != selectedUnit) && (units[i].isInView(offsetX, offsetY))) {

                // Units whose reordered index is 1 use the keeper image, clipped to 19x24; all
                // others come from the strip.
                if (GameUtil.reorderIndex(i) == 1) {
                    g.setClip(units[i].getX() - offsetX, units[i].getY() - offsetY, 19, 24);
                    g.drawImage(keeperImage, units[i].getX() - offsetX, units[i].getY() - offsetY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.setClip(units[i].getX() - offsetX, units[i].getY() - offsetY, 13, 24);

                    // The strip is drawn shifted left by the frame's column start, so only that
                    // 13-pixel frame falls inside the clip. With frame plus offset 3, sX is 39,
                    // the strip starts 39 pixels left of the unit, and columns 39 to 51 show.
                    DirectUtils.getDirectGraphics(g).drawPixels(
                            tint(pixels, (units[i].getFrame() + units[i].getFrameOffset()) * 13, 0, frameWidth, i),
                            true,
                            0,
                            frameWidth,
                            units[i].getX() - ((units[i].getFrame() + units[i].getFrameOffset()) * 13) - offsetX,
                            units[i].getY() - offsetY,
                            frameWidth,
                            frameHeight,
                            0,
                            DirectGraphics.TYPE_USHORT_4444_ARGB);
                }

                g.setClip(0, 0, 176, 210);
            }
        }
    }

    /**
     * Draws units[0] with the keeper image and leaves the current clip as it is.
     */
    public void paintKeeper(Graphics g, int offsetX, int offsetY) {
        // Draw the goalkeeper
        g.drawImage(keeperImage, units[0].getX() - offsetX, units[0].getY() - offsetY, Graphics.LEFT | Graphics.TOP);
    }

    public void paintWithOverlay(Graphics g, int offsetX, int offsetY, Ball ball) {
        // Draw the player
        if (units[ selectedUnit].isInView(offsetX, offsetY)) {
            // Selected player is in view

            if (GameUtil.reorderIndex(selectedUnit) == 1) {
                g.setClip(units[ selectedUnit].getX() - offsetX, units[ selectedUnit].getY() - offsetY, 19, 24);
                g.drawImage(keeperImage, units[ selectedUnit].getX() - offsetX, units[ selectedUnit].getY() - offsetY, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(units[ selectedUnit].getX() - offsetX, units[ selectedUnit].getY() - offsetY, 13, 24);
                DirectUtils.getDirectGraphics(g).drawPixels(
                        tint(pixels, (units[ selectedUnit].getFrame() + units[ selectedUnit].getFrameOffset()) * 13, 0, frameWidth, selectedUnit),
                        true,
                        0,
                        frameWidth,
                        units[ selectedUnit].getX() - ((units[ selectedUnit].getFrame() + units[ selectedUnit].getFrameOffset()) * 13) - offsetX,
                        units[ selectedUnit].getY() - offsetY,
                        frameWidth,
                        frameHeight,
                        0,
                        DirectGraphics.TYPE_USHORT_4444_ARGB);
            }

            // Head arrow for a non-keeper selected unit of a team without AI. The image starts 36
            // pixels left of the clip, so arrow columns 36 to 43 show.
            if (!// So it's not a keeper
                    hasAi && (GameUtil.reorderIndex(selectedUnit) != 1)) {
                g.setClip(units[ selectedUnit].getX() - offsetX + (2), units[ selectedUnit].getY() - offsetY - (12), (8), (10));
                g.drawImage(arrowImage, units[ selectedUnit].getX() - offsetX - 34, units[ selectedUnit].getY() - offsetY - (12), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 210);
            }
        }

        // Unit 0 never gets an arrow here. Corners are tested before single edges, so a unit past
        // both the left and top edges gets the top-left arrow.
        if (!hasAi && selectedUnit != 0) {

            int x1 = units[ selectedUnit].getX();
            int y1 = units[ selectedUnit].getY();

            if (isOnScreen(x1 + (3) - offsetX, y1 - (10) - offsetY)) {
                // Player is on screen, draw arrow above their head
                g.setClip(units[ selectedUnit].getX() - offsetX + (2), units[ selectedUnit].getY() - offsetY - (12), (8), (10));
                g.drawImage(arrowImage, units[ selectedUnit].getX() - offsetX - 34, units[ selectedUnit].getY() - offsetY - (12), Graphics.TOP | Graphics.LEFT);
            } else if ((x1 < offsetX) && (y1 < offsetY)) {
                // Player is off screen and further top left, draw arrow top left
                g.setClip((5), (5), (9), (10));
                // The draw offset chooses a slice of the arrow image: a clip at x 5 with the image
                // at -3 shows columns 8 to 16.
                g.drawImage(arrowImage, (-3), (5), Graphics.TOP | Graphics.LEFT);
            } else if ((x1 > offsetX + 176) && (y1 < offsetY)) {
                // Player is off screen and further top right, draw arrow top right
                g.setClip((162), (5), (9), (9));
                // The clip starts 63 pixels into the image drawn at 99, showing columns 63 to 71.
                g.drawImage(arrowImage, (99), (5), Graphics.TOP | Graphics.LEFT);
            } else if ((x1 < offsetX) && (y1 > offsetY + 208)) {
                // Player is off screen and further bottom left, draw arrow bottom left
                g.setClip((5), (194), (9), (9));
                // Bottom left shows columns 27 to 35.
                g.drawImage(arrowImage, (-22), (194), Graphics.TOP | Graphics.LEFT);
            } else if ((x1 > offsetX + 176) && (y1 > offsetY + 208)) {
                // Player is off screen and further bottom right, draw arrow bottom right
                g.setClip((162), (194), (9), (9));
                // Bottom right shows columns 44 to 52.
                g.drawImage(arrowImage, (118), (194), Graphics.TOP | Graphics.LEFT);
            } else if (x1 < offsetX) {
                // Player is off screen and to the left, draw arrow to the left
                g.setClip((5), (units[ selectedUnit].getY() - offsetY), (10), (9));
                // Left edge shows columns 17 to 26, level with the unit's screen y.
                g.drawImage(arrowImage, (-12), (units[ selectedUnit].getY() - offsetY), Graphics.TOP | Graphics.LEFT);
            } else if (x1 > offsetX + 176) {
                // Player is off screen and to the right, draw arrow to the right
                g.setClip((161), (units[ selectedUnit].getY() - offsetY), (10), (9));
                // Right edge shows columns 53 to 62.
                g.drawImage(arrowImage, (108), (units[ selectedUnit].getY() - offsetY), Graphics.TOP | Graphics.LEFT);
            } else if (y1 < offsetY) {
                // Player is off screen and above, draw arrow above
                g.setClip((units[ selectedUnit].getX() - offsetX), (5), (8), (10));
                // Image and clip share an x here, so the top arrow is columns 0 to 7.
                g.drawImage(arrowImage, (units[ selectedUnit].getX() - offsetX), (5), Graphics.TOP | Graphics.LEFT);
            } else if (y1 > offsetY + 208) {
                // Player is off screen below
                g.setClip((units[ selectedUnit].getX() - offsetX), (193), (8), (10));
                // The bottom arrow reuses columns 36 to 43, the same slice as the head arrow.
                g.drawImage(arrowImage, (units[ selectedUnit].getX() - offsetX) - 36, (193), Graphics.TOP | Graphics.LEFT);
            }
            // Runs even when no branch matched, such as a unit inside the view whose arrow point
            // fails isOnScreen.
            g.setClip(0, 0, 176, 210);
        }
    }

    /**
     * The bounds are strict: x 170 fails because 170 + 8 is not below 176, and x or y of 0 also
     * fails.
     */
    private boolean isOnScreen(int x, int y) {
        // Whether an arrow drawn at this position fits on the screen
        return (x > 0) && (x + (8) < 176) && (y > 0) && (y + (10) < 210);
    }

    private short[] loadPixels() throws IOException {
        // The source image, its mutable copy and the short buffer are each created once and reused
        // by later calls.
        if (playerImage == null) {
            playerImage = Image.createImage("/gfx/player.png");
        }

        if (playerBuffer == null) {
            playerBuffer = Image.createImage(playerImage.getWidth(), playerImage.getHeight());
        }

        Graphics g = playerBuffer.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // Each call redraws the unchanged source into the copy and rereads every pixel, so colour
        // swaps from an earlier call never carry over.
        g.drawImage(playerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        frameWidth = playerBuffer.getWidth();
        frameHeight = playerBuffer.getHeight();
        Runtime.getRuntime().gc();

        if (pixelBuffer == null) {
            pixelBuffer = new short[frameWidth * frameHeight];
        }

        dg.getPixels(pixelBuffer, 0, frameWidth, 0, 0, frameWidth, frameHeight, DirectGraphics.TYPE_USHORT_4444_ARGB);
        Runtime.getRuntime().gc();

        for (int i = 0; i < pixelBuffer.length; i++) {
            // Only the low 12 RGB bits are compared, so alpha is ignored. Pure white becomes 0,
            // fully transparent in 4444 ARGB. The other listed colours take the current values of
            // lastX, attackRange, moveSpeed, stance and reserve, cast to short.
            if ((pixelBuffer[i] & 0x00000FFF) == (0x00000FFF)) {
                pixelBuffer[i] = 0x0000;
            } else if ((pixelBuffer[i] & 0x00000FFF) == (0x00000EEE) || (pixelBuffer[i] & 0x00000FFF) == (0x00000FEE) || (pixelBuffer[i] & 0x00000FFF) == (0x00000EEF)) {
                pixelBuffer[i] = (short) lastX;
            } else if ((pixelBuffer[i] & 0x00000FFF) == (0x0000020A) || (pixelBuffer[i] & 0x00000FFF) == (0x0000010A)) {
                pixelBuffer[i] = (short) attackRange;
            } else if ((pixelBuffer[i] & 0x00000FFF) == (0x00000D00) || (pixelBuffer[i] & 0x00000FFF) == (0x00000E00)) {
                pixelBuffer[i] = (short) moveSpeed;
            } else if ((pixelBuffer[i] & 0x00000FFF) == (0x00000BC1) || (pixelBuffer[i] & 0x00000FFF) == (0x00000CC1) || (pixelBuffer[i] & 0x00000FFF) == (0x00000BB0) || (pixelBuffer[i] & 0x00000FFF) == (0x00000BB1)) {
                pixelBuffer[i] = (short) stance;
            } else if ((pixelBuffer[i] & 0x00000FFF) == (0x00000999)) {
                pixelBuffer[i] = (short) reserve;
            }
        }

        return pixelBuffer;
    }

    /**
     * Ids 0 to 6 each map to their own 16-bit value; any other id, negative ones included, gets
     * the default.
     */
    public int decodeStat(int stat) {
        switch (stat) {
            case 0:
                return (0x0000FFFF);

            case 1:
                return (0x0000FF00);

            case 2:
                return (0x0000F000);

            case 3:
                return (0x0000F00F);

            case 4:
                return (0x0000F3DC);

            case 5:
                return (0x0000FF80);

            case 6:
                return (0x0000F903);

            default:
                return (0x0000FFF0);

        }
    }

    public void applyStance(boolean p, boolean isReserve) {
        // The buffer is rebuilt after the base call, so the colour swaps use the field values as
        // they stand at that point. On IOException, pixels keeps its earlier array.
        super.applyStance(p, isReserve);
        try {
            pixels = loadPixels();
        } catch (IOException ex) {
        }
    }

    /**
     * With formations and unitFlags both 0, the shared strip itself is returned. Otherwise the
     * whole strip is copied for every unit drawn, and a box covering rows sY+1 to sY+14 and
     * columns sX+2 to sX+10 is recoloured. For frame 2, sX is 26, so columns 28 to 36 change.
     * Pixels with RGB from 0x411 to 0x521 take the unit's primary colour when formations is
     * positive. Otherwise, pixels equal to 0xDA8 take its secondary colour when unitFlags is
     * positive.
     */
    public short[] tint(short[] array, int sX, int sY, int w, int index) {
        if (formations == 0 && unitFlags == 0) {
            return array;
        } else {
            short[] newPixels = new short[array.length];
            System.arraycopy(array, 0, newPixels, 0, array.length);

            if (formations > 0 || unitFlags > 0) {
                for (int i = sY + 1; i < sY + 15; i++) {
                    for (int j = sX + 2; j < sX + 11; j++) {
                        if (formations > 0 && ((array[i * w + j] & 0x00000FFF) >= (0x00000411)) && formations > 0 && ((array[i * w + j] & 0x00000FFF) <= (0x00000521))) {
                            newPixels[i * w + j] = (short) units[index].getPrimaryColor();
                        } else if ((unitFlags > 0 && ((array[i * w + j] & 0x00000FFF) == (0x00000DA8)))) {
                            newPixels[i * w + j] = (short) units[index].getSecondaryColor();
                        }
                    }
                }
                return newPixels;
            } else {
                return newPixels;
            }
        }
    }

    public void switchSide() {
        // Reloads the keeper image for the side now set: side 0 uses the south image and any other
        // side the north one. If loading fails, the previous image stays.
        super.switchSide();
        try {
            keeperImage = Image.createImage("/gfx/keeper_" + (getSide() == 0 ? "south" : "north") + ".png");
        } catch (IOException ex) {
        }
    }
}
