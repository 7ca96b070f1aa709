/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which no
 * registry serves: a Canvas that fills the whole screen, on MicroEmulator's
 * MIDP 2.0.
 *
 * It also works around a MicroEmulator 2.0.4 defect: its Display calls
 * showNotify() before it records the canvas as current, so a serviceRepaints()
 * made from showNotify() runs against a null current and the
 * NullPointerException kills the event thread. Displayable.showNotify(Display)
 * stores the Display and then asks getHeight() before showNotify(), so at that
 * first call the canvas is made the Display's current. Both fields are private
 * to MicroEmulator.
 */
package com.nokia.mid.ui;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class FullCanvas extends Canvas {

	private boolean joined;

	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public int getHeight() {
		if (!joined) {
			joined = joinDisplay();
		}
		return super.getHeight();
	}

	private boolean joinDisplay() {
		try {
			Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
			shownOn.setAccessible(true);
			Object display = shownOn.get(this);
			if (display == null) {
				return false;
			}
			Field current = Display.class.getDeclaredField("current");
			current.setAccessible(true);
			if (current.get(display) == null) {
				current.set(display, this);
			}
		} catch (Exception e) {
		}
		return true;
	}
}
