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
    private GameScreen engine;
    private GameScene session;
    private TeamLoader dialogFactory;
    private RecordStorage recordStore;
    private Feedback soundPlayer;

    private String playerName;
    private String playerPassword;
    private boolean autoLogin;
    private Thread loaderThread;
    private Form alertForm;
    private int timeoutMinutes = 3;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean gameStarted = false;
    private boolean online;
    private LeagueTable gameView;
    private TextPager introScreen;
    private boolean busy = false;

    public GameMidlet() {
        dialogFactory = new TeamLoader(this);

        try {
            recordStore = new RecordStorage();
            // record 2 holds the options: sound, vibration, timeout
            byte[] data = recordStore.read(2);
            if (data != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(stream);
                soundEnabled = dataStream.readBoolean();
                vibrationEnabled = dataStream.readBoolean();
                timeoutMinutes = dataStream.readInt();
                stream.close();
                data = null;
                stream = null;
                dataStream = null;
            } else {
                soundEnabled = true;
                vibrationEnabled = true;
            }
        } catch (Exception ex) {
            soundEnabled = false;
            vibrationEnabled = false;
        }

        canvas = new MainCanvas();
        canvas.setMidlet(this);
        engine = new MainMenu();
        engine.attach(this, canvas);
        gameView = new LeagueTable();
        gameView.setup(this, engine.getWidth(), engine.getHeight());
        engine.enter();
        soundPlayer = new SoundPlayer();
        canvas.setScreen(engine);
    }

    protected void pauseApp() {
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
            destroyApp(false);
        } catch (MIDletStateChangeException ex){

        }
        notifyDestroyed();
    }



    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        saveProgress();
    }

    public void saveGame() {
        busy = false;
        if (online) {
            gameView.playRound(session.home.getTurnCount(), session.away.getTurnCount());
            if (gameView.isFinished()) {
                engine.setState(16);
            } else {
                engine.setState(14);
            }
            recordStore.write(1, gameView.toBytes());
        } else {
            engine.setState(2);
        }
        recordStore.delete(0);
        engine.reloadImages();
        canvas.setScreen(engine);
        Runtime.getRuntime().gc();
    }

    public void showMainMenu() {
        engine.setState(4);
        engine.enter();

        canvas.setScreen(engine);
    }

    public void startGame(String name, String password, boolean autoLogin) {
        busy = true;
        if (session == null) {
            session = new MatchScene();
        }
        session.init(this, canvas, 60000 * timeoutMinutes/2);
        playerName = name;
        playerPassword = password;
        this.autoLogin = autoLogin;
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    public void resumeGame() {
        busy = true;
        if (session != null && busy) {
            canvas.setScreen(session);
        } else {
            if (session == null) {
                session = new MatchScene();
            }
            session.init(this, canvas, 60000 * timeoutMinutes/2);
            session.loadState(recordStore.read(0));
            playerName = session.getStateName(false);
            playerPassword = session.getStateName(true);
            autoLogin = session.isMultiplayer();
            canvas.setScreen(session);
            gameStarted = true;
        }
    }

    public void setLevel(int level) {
        session.setPlayerAction(level);
    }

    public void run() {
        session.startMatch(playerName, playerPassword, autoLogin);
        canvas.setScreen(session);
        gameStarted = true;
        loaderThread = null;
    }


    public Battle createDialog(String teamName, int index, boolean flag) {
        return dialogFactory.createMatch(canvas, teamName, index, flag);
    }

    public void showDialog(String teamName, int index, boolean flag, GameScene scene) {
        dialogFactory.assignMatch(canvas, teamName, index, flag, scene);
    }

    public String[] getSavedNames() {
        return dialogFactory.getTeamNames();
    }

    public void login(String name, String password) {
        online = false;
        startGame(name, password, true);

    }

    public void loadSavedGame() {
        byte[] data = recordStore.read(1);
        if (data != null) {
            gameView.fromBytes(data);
            data = null;
            playerName = gameView.getTeamName();
            gameView.sortStandings();
        }
    }

    public boolean hasSavedGame() {
        return recordStore.hasRecords(1);
    }

    public String getPlayerName() {
        return playerName;
    }

    public void loginOnline(String name, String password) {
        online = true;
        startGame(name, password, gameView.isDone());
    }

    public void setLevelName(String name) {
        gameView.reset(name);
        recordStore.write(1, gameView.toBytes());
    }

    public int getLevel() {
        return gameView.getPosition();
    }

    public boolean isFinished() {
        return gameView.isFinished();
    }

    public String getStatusText() {
        return gameView.nextOpponent();
    }
    public void paintBoard(Graphics graphics) {
        gameView.drawTable(graphics);
    }
    public void nextTurn() {
        gameView.scrollUp();
    }
    public void advanceFrame() {
        gameView.scrollDown();
    }
    public void resetBoard() {
        gameView.moveCursorUp();
    }
    public void startNewGame() {
        gameView.moveCursorDown();
    }


    public boolean isOnline() {
        return online;
    }
    public void setOnline(boolean online) {
        this.online = online;
        if (this.online) {
            loadSavedGame();
        }
    }

    public void playSound(int sound) {
        if (sound == 0 && soundEnabled) {
            soundPlayer.playClick();
        } else if (sound == 1 && soundEnabled) {
            soundPlayer.playAlert();
        } else if (sound == 2 && soundEnabled || sound == 3 && vibrationEnabled){
            // nothing is played for these cues
        }
    }

    public void startMusic() {
        if (soundEnabled) {
            soundPlayer.playWin();
        }
    }

    public int getScoreValue(boolean home) {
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

    public void paintIntroScreen(Graphics graphics) {
        introScreen.paint(graphics);
    }

    public void updateIntroScreen() {
        introScreen.scrollUp();
    }

    public void skipIntro() {
        introScreen.scrollDown();

    }

    public void createIntroScreen() {
        introScreen = new TextPager();
    }

    public void destroyIntroScreen() {
        introScreen = null;
        Runtime.getRuntime().gc();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable instanceof Form) {
            alertForm = null;
            Runtime.getRuntime().gc();

            engine.enter();
            Display.getDisplay(this).setCurrent((Displayable) canvas);
        }
    }

    public void saveOptions(boolean soundEnabled, boolean vibrationEnabled,
                            int timeoutMinutes){
        this.soundEnabled = soundEnabled;
        this.vibrationEnabled = vibrationEnabled;
        this.timeoutMinutes = timeoutMinutes;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            dataStream.writeBoolean(soundEnabled);
            dataStream.writeBoolean(vibrationEnabled);
            dataStream.writeInt(timeoutMinutes);
            recordStore.write(2, stream.toByteArray());
            stream.close();
            stream = null;
            dataStream = null;
        } catch (IOException ex) {

        }
    }

    public void saveProgress() {
        if (session != null && busy){
            recordStore.write(0, session.saveState());
        } else if (gameStarted) {
            recordStore.delete(0);
        }
    }
    public boolean hasOnlineSave() {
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
    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }
}
