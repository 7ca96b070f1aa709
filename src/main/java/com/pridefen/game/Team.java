/*
 * Holds one side's eleven players, its score and its play state, and it moves, selects and aims
 * those players each frame. init stores the name and packed stats, and then addUnit is called once
 * per player to fill the array in index order. save and load write and restore the same data, with
 * load rebuilding every player. Most selection and movement loops skip index 0, which getFirstUnit
 * returns directly. When hasAi is set, an inner controller reads the shared selection and state
 * and drives the selected player from updateUnits; subclasses supply drawing and the mapping from
 * a 3-bit code to a stat.
 */
package com.pridefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class Team {

    public static final int TYPE_INFANTRY = 0;
    public static final int TYPE_CAVALRY = 1;
    public static final int TYPE_ARCHER = 2;
    public static final int TYPE_ENGINE = 3;
    public static final int FORMATION_LINE = 0;
    public static final int FORMATION_COLUMN = 1;
    public static final int FORMATION_SQUARE = 2;
    protected Player[] units;
    private String name;
    private AiController ai;
    /**
     * Index into units of the player under control; it is 9 after init and after resetTurn.
     */
    protected int selectedUnit;
    /**
     * Compared against 4 and 0 throughout; searches, mirroring and target points all branch on
     * these two values.
     */
    protected int side;
    /**
     * A value of 2 marks attacking, which selects the attacking home spots and is what isAttacking
     * reports.
     */
    protected int mode;
    protected int unitIndex;
    protected int difficulty;
    /**
     * Counts updateUnits calls during the pause started by resetAttackState.
     */
    protected int turnCounter;
    private int goals;
    /**
     * Play state: 3 pauses updateUnits, and the AI sets 1 and 2.
     */
    private int state;
    private int lastKicker;
    private int formation;
    protected int formations;
    protected int unitFlags;
    protected int lastX;
    protected int attackRange;
    protected int moveSpeed;
    protected int stance;
    protected int reserve;
    protected short initialLayout;
    protected short layoutCode;
    protected boolean hasAi;

    public void init(GameCanvas view, String name, int side, byte difficulty,
                     short initialLayout, short layoutCode,
                     int formations, int unitFlags, boolean hasAi) {
        this.name = name;
        this.side = side;
        selectedUnit = 9;
        this.difficulty = difficulty;
        this.formations = formations;
        this.unitFlags = unitFlags;
        this.initialLayout = initialLayout;
        this.layoutCode = layoutCode;
        this.hasAi = hasAi;
        mode = 0;
        state = 0;
        goals = 0;
        unitIndex = 0;
        formation = 0;
        if (units == null) {
            // The array is created once and reused when init runs again for a new match.
            units = new Player[11];
        }
        // each 3-bit group of the layout selects one stat
        lastX = decodeStat(initialLayout & 7);
        // This is (initialLayout >> 3) & 7, because a shift binds tighter than &. For
        // initialLayout 26 (binary 11010), the first group is 2 and this one is 3.
        attackRange = decodeStat(initialLayout >> 3 & 7);
        moveSpeed = decodeStat(initialLayout >> 6 & 7);
        stance = decodeStat(initialLayout >> 9 & 7);
        reserve = decodeStat(initialLayout >> 12 & 7);
        // The controller is kept across inits and is only created for a team flagged as AI.
        if (this.hasAi && ai == null) {
            ai = new AiController();
        }
    }

    public void switchSide() {
        // Any side other than 4 becomes 4, and 4 becomes 0. Each player then takes the new side
        // and jumps to its non-attacking home spot.
        side = side == 4 ? 0 : 4;
        for (int i = 0; i < units.length; i++) {
            units[i].setSide(side);
            units[i].setPosX(units[i].getHomePosition(false)[0]);
            units[i].setPosY(units[i].getHomePosition(false)[1]);
        }
    }

    public Player getSelectedUnit() {
        return units[selectedUnit];
    }

    public Player findUnitAt(int x, int y) {
        return units[findNearestUnit(x, y)];
    }

    public void resetTurn() {
        selectedUnit = 9;
        // Every player gets state 1 and is sent home, using the attacking layout when mode is 2,
        // while the selection returns to unit 9.
        for (int i = 0; i < units.length; i++) {
            units[i].setState(1);
            units[i].resetToHome(mode == 2);
            units[selectedUnit].setRunning(false);
        }
    }

    public int getSide() {
        return side;
    }

    public void selectUnit(int x, int y, boolean enemy) {
        // The true branch may return the current selection, which findNearestAlly never does; the
        // chosen player is then turned toward the point.
        if (enemy) {
            selectedUnit = findNearestUnit(x, y);
        } else {
            selectedUnit = findNearestAlly(x, y);
        }
        units[selectedUnit].aimAt(x, y);
    }

    public void setSelected(int selected) {
        selectedUnit = selected;
    }

    public int findNearestUnit(int x, int y) {
        // Index 0 is never a candidate: the scan starts with unit 1 and checks units 2 to 10. On
        // equal distances the lower index is kept.
        int best = 1;
        int bestCost = getDistanceCost(x, units[best].getCenterX(), y, units[best].getCenterY());
        for (int i = 2; i < units.length; i++) {
            int cost = getDistanceCost(x, units[i].getCenterX(), y, units[i].getCenterY());
            if (cost < bestCost || bestCost < 0) {
                best = i;
                bestCost = cost;
            }
        }
        return best;
    }

    public int findAttackMove() {
        // This local side is 1 for a team on side 4 and 0 otherwise; it only picks the vertical
        // offset of the aim point.
        int side = this.side == 4 ? 1 : 0;
        int target = findTargetUnit(units[selectedUnit].getCenterX(), units[selectedUnit].getCenterY());
        int angle;
        // When no unit lies in the forward band, the selected player keeps its current heading.
        if (target == -1) {
            angle = units[selectedUnit].headingAngle();
        } else {
            // The aim point is the target's centre shifted by -10 in y for a side-4 team and by
            // +15 otherwise.
            angle = GameUtil.atan2Fixed(GameUtil.toFixed(getUnit(target).getCenterX() - units[selectedUnit].getCenterX()),
                    -GameUtil.toFixed(getUnit(target).getCenterY() + (side != 0 ? -10 : 15) - units[selectedUnit].getCenterY()));
        }
        return angle;
    }

    public int findBestAttackMove() {
        int i = this.side == 4 ? 1 : 0;
        // Same aim as findAttackMove but toward the nearest other player, so a target always
        // exists.
        int k = findNearestAlly(units[selectedUnit].getCenterX(), units[selectedUnit].getCenterY());
        int l = GameUtil.atan2Fixed(GameUtil.toFixed(getUnit(k).getCenterX() - units[selectedUnit].getCenterX()),
                -GameUtil.toFixed(getUnit(k).getCenterY() + (i != 0 ? -10 : 15) - units[selectedUnit].getCenterY()));
        return l;
    }

    public int findTargetUnit(int unused1, int unused2) {
        // The arguments are ignored; the search always starts from the selected player's centre.
        int x = units[selectedUnit].getCenterX();
        int y = units[selectedUnit].getCenterY();
        int target = -1;
        int bestCost = -1;
        // The scan runs from index 10 down to 0, so ties keep the higher index, and index 0 is
        // included here.
        for (int i = units.length - 1; i >= 0; i--) {
            int otherY = units[i].getCenterY();
            // Only units in a band count: for side 4 those with y below the selected y + 45, for
            // side 0 those with y above the selected y - 45. With side 4 and the selection at y
            // 200, a unit at 240 qualifies and one at 250 does not; any other side value finds
            // nothing and returns -1.
            if (i != selectedUnit && (side == 4 && otherY < y + 45 || side == 0 && otherY > y - 45)) {
                int cost = getDistanceCost(x, units[i].getCenterX(), y, otherY);
                if (cost < bestCost || bestCost < 0) {
                    target = i;
                    bestCost = cost;
                }
            }
        }
        return target;
    }

    public int findNearestAlly(int x, int y) {

        // The first candidate is unit 1, or unit 2 when 1 is selected, so neither the selected
        // player nor index 0 is ever returned.
        int nearest = selectedUnit == 1 ? 2 : 1;
        int bestCost = getDistanceCost(x, units[nearest].getCenterX(), y, units[nearest].getCenterY());
        for (int i = nearest + 1; i < units.length; i++) {
            if (i != selectedUnit) {
                int cost = getDistanceCost(x, units[i].getCenterX(), y, units[i].getCenterY());
                if (cost < bestCost || bestCost < 0) {
                    nearest = i;
                    bestCost = cost;
                }
            }
        }
        return nearest;
    }

    public int shouldSwitchUnit(int x, int y) {
        int newNearest = findNearestUnit(x, y);
        // To switch, the new player must be more than 12 closer than the current one. With the
        // current one 30 away, a rival at 17 wins (29 < 30) but one at 18 does not (30 is not
        // below 30).
        if (getDistanceCost(x, units[newNearest].getCenterX(), y, units[newNearest].getCenterY()) + 12 < getDistanceCost(x, units[selectedUnit].getCenterX(), y, units[selectedUnit].getCenterY())) {
            return newNearest;
        }
        return selectedUnit;
    }

    public int getSelectedIndex() {
        return selectedUnit;
    }

    public int noUnit() {
        // The same -1 that findTargetUnit returns when no unit qualifies.
        return -1;
    }

    public Player getUnit(int index) {
        return units[index];
    }

    /**
     * Note the argument order: x1, x2, y1, y2. The sum of squared differences goes to
     * GameUtil.sqrtInt; for (0,0) and (3,4) that sum is 25.
     */
    public int getDistanceCost(int x1, int x2, int y1, int y2) {
        return GameUtil.sqrtInt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    public abstract void paint(Graphics g, int x, int y);

    public abstract void paintWithOverlay(Graphics g, int x, int y, Ball ball);

    /**
     * Maps one 3-bit field (0 to 7) of a layout code to a stat value.
     */
    protected abstract int decodeStat(int value);

    public void updateUnits(int ballX, int ballY,
                            int insideX, int insideY,
                            int outsideX, int outsideY, boolean opponentHasBall) {
        // After resetAttackState the first nine calls return at once, and the tenth clears the
        // state and carries on.
        if (state == 3) {
            turnCounter++;
            if (turnCounter < 10) {
                return;
            }
            state = 0;
            turnCounter = 0;
        }
        if (hasAi) {
            // The AI receives the outside point as its target; the inside point is not used here.
            ai.updateAi(ballX, ballY, outsideX, outsideY, opponentHasBall);
        }
        // Index 0 is skipped and the selected player is left to the AI or caller. Every other
        // player steps until checkHomeReached reports it home, and it is then given state 1.
        for (int i = units.length - 1; i > 0; i--) {
            boolean atHome = false;
            if (i != selectedUnit) {
                atHome = units[i].checkHomeReached(mode == 2);
                if (!atHome) {
                    units[i].step();
                }
            }
            if (i != selectedUnit) {
                units[i].setState(1);
            }
        }
    }

    public void moveUnitsBack() {
        // Unlike updateUnits, this also walks the selected player home.
        for (int i = units.length - 1; i > 0; i--) {
            if (!units[i].checkHomeReached(mode == 2)) {
                units[i].step();
            }
        }
    }

    public void moveUnitsAway(int x, int y) {
        int side = this.side;
        int _x = 192;
        // The target is (192, 512) for side 4 and (192, 0) otherwise, the opposite ends from the
        // points the AI aims each side at.
        int _y = side == 4 ? 512 : 0;
        int angle = GameUtil.atan2Fixed(GameUtil.toFixed(_x - x), -GameUtil.toFixed(_y - y));
        // The wall centre lies 40 units from (x, y) toward that point; players near it are pushed
        // aside before four are lined up across it.
        int posCenterX = x + GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(40), GameUtil.fixedSin(angle)));
        int posCenterY = y - GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(40), GameUtil.fixedCos(angle)));
        avoidCollisions(posCenterX, posCenterY);

        // Adding 90 degrees gives the direction across the line, which is used to spread players
        // sideways.
        int sinVal = GameUtil.fixedSin(angle + GameUtil.toRadians(GameUtil.toFixed(90)));
        int cosVal = GameUtil.fixedCos(angle + GameUtil.toRadians(GameUtil.toFixed(90)));

        int leftPos1X = posCenterX + GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(7), sinVal));
        int leftPos1Y = posCenterY - GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(7), cosVal));
        units[9].placeAtAngle(leftPos1X, leftPos1Y, angle);

        int leftPos2X = posCenterX + GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(21), sinVal));
        int leftPos2Y = posCenterY - GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(21), cosVal));
        units[7].placeAtAngle(leftPos2X, leftPos2Y, angle);

        int rightPos1X = posCenterX - GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(7), sinVal));
        int rightPos1Y = posCenterY + GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(7), cosVal));
        units[10].placeAtAngle(rightPos1X, rightPos1Y, angle);

        int rightPos2X = posCenterX - GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(21), sinVal));
        int rightPos2Y = posCenterY + GameUtil.toInt(GameUtil.fixedMul(GameUtil.toFixed(21), cosVal));
        units[8].placeAtAngle(rightPos2X, rightPos2Y, angle);
    }

    public void avoidCollisions(int posCenterX, int posCenterY) {
        for (int i = units.length - 1; i > 0; i--) {
            // Any of units 1 to 10 within 25 of the point is moved 50 along x and 75 along y, +75
            // for side 4 and -75 otherwise.
            if (getDistanceCost(posCenterX, units[i].getCenterX(), posCenterY, units[i].getCenterY()) < 25) {
                units[i].setPosX(posCenterX + 50);
                units[i].setPosY(posCenterY + (side == 4 ? 75 : -75));
            }
        }
    }

    public boolean isAttacking() {
        return mode == 2;
    }

    public void addUnit(String name) {
        // Players are created lazily and reused. unitIndex must stay below 11, since a twelfth
        // call indexes past the array.
        if (units[unitIndex] == null) {
            units[unitIndex] = new Player();
        }
        // Unit i takes bits 2i and 2i+1 of formations and bit i of unitFlags; for unit 3 these are
        // (formations >> 6) & 3 and (unitFlags >> 3) & 1.
        units[unitIndex].init(name, side, unitIndex, formations >> unitIndex * 2 & 3, unitFlags >> unitIndex & 1, false, hasAi, difficulty, this);
        unitIndex++;
    }

    public int[] getHomePosition(int index, boolean attacking) {
        int[] position = new int[2];
        // The table entry for each player and formation holds attacking x and y at 0 and 1, and
        // the other x and y at 2 and 3.
        position[0] = GameUtil.PLAYER_POSITIONS[index][formation][attacking ? 0 : 2];
        position[1] = GameUtil.PLAYER_POSITIONS[index][formation][attacking ? 1 : 3];
        if (side == 0) {
            // Side 0 mirrors y as 477 - y, so 221 maps to 256 and 400 maps to 77.
            position[1] = 256 - (position[1] - 221);
        }
        return position;
    }

    public String getName() {
        return name;
    }

    public int getCurrentFrame() {
        return lastX;
    }

    public int getAttackRange() {
        return attackRange;
    }

    public void applyStance(boolean apply, boolean hasAi) {
        // Applies only when the argument flag matches this team's own hasAi. The five stats are
        // then decoded again from layoutCode, using the same 3-bit groups as init.
        if (apply && (this.hasAi && hasAi || !this.hasAi && !hasAi)) {
            lastX = decodeStat(layoutCode & 7);
            attackRange = decodeStat(layoutCode >> 3 & 7);
            moveSpeed = decodeStat(layoutCode >> 6 & 7);
            stance = decodeStat(layoutCode >> 9 & 7);
            reserve = decodeStat(layoutCode >> 12 & 7);
        }
    }

    public void scoreGoal() {
        goals++;
    }

    public int getGoals() {
        return goals;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFormation(int formation) {
        this.formation = formation;
    }

    public Player getFirstUnit() {
        return units[0];
    }

    public void setLastKicker(int lastKicker) {
        this.lastKicker = lastKicker;
    }

    public int getLastKicker() {
        return lastKicker;
    }

    public void resetAttackState() {
        state = 3;
        turnCounter = 0;
    }

    public void save(DataOutputStream stream) throws IOException {
        // Header fields come first. load reads from selectedUnit onward, so the header must be
        // consumed and applied, with hasAi set, before load runs.
        stream.writeUTF(name);
        stream.writeInt(side);
        stream.writeByte(difficulty);
        stream.writeShort(initialLayout);
        stream.writeShort(layoutCode);
        stream.writeInt(formations);
        stream.writeInt(unitFlags);
        stream.writeBoolean(hasAi);
        stream.writeInt(selectedUnit);
        stream.writeInt(mode);
        stream.writeInt(unitIndex);
        stream.writeInt(turnCounter);
        stream.writeInt(goals);
        stream.writeInt(state);
        stream.writeInt(lastKicker);
        stream.writeInt(formation);
        // Players are written from index 10 down to 0, the order in which load reads them.
        for (int i = units.length - 1; i >= 0; i--) {
            units[i].save(stream);
        }
    }

    public void load(DataInputStream stream) throws IOException {
        selectedUnit = stream.readInt();
        mode = stream.readInt();
        int savedUnitIndex = stream.readInt();
        turnCounter = stream.readInt();
        goals = stream.readInt();
        state = stream.readInt();
        lastKicker = stream.readInt();
        formation = stream.readInt();
        if (hasAi) {
            ai = new AiController();
        }

        // A fresh array is built, and each player is recreated through addUnit with an empty name
        // before its own load overwrites it.
        units = new Player[11];
        for (int i = units.length - 1; i >= 0; i--) {
            unitIndex = i;
            addUnit("");
            units[i].load(stream);
        }
        // addUnit advanced unitIndex, so the saved value is restored last.
        unitIndex = savedUnitIndex;
    }

    /**
     * Shares the team's fields: it reads the selection and difficulty and writes state.
     */
    class AiController {
        private Random random = new Random();
        private int cooldown;

        public void updateAi(int ballX, int ballY, int insideX, int insideY, boolean opponentHasBall) {
            if (units[selectedUnit].isRunning()) {
                // A running player within 20 of the target point sets state 2 at random. nextInt %
                // (9 - difficulty) is zero about once in every 9 - difficulty calls, so difficulty
                // 3 gives roughly one in six; difficulty must not be 9, where the divisor is zero.
                if (getDistanceCost(units[selectedUnit].getCenterX(), insideX, units[selectedUnit].getCenterY(), insideY) < 20) {
                    if ((random.nextInt() % (9 - difficulty)) == 0) {
                        state = 2;
                    }
                } else if (GameScene.isInGoalArea(side, units[selectedUnit].getCenterX(), units[selectedUnit].getCenterY())) {
                    state = 1;
                } else if (side == 4 && units[selectedUnit].getCenterY() < 140) {
                    units[selectedUnit].aimAt(192, 0);
                } else if (side == 0 && units[selectedUnit].getCenterY() > 372) {
                    units[selectedUnit].aimAt(192, 512);
                } else {
                    units[selectedUnit].setAngle(Player.headingToAngle(side));
                }
            } else {
                // Without a running player, control passes to the unit nearest the ball. That unit
                // moves to state 2 if the opponent has the ball, the unit can reach it and the
                // unit is in state 1.
                selectUnit(ballX, ballY, true);
                if (opponentHasBall && units[selectedUnit].canReach(ballX, ballY) && units[selectedUnit].getState() == 1) {
                    units[selectedUnit].setState(2);
                }
            }
        }
    }
}
