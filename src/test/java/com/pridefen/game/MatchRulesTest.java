/*
 * Exercises the match's pieces outside a running match: Ball flight, Player steering, a Team's
 * choice of units and wall, and a Team saved and loaded again. Teams are bare TeamSprites with
 * eleven named units. Angles go through the same fixed-point helpers as GameUtilTest.
 */
package com.pridefen.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.pridefen.league.match.TeamSprite;

/** The rules a match rests on: the ball's flight, steering the players, a team's choices and its saved state. */
public class MatchRulesTest extends HostedTest {

    /**
     * Turns whole degrees into fixed-point radians.
     */
    private static int angle(int degrees) {
        return GameUtil.toRadians(GameUtil.toFixed(degrees));
    }

    private static Team team(String name) {
        Team team = new TeamSprite();
        // init takes its arguments in the same order that save writes them first, as the load test
        // reads them back. The eleven addUnit calls fill unit indexes 0 to 10.
        team.init(null, name, 4, (byte) 2, (short) 0, (short) 0, 0, 0, false);
        for (int i = 0; i < 11; i++) {
            team.addUnit("player " + i);
        }
        return team;
    }

    @Test
    public void aKickedBallFliesRisesAndSlowsToAStop() {
        Ball ball = new Ball(100, 300, 0, true, 176, 208);
        // The ball's heading is 0 and its elevation 45 degrees. isLaunched stays false straight
        // after init.
        ball.init(angle(0), angle(45), 7);
        assertFalse(ball.isLaunched());
        int highest = 0, lastY = 300;
        for (int tick = 0; tick < 5; tick++) {
            // Each step passes 0.1 in fixed point, 100/1000.
            ball.update(GameUtil.fixedDiv(GameUtil.toFixed(100), GameUtil.toFixed(1000)));
            // A kick at heading 0 moves the ball to a smaller y each tick, while x stays at 100.
            assertTrue("north is up the screen", ball.getY() < lastY);
            lastY = ball.getY();
            highest = Math.max(highest, ball.getPower());
        }
        assertEquals(100, ball.getX());
        assertTrue("in the air", highest > 0);

        // After the bounce the ball travels back the other way, to a larger y, until isEmpty
        // reports it has stopped.
        ball.bounce();
        for (int tick = 0; tick < 200 && !ball.isEmpty(); tick++) {
            ball.update(GameUtil.fixedDiv(GameUtil.toFixed(100), GameUtil.toFixed(1000)));
        }
        assertTrue(ball.isEmpty());
        assertTrue("back off the post", ball.getY() > lastY);
    }

    @Test
    public void keysSteerInEightDirections() {
        Player player = team("Leeds").getUnit(5);
        player.placeAt(100, 100, 0);
        // Turning is gradual: eight steps bring the player from heading 0 to heading 2, an angle
        // of 90 degrees.
        player.steer(0, Canvas.RIGHT, false);
        for (int i = 0; i < 8; i++) {
            player.step();
        }
        assertEquals(2, player.getDirection());
        assertEquals(angle(90), player.getAngle());
        // With true, UP is added to the held RIGHT and gives heading 3. False replaces the key.
        player.steer(0, Canvas.UP, true);
        for (int i = 0; i < 8; i++) {
            player.step();
        }
        assertEquals("right then up runs north-east", 3, player.getDirection());
        // A keypad character in the first argument also steers, and '1' gives heading 5.
        player.steer('1', 0, false);
        player.step();
        player.step();
        assertEquals("1 is north-west", 5, player.getDirection());

        player.setAngle(angle(180));
        // setAngle maps 180 degrees to direction 0 and 260 degrees to direction 6.
        assertEquals(0, player.getDirection());
        player.setAngle(angle(260));
        assertEquals(6, player.getDirection());

        player.setRunning(false);
        player.steer(0, Canvas.FIRE, false);
        // Once setRunning(false) is called, fire does not kick but tackles, which ends in
        // STATE_DONE.
        assertEquals("fire without the ball tackles", Player.STATE_DONE, player.getState());
    }

    @Test
    public void theNearestOutfieldPlayerIsChosen() {
        Team team = team("Leeds");
        Player nine = team.getUnit(9);
        // The nearest unit to a unit's own centre is that unit.
        assertEquals(9, team.findNearestUnit(nine.getCenterX(), nine.getCenterY()));
        Player keeper = team.getFirstUnit();
        // Index 0, the first unit, is never returned, even at its own spot.
        assertNotEquals("never the keeper", 0, team.findNearestUnit(keeper.getCenterX(), keeper.getCenterY()));
        team.setSelected(9);
        // selectUnit from the selected unit's own spot moves the selection to another unit.
        team.selectUnit(nine.getCenterX(), nine.getCenterY(), false);
        assertNotEquals("* changes player", 9, team.getSelectedIndex());
        team.setSelected(9);
        Player ten = team.getUnit(10);
        assertEquals(10, team.shouldSwitchUnit(ten.getCenterX(), ten.getCenterY()));
        // shouldSwitchUnit gives 10 at unit 10's centre, but keeps 9 five pixels to the right of
        // unit 9.
        assertEquals(9, team.shouldSwitchUnit(nine.getCenterX() + 5, nine.getCenterY()));
    }

    @Test
    public void aWallLinesUpBetweenAFreeKickAndTheGoal() {
        Team team = team("Leeds");
        team.getUnit(3).placeAtAngle(188, 430, 0);
        // A free kick at (192, 400) puts units 7, 9, 10 and 8 in a wall at y 440, x 171, 185, 199
        // and 213, within one pixel. Unit 3, placed on that spot, is moved below y 500.
        team.moveUnitsAway(192, 400);
        int[] wall = {7, 9, 10, 8};
        for (int i = 0; i < wall.length; i++) {
            assertEquals(440, team.getUnit(wall[i]).getY(), 1);
            assertEquals(192 - 21 + 14 * i, team.getUnit(wall[i]).getX(), 1);
        }
        assertTrue("cleared off the wall's spot", team.getUnit(3).getY() > 500);
    }

    @Test
    public void aSavedTeamLoadsBackTheSame() throws Exception {
        Team team = team("Leeds");
        team.scoreGoal();
        team.setSelected(7);
        team.getUnit(7).placeAt(50, 60, 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // save writes the header read back below, and then what load reads.
        team.save(new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Team loaded = new TeamSprite();
        loaded.init(null, in.readUTF(), in.readInt(), in.readByte(), in.readShort(), in.readShort(),
                in.readInt(), in.readInt(), in.readBoolean());
        loaded.load(in);
        assertEquals("Leeds", loaded.getName());
        assertEquals(1, loaded.getGoals());
        assertEquals(7, loaded.getSelectedIndex());
        assertEquals(team.getUnit(7).getX(), loaded.getUnit(7).getX());
        assertEquals(team.getUnit(7).getY(), loaded.getUnit(7).getY());
        // The unit at index 7 is named with shirt number 11.
        assertEquals("shirt 11", "11. player 7", loaded.getUnit(7).getUnitName());
    }
}
