/*
 * Word-wraps the help text once, at construction, into lines narrower than 160 pixels in the game
 * font. It then shows nine lines at a time from a scroll position, with a proportional scrollbar.
 * paint needs at least nine lines, since it reads rows scroll to scroll + 8.
 */
package com.pridefen.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextPager {

	private final int VISIBLE_ROWS = 9;
	private final int MAX_WIDTH = 160;

	private Vector lines;
	private int scroll;

	public TextPager() {
		lines = new Vector(50);
		scroll = 0;

		wrapText();
	}

	private void wrapText() {
		String helpText = GameUtil.getHelpText();

		StringBuffer word = new StringBuffer(), text = new StringBuffer();

		int length = 0, count = 0, begin = 0;
		boolean newline = false;

		while (count < helpText.length()) {
			// Collects the next word up to a space or a line break; at a break, begin is set past
			// it so wrapping restarts there.
			while (count < helpText.length() && helpText.charAt(count) != ' ') {
				if (helpText.charAt(count) == '\n') {
					newline = true;
					begin = count + 1;
					break;
				}

				word.append(helpText.charAt(count));
				count++;
			}

			// A line break ends the current line: the word joins it if it fits, or else the line
			// is pushed and the word starts a new one. That line is then pushed too.
			if (newline == true) {
				if (FontRenderer.getTextWidth(new StringBuffer().append(text)
				    .append(" ").append(word).toString()) < MAX_WIDTH) {
					text
					    .append(new StringBuffer().append(
					        (text.length() == 0) ? "" : " ").append(word)
					        .toString());
				} else {
					lines.addElement(text.toString());

					text = new StringBuffer(word.toString());
				}

				lines.addElement(text.toString());

				count = begin;
				word = new StringBuffer();
				text = new StringBuffer();

				newline = false;

				continue;
			}

			// Width is measured with a joining space even when text is empty.
			if (FontRenderer.getTextWidth(new StringBuffer().append(text)
			    .append(" ").append(word).toString()) < MAX_WIDTH) {
				text.append(new StringBuffer().append(
				    (text.length() == 0) ? "" : " ").append(word).toString());

				if (count == helpText.length()) {
					lines.addElement(text.toString());
				} else {
					count++;
					begin = count;

					word = new StringBuffer();

					continue;
				}
			} else {
				// The word did not fit, so the line is pushed and count goes back to begin, the
				// word's start, and the word is read again onto a fresh line.
				lines.addElement(text.toString());

				count = begin;
				word = new StringBuffer();
				text = new StringBuffer();
			}
		}

		word = null;
		text = null;

		System.gc();
	}

	public void scrollDown() {
		scroll++;

		if (scroll > lines.size() - VISIBLE_ROWS) {
			scroll = lines.size() - VISIBLE_ROWS;
		}
	}

	public void scrollUp() {
		scroll--;

		if (scroll < 0) {
			scroll = 0;
		}
	}

	public void paint(Graphics gc) {
		FontRenderer
		    .drawText(gc, GameUtil.getLabel(11), 43, 2);

		for (int i = 0; i < VISIBLE_ROWS; i++) {
			FontRenderer.drawText(gc, (String) lines.elementAt(scroll + i), 5,
			    25 + (18 * i));
		}

		paintScrollbar(gc);
	}

	private void paintScrollbar(Graphics gc) {
		final int BAR_HEIGHT = 150;

		// With 45 lines the thumb is 150 / 5 = 30 pixels tall. At the last scroll, 36, its top is
		// 25 + 120 = 145, so it ends at the track's bottom.
		int height = BAR_HEIGHT / (lines.size() / VISIBLE_ROWS);
		int top = (25) + ((scroll * BAR_HEIGHT) / (lines.size()));

		gc.drawLine(172, 25, 172, 25 + BAR_HEIGHT);
		gc.drawRect(172 - 1, top, 2, height);

		gc.setColor(0xffffff);

		gc.drawLine(172, top, 172, top + height);

		gc.setColor(0x000000);
	}

}
