package com.pridefen.game;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator's windowless launcher, in this JVM, and
 * presses keys on its canvas as a player does.
 */
class GameHost {

    /**
     * Raw key codes as they reach the canvas. MatchScene leaves the match on -6 and -7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7;

    GameMidlet midlet;
    GameCanvas canvas;

    static GameHost start() {
        // With the system class loader the MIDlet classes are the test's own, so the casts to
        // GameMidlet and GameCanvas succeed. The jad file supplies the app properties, such as
        // MIDlet-Version.
        Headless.main(new String[] {"--appclassloader", "system",
                "com.pridefen.game.GameMidlet", "--propertiesjad", "pls.jad"});
        // The MIDlet and its canvas appear asynchronously, so attach polls for them.
        return new GameHost().attach();
    }

    /** Starts the game again in the same host, which first destroys the running one. */
    GameHost restart() {
        // Hides the running scene first, as stop() does, before the emulator destroys and starts
        // the MIDlet again.
        canvas.getScreen().hideNotify();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new GameHost().attach();
    }

    private GameHost attach() {
        // The casts below need both the MIDlet and its current displayable to be of the game's
        // types.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        return this;
    }

    /** Stops the game's timers and lets the next host start without destroying this game. */
    void stop() {
        canvas.getScreen().hideNotify();
        MIDletBridge.clear();
    }

    /** A key pressed and released, handled on the host's event thread like a player's. */
    void press(int key) {
        send(key);
        // An empty task queued behind the key events. When it has run, the game has handled the
        // key, so a test can assert right after press.
        onEventThread(() -> { });
    }

    /**
     * Does not wait for the key to be handled; suits keys whose handling ends the MIDlet.
     */
    void send(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /** Paints the canvas off screen on the event thread, as the host does. */
    void paint() {
        // A fresh off-screen image, so nothing is displayed. Exceptions thrown while painting
        // surface in the test through onEventThread.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        onEventThread(() -> canvas.paint(screen.getGraphics()));
    }

    private void onEventThread(Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array so the lambda can hand a RuntimeException back to the test thread.
        // An Error from the work is not caught, so the latch stays up and the 10-second wait
        // fails.
        RuntimeException[] failure = new RuntimeException[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        try {
            assertTrue("event thread", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Both casts throw if the current screen is of the other kind.
     */
    GameScreen menu() {
        return (GameScreen) canvas.getScreen();
    }

    GameScene match() {
        return (GameScene) canvas.getScreen();
    }

    int team(String name) {
        // -1 when the name is not among the saved names.
        return Arrays.asList(midlet.getSavedNames()).indexOf(name);
    }

    /** A private part of the game that no accessor shows. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** An empty league table over the game's teams. */
    LeagueTable newTable() {
        LeagueTable table = new LeagueTable();
        table.setup(midlet, 176, 208);
        return table;
    }

    RecordStorage records() {
        return new RecordStorage();
    }

    /** From the logo through "press fire to start" to the main menu. */
    GameHost toMainMenu() {
        // Fire is pressed only once state 1 is reached; right after start the state is still 0.
        waitFor(() -> menu().state == 1);
        press(FIRE);
        return this;
    }

    /** Moves the menu's highlight to the item and presses fire. */
    void choose(String item) {
        int index = Arrays.asList(menu().menuItems).indexOf(item);
        assertTrue(item + " in " + Arrays.asList(menu().menuItems), index >= 0);
        // Has no time limit of its own; the item was checked to exist above.
        while (menu().selection != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Scrolls a team list to the team and picks it. */
    void pick(String team) {
        // Loops until the team is under the cursor, so the list must contain it.
        while (!team.equals(menu().messages.elementAt(menu().scroll))) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits for the loader thread to hand the match to the canvas. */
    GameScene awaitMatch() {
        waitFor(() -> canvas.getScreen() instanceof GameScene && match().state == 1 && match().isShown());
        return match();
    }

    /**
     * Moves the match clock to the last minute of the half and plays on to the
     * whistle, taking the player's kick-offs and set pieces with fire.
     */
    void playOutHalf(int lastMinute, String whistle) {
        GameScene scene = match();
        // Jumps the clock from the test thread; 44 and 89 are the last minutes of the two halves
        // as matchTicks counts them.
        scene.matchTicks = lastMinute;
        waitFor(() -> {
            // && binds tighter than ||: fire goes in at state 1 and in states 7 to 12.
            if (scene.state == 1 || scene.state >= 7 && scene.state <= 12) {
                press(FIRE);
            }
            return whistle.equals(scene.message);
        });
    }

    /** Plays both halves out and waits for the menu that follows full time. */
    void playToFullTime() {
        playOutHalf(44, "half time");
        playOutHalf(89, "full time");
        waitFor(() -> canvas.getScreen() instanceof GameScreen);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for at most 20 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
