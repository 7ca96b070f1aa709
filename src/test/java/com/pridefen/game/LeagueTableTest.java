package com.pridefen.game;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The season's rules: points, the order of the table, the fixtures, the end, the saved bytes. */
public class LeagueTableTest {

    private static GameHost game;
    private LeagueTable table;

    @BeforeClass
    public static void startHost() {
        game = GameHost.start();
    }

    @AfterClass
    public static void stopHost() {
        game.stop();
    }

    @Before
    public void newSeason() {
        table = newTable();
        table.reset("Arsenal");
    }

    private static LeagueTable newTable() {
        LeagueTable table = new LeagueTable();
        table.setup(game.midlet, 176, 208);
        return table;
    }

    private static int team(String name) {
        return Arrays.asList(game.midlet.getSavedNames()).indexOf(name);
    }

    @Test
    public void threePointsForAWinOneForADraw() {
        int us = team("Arsenal");
        int first = team(table.nextOpponent());
        table.playRound(2, 1);
        assertEquals(3, table.getStat(6, us));
        assertEquals(0, table.getStat(6, first));
        assertEquals(1, table.getStat(3, first));
        int second = team(table.nextOpponent());
        int before = table.getStat(6, second);
        table.playRound(1, 1);
        assertEquals(4, table.getStat(6, us));
        assertEquals(before + 1, table.getStat(6, second));
        assertEquals(3, table.getStat(4, us));
        assertEquals(2, table.getStat(5, us));
        for (int i = 0; i < 20; i++) {
            int points = 3 * table.getStat(1, i) + table.getStat(2, i);
            assertEquals(points, table.getStat(6, i));
            assertEquals(2, table.getStat(0, i));
        }
    }

    @Test
    public void tiesBreakOnGoalDifferenceThenGoalsThenName() {
        int wolves = team("Wolves"), leeds = team("Leeds"), fulham = team("Fulham"),
                everton = team("Everton"), arsenal = team("Arsenal");
        table.setScoreKey(wolves, 9);
        table.goalsFor[wolves] = 5;
        table.goalsAgainst[wolves] = 1;
        table.setScoreKey(leeds, 9);
        table.goalsFor[leeds] = 4;
        table.goalsAgainst[leeds] = 2;
        table.setScoreKey(fulham, 7);
        table.goalsFor[fulham] = 3;
        table.goalsAgainst[fulham] = 2;
        table.setScoreKey(everton, 7);
        table.goalsFor[everton] = 4;
        table.goalsAgainst[everton] = 3;
        table.sortStandings();
        assertArrayEquals(new byte[] {(byte) wolves, (byte) leeds, (byte) everton, (byte) fulham,
                (byte) arsenal}, Arrays.copyOf(table.order, 5));
        assertEquals(5, table.getPosition());
    }

    @Test
    public void aSeasonIsEachOpponentTwiceAndEndsAfter38() {
        Set opponents = new HashSet();
        for (int round = 0; round < 38; round++) {
            assertFalse(table.isFinished());
            String opponent = table.nextOpponent();
            assertNotEquals("Arsenal", opponent);
            if (round < 19) {
                assertTrue(opponent, opponents.add(opponent));
            } else {
                assertTrue(opponent, opponents.contains(opponent));
            }
            table.playRound(0, 5);
        }
        assertTrue(table.isFinished());
        assertEquals(20, table.getPosition());
    }

    @Test
    public void aSavedSeasonReadsBackTheSame() {
        for (int round = 0; round < 3; round++) {
            table.nextOpponent();
            table.playRound(round, 1);
        }
        LeagueTable saved = newTable();
        saved.fromBytes(table.toBytes());
        saved.sortStandings();
        assertEquals("Arsenal", saved.getTeamName());
        assertEquals(table.nextOpponent(), saved.nextOpponent());
        for (int i = 0; i < 20; i++) {
            for (int stat = 0; stat < 7; stat++) {
                assertEquals(table.getStat(stat, i), saved.getStat(stat, i));
            }
        }
        assertEquals(table.getPosition(), saved.getPosition());
    }
}
