/*
 * Draws the pitch as seen from a camera at world position (x, y) in a 384 by 512 world. Grass
 * tiles fill the screen first, then the lines, boxes, circle and arcs are drawn shifted by the
 * camera. At most one penalty spot and one corner flag are added, and only when their point lies
 * in the visible area. load must run before paint to set the visible area size and load both
 * images; later calls keep the images already loaded.
 */
package com.pridefen.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PitchRenderer {

	protected static final int ROW_HEIGHT = 12;
	protected static final int LABEL_GAP = 16;
	private final int tileSize = 32;
	private Image grassImage, flagImage;
	private int areaWidth, areaHeight;

	public PitchRenderer() {
	}

	public void load(int x, int y) {
		try {
			areaWidth = x;
			areaHeight = y;
			if (grassImage == null) {
				grassImage = Image.createImage("/gfx/grass.png");
			}

			if (flagImage == null) {
				flagImage = Image.createImage("/gfx/flag.png");
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public void paint(Graphics gc, int x, int y) {
		// Java's remainder keeps the sign of x, so a negative offset is turned into the matching
		// positive one: x = -5 gives tiles starting at -27, and x = 40 gives an offset of 8, so
		// tiles start at -8.
		int mapOffsetX = x % tileSize;
		int mapOffsetY = y % tileSize;

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				gc.drawImage(
				    grassImage,
				    (i * tileSize) - ((mapOffsetX < 0) ? (tileSize + mapOffsetX)
				        : mapOffsetX),
				    (j * tileSize) - ((mapOffsetY < 0) ? (tileSize + mapOffsetY)
				        : mapOffsetY), Graphics.TOP | Graphics.LEFT);
			}
		}

		gc.drawRect(-x, -y, 384, 512 / 2);
		gc.drawRect(-x, (512 / 2) - y, 384, 512 / 2);
		// The upper box
		gc.drawRect(128 - x, -y, 128, 64);

		// The lower box
		gc.drawRect(128 - x, 448 - y, 128, 64);

		// The upper inner box.
		gc.drawRect(160 - x, -y, 64, 32);

		// The lower inner box.
		gc.drawRect(160 - x, 480 - y, 64, 32);

		// The centre circle and the two arcs.
		gc.drawArc(160 - x, 224 - y, 64, 64, 0, 360);

		gc.drawArc(160 - x, 32 - y, 64, 64, 180, 180);

		gc.drawArc(160 - x, 416 - y, 64, 64, 0, 180);

		// draw the spot
		if (isInArea(190, 512 / 2 - 2, x, y)) {
			gc.fillArc(190 - x, (512 / 2 - 2) - y, 4, 4, 0, 360);
		} else if (isInArea(190, 48 - 2, x, y)) {
			gc.fillArc(190 - x, 48 - 2 - y, 4, 4, 0, 360);
		} else if (isInArea(190, 480 - 2 - 16, x, y)) {
			gc.fillArc(190 - x, 480 - 2 - 16 - y, 4, 4, 0, 360);
		}

		// draw a corner flag
		if (isInArea(0, 0 - 12, x, y)) {
			gc.drawImage(flagImage, 0 - x, 0 - 12 - y,
			    Graphics.TOP | Graphics.LEFT);
		} else if (isInArea(384 - 1, 0 - 12, x, y)) {
			gc.drawImage(flagImage, 384 - 1 - x, 0 - 12 - y,
			    Graphics.TOP | Graphics.LEFT);
		} else if (isInArea(0, 512 - 12, x, y)) {
			gc.drawImage(flagImage, 0 - x, 512 - 12 - y,
			    Graphics.TOP | Graphics.LEFT);
		} else if (isInArea(384 - 1, 512 - 12, x, y)) {
			gc.drawImage(flagImage, 384 - 1 - x, 512 - 12 - y,
			    Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Both edges count as inside: the point must lie within ox to ox + areaWidth and oy to oy +
	 * areaHeight.
	 */
	private boolean isInArea(int x, int y, int ox, int oy) {
		return (x >= ox && x <= ox + areaWidth)
		    && (y >= oy && y <= oy + areaHeight);
	}

	public int getWorldHeight() {
		return 512;
	}

	public int getWorldWidth() {
		return 384;
	}
}
