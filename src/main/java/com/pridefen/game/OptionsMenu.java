/*
 * Options screen holding a list of setting labels, one on/off flag per toggle row and a match
 * length in minutes. The constructor copies the current sound and vibration flags and the minutes
 * from the midlet. paint draws the title and every row, moveUp and moveDown wrap the cursor, and
 * toggleSelected changes the row under it. Callers read the edited values back through getChecked
 * and getMatchMinutes.
 */
package com.pridefen.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionsMenu {

	private GameMidlet midlet;
	private Image markImage;

	private String[] items;
	/**
	 * Indexed like items, so only rows 0 and 1 can be toggle rows; paint and toggleSelected read
	 * checked[i] for every row that is not the minutes row.
	 */
	private boolean[] checked;

	private int cursor, matchMinutes;

	public OptionsMenu(GameMidlet midlet) {
		this.midlet = midlet;

		try {
			items = GameUtil.getSettingLabels();
			checked = new boolean[] { this.midlet.isSoundEnabled(),
			    this.midlet.isVibrationEnabled() };
			matchMinutes = this.midlet.getMatchMinutes();

			cursor = 0;
			markImage = Image.createImage("/gfx/mark.png");
		} catch (Exception e) {
		}
	}

	public void paint(Graphics gc) {
		FontRenderer.drawText(gc, GameUtil.getLabel(10), 60,
		    2);

		for (int i = 0; i < items.length; i++) {
			if (i == cursor) {
				gc.setColor(0x000000);
				gc.fillRoundRect(8, 28 + (17 * i), 160,
				    FontRenderer.getFontHeight() + 2, 5, 5);

				gc.setColor(0xffffff);
			} else {
				gc.setColor(0x000000);
			}

			FontRenderer.drawText(gc, items[i], 18, 30 + (17 * i));

			if (items[i] == GameUtil.getLabel(34)) {
				FontRenderer.drawText(gc, new StringBuffer().append(matchMinutes)
				    .append(" ").append(GameUtil.getLabel(1))
				    .toString(), 117, 30 + (17 * i));
			} else {
				if (checked[i]) {
					// The 8x8 clip shows one window of the mark image; on the cursor row the image
					// is shifted 9 pixels left, so a different part of it shows on the black
					// highlight.
					gc
					    .setClip(118, 31 + (17 * i),
					        8, 8);

					gc.drawImage(markImage, 118 - ((i == cursor) ? 9 : 0),
					    31 + (17 * i), Graphics.TOP | Graphics.LEFT);

					gc.setClip(0, 0, 176, 208);

					gc.drawRect(118, 31 + (17 * i), 8, 8);
					gc.drawRect(117, 30 + (17 * i), 10, 10);
				} else {
					gc.drawRect(118, 31 + (17 * i), 8, 8);
					gc.drawRect(117, 30 + (17 * i), 10, 10);
				}
			}
		}
	}

	public void moveUp() {
		cursor = cursor - 1;

		if (cursor < 0) {
			cursor = items.length - 1;
		}
	}

	public void moveDown() {
		cursor = cursor + 1;

		if (cursor == items.length) {
			cursor = 0;
		}
	}

	public void toggleSelected() {
		if (items[cursor].equals(GameUtil.getLabel(34))) {
			// Cycles 5, 2, 3 and back to 5; any other value is left unchanged.
			switch (matchMinutes) {
			case 5:
				matchMinutes = 2;

				break;
			case 2:
				matchMinutes = 3;

				break;
			case 3:
				matchMinutes = 5;

				break;
			}
		} else {
			checked[cursor] = !checked[cursor];
		}
	}

	public boolean[] getChecked() {
		return checked;
	}

	public int getMatchMinutes() {
		return matchMinutes;
	}
}
