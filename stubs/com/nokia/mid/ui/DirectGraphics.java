/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no
 * registry serves: direct pixel access in TYPE_USHORT_4444_ARGB on top of
 * MicroEmulator's MIDP 2.0 Graphics. Pixels are drawn as an RGB image, so the
 * Graphics clips them (MicroEmulator's drawRGB throws when a pixel falls off
 * the screen), and read back from the mutable image the Graphics draws on:
 * MicroEmulator's DisplayGraphics.getImage(), called by name, since the class
 * loader that MicroEmulator gives a MIDlet holds a copy of its own of that
 * interface.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawPixels(short[] pixels, boolean transparency, int offset,
	    int scanlength, int x, int y, int width, int height,
	    int manipulation, int format) {
		int[] rgb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				int argb = ((p & 0xf000) << 12) | ((p & 0x0f00) << 8)
				    | ((p & 0x00f0) << 4) | (p & 0x000f);
				rgb[row * width + col] = argb | (argb << 4);
			}
		}
		g.drawImage(Image.createRGBImage(rgb, width, height, transparency),
		    x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void getPixels(short[] pixels, int offset, int scanlength, int x,
	    int y, int width, int height, int format) {
		int[] rgb = new int[width * height];
		Image image;
		try {
			image = (Image) g.getClass().getMethod("getImage").invoke(g);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
		image.getRGB(rgb, 0, width, x, y, width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = rgb[row * width + col];
				pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xf000)
				    | ((c >>> 12) & 0x0f00) | ((c >>> 8) & 0x00f0)
				    | ((c >>> 4) & 0x000f));
			}
		}
	}
}
