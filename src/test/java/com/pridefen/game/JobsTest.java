/*
 * Drives GameMidlet end to end through GameHost. Each test starts the game in MicroEmulator, walks
 * the menus with key presses and checks the screens, the match and the record stores that result.
 * Tests share no host: each one puts its own in the game field, and the @After method stops that
 * host's timers before the next test starts. GameScene fields are read directly, and some are
 * written directly to move the clock or the score forward. Record store 1 holds the league and
 * store 2 the settings.
 */
package com.pridefen.game;

import static com.pridefen.game.GameHost.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test a job of ../shared/JOBS.md, through GameMidlet as MicroEmulator runs it. */
public class JobsTest {

    /**
     * Null until a test starts a host, and replaced when a test restarts its game.
     */
    private GameHost game;

    @After
    public void stopTimers() {
        // Stopping calls hideNotify on the canvas's screen, so it is skipped when no host was
        // started or when the canvas holds no screen.
        if (game != null && game.canvas.getScreen() != null) {
            game.stop();
        }
    }

    /**
     * Valid only while the canvas shows a GameScreen, because menu() casts the screen to
     * GameScreen.
     */
    private String[] items() {
        return game.menu().menuItems;
    }

    /**
     * The first team picked becomes the home side and the second the away side, as friendlyMatch
     * checks.
     */
    private GameScene startFriendly(String team, String opponent) {
        game.choose("new game");
        game.choose("friendly");
        game.pick(team);
        game.pick(opponent);
        return game.awaitMatch();
    }

    private LeagueTable savedTable() {
        LeagueTable table = game.newTable();
        // Reads the league from record store 1 into a fresh table rather than the midlet's live
        // one, so the test checks what was saved.
        table.fromBytes(game.records().read(1));
        return table;
    }

    @Test
    public void start() {
        game = GameHost.start();
        // The logo is state 0. The screen turns to state 1, "press fire to start", only after a
        // while, so state 0 is read before the wait.
        assertEquals(0, game.menu().state);
        waitFor(() -> game.menu().state == 1);
        game.paint();
        game.press(FIRE);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
        assertEquals(Arrays.asList("new game", "instructions", "settings", "about"), Arrays.asList(items()));
    }

    @Test
    public void friendlyMatch() throws Exception {
        game = GameHost.start().toMainMenu();
        GameScene match = startFriendly("Chelsea", "Arsenal");
        assertEquals("Chelsea", match.home.getName());
        assertEquals("Arsenal", match.away.getName());
        // The home side starts on side 4. After half time it is 0, which is checked further down.
        assertEquals(4, match.home.getSide());

        // Fire takes the kick-off, and state 3 with the selected player running means open play.
        game.press(FIRE);
        waitFor(() -> match.state == 3 && match.home.getSelectedUnit().isRunning());
        game.paint();
        // run the player on the ball (heading 4: up the pitch) into the net at the top
        synchronized (match) {
            // The player with the ball is placed at x 208, y 4, facing heading 4, and the UP press
            // is sent while this thread holds the scene's monitor.
            match.home.getSelectedUnit().placeAt(208, 4, 4);
            game.press(UP);
        }
        waitFor(() -> match.home.getGoals() == 1);
        assertEquals("goal", match.message);
        assertEquals(0, match.away.getGoals());
        waitFor(() -> match.state == 3);
        // After the goal, play resumes in state 3 with reversed set: the side that conceded kicks
        // off.
        assertTrue("the side that conceded kicks off", match.reversed);

        // Setting the clock to minute 44 leaves only the last minute of the first half. State 3
        // afterwards means the second half has kicked off.
        game.playOutHalf(44, "half time");
        waitFor(() -> match.state == 3);
        assertEquals("sides switch", 0, match.home.getSide());

        game.playOutHalf(89, "full time");
        waitFor(() -> game.canvas.getScreen() instanceof GameScreen);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
        // Store 0 holds no record once a friendly has been played to full time.
        assertFalse(game.records().hasRecords(0));
    }

    @Test
    public void aThrowInGoesToTheOtherSide() {
        game = GameHost.start().toMainMenu();
        GameScene match = startFriendly("Fulham", "Leeds");
        game.press(FIRE);
        waitFor(() -> match.state == 3 && match.home.getSelectedUnit().isRunning());
        synchronized (match) {
            // The player is placed at x 3, next to the left touchline, with heading 6, and LEFT
            // runs the ball out of play.
            match.home.getSelectedUnit().placeAt(3, 250, 6);
            game.press(LEFT);
        }
        waitFor(() -> "throw in".equals(match.message));
        // State 2 is the set-up for the throw-in, before play resumes in state 3.
        waitFor(() -> match.state == 2);
        assertTrue(match.reversed);
        assertTrue(match.away.getSelectedUnit().isRunning());
        // The throw goes to the away side, because the home side put the ball out, and it is taken
        // from x 0, the touchline.
        assertEquals(0, match.ball.getX());
        waitFor(() -> match.state == 3);
    }

    @Test
    public void leagueSeason() throws Exception {
        game = GameHost.start().toMainMenu();
        game.choose("new game");
        game.choose("league");
        game.pick("Arsenal");
        assertEquals(GameScreen.STATE_LEAGUE, game.menu().state);
        assertEquals(Arrays.asList("play next match", "view table"), Arrays.asList(items()));

        // The opponent is read before the match so it can be compared with the away side.
        String opponent = game.midlet.getNextOpponent();
        game.choose("play next match");
        GameScene match = game.awaitMatch();
        assertEquals("Arsenal", match.home.getName());
        assertEquals(opponent, match.away.getName());
        // goals as the match counts them: Arsenal 1, the opponent 2
        match.away.scoreGoal();
        match.away.scoreGoal();
        match.home.scoreGoal();
        game.playToFullTime();
        assertEquals(GameScreen.STATE_LEAGUE, game.menu().state);

        LeagueTable table = savedTable();
        int us = game.team("Arsenal"), them = game.team(opponent);
        // A row holds played, won, drawn, lost, goals for, goals against and points. A 1-2 defeat
        // gives Arsenal 1,0,0,1,1,2,0 and the opponent 1,1,0,0,2,1,3.
        assertEquals(Arrays.asList(1, 0, 0, 1, 1, 2, 0), Arrays.asList(stats(table, us)));
        assertEquals(Arrays.asList(1, 1, 0, 0, 2, 1, 3), Arrays.asList(stats(table, them)));
        // The other fixtures of the round are played as well, so all 20 teams show one game
        // played.
        for (int i = 0; i < 20; i++) {
            assertEquals("a full round", 1, table.getStat(0, i));
        }
    }

    @Test
    public void leagueSeasonEndsOnLeagueComplete() throws Exception {
        game = GameHost.start();
        LeagueTable season = game.newTable();
        // Builds a saved season of 37 rounds in which Leeds win 9-0 each time, so resuming it
        // plays the 38th and last match.
        season.reset("Leeds");
        for (int round = 0; round < 37; round++) {
            season.nextOpponent();
            season.playRound(9, 0);
        }
        // Written straight to store 1, the store that "resume league" reads from.
        game.records().write(1, season.toBytes());
        game.toMainMenu();
        game.choose("resume league");
        game.choose("play next match");
        game.awaitMatch();
        game.playToFullTime();
        // After the last match the game shows the cup screen, not the league menu, and Leeds are
        // first after 37 wins.
        assertEquals(GameScreen.STATE_CUP, game.menu().state);
        assertEquals(1, game.midlet.getLeaguePosition());
        assertNotNull("the cup", game.menu().cupImage);
        game.paint();
        // Soft left on the cup screen leaves a league menu whose only item is "view table".
        game.press(SOFT_LEFT);
        assertEquals(Arrays.asList("view table"), Arrays.asList(items()));
    }

    /**
     * Collects stats 0 to 6 for one team, in the order played, won, drawn, lost, goals for, goals
     * against, points.
     */
    private Integer[] stats(LeagueTable table, int team) {
        Integer[] row = new Integer[7];
        for (int stat = 0; stat < 7; stat++) {
            row[stat] = table.getStat(stat, team);
        }
        return row;
    }

    @Test
    public void resumeLeague() throws Exception {
        game = GameHost.start().toMainMenu();
        game.choose("new game");
        game.choose("league");
        game.pick("Everton");
        String opponent = game.midlet.getNextOpponent();

        // The restart destroys the running game. The new host's menu offers "resume league" from
        // the saved league, with the same team and the same next fixture.
        game = game.restart().toMainMenu();
        assertTrue(Arrays.asList(items()).contains("resume league"));
        game.choose("resume league");
        assertEquals(GameScreen.STATE_LEAGUE, game.menu().state);
        assertEquals("Everton", game.midlet.getTeamName());
        assertEquals(opponent, game.midlet.getNextOpponent());
        game.choose("view table");
        assertEquals(GameScreen.STATE_TABLE, game.menu().state);
    }

    @Test
    public void leagueTable() throws Exception {
        game = GameHost.start().toMainMenu();
        game.choose("new game");
        game.choose("league");
        game.pick("Fulham");
        game.choose("view table");
        // The midlet keeps the table in a private field, which is read here so its scroll and
        // cursor can be checked.
        LeagueTable table = (LeagueTable) GameHost.field(game.midlet, "leagueTable");
        for (int i = 0; i < 15; i++) {
            game.press(DOWN);
            game.paint();
        }
        // Fifteen DOWN presses leave scrollTop at 12, so scrolling stops there, and one UP press
        // then gives 11.
        assertEquals(12, table.scrollTop);
        game.press(UP);
        assertEquals(11, table.scrollTop);
        for (int i = 0; i < 8; i++) {
            game.press(RIGHT);
            game.paint();
        }
        // Eight RIGHT presses stop the cursor at 5, the last column position.
        assertEquals("GA and PT shown last", 5, table.cursorPos);
        game.press(LEFT);
        assertEquals(4, table.cursorPos);
        // Soft right leaves the table and goes back to the league menu.
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_LEAGUE, game.menu().state);
    }

    @Test
    public void pauseAndContinueWithFormations() throws Exception {
        game = GameHost.start().toMainMenu();
        GameScene match = startFriendly("Bolton", "Wolves");
        game.press(FIRE);
        waitFor(() -> match.state == 3);
        // The clock is set to 30 so the test can later see it running again after the pause.
        match.matchTicks = 30;
        Player midfielder = match.home.getUnit(5);
        // Unit 5's home x is 138 under the starting formation and 192 after 4 - 3 - 3 is chosen.
        assertEquals(138, midfielder.getHomePosition(false)[0]);

        // Soft right during play pauses the match and opens the pause menu.
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_PAUSED_MATCH, game.menu().state);
        assertEquals("continue", items()[0]);
        game.choose("formations");
        assertEquals(Arrays.asList("4 - 4 - 2", "4 - 3 - 3", "5 - 3 - 2", "4 - 5 - 1"), Arrays.asList(items()));
        game.choose("4 - 3 - 3");
        assertEquals(GameScreen.STATE_PAUSED_MATCH, game.menu().state);
        assertEquals(192, midfielder.getHomePosition(false)[0]);

        game.choose("continue");
        assertSame(match, game.canvas.getScreen());
        // The clock has not gone back. Waiting for it to pass 30 shows that the match timers run
        // again after "continue".
        assertTrue(match.matchTicks >= 30);
        waitFor(() -> match.matchTicks > 30);
    }

    @Test
    public void matchSurvivesRestart() throws Exception {
        game = GameHost.start().toMainMenu();
        GameScene match = startFriendly("Leeds", "Everton");
        game.press(FIRE);
        waitFor(() -> match.state == 3);
        match.home.scoreGoal();
        // The score and the clock are set before the restart so the resumed match can be compared
        // against them.
        match.matchTicks = 60;

        game = game.restart().toMainMenu();
        // A match left in progress brings the new game up in the saved-match menu state instead of
        // the plain main menu.
        assertEquals(GameScreen.STATE_SAVED_MATCH, game.menu().state);
        game.choose("continue");
        GameScene resumed = game.match();
        assertNotSame(match, resumed);
        assertEquals("Leeds", resumed.home.getName());
        assertEquals("Everton", resumed.away.getName());
        assertEquals(1, resumed.home.getGoals());
        // The resumed clock starts at no less than the saved 60 and has moved only a few ticks
        // since.
        assertTrue(resumed.matchTicks >= 60 && resumed.matchTicks < 65);
        waitFor(() -> resumed.matchTicks > 60);
        game.paint();
    }

    @Test
    public void settings() throws Exception {
        game = GameHost.start().toMainMenu();
        assertTrue(game.midlet.isSoundEnabled());
        assertEquals(3, game.midlet.getMatchMinutes());
        game.choose("settings");
        game.paint();
        // The first fire toggles sound, and DOWN moves to the match length. Each fire then steps
        // the length 3 to 5 to 2 to 3, which is what the array records.
        game.press(FIRE);
        game.press(DOWN);
        int[] lengths = new int[3];
        for (int i = 0; i < 3; i++) {
            game.press(FIRE);
            lengths[i] = game.menu().dialog.getMatchMinutes();
        }
        assertArrayEquals(new int[] {5, 2, 3}, lengths);
        // Two more fires step the length 3 to 5 to 2. The game is left at 2 minutes with sound
        // off, which the restart checks.
        game.press(FIRE);
        game.press(FIRE);
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
        // Leaving settings with soft right saves them to store 2.
        assertNotNull(game.records().read(2));

        game = game.restart().toMainMenu();
        assertFalse(game.midlet.isSoundEnabled());
        assertEquals(2, game.midlet.getMatchMinutes());
        GameScene match = startFriendly("Leeds", "Wolves");
        // A 2-minute match splits into halves of one minute, and matchLength counts milliseconds,
        // so it is 60000.
        assertEquals("a half of one minute", 60000, match.matchLength);
    }

    @Test
    public void instructions() {
        game = GameHost.start().toMainMenu();
        game.choose("instructions");
        assertEquals(GameScreen.STATE_INSTRUCTIONS, game.menu().state);
        // A hundred presses each way, followed by a paint, check that scrolling at the ends of the
        // text is handled without error.
        for (int i = 0; i < 100; i++) {
            game.press(DOWN);
        }
        game.paint();
        for (int i = 0; i < 100; i++) {
            game.press(UP);
        }
        game.paint();
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
    }

    @Test
    public void about() {
        game = GameHost.start().toMainMenu();
        game.choose("about");
        assertEquals(GameScreen.STATE_ABOUT, game.menu().state);
        // The version comes from the application properties in pls.jad, which GameHost.start
        // passes to the launcher.
        assertEquals("1.0.0", game.midlet.getAppProperty("MIDlet-Version"));
        game.paint();
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
    }

    @Test
    public void exit() {
        game = GameHost.start().toMainMenu();
        GameMidlet midlet = game.midlet;
        // Uses send, which does not wait on the event thread, and then waits until the bridge's
        // current MIDlet is no longer this one.
        game.send(SOFT_RIGHT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void overwriteWarning() {
        game = GameHost.start().toMainMenu();
        game.choose("new game");
        game.choose("league");
        game.pick("Arsenal");
        game.press(SOFT_RIGHT);
        game.choose("new game");
        game.choose("league");
        // State 13 is the warning shown when a new league is started while one is saved.
        assertEquals(13, game.menu().state);
        game.paint();
        game.press(SOFT_RIGHT);
        assertEquals(GameScreen.STATE_MAIN_MENU, game.menu().state);
        // Declining with soft right leaves the saved league alone: byte 0 of store 1 is still
        // Arsenal's index.
        assertEquals(game.team("Arsenal"), game.records().read(1)[0]);

        game.choose("new game");
        game.choose("league");
        // Soft left accepts the overwrite. Picking Leeds then saves a league whose byte 0 is
        // Leeds's index.
        game.press(SOFT_LEFT);
        game.pick("Leeds");
        assertEquals(game.team("Leeds"), game.records().read(1)[0]);
    }

    @Test
    public void soundCues() throws Exception {
        game = GameHost.start().toMainMenu();
        Object speaker = GameHost.field(game.midlet, "soundPlayer");
        // Reaches the midlet's private sound player and its Sound, so playback state can be read.
        Sound sound = (Sound) GameHost.field(speaker, "sound");
        assertNotNull("the start tune", sound);
        game.midlet.playSound(1);
        assertEquals(Sound.SOUND_PLAYING, sound.getState());
        game.midlet.stopSound();
        assertEquals(Sound.SOUND_STOPPED, sound.getState());

        game.choose("settings");
        // Fire toggles sound off and soft right saves the setting, so the next playSound leaves
        // the Sound stopped.
        game.press(FIRE);
        game.press(SOFT_RIGHT);
        game.midlet.playSound(1);
        assertEquals("sound off", Sound.SOUND_STOPPED, sound.getState());
    }
}
