/*
 * Checks LeagueTable's season rules on tables built over the host's teams, each one reset with
 * Arsenal as the player's team. Stats are read by index: 0 played, 1 won, 2 drawn, 3 lost, 4 goals
 * for, 5 goals against, 6 points. The first argument of playRound is Arsenal's goals.
 */
package com.pridefen.game;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The season's rules: points, the order of the table, the fixtures, the end, the saved bytes. */
public class LeagueTableTest extends HostedTest {

    private LeagueTable table;

    @Before
    public void newSeason() {
        table = game.newTable();
        table.reset("Arsenal");
    }

    @Test
    public void threePointsForAWinOneForADraw() {
        int us = game.team("Arsenal");
        int first = game.team(table.nextOpponent());
        // Arsenal win 2-1, which gives them 3 points and gives the opponent no points and one
        // loss.
        table.playRound(2, 1);
        assertEquals(3, table.getStat(6, us));
        assertEquals(0, table.getStat(6, first));
        assertEquals(1, table.getStat(3, first));
        int second = game.team(table.nextOpponent());
        int before = table.getStat(6, second);
        table.playRound(1, 1);
        assertEquals(4, table.getStat(6, us));
        // A 1-1 draw gives both sides a point. Over the two rounds Arsenal have scored 3 and
        // conceded 2.
        assertEquals(before + 1, table.getStat(6, second));
        assertEquals(3, table.getStat(4, us));
        assertEquals(2, table.getStat(5, us));
        for (int i = 0; i < 20; i++) {
            // For every team, points equal three per win plus one per draw, and all 20 teams have
            // played twice.
            int points = 3 * table.getStat(1, i) + table.getStat(2, i);
            assertEquals(points, table.getStat(6, i));
            assertEquals(2, table.getStat(0, i));
        }
    }

    @Test
    public void tiesBreakOnGoalDifferenceThenGoalsThenName() {
        int wolves = game.team("Wolves"), leeds = game.team("Leeds"), fulham = game.team("Fulham"),
                everton = game.team("Everton"), arsenal = game.team("Arsenal");
        // Wolves and Leeds both have 9 points, and Wolves go first on goal difference, +4 against
        // +2. Fulham and Everton both have 7 points at +1, and Everton go ahead on goals, 4
        // against 3.
        standing(wolves, 9, 5, 1);
        standing(leeds, 9, 4, 2);
        standing(fulham, 7, 3, 2);
        standing(everton, 7, 4, 3);
        table.sortStandings();
        assertArrayEquals(new byte[] {(byte) wolves, (byte) leeds, (byte) everton, (byte) fulham,
                (byte) arsenal}, Arrays.copyOf(table.order, 5));
        assertEquals(5, table.getPosition());
    }

    private void standing(int team, int points, int goalsFor, int goalsAgainst) {
        table.setScoreKey(team, points);
        table.goalsFor[team] = (short) goalsFor;
        table.goalsAgainst[team] = (short) goalsAgainst;
    }

    @Test
    public void aSeasonIsEachOpponentTwiceAndEndsAfter38() {
        Set opponents = new HashSet();
        for (int round = 0; round < 38; round++) {
            assertFalse(table.isFinished());
            String opponent = table.nextOpponent();
            assertNotEquals("Arsenal", opponent);
            // The first 19 rounds bring 19 different opponents, and the next 19 bring each of them
            // again.
            if (round < 19) {
                assertTrue(opponent, opponents.add(opponent));
            } else {
                assertTrue(opponent, opponents.contains(opponent));
            }
            table.playRound(0, 5);
        }
        assertTrue(table.isFinished());
        // Losing 0-5 every round leaves Arsenal last of 20.
        assertEquals(20, table.getPosition());
    }

    @Test
    public void aSavedSeasonReadsBackTheSame() {
        for (int round = 0; round < 3; round++) {
            table.nextOpponent();
            table.playRound(round, 1);
        }
        LeagueTable saved = game.newTable();
        saved.fromBytes(table.toBytes());
        // The loaded table is sorted before its position is compared.
        saved.sortStandings();
        assertEquals("Arsenal", saved.getTeamName());
        // The next opponent matches as well, so the saved bytes also hold how far the fixtures
        // have gone.
        assertEquals(table.nextOpponent(), saved.nextOpponent());
        for (int i = 0; i < 20; i++) {
            for (int stat = 0; stat < 7; stat++) {
                assertEquals(table.getStat(stat, i), saved.getStat(stat, i));
            }
        }
        assertEquals(table.getPosition(), saved.getPosition());
    }
}
