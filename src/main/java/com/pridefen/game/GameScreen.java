/*
 * Abstract menu screen run as a state machine that a 75 ms timer drives. enter() resets the
 * cursor, starts the timer, builds the menu labels for the current state and loads the background.
 * tick() runs on the timer thread: it moves the logo splash on after ten ticks and animates
 * loading progress in state 7, then repaints. Subclasses paint and react to onStateChange, which
 * setState calls before the new state is stored. hideNotify stops the timer and showNotify does
 * not restart it, so enter() or reloadImages() must run again to resume ticking.
 */
package com.pridefen.game;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen implements GameView {

    private final int baseIndex = 0;
    public final int startIndex = 1;
    public static final int STATE_MAIN_MENU = 2;
    public static final int STATE_SAVED_MATCH = 3;
    public static final int STATE_PAUSED_MATCH = 4;
    public static final int STATE_SELECT_TEAM = 5;
    public static final int STATE_SELECT_OPPONENT = 6;
    public static final int STATE_NEXT_MATCH = 7;
    public static final int STATE_FORMATIONS = 8;
    public static final int STATE_SETTINGS = 9;
    public static final int STATE_INSTRUCTIONS = 10;
    public static final int STATE_TABLE = 11;
    public static final int STATE_GAME_TYPE = 12;
    public static final int STATE_OVERWRITE = 13;
    public static final int STATE_LEAGUE = 14;
    public static final int STATE_ABOUT = 15;
    public static final int STATE_CUP = 16;
    protected GameMidlet midlet;
    protected GameCanvas canvas;
    protected Image backgroundImage;
    protected Image cupImage;
    private Timer timer;
    protected Vector messages = null;
    protected String title;
    protected String subtitle;
    protected String[] menuItems = null;
    /**
     * State 0 is the logo splash and 1 the screen that follows it; values 2 to 16 match the STATE_
     * constants.
     */
    protected int state = 0;
    protected int selection;
    protected int scroll;
    /**
     * Counts timer ticks while in state 0; reset to zero by enter(), reloadImages() and at the end
     * of the splash.
     */
    protected int splashTicks;
    /**
     * Progress value animated by tick() in state 7; it is not reset by enter().
     */
    protected int scrollOffset;
    /**
     * Set by showNotify() and hideNotify() and read back by isShown().
     */
    protected boolean visible;
    protected OptionsMenu dialog;
    protected boolean paused;

    public GameScreen() {

    }

    /**
     * Must run before enter(), tick() or any size or repaint call, since those dereference midlet
     * and canvas.
     */
    public void attach(GameMidlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;

    }

    public abstract int getVisibleRows();

    public abstract void paintBackground(Graphics graphics);

    /**
     * A failed image load is swallowed, so backgroundImage keeps its previous value, or null if it
     * never loaded.
     */
    public void enter() {
        splashTicks = 0;
        scroll = 0;
        selection = 0;
        startTimer();
        menuItems = buildMenu();
        try {
            if (state == 0) {
                backgroundImage = Image.createImage("/gfx/logo.png");
            } else {
                backgroundImage = Image.createImage("/gfx/menu_bg.png");
            }

            if (state == STATE_CUP) {
                cupImage = Image.createImage("/gfx/cup2.png");
            }
        } catch (IOException iOException) {
        }
    }

    /**
     * Same reset as enter() but keeps the current background image and only reloads the cup image.
     */
    public void reloadImages() {
        splashTicks = 0;
        scroll = 0;
        selection = 0;
        startTimer();
        menuItems = buildMenu();
        try {
            if (state == STATE_CUP) {
                cupImage = Image.createImage("/gfx/cup2.png");
            }
        } catch (IOException iOException) {
        }
    }

    /**
     * Subclasses receive the old state and the new one, and the field still holds the old value
     * during the callback.
     */
    public void setState(int newState) {
        onStateChange(state, newState);
        state = newState;
    }

    /**
     * A match in progress gives the paused-match menu, otherwise a saved match gives the
     * saved-match menu, otherwise the main menu; unlike setState, this skips onStateChange.
     */
    protected void resetMenuState() {
        if (midlet.isBusy()) {
            state = STATE_PAUSED_MATCH;

        } else if (midlet.hasSavedMatch()) {
            state = STATE_SAVED_MATCH;
        } else {
            state = STATE_MAIN_MENU;
        }
        selection = 0;
        menuItems = buildMenu();
    }

    /**
     * Steps back one screen from team or opponent selection; instructions and settings return to
     * the root menu, and every other state ignores the key. setState does not rebuild menuItems
     * here.
     */
    public void handleBack() {
        switch (state) {
            case STATE_SELECT_TEAM:
                setState(STATE_GAME_TYPE);
                break;
            case STATE_SELECT_OPPONENT:
                setState(STATE_SELECT_TEAM);
                break;
            case STATE_INSTRUCTIONS:
            case STATE_SETTINGS:
                resetMenuState();
                break;
            default:
        }
    }

    public abstract void onStateChange(int arg0, int arg1);

    /**
     * Synchronized because the timer thread calls it while key and paint calls arrive on other
     * threads.
     */
    public synchronized void tick() {
        switch (state) {
            case 0:
                // Ten ticks of 75 ms keep the logo up for about 750 ms.
                if (++splashTicks == 10) {
                    // The logo is dropped and garbage collection requested before the splash image
                    // loads, so both images are not held at once.
                    backgroundImage = null;
                    Runtime.getRuntime().gc();
                    try {
                        backgroundImage = Image.createImage("/gfx/splash.png");
                    } catch (IOException iOException) {
                    }
                    setState(1);
                    midlet.playSound(0);
                    splashTicks = 0;
                }
                break;
            case 7:
                // The value climbs 5 per tick toward getLoadingProgress(true), and if that still
                // leaves it below getLoadingProgress(false) it jumps there; for example 10 becomes
                // 15, then 30 when the second call returns 30.
                if (scrollOffset < midlet.getLoadingProgress(true)) {
                    if ((scrollOffset += 5) < midlet.getLoadingProgress(false)) {
                        scrollOffset = midlet.getLoadingProgress(false);
                    }
                }
                break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Entries are positional, so the optional label 30 (saved league) and label 23 (paused match)
     * shift the index of every entry after them.
     */
    public String[] buildMenu() {
        switch (state) {
            case STATE_SAVED_MATCH:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
            case STATE_PAUSED_MATCH:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(23), GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(23), GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
            case STATE_FORMATIONS:
                return new String[]{GameUtil.getLabel(24), GameUtil.getLabel(25), GameUtil.getLabel(26), GameUtil.getLabel(27)};
            case STATE_LEAGUE:
                // Once the league is finished only label 36 remains, making it index 0.
                if (!midlet.isFinished()) {
                    return new String[]{GameUtil.getLabel(35), GameUtil.getLabel(36)};
                } else {
                    return new String[]{GameUtil.getLabel(36)};
                }
            case STATE_GAME_TYPE:
                return new String[]{GameUtil.getLabel(7), GameUtil.getLabel(9)};

            // Covers STATE_MAIN_MENU and every state without its own case, including 0 and 1.
            default:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
        }
    }

    /**
     * First run after 75 ms and then every 75 ms, on the Timer's own background thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tick();
            }
        }, 75L, 75L);
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void keyReleased(int keyCode, int gameAction) {
    }

    public boolean isShown() {
        return visible;
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    public void repaint() {
        canvas.repaint();
    }

    /**
     * Hiding during the logo jumps straight to state 1 with the splash loaded, so returning does
     * not restart the logo countdown.
     */
    public void hideNotify() {
        if (state == 0) {
            setState(1);
            try {
                backgroundImage = Image.createImage("/gfx/splash.png");
            } catch (IOException iOException) {
            }
        }
        midlet.stopSound();
        stopTimer();
        visible = false;
    }

    public void showNotify() {
        // The image is null when a load failed, for example after tick() cleared the logo and
        // splash.png could not be read.
        if (backgroundImage == null) {
            try {
                if (state == 0) {
                    backgroundImage = Image.createImage("/gfx/logo.png");
                } else {
                    backgroundImage = Image.createImage("/gfx/menu_bg.png");
                }
            } catch (IOException iOException) {
            }
        }
        visible = true;
        // Restarts the sound for the screen after the splash, since hideNotify stopped it.
        if (state == 1) {
            midlet.playSound(0);
        }
        repaint();
        serviceRepaints();
    }

    public void serviceRepaints() {
        canvas.serviceRepaints();
    }

    /**
     * Default no-op hooks that subclasses may override.
     */
    public void paintGame(Graphics graphics) {
    }

    public void paintOverlay(Graphics graphics) {
    }
}
