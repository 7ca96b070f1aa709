/*
 * Runs a football match as a tick-driven state machine: while the scene is shown, a
 * java.util.Timer runs MatchTimerTask every tickMs, and tick() advances the current stage, moves
 * both teams and the ball, detects out-of-bounds, goals and tackles, then repaints. Key handlers
 * only set the shared action and mode fields, which tick() and kickBall() read later. When play
 * stops, tick() waits in STAGE_4 with a nextState and a message, then changeState() runs the
 * set-up method that repositions the ball and players for that restart. init must run before
 * startMatch, and saveState and loadState share one field order.
 */
package com.pridefen.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.pridefen.league.match.TeamSprite;

public abstract class GameScene implements GameView {

	/**
	 * Stage numbers serve as match states (state, nextState, previousState) and also as values for
	 * mode, action, team modes and unit indexes, so a constant's meaning depends on the field that
	 * receives it.
	 */
	protected static final int STAGE_0 = 0;
	protected static final int STAGE_1 = 1;
	protected static final int STAGE_2 = 2;
	protected static final int STAGE_3 = 3;
	protected static final int STAGE_4 = 4;
	protected static final int STAGE_5 = 5;
	protected static final int STAGE_6 = 6;
	protected static final int STAGE_7 = 7;
	protected static final int STAGE_8 = 8;
	protected static final int STAGE_9 = 9;
	protected static final int STAGE_10 = 10;
	protected static final int STAGE_11 = 11;
	protected static final int STAGE_12 = 12;
	protected static final int STAGE_13 = 13;

	/**
	 * sideA is 0 and is compared with team sides from getSide(); elsewhere those sides are tested
	 * against the literals 0 and 4.
	 */
	protected final int sideA = 0;
	protected final int sideB = 1;
	protected final int sideC = 2;
	protected final int sideD = 3;

	/**
	 * Records which team last had possession: tick sets sideFlag to 0 while a home unit carries
	 * the ball and to 1 while an away unit does, matching these two values.
	 */
	private final byte startFlag = 0;
	private final byte endFlag = 1;
	
	/**
	 * tickMs is both the timer period and the unit for turning tick counts into milliseconds; for
	 * example, TIMEOUT_MS of 1250 ends a kick mode once stateTicks reaches 13 (13*100 >= 1250).
	 */
	public static final int tickMs = 100;
	public static final int DELAY_MS = 750;
	public static final int TIMEOUT_MS = 1250;
	public static final int MAX_RETRIES = 3;
	
	/**
	 * A steer input that arrives while frameCount is below 4 play ticks (frameCount*100 < 400)
	 * passes true to steer().
	 */
	public static final int SHOT_WINDOW = 400;

    /**
     * Set by init; getWidth, getHeight, repaint and serviceRepaints all delegate to canvas, so
     * none of them works before init.
     */
    protected GameMidlet midlet;
    protected GameCanvas canvas;
    protected Team home, away;
    
    private Graphics graphics;
    protected Ball ball;
	private PitchRenderer pitch;
	private Timer timer;
	
	/**
	 * Loaded in init only while null, so a second init for a new match reuses the images.
	 */
	protected Image goalTopImage, goalBottomImage, swerveImage, targetImage;
	protected boolean running;
	protected boolean reversed, halfTimeDone, multiplayer;
	
	/**
	 * offsetX/offsetY give the top-left of the view in pitch coordinates and are usually the ball
	 * position minus half the canvas size; aimX/aimY place the target marker during home set
	 * pieces.
	 */
	protected int offsetX, offsetY, aimX, aimY;
	/**
	 * stateTicks counts ticks within a stage and also serves as the kick-charge and mode-timeout
	 * counter; rallyTicks counts ticks until matchTicks advances by one.
	 */
	protected int state, nextState, action, mode, stateTicks, matchTicks, rallyTicks;
	protected int shotAngle, progress;
	/**
	 * matchLength is split into 45 clock steps. For example, 90000 gives a step every 900 ms (9
	 * ticks), so half time comes after 45 steps (about 40 s) and the match ends after 90 steps.
	 */
	protected int prevProgress, matchLength, previousState;
	protected String message;
	protected Random random;

	/**
	 * Flipped by the throw-in, goal-kick and corner set-ups to decide which team restarts.
	 */
	private byte sideFlag;
	/**
	 * Play ticks since the last steering input or kick-off; it drives the SHOT_WINDOW test.
	 */
	private int frameCount;
	
	public GameScene() {
		random = new Random();
	}
	
	/**
	 * Resets the stage fields to STAGE_0. If an image fails to load, the IOException is swallowed
	 * and that field stays null.
	 */
	public void init(GameMidlet midlet, GameCanvas canvas, int matchLength) {
        this.midlet = midlet;
        this.matchLength = matchLength;
        this.canvas = canvas;

		try {
			if(goalTopImage == null) goalTopImage = Image.createImage("/gfx/goal_top.png");
			if(goalBottomImage == null) goalBottomImage = Image.createImage("/gfx/goal_bottom.png");
	       	if(swerveImage == null) swerveImage = Image.createImage("/gfx/swerve.png");
	       	if(targetImage == null) targetImage = Image.createImage("/gfx/target.png");
		} catch (IOException e) {}
        
		previousState = STAGE_0;
		state = STAGE_0;
		action = STAGE_0;
		mode = STAGE_0;
        message = GameUtil.getLabel(0);
        
		reversed = false;
	}
    
    /**
     * Uses a fixed-delay schedule starting one tick after the call. Each call creates a new Timer
     * thread, so showNotify calls this only when no timer exists.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new MatchTimerTask(this),tickMs,tickMs);
    }
    
    /**
     * A cancelled Timer cannot be rescheduled, so the field is cleared and showNotify will build a
     * new one.
     */
    private void stopTimer() {
        if(timer != null) {
	    	timer.cancel();
	    	timer = null;
        }
    }

	/**
	 * Order matters: both teams must be loaded before syncPlayers compares them, and home must
	 * exist before the ball is placed at its selected unit. Progress steps through 10, 50, 90, 95
	 * and 100 for a loading display.
	 */
	public void startMatch(String homeKeeper, String awayKeeper, boolean multiplayer) { 
		this.multiplayer = multiplayer;
		prevProgress = 0;
		setProgress(10);
       	midlet.loadTeam(homeKeeper, 4, false, this); 
    	setProgress(50);
    	midlet.loadTeam(awayKeeper, 0, true,  this);
    	setProgress(90);
    	syncPlayers();
       	halfTimeDone = false;
    	rallyTicks = matchTicks = 0;
    	setProgress(95);
       	if(ball == null) ball = new Ball(home.getSelectedUnit().getBallX(),home.getSelectedUnit().getBallY(),0,true,getWidth(), getHeight());
    	else ball.reset(home.getSelectedUnit().getBallX(),home.getSelectedUnit().getBallY(),0,true);
       	offsetX = ball.getX()-(getWidth()>>1);
       	offsetY = ball.getY()-(getHeight()>>1);
       	// Moves the ball to the centre spot and re-centres the view. Because reversed is false and
       	// previousState is STAGE_0 here, the home unit is placed on the ball; STAGE_1 then waits
       	// for FIRE in keyPressed.
       	resetPositions();
    	setProgress(100);
       	state = STAGE_1;
	}

	/**
	 * levelDiff is true when any of the four pairings of current frame and attack range match
	 * across the two teams. Both teams receive the same flag, then the pitch is reloaded for the
	 * current canvas size.
	 */
	public void syncPlayers() {
		boolean levelDiff = home.getCurrentFrame() == away.getCurrentFrame() ||
				home.getCurrentFrame() == away.getAttackRange() ||
				home.getAttackRange() == away.getCurrentFrame() ||
				home.getAttackRange() == away.getAttackRange();
    	home.applyStance(levelDiff, multiplayer);
    	away.applyStance(levelDiff, multiplayer);
    	initPitch();
	}
	
    /**
     * The renderer is created once, but load runs on every call so it follows canvas size changes.
     */
    private void initPitch() {
	  	if(pitch == null) pitch = new PitchRenderer();
       	pitch.load(getWidth(), getHeight());
    }

	/**
	 * Keeps the value being replaced so callers can read both the old and the new progress.
	 */
	public void setProgress(int progress) {
		prevProgress = this.progress;
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public int getPrevProgress() {
		return prevProgress;
	}

	/**
	 * Sets up a kick-off. After a goal, reversed was already set by the scoring code so that the
	 * conceding team restarts.
	 */
	public void resetPositions() {
		stateTicks = 0;
		// After half time, changeState has set previousState to STAGE_5 before calling here, so
		// the away team is forced to kick off.
		if(previousState == STAGE_5) reversed = true;
		sideFlag = (reversed) ? endFlag : startFlag;
		mode = action = STAGE_0;
   		home.setMode(STAGE_1); home.resetTurn();
   		away.setMode(STAGE_1); away.resetTurn();
   		// The centre of the 384 by 512 pitch coordinates used by the other set-up methods.
   		ball.setX(192); ball.setY(256);
   		ball.setPower(0); ball.setLaunched(true);
   		// An away kick-off switches to STAGE_2, so tick kicks automatically after 10 ticks. In
   		// that case previousState records STAGE_12 (set by changeState), and getKickType returns
   		// 0. A home kick-off keeps the current state and waits for FIRE.
   		if(reversed) {
   			previousState = state;
		    state = STAGE_2;
	   		away.setState(STAGE_2);
	   		away.getSelectedUnit().placeAt(ball.getX(), ball.getY(), STAGE_2);
	   		away.getSelectedUnit().setRunning(true);
		} else {
	   		home.getSelectedUnit().placeAt(ball.getX(), ball.getY(), STAGE_2);
	   		home.getSelectedUnit().setRunning(true);
		}
    	offsetX = ball.getX()-(getWidth()>>1);
    	offsetY = ball.getY()-(getHeight()>>1);
	}

	/**
	 * Throw-in set-up. reversed becomes true when home touched last (sideFlag was startFlag), so
	 * the away team throws; sideFlag then names the throwing team.
	 */
	public void setUpThrowIn() {
		stateTicks = 0;
		reversed = (sideFlag == startFlag);
		sideFlag = (reversed) ? endFlag : startFlag;
		// Clamps the ball onto the touchline it crossed and points the throw inward: 90 degrees
		// from the left edge, 270 from the right, converted to fixed-point radians.
		if(ball.getX() < 0) { 
			ball.setX(0); 
			shotAngle = GameUtil.toRadians(GameUtil.toFixed(90)); 
		} else if(ball.getX() > pitch.getWorldWidth()) {
			ball.setX(pitch.getWorldWidth()); 
			shotAngle = GameUtil.toRadians(GameUtil.toFixed(270));
		}
   		// A throw starts with power 10, while the other restarts start at 0.
   		ball.setPower(10); 
   		home.setMode((reversed) ? STAGE_1 : STAGE_2); home.resetTurn();
   		away.setMode((reversed) ? STAGE_2 : STAGE_1); away.resetTurn();
       	offsetX = ball.getX()-(getWidth()>>1);
       	offsetY = ball.getY()-(getHeight()>>1);
   		if(reversed) {
       		previousState = state;
   			state = STAGE_2;
   	   		away.setSelected(STAGE_5);
   	   		away.getSelectedUnit().placeAt(ball.getX(), ball.getY(), away.getSide());
   	   		away.getSelectedUnit().setRunning(true);
   	   		away.getSelectedUnit().setAngle(away.findBestAttackMove());
	   	} else {
	   		home.setSelected(STAGE_5);
	   		home.getSelectedUnit().placeAt(ball.getX(), ball.getY(), home.getSide());
	   		home.getSelectedUnit().setRunning(true);
	   		// The marker starts 8 px left of the unit centre and 40 px along the y axis: upward
	   		// when the home side is 4, downward otherwise. keyPressed adds the 8 back when it
	   		// computes the angle.
	   		aimX = home.getSelectedUnit().getCenterX()-8;
	   		aimY = home.getSelectedUnit().getCenterY()+((home.getSide() == 4) ? -40 : 40);
	   	}
        // Runs after the thrower is placed, so placement uses the touchline point and only the
        // ball is moved 10 px up.
        ball.setY(ball.getY()-10);
	}
	
	/**
	 * Free-kick set-up. reversed is not flipped here; it keeps the value set by the tackle code,
	 * so the fouled team kicks from where the ball lies.
	 */
	public void setUpFreeKick() {
		int x = ball.getX(), y = ball.getY();
		stateTicks = 0;
		shotAngle = Player.headingToAngle(reversed ? away.getSide() : home.getSide());
		sideFlag = reversed ? endFlag : startFlag;
		home.setMode(reversed ? STAGE_1 : STAGE_2); home.resetTurn();
		away.setMode(reversed ? STAGE_2 : STAGE_1); away.resetTurn();
   		// Both teams first move units off the ball position. Inside the kicking side's corner
   		// band, the defending team also moves its units away.
   		away.avoidCollisions(x, y);
   		home.avoidCollisions(x, y);
   		if(reversed) {
   			// Away restarts switch to STAGE_2 and kick after 10 ticks. Home stays in STAGE_10 so
   			// the player aims with the marker.
   			if(isInCornerArea(away.getSide(), x, y)) home.moveUnitsAway(x, y);
   			previousState = state;
	    	state = STAGE_2;
	   		away.getSelectedUnit().placeAt(x, y, away.getSide());
	   		away.getSelectedUnit().setRunning(true);
	   		away.getSelectedUnit().setAngle(away.findBestAttackMove());
	   	} else {
	   		if(isInCornerArea(home.getSide(), x, y)) away.moveUnitsAway(x, y);
	   		home.getSelectedUnit().placeAt(x, y, home.getSide());
	   		home.getSelectedUnit().setRunning(true);
	   		aimX = home.getSelectedUnit().getCenterX()-8;
	   		aimY = home.getSelectedUnit().getCenterY()+((home.getSide() == 4) ? -40 : 40);
	   	}
	}
	
	/**
	 * Penalty set-up, again driven by the reversed value from the tackle code. The kicker selects
	 * unit 10 and the other team selects unit 0.
	 */
	public void setUpPenalty() {
		stateTicks = 0;
		shotAngle = Player.headingToAngle(reversed ? away.getSide() : home.getSide());
		sideFlag = reversed ? endFlag : startFlag;
		home.setMode(reversed ? STAGE_1 : STAGE_2); home.resetTurn();
		away.setMode(reversed ? STAGE_2 : STAGE_1); away.resetTurn();
   		ball.setX(192);
   		// The spot is (192,48) when the kicking side is 4 and (192,464) otherwise, so it follows
   		// which side the kicking team has.
   		if(reversed && away.getSide() == 4 || !reversed && home.getSide() == 4) {
   			ball.setY(48);
   		} else {
   			ball.setY(464);
   		}
   		ball.setPower(0);
   		// Selection must come before placement, because placeAt and setAngle below act on
   		// whichever unit is selected.
   		if(reversed) { 
   			away.setSelected(STAGE_10);
            away.getSelectedUnit().setRunning(true);
            home.setSelected(STAGE_0);
   		} else { 
   			home.setSelected(STAGE_10); 
   			home.getSelectedUnit().setRunning(true);
   			away.setSelected(STAGE_0);
   		}
       	offsetX = ball.getX()-(getWidth()>>1);
       	offsetY = ball.getY()-(getHeight()>>1);
       	if(reversed) {
       		previousState = state;
       		state = STAGE_2;
       		away.getSelectedUnit().placeAt(ball.getX(), ball.getY(), away.getSide());
       		away.getSelectedUnit().setAngle(shotAngle);
	   	} else { 
	   		home.getSelectedUnit().placeAt(ball.getX(), ball.getY(), home.getSide());
	   		aimX = home.getSelectedUnit().getCenterX()-8;
	   		aimY = home.getSelectedUnit().getCenterY()+((home.getSide() == 4) ? -40 : 40);
	   	}
	}
	
	/**
	 * Goal-kick set-up. reversed flips from sideFlag just as in setUpThrowIn, so when home touched
	 * last the away team kicks.
	 */
	public void setUpGoalKick() {
		stateTicks = 0;
		reversed = (sideFlag == startFlag);
		sideFlag = (reversed) ? endFlag : startFlag;
		shotAngle = Player.headingToAngle(reversed ? away.getSide() : home.getSide());
	   	home.setMode((reversed) ? STAGE_2 : STAGE_1); home.resetTurn();
	   	away.setMode((reversed) ? STAGE_1 : STAGE_2); away.resetTurn();
   		// The ball goes to x 224 if it left the right half, else 160. y is 480 when the kicking
   		// side is 4, else 32.
   		if(ball.getX() > pitch.getWorldWidth()>>1) ball.setX(224); else ball.setX(160);
   		if(reversed && away.getSide() == 4 || !reversed && home.getSide() == 4) {
   			ball.setY(480);
   		} else {
   			ball.setY(32);
   		}
   		ball.setPower(0);
       	if(reversed) { 
       		away.setSelected(STAGE_0);
        } else { 
        	home.setSelected(STAGE_0); 
        }
       	offsetX = ball.getX()-(getWidth()>>1);
       	offsetY = ball.getY()-(getHeight()>>1);
       	if(reversed) {
       		previousState = state;
       		state = STAGE_2;
       		away.getSelectedUnit().placeAt(ball.getX(), ball.getY(), away.getSide());
       		away.getSelectedUnit().setRunning(true);
       		away.getSelectedUnit().setAngle(shotAngle);
	    } else {
	    	home.getSelectedUnit().placeAt(ball.getX(), ball.getY(), home.getSide());
	    	home.getSelectedUnit().setRunning(true);
	    	aimX = home.getSelectedUnit().getCenterX()-8;
	    	aimY = home.getSelectedUnit().getCenterY()+((home.getSide() == 4) ? -40 : 40);
	    }
	}
	
	/**
	 * Corner set-up. The possession flip is the same as for throw-ins and goal kicks.
	 */
	public void setUpCorner() {
		stateTicks = 0;
		reversed = (sideFlag == startFlag);
		sideFlag = (reversed) ? endFlag : startFlag;
	   	home.setMode((reversed) ? STAGE_1 : STAGE_2); home.resetTurn();
	   	away.setMode((reversed) ? STAGE_2 : STAGE_1); away.resetTurn();
   		// Moves the ball to the exact corner nearest where it went out: x 0 or 384, y 0 or 512,
   		// depending on the kicking side.
   		if(ball.getX() > pitch.getWorldWidth()>>1) ball.setX(384); else ball.setX(0);
   		if(reversed && away.getSide() == 4 || !reversed && home.getSide() == 4) {
   			ball.setY(0);
   		} else {
   			ball.setY(512);
   		}
   		ball.setPower(0);
       	offsetX = ball.getX()-(getWidth()>>1);
       	offsetY = ball.getY()-(getHeight()>>1);
       	if(reversed) {
       		previousState = state;
       		state = STAGE_2;
       		away.setSelected(STAGE_8);
       		away.getSelectedUnit().placeAt(ball.getX(), ball.getY(), away.getSide());
       		away.getSelectedUnit().setRunning(true);
       		away.getSelectedUnit().setAngle(away.findBestAttackMove());
	    } else {
	    	// Because x and y were just set to 0 or 384 and 0 or 512, exactly one branch matches.
	    	// The result is a degree value that the next line converts to fixed-point radians.
	    	if(ball.getX() == 0 && ball.getY() == 0) shotAngle = 135;
	    	else if(ball.getX() == 384 && ball.getY() == 0) shotAngle = 225;
	    	else if(ball.getX() == 0 && ball.getY() == 512) shotAngle = 45;
	    	else if(ball.getX() == 384 && ball.getY() == 512) shotAngle = 315;
	    	shotAngle = GameUtil.toRadians(GameUtil.toFixed(shotAngle));	
		   	away.setSelected(STAGE_8);
		   	home.getSelectedUnit().placeAt(ball.getX(), ball.getY(), home.getSide());
		   	home.getSelectedUnit().setRunning(true);
		   	aimX = home.getSelectedUnit().getCenterX()-8;
		   	// The marker offset has the opposite sign to the other set pieces: +40 when the home
		   	// side is 4.
		   	aimY = home.getSelectedUnit().getCenterY()+((home.getSide() == 4) ? 40 : -40);
	    }
	}

	public void setFormation(int index) {
		home.setFormation(index);
	}
	
	/**
	 * Called from keyPressed after the state is set to STAGE_3. stateTicks is 0 and the centre
	 * spot lies outside both goal areas, so kickBall(false) takes the findAttackMove branch with
	 * charge 0.
	 */
	public void resetAfterGoal() {
		midlet.playSound(1);
		stateTicks = 0; frameCount = 0;
		away.resetAttackState();
		home.setMode(STAGE_2);
		// kickBall then sets this scene's mode to STAGE_1; home.setMode above changes only the
		// team's own mode.
		kickBall(false);
		message = "";
	}
	
	/**
	 * Clears to white, draws the pitch and top goal scrolled by the view offsets, and shows the
	 * target marker only in set-piece stages taken by home (!reversed).
	 */
	public final void paintBackground(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0,0,getWidth(),getHeight());
		pitch.paint(graphics, offsetX, offsetY);
		graphics.drawImage(goalTopImage, 164-offsetX,-20-offsetY,Graphics.TOP|Graphics.LEFT);
		if((state == STAGE_10 || state == STAGE_7 || state == STAGE_8 || state == STAGE_9 || state == STAGE_11) && !reversed) graphics.drawImage(targetImage,aimX-offsetX,aimY-offsetY,Graphics.TOP|Graphics.LEFT);
	}
	
	public abstract void paintGame(Graphics graphics);
	public abstract void paintOverlay(Graphics g);
	
	/**
	 * Synchronized, so ticks from the timer thread do not overlap each other. Every branch falls
	 * through to repaint and serviceRepaints.
	 */
	public synchronized void tick() {
	   	switch(state) {
		// An automatic away restart waits 10 ticks (1 s). kickBall runs while state is still
		// STAGE_2, so getKickType sees the restart state before play resumes.
		case STAGE_2:	// KICK
			if(++stateTicks == 10) {
				kickBall(true);
				state = STAGE_3;
			}
		break;
		case STAGE_3:	// PLAY
			frameCount++;
			// Each clock step needs matchLength/45 ms of ticks. At step 45, STAGE_5 switches sides
			// and then kicks off through STAGE_12. At 90, STAGE_4 leads to STAGE_6, which ends the
			// match.
			if(++rallyTicks*tickMs >= matchLength/45) {
				rallyTicks = 0;
				if(++matchTicks >= 45 && !halfTimeDone) {
					stateTicks = 0;
					state = STAGE_5;
					nextState = STAGE_12;
					halfTimeDone = true;
					message = GameUtil.getLabel(2);
				} else if(matchTicks >= 90) {
	  		  		state = STAGE_4;
	       	   		nextState = STAGE_6;
	       	   		message = GameUtil.getLabel(3);
	       	   		stateTicks = 0;
				}
			}
			// Home receives zeros for the opponent position. Away receives the home carrier's
			// centre and running flag so it can react to the carrier.
			home.updateUnits(ball.getX(), ball.getY(), offsetX, offsetY, 0, 0, away.getSelectedUnit().isRunning());
			away.updateUnits(ball.getX(), ball.getY(), offsetX, offsetY, home.getSelectedUnit().getCenterX(),  home.getSelectedUnit().getCenterY(), home.getSelectedUnit().isRunning());
			// The selected unit steps unless it is unit 0 (moved below), is home's last kicker
			// while kick mode 1 or 3 is active, or its team state is STAGE_3. For away, mode 1 or
			// 3 alone blocks it.
			if(!(home.getSelectedUnit().getIndex() == 0 || ((mode == STAGE_1 || mode == STAGE_3) && (home.getSelectedIndex() == home.getLastKicker()) || (home.getState() == STAGE_3)))) home.getSelectedUnit().step();
			if(!(away.getSelectedUnit().getIndex() == 0 || (mode == STAGE_1 || mode == STAGE_3) || (away.getState() == STAGE_3)))  away.getSelectedUnit().step();
	        // An away team state of 1 or 2 triggers an away kick this tick; the state is then
	        // cleared to 0 so it fires only once.
	        if(away.getState() == STAGE_1 || away.getState() == STAGE_2) {
	        	kickBall(true);
	        	away.setState(STAGE_0);
	        }
	        // fixedDiv(100, 1000) in fixed point is a step of one tenth.
	        ball.update(GameUtil.fixedDiv(GameUtil.toFixed(tickMs), GameUtil.toFixed(tickMs*10)));
	        // A running unit carries the ball, which is pinned to its ball point. Home is checked
	        // first, so it wins if both units run.
	        if(home.getSelectedUnit().isRunning()) {
	        	ball.setX(home.getSelectedUnit().getBallX()); 
		        ball.setY(home.getSelectedUnit().getBallY()); 
	        } else if(away.getSelectedUnit().isRunning()) {
	        	ball.setX(away.getSelectedUnit().getBallX()); 
		        ball.setY(away.getSelectedUnit().getBallY());
	        }
	       	int x = ball.getX(), y = ball.getY();
	       	// A loose ball is picked up only when its power is below 1. Home tests whichever unit
	       	// stands at the ball and selects it; away tests only its currently selected unit,
	       	// after home.
	       	if(!ball.isLaunched()) {
			    if(home.findUnitAt(x,y).canReach(x,y) && ball.getPower() < 1) {
			    	home.selectUnit(x, y, true);
			    	home.getSelectedUnit().setRunning(true);
			    	ball.setLaunched(true);
			    	mode = action = STAGE_0;
			   	} else if(away.getSelectedUnit().canReach(x, y) && ball.getPower() < 1) {
			    	away.getSelectedUnit().setRunning(true); 
			    	ball.setLaunched(true);
			   	}
	       	} else if(away.getSelectedUnit().isRunning()) {
				// Tackle on the away carrier. Home takes the ball if it can reach it. Otherwise,
				// if it can reach the carrier, about one tick in three calls a foul: reversed true
				// gives away the restart, and isGoalScored chooses a penalty (STAGE_11) or a free
				// kick (STAGE_10).
				if(home.getSelectedUnit().getState() == STAGE_2) {
		            if(home.getSelectedUnit().canReach(ball.getX(), ball.getY())) { 
		                home.getSelectedUnit().setRunning(true); 
		                home.getSelectedUnit().setState(STAGE_1);
		                away.getSelectedUnit().setRunning(false); 
		                away.getSelectedUnit().setState(STAGE_0);
		        	} else if(home.getSelectedUnit().canReach(away.getSelectedUnit().getCenterX(), away.getSelectedUnit().getCenterY()) && random.nextInt()%3 == 0) {
		           		midlet.playSound(3);
		        		reversed = true;
		           		if(isGoalScored()) {
			       	 		state = STAGE_4;
			   	  			nextState = STAGE_11;
			   	  			message = GameUtil.getLabel(17);
		           		} else {
		          	 		state = STAGE_4;
		          	 		nextState = STAGE_10;
		          	 		message = GameUtil.getLabel(16);
		           		}
		   	  			stateTicks = 0;
		       		}
		       	}
	       	} else if(away.getSelectedUnit().getState() == STAGE_2) {
	       		// The same tackle check in reverse, reached only when away is not carrying.
	       		// reversed false gives home the restart, and the kick modes are cleared.
	       		if(away.getSelectedUnit().canReach(ball.getX(),ball.getY())) { 
	               	away.getSelectedUnit().setRunning(true); 
	               	away.getSelectedUnit().setState(STAGE_1);
	               	home.getSelectedUnit().setRunning(false); 
	               	home.getSelectedUnit().setState(STAGE_0);
	               	mode = action = STAGE_0;
	           	} else if(away.getSelectedUnit().canReach(home.getSelectedUnit().getCenterX(),home.getSelectedUnit().getCenterY()) && random.nextInt()%3 == 0) {
	           	    midlet.playSound(3);
	        		reversed = false;
	           		if(isGoalScored()) {
		       	 		state = STAGE_4;
		   	  			nextState = STAGE_11;
		   	  			message = GameUtil.getLabel(17);
	           		} else {
	          	 		state = STAGE_4;
	          	 		nextState = STAGE_10;
	          	 		message = GameUtil.getLabel(16);
	           		}
	   	  			stateTicks = 0;
	   	  			action = mode = STAGE_0;
	        	}
	        }
	        // Team modes follow the current carrier, and sideFlag records it for later restarts.
	        // If both units run, the home block runs second and wins.
	        if(away.getSelectedUnit().isRunning()) {
	            away.setMode(STAGE_2);
	            home.setMode(STAGE_1);
	            sideFlag = 1;	
	        }
	        if(home.getSelectedUnit().isRunning()) {
	            away.setMode(STAGE_1);
	            home.setMode(STAGE_2);
	            sideFlag = 0;	
	        } else {
	        	// Without the ball, home control moves to the unit that shouldSwitchUnit picks for
	        	// the ball position.
	        	if(home.shouldSwitchUnit(x, y) != home.getSelectedIndex()) {
	        		home.selectUnit(x, y, true);
	        		home.getSelectedUnit().setState(STAGE_0);
	        	}
	        }
		    // Home's first unit reacts when the ball is within 25 px on both axes. If it can reach
		    // the ball, it takes it and STAGE_13 begins; the early return skips the view update,
		    // boundary checks and timers for this tick.
		    if(Math.abs(x-home.getFirstUnit().getCenterX()) < 25 && Math.abs(y-home.getFirstUnit().getCenterY()) < 25 && !home.getSelectedUnit().isRunning()) {
		    	if(home.getFirstUnit().canReach(x,y)) { 
		           	home.setSelected(STAGE_0); 
		           	home.getSelectedUnit().setRunning(true);
		           	away.getSelectedUnit().setRunning(false);
		    		home.getSelectedUnit().setAngle(Player.headingToAngle(home.getSide()));
		           	ball.setLaunched(true);
		           	ball.setX(home.getFirstUnit().getBallX()); 
		           	ball.setY(home.getFirstUnit().getBallY()); 
		           	stateTicks = 0;
		           	state = STAGE_13; 
		           	home.setMode(STAGE_2);
		           	away.setMode(STAGE_1);
		           	return;
		        } else if(!(mode == STAGE_1 || mode == STAGE_3)) {
		            home.getFirstUnit().aimAt(x, y);
		            home.getFirstUnit().step();
		        }
		    } else if(!home.getFirstUnit().isAtHomePosition()) home.getFirstUnit().step();
		    else if(Math.abs(x-away.getFirstUnit().getCenterX()) < 35 && Math.abs(y-away.getFirstUnit().getCenterY()) < 35 && !away.getSelectedUnit().isRunning()) {
		    	// Away's first unit is checked only when home's first unit is at its home
		    	// position, and its window is 35 px. The mirror branch selects unit 0 and gives
		    	// away the modes.
		    	if(away.getFirstUnit().canReach(x,y)) { 
		           	away.setSelected(STAGE_0);
		           	away.getSelectedUnit().setRunning(true);
		           	home.getSelectedUnit().setRunning(false);
		           	away.getSelectedUnit().setAngle(Player.headingToAngle(away.getSide()));
		           	ball.setLaunched(true);
		           	ball.setX(away.getFirstUnit().getBallX());
		           	ball.setY(away.getFirstUnit().getBallY());
		           	stateTicks = 0;
		           	state = STAGE_13; 
		           	home.setMode(STAGE_1);
		           	away.setMode(STAGE_2);
		           	return;
		        } else if(!(mode == STAGE_2)) {
		            away.getFirstUnit().aimAt(x, y);
		            away.getFirstUnit().step();
		        }
		    } else if(!away.getFirstUnit().isAtHomePosition()) away.getFirstUnit().step();
		    // The view follows the ball on every play tick that does not return early.
		    offsetX = x-(getWidth()>>1); 
	       	offsetY = y-(getHeight()>>1);	        

		    // Checks run in priority order: past a touchline is a throw-in; touching a goalpost
		    // point bounces; inside the posts beyond an end line is a goal with a STAGE_12
		    // kick-off; any other crossing is a corner or a goal kick. Scoring sets reversed so
		    // the conceding team kicks off.
		    if(x < 0 || x > pitch.getWorldWidth()) {
		    	state = STAGE_4;
		    	nextState = STAGE_7;
		    	stateTicks = 0;
		    	message = GameUtil.getLabel(4);
		    } else if((ball.contains(166,0) || ball.contains(215,0)) || (ball.contains(168,pitch.getWorldHeight()) || ball.contains(215,pitch.getWorldHeight()))) {
		    	midlet.playSound(3);
		    	ball.bounce();
				mode = action = STAGE_0;
		    } else if(y < 0 && (x > 166 && x < 215)) {
		    	state = STAGE_4;
		    	nextState = STAGE_12;
		    	stateTicks = 0;
		    	message = GameUtil.getLabel(5);
		    	if(home.getSide() == 4) {
	    			home.scoreGoal(); 
	    			reversed = true;
		    	} else {
	    			away.scoreGoal(); 
	    			reversed = false;
		    	}
		    } else if(y > pitch.getWorldHeight() && (x > 168 && x < 215)) {
		    	state = STAGE_4;
		    	nextState = STAGE_12;
		    	stateTicks = 0;
		    	message = GameUtil.getLabel(5);
		    	if(home.getSide() == sideA) {
	    			home.scoreGoal(); 
	    			reversed = true;
		    	} else {
	    			away.scoreGoal(); 
	    			reversed = false;
		    	}
		    } else if(ball.getY() < 0) {
		    	// The choice between corner and goal kick depends on sideFlag. For example, if the
		    	// ball crosses y < 0 with sideFlag endFlag and the away side equal to sideA,
		    	// nextState is STAGE_9.
		    	state = STAGE_4;
		    	stateTicks = 0;
		    	if((sideFlag == endFlag && away.getSide() == sideA) || (sideFlag == startFlag && home.getSide() == sideA)) {
		    		nextState = STAGE_9;
		    		message = GameUtil.getLabel(21);
		    	} else {
		    		nextState = STAGE_8;
		    		message = GameUtil.getLabel(6);
		    	}
		    } else if(ball.getY() > pitch.getWorldHeight()) {
		    	state = STAGE_4;
		    	stateTicks = 0;
		    	if((sideFlag == endFlag && away.getSide() == 4) || (sideFlag == startFlag && home.getSide() == 4)) {
		    		nextState = STAGE_9;
		    		message = GameUtil.getLabel(21);
		    	} else {
		    		nextState = STAGE_8;
		    		message = GameUtil.getLabel(6);
		    	}
		    }
			// Holding FIRE (action STAGE_8) charges stateTicks. Past 7 the kick releases
			// automatically and passes the count to ball.init.
			if(action == STAGE_8 && ++stateTicks > 7) kickBall(false);
			// Kick modes 1 and 2 and curl mode 3 clear themselves after TIMEOUT_MS. While in mode
			// 3, the held Canvas.LEFT or Canvas.RIGHT in action curls the ball each tick.
			if((mode == STAGE_1 || mode == STAGE_3) || (mode == STAGE_2)) {
		    	if(++stateTicks*tickMs >= TIMEOUT_MS) mode = action = STAGE_0;
		    	else {
		    		if(mode == STAGE_3) ball.turn(action);
		    	}
			}
		break;
		// The message stays on screen for 15 ticks (1.5 s) before the set-up for nextState runs.
		case STAGE_4:
		    if(++stateTicks == 15) {
		    	message = "";
		    	changeState();    	
		    }
		break;
		// Sides are switched before changeState, so resetPositions places units on the new ends.
		case STAGE_5:
		    if(++stateTicks == 15) { 
		    	home.switchSide(); 
		    	away.switchSide();
		    	changeState();
		    	message = "";
		    }
		break;
		// midlet.endMatch is called on every tick for as long as this stage lasts.
		case STAGE_6:
			message = GameUtil.getLabel(3);
			midlet.endMatch();
		break;
		// Set-piece aiming. In MIDP, Canvas game actions are small ints (LEFT is 2, RIGHT 5, UP 1,
		// DOWN 6, FIRE 8), so action here holds a direction or STAGE_8 for a FIRE charge.
		case STAGE_10:
		case STAGE_7: // SIDE
		case STAGE_8: // GOAL_KICK
		case STAGE_9:
		case STAGE_11:
			// Each tick a held direction moves both the marker and the view 8 px, within -5 to
			// width-5 horizontally and -10 to height-10 vertically.
			if(action == Canvas.LEFT) {
				if((aimX-8) >= -5) {
					offsetX -= 8;
					aimX -= 8;
				}
			} else if(action == Canvas.RIGHT) {
				if((aimX+8) <= pitch.getWorldWidth()-5) {
					offsetX += 8;
					aimX += 8;
				}
			} else if(action == Canvas.UP) {
				if((aimY-8) >= -10) {
					offsetY -= 8;
					aimY -= 8;
				}
			} else if(action == Canvas.DOWN) {
				if((aimY+8) <= pitch.getWorldHeight()-10) {
					offsetY += 8;
					aimY += 8;
				}
			} else if(action == 8) {
				// A charge held for more than 7 ticks kicks and resumes play without waiting for
				// the key release.
				if(++stateTicks > 7) {
					state = STAGE_3;
					kickBall(false);
				}
			} else stateTicks++;
		break;
		// Unit 0 holds the ball while every unit moves back. After 15 ticks, the team whose first
		// unit is running kicks out.
		case STAGE_13:
			home.moveUnitsBack(); away.moveUnitsBack();
		    if(++stateTicks == 15) {
		    	reversed = away.getFirstUnit().isRunning();
		    	// random.nextInt()%45 gives -44 to 44 degrees. Another 180 is added when the
		    	// kicking side is 0.
		    	int angle = GameUtil.toRadians(GameUtil.toFixed(random.nextInt()%45));
	    	    if((reversed && away.getSide() == 0) || (!reversed && home.getSide() == 0)) angle = angle+GameUtil.toRadians(GameUtil.toFixed(180));
		    	if(reversed) away.getFirstUnit().setAngle(angle);
		    	else home.getFirstUnit().setAngle(angle);
	    		state = STAGE_3;
	    		// The state is set to STAGE_3 first, and stateTicks to 6 (> 3), so a home kick
	    		// takes the unit-angle branch with charge 6 and an away kick gets kick type 8
	    		// unless the away team state is STAGE_2.
	    		stateTicks = 6;
		    	kickBall(reversed);
				// One immediate ball update moves the ball away from the kicker in the same tick.
				ball.update(GameUtil.fixedDiv(GameUtil.toFixed(tickMs), GameUtil.toFixed(tickMs*10)));
		    }
		break;
		}
		repaint();
		serviceRepaints();
	}
	
	/**
	 * Stores the outgoing state, which getKickType and resetPositions read, then runs the set-up
	 * for the new state. Values with no case (such as STAGE_6) only change the state.
	 */
	private void changeState() {
		previousState = state;
		state = nextState;
		switch(state) {
		case 7: setUpThrowIn(); break;
		case 8: setUpGoalKick(); break;
		case 9: setUpCorner(); break;
		case 10: setUpFreeKick(); break;
		case 11: setUpPenalty(); break;
		case 12: resetPositions(); break;
		}
	}
	
	/**
	 * Tests the carrier (away if its selected unit runs, else home) against a box: x 128 to 256
	 * and y 448 to 512 for side 0, or y 0 to 64 for side 4, all exclusive. Other sides return
	 * false.
	 */
	private boolean isGoalScored() {
		boolean b = away.getSelectedUnit().isRunning();
		int side = (b) ? away.getSide() : home.getSide();
		if(side == sideA) {
			if(!b && home.getSelectedUnit().getCenterX() > 128 && home.getSelectedUnit().getCenterX() < 256 && home.getSelectedUnit().getCenterY() > 448 && home.getSelectedUnit().getCenterY() < 512) {
				return true;
			} else if(b && away.getSelectedUnit().getCenterX() > 128 && away.getSelectedUnit().getCenterX() < 256 && away.getSelectedUnit().getCenterY() > 448 && away.getSelectedUnit().getCenterY() < 512) {
				return true;
			}
		} else if(side == 4) {
			if(!b && home.getSelectedUnit().getCenterX() > 128 && home.getSelectedUnit().getCenterX() < 256 && home.getSelectedUnit().getCenterY() > 0 && home.getSelectedUnit().getCenterY() < 64) {
				return true;
			} else if(b && away.getSelectedUnit().getCenterX() > 128 && away.getSelectedUnit().getCenterX() < 256 && away.getSelectedUnit().getCenterY() > 0 && away.getSelectedUnit().getCenterY() < 64) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Repeats are forwarded only in set-piece stages.
	 */
	public void keyRepeated(int keyCode, int gameAction) {
		switch(state) {
		case STAGE_7: // SIDE
		case STAGE_8: // GOAL_KICK
		case STAGE_9:
		case STAGE_10:
		case STAGE_11:
			// FIRE repeats are dropped because keyPressed would zero stateTicks and restart the
			// charge.
			if(gameAction != Canvas.FIRE) keyPressed(keyCode, gameAction);
		break;
		}
	}

	/**
	 * Input is ignored while the scene is hidden.
	 */
	public void keyPressed(int keyCode, int gameAction) {
		if(!isShown()) return;
	   	switch(state) {
		case STAGE_1: // KICK_OFF
		case STAGE_12:
			// The state changes to STAGE_3 before resetAfterGoal so that kickBall sees open play.
			if(gameAction == Canvas.FIRE) {
		 		state = STAGE_3;
		       	resetAfterGoal();
		       	message = "";
			}
	    break;
		case STAGE_3:
		    // While home's kick is in flight (mode STAGE_1), LEFT or RIGHT (or key codes 52 and
		    // 54, the MIDP KEY_NUM4 and KEY_NUM6) starts curl mode until the key is released or
		    // the timeout passes.
		    if(mode == STAGE_1) {
		    	if(keyCode == 52 || gameAction == Canvas.LEFT) {
		    		mode = STAGE_3;
		    		action = Canvas.LEFT;
		    	} else if(keyCode == 54 || gameAction == Canvas.RIGHT) {
		    		mode = STAGE_3;
		    		action = Canvas.RIGHT;
		    	}
		    } 
		    // FIRE starts a charge only for a running home carrier. Key 42 (MIDP KEY_STAR)
		    // switches to the unit at the ball. Other keys steer, and a quick repeat within
		    // SHOT_WINDOW passes true; frameCount restarts from 0.
		    if(action == STAGE_0 && gameAction == Canvas.FIRE && home.getSelectedUnit().isRunning()) {
    			action = STAGE_8;
    			stateTicks = 0;
		    } else if(keyCode == 42) home.selectUnit(ball.getX(), ball.getY(), false);
		    else if((mode == STAGE_0) || (home.getLastKicker() != home.getSelectedIndex())) {
		    	if(frameCount*tickMs < SHOT_WINDOW) home.getSelectedUnit().steer(keyCode, gameAction, true);
		    	else home.getSelectedUnit().steer(keyCode, gameAction, false);
		    	frameCount = 0;
		    }
	    break;
	    case STAGE_7: // SIDE
		case STAGE_8: // GOAL_KICK
		case STAGE_9:
		case STAGE_10:
		case STAGE_11:
	        // Directions are stored so tick can move the marker while they are held. FIRE starts
	        // the charge, re-centres the view on the ball and aims at the marker centre, negating
	        // y because screen y grows downward.
	        if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
	    		action = gameAction;
	        } else if(gameAction == Canvas.FIRE) {
	        	stateTicks = 0;
	        	action = STAGE_8;
	        	offsetX = ball.getX()-(getWidth()>>1);
	        	offsetY = ball.getY()-(getHeight()>>1);
	            shotAngle = GameUtil.atan2Fixed(GameUtil.toFixed(aimX+8-ball.getX()), -GameUtil.toFixed(aimY+8-ball.getY()));
	            home.getSelectedUnit().setAngle(shotAngle);   
	       		message = "";
	        }
	   	break;
	   	}
	}
	
	/**
	 * Releasing a key ends curling. Releasing FIRE during a play charge kicks with the charged
	 * count. In set pieces, releasing FIRE kicks only when home is taking it; any other release
	 * stops the marker.
	 */
	public void keyReleased(int keyCode, int gameAction) {
	   	if(state == STAGE_3 && mode == STAGE_3) {
	    	action = STAGE_0; mode = STAGE_0;
	   	} else if(state == STAGE_3 && action == STAGE_8 && gameAction == Canvas.FIRE && home.getSelectedUnit().isRunning()) {
	   		kickBall(false);
	   	} else if((state == STAGE_10) || (state == STAGE_7) || (state == STAGE_11 || state == STAGE_9 || state == STAGE_8)) {
			if(gameAction == Canvas.FIRE && !reversed) {
				kickBall(false);
				state = STAGE_3;
		   	} else action = STAGE_0;
		}
	}

	/**
	 * Clears action and sets mode to STAGE_2 for an away kick or STAGE_1 for a home kick; tick's
	 * step checks and timeouts read these. The elevation is always 45 degrees in fixed radians,
	 * and stateTicks is zeroed afterwards.
	 */
	public void kickBall(boolean away) {
		action = STAGE_0;
		mode = (away) ? STAGE_2 : STAGE_1;
		if(away) {
			if(this.away.getSelectedUnit().getIndex() == 0) {
				ball.init(Player.headingToAngle(this.away.getSide()), GameUtil.toRadians(GameUtil.toFixed(45)),getKickType());
			} else if(state == STAGE_3) {
				if(this.away.getState() == STAGE_2) {
					ball.init(this.away.findAttackMove(), GameUtil.toRadians(GameUtil.toFixed(45)), getKickType());
				} else { 
					// Aims at a random x from 160 to 221 on the goal line: y 0 when the away side
					// is 4, else 512.
					this.away.getSelectedUnit().aimAt(160+Math.abs(random.nextInt())%62,(this.away.getSide() == 4) ? 0 : 512);
					ball.init(this.away.getSelectedUnit().getAngle(), GameUtil.toRadians(GameUtil.toFixed(45)), getKickType());
			    }
			} else {
				ball.init(this.away.getSelectedUnit().getAngle(), GameUtil.toRadians(GameUtil.toFixed(45)), getKickType());
			}
			this.away.getSelectedUnit().setRunning(false);
			this.away.setLastKicker(this.away.getSelectedIndex());
		} else {
			// For home, the charge is stateTicks. Set pieces, charges over 3 and kicks from inside
			// home's goal area use the unit's own angle; a short tap elsewhere uses
			// findAttackMove. For example, a release after 2 ticks in midfield takes the
			// findAttackMove branch with charge 2.
			if(state == STAGE_10 || state == STAGE_11 || state == STAGE_7 || state == STAGE_8 || state == STAGE_9 || stateTicks > 3 || isInGoalArea(home.getSide(), home.getSelectedUnit().getCenterX(), home.getSelectedUnit().getCenterY())) {
				ball.init(this.home.getSelectedUnit().getAngle(), GameUtil.toRadians(GameUtil.toFixed(45)), stateTicks);   		
			} else ball.init(this.home.findAttackMove(), GameUtil.toRadians(GameUtil.toFixed(45)), stateTicks);
			this.home.getSelectedUnit().setRunning(false);
			this.home.setLastKicker(this.home.getSelectedIndex());
		}
		stateTicks = 0;
	}
	
	/**
	 * Restarts in STAGE_2 choose a type from previousState: 10 after a goal-kick set-up, 0 after a
	 * kick-off, 6 after a corner, 5 after a throw-in, 3 otherwise. In open play the type is 3 when
	 * the away team state is STAGE_2, else 8.
	 */
	private int getKickType() {
		if(state == STAGE_2) {
			if(previousState == STAGE_8) return 10;
			else if(previousState == STAGE_12) return 0;
			else if(previousState == STAGE_9) return 6;
			else if(previousState == STAGE_7) return 5;
			else return 3;
		} else if(away.getState() == STAGE_2) {
			return 3;
		} else return 8;
	}
	
	/**
	 * The flag is set by showNotify and cleared by hideNotify.
	 */
	public boolean isShown() {
		return running;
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
	 * Stopping the timer halts ticks while hidden, and clearing running makes keyPressed ignore
	 * input.
	 */
	public void hideNotify() {
		stopTimer();
		running = false;
	}
	
	/**
	 * Starts a timer only when none exists, so repeated show calls do not stack timers.
	 */
	public void showNotify() {
        if(timer == null) startTimer();
        running = true;
	}

	public void serviceRepaints() {
		canvas.serviceRepaints();
	}

	/**
	 * Tests a trapezoid centred on x 192 near either end. The width dx is 64 at the end line and
	 * grows by 1 px for every 2 px toward the middle.
	 */
	public static boolean isInGoalArea(int side, int x, int y) {
		switch(side) {
		case 0:
			if(y > 384) {
				// For example, y = 448 gives dx = 96, so x must lie strictly between 144 and 240.
				int dx = (512-y)/2+64;
				if(x > ((384-dx)>>1) && x < ((384-dx)>>1)+dx) {
					return true;
				}
			}
		break;
		case 4:
			if(y < 128) {
				// For example, y = 0 gives dx = 64 (x strictly between 160 and 224); near y = 128
				// the width approaches 128.
				int dx = (y/2)+64;
				if(x > ((384-dx)>>1) && x < ((384-dx)>>1)+dx) {
					return true;
				}
			}
		break;
		}
		return false;
	}

	public String getTeamName(boolean isAway) {
		return (isAway) ? away.getName() : home.getName();
	}

	public boolean isMultiplayer() {
		return multiplayer;
	}
	
	/**
	 * Only y is checked: the band is 352 to 472 for side 0 and 40 to 160 for side 4, exclusive.
	 * Any other side returns false.
	 */
	private boolean isInCornerArea(int side, int x, int y) {
		switch(side) {
		case 0:
			if(y > 352 && y < 452+20) return true;
		break;
		case 4:
			if(y > 40 && y < 160) return true;
		break;
		}
		return false;
	}
	
	/**
	 * Writes the scene fields in a fixed order that loadState reads back. If an exception occurs
	 * before toByteArray, the result is null.
	 */
	public byte[] saveState() {
		byte[] buffer = null;
   		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeInt(state);
			daos.writeInt(nextState);
			daos.writeInt(action);
			daos.writeInt(mode);
			daos.writeInt(stateTicks);
			daos.writeInt(matchTicks);
			daos.writeInt(matchLength);
			daos.writeInt(rallyTicks);
			daos.writeInt(shotAngle);
			daos.writeInt(previousState);
			daos.writeInt(frameCount);
			daos.writeInt(offsetX);
			daos.writeInt(offsetY);
			daos.writeInt(aimX);
			daos.writeInt(aimY);
			daos.writeByte(sideFlag);
			daos.writeBoolean(reversed);
			daos.writeBoolean(halfTimeDone);
			daos.writeBoolean(multiplayer);
			daos.writeUTF(message);
			// The league flag, then the home, away and ball data, each written by its own save
			// method, follow the scene fields.
			daos.writeBoolean(midlet.isLeague());
			home.save(daos);
			away.save(daos);
			ball.save(daos);
			buffer = baos.toByteArray();
			baos.close();
			baos = null;
			daos = null;
   		} catch(Exception e) {}
		return buffer;
	}
	
	/**
	 * Reads back in saveState's order. A truncated or malformed buffer stops at the failing read,
	 * and the fields already read keep their new values.
	 */
	public void loadState(byte[] state) {
   		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(state);
			DataInputStream dais = new DataInputStream(bais);
			this.state = dais.readInt();
			this.nextState = dais.readInt();
			action = dais.readInt();
			mode = dais.readInt();
			stateTicks = dais.readInt();
			matchTicks = dais.readInt();
			matchLength = dais.readInt();
			rallyTicks = dais.readInt();
			shotAngle = dais.readInt();
			previousState = dais.readInt();
			frameCount = dais.readInt();
			offsetX = dais.readInt();
			offsetY = dais.readInt();
			aimX = dais.readInt();
			aimY = dais.readInt();
			sideFlag = dais.readByte();
			reversed = dais.readBoolean();
			halfTimeDone = dais.readBoolean();
			multiplayer = dais.readBoolean();
			message = dais.readUTF();
			midlet.setLeague(dais.readBoolean());

			home = new TeamSprite();
			away = new TeamSprite();
			// Java evaluates arguments left to right, so these inline reads consume the team
			// header in parameter order before load reads the rest.
			home.init(canvas, dais.readUTF(), dais.readInt(), dais.readByte(), dais.readShort(), dais.readShort(), dais.readInt(), dais.readInt(), dais.readBoolean());
			home.load(dais);
			away.init(canvas, dais.readUTF(), dais.readInt(), dais.readByte(), dais.readShort(), dais.readShort(), dais.readInt(), dais.readInt(), dais.readBoolean());
			away.load(dais);
			// Runs after both teams exist, because it compares them and reloads the pitch for the
			// current canvas.
			syncPlayers();
			
			// The ball is built with placeholder values and then filled in by load.
			ball = new Ball(0,0,0,false,getWidth(),getHeight());
			ball.load(dais);
			bais.close();
			bais = null; 
			dais = null;
   		} catch(Exception e) {}
	}

}
