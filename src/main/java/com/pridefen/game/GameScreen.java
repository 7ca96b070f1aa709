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
    public static final int STATE_NEW_GAME = 3;
    public static final int STATE_CONTINUE = 4;
    public static final int STATE_SUBMENU = 5;
    public static final int STATE_SUBMENU_BACK = 6;
    public static final int STATE_SLIDE_IN = 7;
    public static final int STATE_INFO = 8;
    public static final int STATE_TRANSITION_A = 9;
    public static final int STATE_TRANSITION_B = 10;
    public static final int STATE_RESULTS = 11;
    public static final int STATE_OPTIONS = 12;
    public static final int STATE_HELP = 13;
    public static final int STATE_CONFIRM = 14;
    public static final int STATE_SCORES = 15;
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
    protected int state = 0;
    protected int selection;
    protected int scroll;
    protected int splashTicks;
    protected int scrollOffset;
    protected boolean visible;
    protected OptionsMenu dialog;
    protected boolean paused;

    public GameScreen() {

    }

    public void attach(GameMidlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;

    }

    public abstract int getVisibleRows();

    public abstract void paintBackground(Graphics graphics);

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

    public void setState(int newState) {
        onStateChange(state, newState);
        state = newState;
    }

    protected void resetMenuState() {
        if (midlet.isBusy()) {
            state = STATE_CONTINUE;

        } else if (midlet.hasSavedMatch()) {
            state = STATE_NEW_GAME;
        } else {
            state = STATE_MAIN_MENU;
        }
        selection = 0;
        menuItems = buildMenu();
    }

    public void handleBack() {
        switch (state) {
            case STATE_SUBMENU:
                setState(STATE_OPTIONS);
                break;
            case STATE_SUBMENU_BACK:
                setState(STATE_SUBMENU);
                break;
            case STATE_TRANSITION_B:
            case STATE_TRANSITION_A:
                resetMenuState();
                break;
            default:
        }
    }

    public abstract void onStateChange(int arg0, int arg1);

    public synchronized void tick() {
        switch (state) {
            case 0:
                if (++splashTicks == 10) {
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

    public String[] buildMenu() {
        switch (state) {
            case STATE_NEW_GAME:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
            case STATE_CONTINUE:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(23), GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(22), GameUtil.getLabel(23), GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
            case STATE_INFO:
                return new String[]{GameUtil.getLabel(24), GameUtil.getLabel(25), GameUtil.getLabel(26), GameUtil.getLabel(27)};
            case STATE_CONFIRM:
                if (!midlet.isFinished()) {
                    return new String[]{GameUtil.getLabel(35), GameUtil.getLabel(36)};
                } else {
                    return new String[]{GameUtil.getLabel(36)};
                }
            case STATE_OPTIONS:
                return new String[]{GameUtil.getLabel(7), GameUtil.getLabel(9)};

            default:
                if (midlet.hasSavedLeague()) {
                    return new String[]{GameUtil.getLabel(29), GameUtil.getLabel(30), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                } else {
                    return new String[]{GameUtil.getLabel(29), GameUtil.getLabel(11), GameUtil.getLabel(10), GameUtil.getLabel(31)};
                }
        }
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tick();
            }
        }, 75L, 75L);
    }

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
        if (state == 1) {
            midlet.playSound(0);
        }
        repaint();
        serviceRepaints();
    }

    public void serviceRepaints() {
        canvas.serviceRepaints();
    }

    public void paintGame(Graphics graphics) {
    }

    public void paintOverlay(Graphics graphics) {
    }
}
