/*
 * A footballer whose position is kept in fixed-point world units, with an eight-way heading curDir
 * (0 to 7), a continuous angle arrowAngle and a state of idle, moving or done. init needs the
 * owning Team, which supplies home positions, and sets both speeds from the skill level. steer
 * turns key presses into a target heading. step, run once per tick, moves the player along
 * arrowAngle and turns curDir one step toward that target, refreshing the sprite frame drawNum.
 * save and load write and read the same fields in the same order, so they must change together.
 */
package com.pridefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public class Player {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_DONE = 2;

	/**
	 * mapX and mapY hold fixed-point values; getX and getY convert them back to pixels.
	 */
	protected int mapX, mapY, curDir, walkIndex, idleTimerCounter,
	    arrowAngle, state, color, alpha, drawNum;

	private int turnDir, endDir, index, shirtNumber,
	    side, runSpeed, skill, dribbleSpeed;

	private boolean walking, dead;
	private String name;

	private Team instance;

	public Player() {
	}

	public void reset() {
	}

	public void init(String name, int side, int index, int color,
	    int alpha, boolean walking, boolean dead, int skill, Team inst) {
		this.name = name;
		this.side = side;
		this.index = index;
		this.shirtNumber = GameUtil.reorderIndex(index);
		this.color = color;
		this.alpha = alpha;
		this.dead = dead;

		state = STATE_MOVING;
		this.skill = skill;

		instance = inst;
		// -1 matches no direction, so the first hype key press falls through to the plain straight
		// heading.
		eLastKey = -1;

		runSpeed = GameUtil.parseFixed(GameUtil.RUN_SPEEDS[skill]);
		dribbleSpeed = GameUtil.parseFixed(GameUtil.DRIBBLE_SPEEDS[skill]);

		setPosition(getHomePosition(false)[0], getHomePosition(false)[1]);

		setRunning(walking);

	}

	public void setPosition(int mapX, int mapY) {
		this.mapX = GameUtil.toFixed(mapX);
		this.mapY = GameUtil.toFixed(mapY);

		idleTimerCounter = 0;
		walkIndex = 0;
		// side doubles as the starting heading, e.g. side 4 faces heading 4, angle 0.
		curDir = side;
		drawNum = computeSpriteIndex();

		arrowAngle = headingAngle();
	}

	public void setSide(int side) {
		this.side = side;
	}

	public void setTargetDir(int d) {
		endDir = d;

		if (curDir != endDir) {
			// TURN_STEPS[curDir] is a bit mask of target headings reached by counting down: a set
			// bit makes step decrement curDir, otherwise step increments it. When the headings are
			// equal, the angle snaps at once.
			if ((GameUtil.TURN_STEPS[curDir] & (1 << endDir)) > 0) {
				turnDir = -1;
			} else {
				turnDir = 1;
			}
		} else {
			turnDir = 0;
			arrowAngle = headingToAngle(curDir);
		}
	}

	public void setAngle(int angle) {
		this.arrowAngle = angle;
		updateHeadingFromAngle();
	}

	public void aimAt(int x, int y) {
		// The angle runs from the player's fixed-point position to (x - 7, y - 16), with the y
		// difference reversed so that a target at smaller y gives a positive second argument.
		arrowAngle = GameUtil.atan2Fixed(GameUtil
		    .toFixed(x - 7) - mapX, mapY
		    - GameUtil.toFixed(y - 16));
		updateHeadingFromAngle();
		turnDir = 0;
	}

	public int getDirection() {
		return curDir;
	}

	private int eLastKey;

	// Keypad digits or game keys; with hype, a straight key combines with
	// the last direction into a diagonal.
	public void steer(int key_num, int key_code, boolean hype) {
		// FIRE switches a moving player whose walking flag is false to done; any key wakes an idle
		// player back to moving.
		if (key_code == Canvas.FIRE && !walking && state == STATE_MOVING) {
			setState(STATE_DONE);
		} else if (state == STATE_IDLE) {
			setState(STATE_MOVING);
			idleTimerCounter = 0;
		}

		if (key_num == '1') {
			setTargetDir(5);
			eLastKey = 5;
		} else if (key_num == '2' || key_code == Canvas.UP) {
			if (hype) {
				if (eLastKey == 2) {
					setTargetDir(3);
					eLastKey = 3;
				} else if (eLastKey == 6) {
					setTargetDir(5);
					eLastKey = 5;
				} else {
					setTargetDir(4);
					eLastKey = 4;
				}
			} else {
				setTargetDir(4);
				eLastKey = 4;
			}
		} else if (key_num == '3') {
			setTargetDir(3);
			eLastKey = 3;
		} else if (key_num == '4' || key_code == Canvas.LEFT) {
			if (hype) {
				if (eLastKey == 4) {
					setTargetDir(5);
					eLastKey = 5;
				} else if (eLastKey == 0) {
					setTargetDir(7);
					eLastKey = 7;
				} else {
					setTargetDir(6);
					eLastKey = 6;
				}
			} else {
				setTargetDir(6);
				eLastKey = 6;
			}
		} else if (key_num == '6' || key_code == Canvas.RIGHT) {
			if (hype) {
				if (eLastKey == 4) {
					setTargetDir(3);
					eLastKey = 3;
				} else if (eLastKey == 0) {
					setTargetDir(1);
					eLastKey = 1;
				} else {
					setTargetDir(2);
					eLastKey = 2;
				}
			} else {
				setTargetDir(2);
				eLastKey = 2;
			}
		} else if (key_num == '7') {
			setTargetDir(7);
			eLastKey = 7;
		} else if (key_num == '8' || key_code == Canvas.DOWN) {
			if (hype) {
				if (eLastKey == 2) {
					setTargetDir(1);
					eLastKey = 1;
				} else if (eLastKey == 6) {
					setTargetDir(7);
					eLastKey = 7;
				} else {
					setTargetDir(0);
					eLastKey = 0;
				}
			} else {
				setTargetDir(0);
				eLastKey = 0;
			}
		} else if (key_num == '9') {
			setTargetDir(1);
			eLastKey = 1;
		}
	}

	/**
	 * Moving frames are 2 + 2 * heading (2 to 16), done frames are 18 + heading (18 to 25), and
	 * the idle frame is 0 or 1 by side.
	 */
	public int computeSpriteIndex() {
		switch (state) {
		case STATE_IDLE:
			return side == 4 ? 0x01 : 0x00;

		case STATE_DONE:
			return 18 + curDir;

		case STATE_MOVING:
		default:
			return 2 + curDir * 2;

		}
	}

	public synchronized void step() {
		// Done and idle each last 15 ticks before the player returns to moving.
		if (state == STATE_DONE || state == STATE_IDLE) {
			if (++idleTimerCounter == 15) {
				state = STATE_MOVING;
				idleTimerCounter = 0;
			}
		} else {
			// Advance along the current heading.
			mapX += GameUtil.fixedMul(isRunning() ? dribbleSpeed : runSpeed,
			    GameUtil.fixedSin(arrowAngle));
			// A true isRunning() selects dribbleSpeed. y is reduced by the cosine term, so angle 0
			// (heading 4) moves toward smaller y.
			mapY -= GameUtil.fixedMul(isRunning() ? dribbleSpeed : runSpeed,
			    GameUtil.fixedCos(arrowAngle));

			// Turning moves one heading per tick and wraps between 7 and 0: with curDir 6, endDir
			// 1 and turnDir +1, it passes 7 and 0 and arrives on the third tick. The angle snaps
			// to each new heading.
			if (turnDir > 0) {
				if (++curDir > 7) {
					curDir = 0;
				}

				drawNum = computeSpriteIndex();

				arrowAngle = headingAngle();
			} else if (turnDir < 0) {
				if (--curDir < 0) {
					curDir = 7;
				}

				drawNum = computeSpriteIndex();

				arrowAngle = headingAngle();
			}

			if (curDir == endDir) {
				turnDir = 0;
			}

			// walkIndex alternates between 0 and 1, changing every second moving tick.
			if (++idleTimerCounter == 2)
			{
				if (++walkIndex == 2) {
					walkIndex = 0;
				}

				idleTimerCounter = 0;
			}
		}
	}

	public int getCenterX() {
		return GameUtil.toInt(mapX) + 6;
	}

	public int getCenterY() {
		return GameUtil.toInt(mapY) + 9;
	}

	public int getX() {
		return GameUtil.toInt(mapX);
	}

	public int getY() {
		return GameUtil.toInt(mapY);
	}

	public void setPosX(int x) {
		mapX = GameUtil.toFixed(x);
	}

	public void setPosY(int y) {
		mapY = GameUtil.toFixed(y);
	}

	/**
	 * Offsets the player by the per-heading tables, so that getBallX and getBallY afterwards
	 * return the given point.
	 */
	public void placeAt(int mapX, int mapY, int dir) {
		curDir = dir;
		arrowAngle = headingToAngle(curDir);
		setPosX(mapX - GameUtil.STRIDE_OFFSETS[curDir]);
		setPosY(mapY - GameUtil.KICK_DELAYS[curDir]);
	}

	public void placeAtAngle(int mapX, int mapY, int angle) {
		arrowAngle = angle;
		setPosX(mapX);
		setPosY(mapY);
	}

	public int getBallX() {
		return getX() + GameUtil.STRIDE_OFFSETS[curDir];
	}

	public int getBallY() {
		return getY() + GameUtil.KICK_DELAYS[curDir];
	}

	/**
	 * The player's 13 by 24 box must overlap a 176 by 210 view whose corner is (boxX, boxY).
	 */
	public boolean isInView(int boxX, int boxY) {
		return (getX() + 13 >= boxX
		        && getX() <= boxX + 176
		        && getY() + 24 >= boxY
		        && getY() <= boxY + 210);
	}

	public int getSecondaryColor() {
		switch (alpha) {
		case 0:
			return 0xfda8;
		default:
		case 1:
			return 0xfa21;
		}
	}

	public int getPrimaryColor() {
		switch (color) {
		case 0:
			return 0xf520;
		case 1:
			return 0xfcc3;
		case 2:
			return 0xfb71;
		default:
			return 0xfda8;
		}
	}

	public void setRunning(boolean walking) {
		this.walking = walking;
		idleTimerCounter = 0;
		setState(STATE_MOVING);
	}

	public int headingAngle() {
		return headingToAngle(curDir);
	}

	public int getAngle() {
		return arrowAngle;
	}

	public static int headingToAngle(int dir) {
		int angle = 0;

		switch (dir) {
		case 0:
			angle = 180;
			break;

		case 1:
			angle = 135;
			break;

		case 2:
			angle = 90;
			break;

		case 3:
			angle = 45;
			break;

		case 4:
			angle = 0;
			break;

		case 5:
			angle = 315;
			break;

		case 6:
			angle = 270;
			break;

		case 7:
			angle = 225;
			break;
		}

		// Degrees are converted to fixed point and then to radians, the unit arrowAngle holds.
		return GameUtil.toRadians(GameUtil.toFixed(angle));
	}

	public String getUnitName() {
		return new StringBuffer().append(shirtNumber).append(". ").append(name)
		    .toString();
	}

	/**
	 * A point is reachable inside the box from x - 3 to x + 16 and from y + 7 to y + 24, with both
	 * ends included.
	 */
	public boolean canReach(int hx, int hy) {
		return (hx >= (getX()) - 3 && hx <= (getX()) + 16)
		    && (hy >= (getY() + 7) && hy <= (getY() + 24));
	}

	public int getFrame() {
		return drawNum;
	}

	/**
	 * Shirt number 1 gets a fixed offset, 7 on side 4 and 2 otherwise; other players use
	 * walkIndex, or 0 when done.
	 */
	public int getFrameOffset() {
		switch (shirtNumber) {
		case 0x01:
			if (side == 0x04) {
				return 0x07;
			} else {
				return 0x02;
			}
		default:
			return state == STATE_DONE ? 0x00 : walkIndex;

		}
	}

	public void updateHeadingFromAngle() {
		// Negative degrees are lifted into 0 to 359, then each 90-degree quadrant is cut at 20 and
		// 70. For example, 100 gives quadrant 1, remainder 10 and heading 2; 130 gives remainder
		// 40 and heading 1; 170 gives remainder 80 and heading 0.
		int degree = GameUtil.toInt(GameUtil.toDegrees(arrowAngle));

		if (degree < 0) {
			degree += 360;
		}

		int quadrant = degree / 90;
		int sub = degree % 90;

		if (quadrant < 1) {
			if (sub < ((90 * 2) / 9)) {
				curDir = 4;
			} else if (sub < ((90 * 7) / 9)) {
				curDir = 3;
			} else {
				curDir = 2;
			}
		} else if (quadrant < 2) {
			if (sub < ((90 * 2) / 9)) {
				curDir = 2;
			} else if (sub < ((90 * 7) / 9)) {
				curDir = 1;
			} else {
				curDir = 0;
			}
		} else if (quadrant < 3) {
			if (sub < ((90 * 2) / 9)) {
				curDir = 0;
			} else if (sub < ((90 * 7) / 9)) {
				curDir = 7;
			} else {
				curDir = 6;
			}
		} else {
			if (sub < ((90 * 2) / 9)) {
				curDir = 6;
			} else if (sub < ((90 * 7) / 9)) {
				curDir = 5;
			} else {
				curDir = 4;
			}
		}

		drawNum = computeSpriteIndex();
	}

	public int[] getCurrentHomePosition() {
		return getHomePosition(instance.isAttacking());
	}

	public int[] getHomePosition(boolean attacking) {
		return instance.getHomePosition(index, attacking);
	}

	public boolean isAtHomePosition() {
		return checkHomeReached(instance.isAttacking());
	}

	/**
	 * Home counts as reached within 3 pixels on both axes. Otherwise the player is re-aimed at
	 * home and any turn in progress is dropped.
	 */
	public boolean checkHomeReached(boolean attacking) {
		if (Math.abs(getX() - getHomePosition(attacking)[0]) <= 3
		    && Math.abs(getY() - getHomePosition(attacking)[1]) <= 3) {
			drawNum = 0x00;
			return true;
		} else {
			arrowAngle = GameUtil.atan2Fixed(
			    GameUtil.toFixed(getHomePosition(attacking)[0]) - mapX, mapY
			        - GameUtil.toFixed(getHomePosition(attacking)[1]));
			updateHeadingFromAngle();
			turnDir = 0;
			return false;
		}
	}

	public void resetToHome(boolean attacking) {
		setRunning(false);
		setPosition(getHomePosition(attacking)[0], getHomePosition(attacking)[1]);
	}

	public int getIndex() {
		return index;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The fixed-point mapX, mapY and arrowAngle are stored raw, not as pixels.
	 */
	public void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
		dos.writeBoolean(walking);
		dos.writeBoolean(dead);
		dos.writeInt(mapX);
		dos.writeInt(mapY);
		dos.writeInt(curDir);
		dos.writeInt(drawNum);
		dos.writeInt(walkIndex);
		dos.writeInt(idleTimerCounter);
		dos.writeInt(arrowAngle);
		dos.writeInt(color);
		dos.writeInt(alpha);
		dos.writeInt(state);
		dos.writeInt(turnDir);
		dos.writeInt(endDir);
		dos.writeInt(index);
		dos.writeInt(shirtNumber);
		dos.writeInt(side);
		dos.writeInt(runSpeed);
		dos.writeInt(dribbleSpeed);
		dos.writeInt(skill);
		dos.writeInt(eLastKey);
	}

	public void load(DataInputStream dis) throws IOException {
		name = dis.readUTF();
		walking = dis.readBoolean();
		dead = dis.readBoolean();
		mapX = dis.readInt();
		mapY = dis.readInt();
		curDir = dis.readInt();
		drawNum = dis.readInt();
		walkIndex = dis.readInt();
		idleTimerCounter = dis.readInt();
		arrowAngle = dis.readInt();
		color = dis.readInt();
		alpha = dis.readInt();
		state = dis.readInt();
		turnDir = dis.readInt();
		endDir = dis.readInt();
		index = dis.readInt();
		shirtNumber = dis.readInt();
		side = dis.readInt();
		runSpeed = dis.readInt();
		dribbleSpeed = dis.readInt();
		skill = dis.readInt();
		eLastKey = dis.readInt();
	}

	public boolean isFacingRight() {
		return curDir >= 3 && curDir <= 5;
	}

	public boolean isRunning() {
		return walking;
	}
}
