/*
 * Simulates and draws one ball using the fixed-point helpers in GameUtil. init aims the ball and
 * sets its starting energy. Each update then moves it along its angle, computes a bouncing height
 * in power from the distance covered since the last touchdown, and drains energy until the ball
 * stops. draw picks one of three sprite sizes from that height and one of five animation frames.
 * While launched is true, update leaves the position alone, and both setLaunched and init reset
 * power to 0. save and load handle the same field sequence, so their orders must stay in step.
 */
package com.pridefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {
  /**
   * Fractions of energy removed per update, chosen by decayIndex; the slowest drain applies at the
   * highest energy.
   */
  private final int[] decayRates = {
            GameUtil.parseFixed("0.01"), GameUtil.parseFixed("0.05"),
            GameUtil.parseFixed("0.1"), GameUtil.parseFixed("0.5")};
  /**
   * Sprite edge length in pixels for power levels 0, 1 and 2 from powerLevel.
   */
  private final int[] sizes = {8, 10, 12};
  // vertical offset of each size's row in the sprite sheet
  private final int[] offsets = {0, 8, 18};
  private Image image;
  /**
   * power is the ball's current height, not a strength; it selects the sprite size and is
   * recomputed every update while the ball moves.
   */
  private int x, y, power, left, top;
  private int angle, lane, energy, peakEnergy, drain, frame, distance;
  private boolean launched;
  private int screenWidth, screenHeight;

  public Ball(int x, int y, int power, boolean launched, int width, int height) {
    this.x = x;
    this.y = y;
    this.power = power;
    this.screenWidth = width;
    this.screenHeight = height;
    // setLaunched runs after power is stored and resets it to 0, so a new ball always starts at
    // ground height.
    setLaunched(launched);
    frame = 0;
    try {
       image = Image.createImage("/gfx/ball.png");
    } catch (Exception e) {
    }
  }

  public void reset(int x, int y, int power, boolean launched) {
    this.x = x;
    this.y = y;
    this.power = power;
    setLaunched(launched);
    frame = 0;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void setPower(int power) {
    this.power = power;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getPower() {
    return power;
  }

  /**
   * Uses the current sprite size, so the left edge shifts as power changes the size.
   */
  public int getLeft() {
    return getX() - (getWidth() >> 1);
  }

  public int getTop() {
    return getY() - (getHeight() >> 1);
  }

  public boolean isLaunched() {
    return launched;
  }

  /**
   * Launching sets energy to the raw value 1, far below the stop threshold, so the ball counts as
   * moving without the ball travelling; power is zeroed in both cases.
   */
  public void setLaunched(boolean launched) {
    this.launched = launched;
    if (this.launched)
      energy = 1;
    power = 0;
  }

  public void update(int dt) {
    // Frames cycle 0 to 4 while any energy remains.
    if (energy > 0 && ++frame > 4)
      frame = 0;
    if (!isLaunched() && energy > 0) {
      distance += dt;
      // Screen y grows downward, so y is decreased by the cosine part to move the ball up the
      // screen at angle 0.
      x += GameUtil.toInt(GameUtil.fixedMul(GameUtil.fixedMul(energy, GameUtil.fixedSin(angle)), dt));
      y -= GameUtil.toInt(GameUtil.fixedMul(GameUtil.fixedMul(energy, GameUtil.fixedCos(angle)), dt));
      // parabolic height over the distance travelled since the last bounce
      power = GameUtil.toInt(GameUtil.fixedMul(peakEnergy, distance)
          - GameUtil.fixedMul(GameUtil.toFixed(150), GameUtil.fixedSquare(distance)));
      // A height of zero or less counts as a touchdown: the next hop peaks lower because
      // peakEnergy is halved, and the parabola restarts from distance 0.
      if (power <= 0) {
        peakEnergy >>= 1;
        distance = 0;
      }
      drain = GameUtil.fixedMul(energy, decayRates[decayIndex()]);
      energy -= drain;
      // Energy below 20 snaps to 0, which isEmpty reports as stopped.
      if (energy < GameUtil.toFixed(20))
        energy = 0;
    }
  }

  /**
   * For example, energy 150 gives index 0, a drain of 0.01 of energy per update. Reaching the 40
   * to 80 band also zeroes peakEnergy, so no further hops rise off the ground.
   */
  private int decayIndex() {
    if (energy > GameUtil.toFixed(100))
      return 0;
    else if (energy > GameUtil.toFixed(80))
      return 1;
    else if (energy > GameUtil.toFixed(40)) {
      peakEnergy = 0;
      return 2;
    }
    return 3;
  }

  /**
   * For example, power 10 gives level 1, a 10-pixel sprite from row offset 8; zero or negative
   * heights use level 0.
   */
  private int powerLevel() {
    return power <= 2 ? 0
        : power <= 15 ? 1 : 2;
  }

  /**
   * outAngle becomes the travel direction, while the separate angle argument only scales the
   * starting energy. The peak for the first hop equals that energy.
   */
  public void init(int outAngle, int outLane, int angle) {
    this.angle = outAngle;
    energy = energyFor(angle);
    peakEnergy = energy;
    lane = outLane;
    distance = 0;
    setLaunched(false);
  }

  public void setAngle(int angle) {
    this.angle = angle;
  }

  /**
   * In the back half, strictly between 90 and 270 degrees, each key turns the opposite way, so
   * LEFT and RIGHT keep their on-screen sense. There are 5-degree steps with no wrapping of the
   * angle.
   */
  public void turn(int keyState) {
    if (keyState == Canvas.LEFT) {
      if (angle > GameUtil.toRadians(GameUtil.toFixed(90))
          && angle < GameUtil.toRadians(GameUtil.toFixed(270)))
        angle += GameUtil.toRadians(GameUtil.toFixed(5));
      else
        angle -= GameUtil.toRadians(GameUtil.toFixed(5));
    } else if (keyState == Canvas.RIGHT) {
      if (angle > GameUtil.toRadians(GameUtil.toFixed(90))
          && angle < GameUtil.toRadians(GameUtil.toFixed(270)))
        angle -= GameUtil.toRadians(GameUtil.toFixed(5));
      else
        angle += GameUtil.toRadians(GameUtil.toFixed(5));
    }
  }

  /**
   * Returns false only for LEFT or RIGHT while the angle is strictly between 90 and 270 degrees;
   * every other key returns true.
   */
  public boolean canTurn(int keyState) {
    if (keyState == Canvas.LEFT
        && angle > GameUtil.toRadians(GameUtil.toFixed(90))
        && angle < GameUtil.toRadians(GameUtil.toFixed(270))
        || keyState == Canvas.RIGHT
        && angle > GameUtil.toRadians(GameUtil.toFixed(90))
        && angle < GameUtil.toRadians(GameUtil.toFixed(270)))
      return false;
    return true;
  }

  /**
   * The starting energy is 80 plus 35 per 7 units of the argument. For example, 14 gives 80 + 70 =
   * 150, and 0 gives 80.
   */
  private int energyFor(int angle) {
    int f = GameUtil.fixedDiv(GameUtil.toFixed(angle), GameUtil.toFixed(7));
    return GameUtil.toFixed(80) + GameUtil.fixedMul(GameUtil.toFixed(35), f);
  }

  public void draw(Graphics g, int outX, int outY) {
    int pl = powerLevel();
    // draw stores left and top, so save records the position from the last draw.
    left = x - (sizes[pl] >> 1);
    top = y - (sizes[pl] >> 1);
    g.setClip(left - outX, top - outY, sizes[pl], sizes[pl]);
    // The sheet is shifted so the wanted cell lands in the clip. For example, frame 3 at size 10
    // moves the image 30 pixels left and 8 pixels up.
    g.drawImage(image, left - frame * sizes[pl] - outX, top - offsets[pl]
            - outY, Graphics.LEFT | Graphics.TOP);
    // Restores a full-screen clip for whatever is drawn next.
    g.setClip(0, 0, screenWidth, screenHeight);
    // Above ground height, a 2×2 black square is drawn that moves 2 pixels lower for each power
    // level.
    if (pl > 0) {
      g.setColor(0);
      g.fillRect(left - outX + 4, top - outY + 10 + pl * 2, 2, 2);
    }
  }

  /**
   * Strict bounds admit only points within 3 pixels on each axis; for example, x = 50 accepts 47
   * to 53.
   */
  public boolean contains(int outX, int outY) {
    return x - 4 < outX && x + 4 > outX && y - 4 < outY
        && y + 4 > outY;
  }

  public boolean isEmpty() {
    return energy == 0;
  }

  public void bounce() {
    angle += 12868;
    // Keeps two thirds of the energy, with integer division truncating the remainder.
    energy = energy * 2 / 3;
  }

  public int getWidth() {
    return sizes[powerLevel()];
  }

  public int getHeight() {
    return sizes[powerLevel()];
  }

  /**
   * image and the screen size are not written; they come from the constructor.
   */
  public void save(DataOutputStream dos) throws IOException {
    dos.writeInt(x);
    dos.writeInt(y);
    dos.writeInt(power);
    dos.writeInt(left);
    dos.writeInt(top);
    dos.writeInt(angle);
    dos.writeInt(lane);
    dos.writeInt(energy);
    dos.writeInt(peakEnergy);
    dos.writeInt(drain);
    dos.writeInt(frame);
    dos.writeInt(distance);
    dos.writeBoolean(launched);
  }

  public void load(DataInputStream dis) throws IOException {
    x = dis.readInt();
    y = dis.readInt();
    power = dis.readInt();
    left = dis.readInt();
    top = dis.readInt();
    angle = dis.readInt();
    lane = dis.readInt();
    energy = dis.readInt();
    peakEnergy = dis.readInt();
    drain = dis.readInt();
    frame = dis.readInt();
    distance = dis.readInt();
    launched = dis.readBoolean();
  }
}
