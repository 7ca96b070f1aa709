/*
 * Runs the MIDlet: the constructor loads saved options, builds the canvas, main menu, league table
 * and sound player, and shows the menu, which then calls back into the public methods here. Three
 * record slots are used: 0 for a match in progress, 1 for the league table and 2 for the options.
 * startGame sets up a new match and hands the slow start to run on a separate thread, while
 * continueMatch either returns to the live session or rebuilds one from record 0. The busy flag
 * marks a match in progress; endMatch clears it, and saveMatch uses it with gameStarted to decide
 * whether record 0 is written or deleted.
 */
package com.pridefen.game;

import com.pridefen.pls.impl.MainCanvas;
import com.pridefen.league.match.MainMenu;
import com.pridefen.pls.impl.MatchScene;
import com.pridefen.league.match.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements Runnable, CommandListener {
    private GameCanvas canvas;
    private GameScreen menu;
    private GameScene session;
    private TeamLoader teamLoader;
    private RecordStorage recordStore;
    private Feedback soundPlayer;

    private String teamName;
    private String opponentName;
    private boolean autoLogin;
    private Thread loaderThread;
    private Form alertForm;
    /**
     * Default length, kept when record 2 is missing or fails before its int is read.
     */
    private int matchMinutes = 3;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Set once a match has been started or resumed; lets saveMatch delete record 0 after that
     * match has ended.
     */
    private boolean gameStarted = false;
    private boolean league;
    private LeagueTable leagueTable;
    private TextPager helpPager;
    /**
     * True from startGame or continueMatch until endMatch; saveMatch writes the session to record
     * 0 only while it is true.
     */
    private boolean busy = false;

    public GameMidlet() {
        teamLoader = new TeamLoader(this);

        try {
            recordStore = new RecordStorage();
            // record 2 holds the options: sound, vibration, timeout
            byte[] data = recordStore.read(2);
            // The layout is two booleans and then one int, the order saveOptions writes. On a
            // first run with no record, sound and vibration are turned on and the default length
            // is kept.
            if (data != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(stream);
                soundEnabled = dataStream.readBoolean();
                vibrationEnabled = dataStream.readBoolean();
                matchMinutes = dataStream.readInt();
                stream.close();
                data = null;
                stream = null;
                dataStream = null;
            } else {
                soundEnabled = true;
                vibrationEnabled = true;
            }
        } catch (Exception ex) {
            // Any read or storage failure leaves both sound and vibration off.
            soundEnabled = false;
            vibrationEnabled = false;
        }

        canvas = new MainCanvas();
        canvas.setMidlet(this);
        menu = new MainMenu();
        menu.attach(this, canvas);
        leagueTable = new LeagueTable();
        // The league table is sized from the menu, so the menu must be created first.
        leagueTable.setup(this, menu.getWidth(), menu.getHeight());
        menu.enter();
        soundPlayer = new SoundPlayer();
        canvas.setScreen(menu);
    }

    protected void pauseApp() {
        // Only a running match is interrupted; pausing while a menu is showing changes nothing.
        if (canvas.getScreen() instanceof GameScene){
            showMainMenu();
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        if (canvas instanceof Displayable) {
            Display.getDisplay(this).setCurrent((Displayable) canvas);
        }
    }
    
    public void pauseGame() {
        pauseApp();
    }

    public void exitGame() {
        try{
            // destroyApp saves or clears the match record first; its exception is ignored so that
            // notifyDestroyed still runs.
            destroyApp(false);
        } catch (MIDletStateChangeException ex){

        }
        notifyDestroyed();
    }



    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        saveMatch();
    }

    public void endMatch() {
        busy = false;
        if (league) {
            // The finished session's scores are recorded as a league round before the table is
            // written back to record 1, so the stored league includes this match.
            leagueTable.playRound(session.home.getGoals(), session.away.getGoals());
            if (leagueTable.isFinished()) {
                menu.setState(GameScreen.STATE_CUP);
            } else {
                menu.setState(GameScreen.STATE_LEAGUE);
            }
            recordStore.write(1, leagueTable.toBytes());
        } else {
            menu.setState(GameScreen.STATE_MAIN_MENU);
        }
        // The match is over, so the in-progress record is removed and hasSavedMatch reports false
        // until another match is saved.
        recordStore.delete(0);
        menu.reloadImages();
        canvas.setScreen(menu);
        Runtime.getRuntime().gc();
    }

    public void showMainMenu() {
        // The paused-match state lets the menu offer a return to the session, which stays in
        // memory.
        menu.setState(GameScreen.STATE_PAUSED_MATCH);
        menu.enter();

        canvas.setScreen(menu);
    }

    public void startGame(String name, String password, boolean autoLogin) {
        busy = true;
        // The session object is reused across matches and is only created the first time.
        if (session == null) {
            session = new MatchScene();
        }
        // The third argument is the length of one half in ms: with matchMinutes 3 it is 60000 * 3
        // / 2 = 90000.
        session.init(this, canvas, 60000 * matchMinutes/2);
        teamName = name;
        opponentName = password;
        this.autoLogin = autoLogin;
        // The match is started on this thread through run, so startGame returns at once and the
        // screen switches only when run finishes.
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    public void continueMatch() {
        busy = true;
        // busy was set on the line above, so this test only checks for a live session; without
        // one, the match is rebuilt from record 0.
        if (session != null && busy) {
            canvas.setScreen(session);
        } else {
            if (session == null) {
                session = new MatchScene();
            }
            session.init(this, canvas, 60000 * matchMinutes/2);
            // Record 0 must hold a state written by saveMatch. The names and multiplayer flag are
            // read back from it, so later restarts and saves see the same match.
            session.loadState(recordStore.read(0));
            teamName = session.getTeamName(false);
            opponentName = session.getTeamName(true);
            autoLogin = session.isMultiplayer();
            canvas.setScreen(session);
            gameStarted = true;
        }
    }

    public void setFormation(int level) {
        session.setFormation(level);
    }

    public void run() {
        // Runs on loaderThread with the names and flag that startGame stored.
        session.startMatch(teamName, opponentName, autoLogin);
        canvas.setScreen(session);
        gameStarted = true;
        loaderThread = null;
    }


    public Team createTeam(String teamName, int index, boolean flag) {
        return teamLoader.createMatch(canvas, teamName, index, flag);
    }

    public void loadTeam(String teamName, int index, boolean flag, GameScene scene) {
        teamLoader.assignMatch(canvas, teamName, index, flag, scene);
    }

    public String[] getSavedNames() {
        return teamLoader.getTeamNames();
    }

    public void playFriendly(String name, String password) {
        league = false;
        // A friendly is never a league match, so endMatch sends the player back to the main menu.
        startGame(name, password, true);

    }

    public void loadLeague() {
        // With no stored league, nothing changes and the table keeps its current contents.
        byte[] data = recordStore.read(1);
        if (data != null) {
            leagueTable.fromBytes(data);
            data = null;
            teamName = leagueTable.getTeamName();
            leagueTable.sortStandings();
        }
    }

    public boolean hasSavedLeague() {
        return recordStore.hasRecords(1);
    }

    public String getTeamName() {
        return teamName;
    }

    public void playLeagueMatch(String name, String password) {
        league = true;
        // The table's isDone result is passed as the third argument of startGame.
        startGame(name, password, leagueTable.isDone());
    }

    public void startLeague(String name) {
        // Starts a fresh table for the given team and stores it at once, so hasSavedLeague then
        // reports true.
        leagueTable.reset(name);
        recordStore.write(1, leagueTable.toBytes());
    }

    public int getLeaguePosition() {
        return leagueTable.getPosition();
    }

    public boolean isFinished() {
        return leagueTable.isFinished();
    }

    public String getNextOpponent() {
        return leagueTable.nextOpponent();
    }
    public void paintTable(Graphics graphics) {
        leagueTable.drawTable(graphics);
    }
    public void scrollTableUp() {
        leagueTable.scrollUp();
    }
    public void scrollTableDown() {
        leagueTable.scrollDown();
    }
    public void previousTableColumn() {
        leagueTable.moveCursorUp();
    }
    public void nextTableColumn() {
        leagueTable.moveCursorDown();
    }


    public boolean isLeague() {
        return league;
    }
    public void setLeague(boolean league) {
        this.league = league;
        if (this.league) {
            loadLeague();
        }
    }

    public void playSound(int sound) {
        // Cue 0 plays the theme and cue 1 the whistle, each only when sound is on.
        if (sound == 0 && soundEnabled) {
            soundPlayer.playTheme();
        } else if (sound == 1 && soundEnabled) {
            soundPlayer.playWhistle();
        } else if (sound == 2 && soundEnabled || sound == 3 && vibrationEnabled){
            // nothing is played for these cues
        }
    }

    public void stopSound() {
        if (soundEnabled) {
            soundPlayer.stopSound();
        }
    }

    public int getLoadingProgress(boolean home) {
        // If there is no session yet, the call throws a NullPointerException and the catch reports
        // 0 progress.
        try {
            if (home) {
                return session.getProgress();
            } else {
                return session.getPrevProgress();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    public void paintHelp(Graphics graphics) {
        helpPager.paint(graphics);
    }

    public void scrollHelpUp() {
        helpPager.scrollUp();
    }

    public void scrollHelpDown() {
        helpPager.scrollDown();

    }

    public void createHelp() {
        // The pager exists only between createHelp and destroyHelp; paintHelp and the scroll
        // methods need it to be present.
        helpPager = new TextPager();
    }

    public void destroyHelp() {
        helpPager = null;
        Runtime.getRuntime().gc();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only commands from a Form lead back: the form reference is dropped, the menu is
        // re-entered and the canvas is shown again.
        if (displayable instanceof Form) {
            alertForm = null;
            Runtime.getRuntime().gc();

            menu.enter();
            Display.getDisplay(this).setCurrent((Displayable) canvas);
        }
    }

    public void saveOptions(boolean soundEnabled, boolean vibrationEnabled,
                            int matchMinutes){
        // The fields are updated before the write, so a failed write still changes the settings
        // for this run but not for the next one.
        this.soundEnabled = soundEnabled;
        this.vibrationEnabled = vibrationEnabled;
        this.matchMinutes = matchMinutes;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            // Written in the order the constructor reads them: sound, vibration, then minutes.
            dataStream.writeBoolean(soundEnabled);
            dataStream.writeBoolean(vibrationEnabled);
            dataStream.writeInt(matchMinutes);
            recordStore.write(2, stream.toByteArray());
            stream.close();
            stream = null;
            dataStream = null;
        } catch (IOException ex) {

        }
    }

    public void saveMatch() {
        // A match in progress is saved so that continueMatch can rebuild it; once a started match
        // has ended, its stale record is removed instead.
        if (session != null && busy){
            recordStore.write(0, session.saveState());
        } else if (gameStarted) {
            recordStore.delete(0);
        }
    }
    public boolean hasSavedMatch() {
        return recordStore.hasRecords(0);
    }

    public boolean hasNoSession() {
        return session == null;
    }

    public boolean isBusy() {
        return busy;
    }
    public boolean isSoundEnabled() {
        return soundEnabled;
    }
    public boolean isVibrationEnabled() {
        return vibrationEnabled;

    }
    public int getMatchMinutes() {
        return matchMinutes;
    }
}
