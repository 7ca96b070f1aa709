/*
 * Keeps a league table for the teams listed by midlet.getSavedNames(). Each team's played, won,
 * drawn, lost and points share one packed int, goals for and against sit in two short arrays, and
 * order holds team indices in standing order. reset() clears the season for the chosen team. Each
 * round then needs nextOpponent() followed by playRound(), which records the player's match,
 * simulates random results for the other teams and re-sorts. toBytes and fromBytes save and
 * restore the team, stats, goals, startOffset and round but not order, so order stays as it was
 * until sortStandings() runs.
 */
package com.pridefen.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class LeagueTable {

    protected GameMidlet midlet;
    protected byte currentTeam;
    protected byte opponent;
    // Per team: played (bits 0-5), wins (6-11), draws (12-17), losses (18-23), points (24-30)
    protected int[] packedStats;
    protected short[] goalsFor;
    protected short[] goalsAgainst;
    protected byte round;
    protected byte[][] fixtures;
    /**
     * Team indices sorted by standing; order[0] is the leader and drawTable reads rows from it.
     */
    protected byte[] order;
    private Random random = new Random();
    protected byte scrollTop;
    protected byte cursorPos;
    protected int width;
    protected int height;
    private boolean finished;
    private final byte statBits = 8;
    private final byte winPoints = 2;
    private final byte maxPoints = 7;
    /**
     * Random rotation of the fixture cycle, always between 1 and n-1 so a team is never drawn
     * against itself in round 0.
     */
    private byte startOffset;
    /**
     * One bit per team index marking who has played in the current round, so indices must stay
     * below 32.
     */
    private int playedMask;

    public LeagueTable() {

    }

    /**
     * Must run before fromBytes(), which fills these arrays without resizing them. For example
     * with 20 teams the offset is a random value from 0 to 19, and 0 is raised to 1.
     */
    public void setup(GameMidlet midlet, int width, int height) {
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        packedStats = new int[midlet.getSavedNames().length];
        goalsFor = new short[packedStats.length];
        goalsAgainst = new short[packedStats.length];
        order = new byte[packedStats.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = (byte) i;
        }
        round = 0;
        startOffset = (byte) (Math.abs(random.nextInt())
                % midlet.getSavedNames().length);
        if (startOffset == 0) {
            startOffset++;
        }
        playedMask = 0;
    }

    public void reset(String teamName) {
        finished = false;

        scrollTop = 0;
        cursorPos = 0;
        // teamName must be one of the saved names; otherwise currentTeam becomes -1.
        currentTeam = indexOfTeam(teamName);
        packedStats = new int[midlet.getSavedNames().length];
        goalsFor = new short[packedStats.length];
        goalsAgainst = new short[packedStats.length];
        order = new byte[packedStats.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = (byte) i;
        }
        round = 0;
        startOffset = (byte) (Math.abs(random.nextInt())
                % midlet.getSavedNames().length);
        if (startOffset == 0) {
            startOffset++;
        }
        playedMask = 0;
        for (int i = 0; i < midlet.getSavedNames().length; i++) {
            setPlayedCount(i, 0);
            setWins(i, 0);
            setDraws(i, 0);
            setLosses(i, 0);
            setScoreKey(i, 0);
        }
        sortStandings();
    }

    public String getTeamName() {
        return midlet.getSavedNames()[currentTeam];
    }

    protected int getPlayedCount(int team) {
        return packedStats[team] & 63;
    }

    /**
     * count must fit in 6 bits (0 to 63), since it is ORed in unmasked; -64 clears bits 0-5 first.
     * The other setters follow the same pattern for their fields.
     */
    protected void setPlayedCount(int team, int count) {
        packedStats[team] = packedStats[team] & -64;
        packedStats[team] = packedStats[team] | count;
    }

    protected int getWins(int team) {
        return (packedStats[team] & 4032) >> 6;
    }

    protected void setWins(int team, int wins) {
        packedStats[team] = packedStats[team] & -4033;
        packedStats[team] = packedStats[team] | (wins << 6);
    }

    protected int getDraws(int team) {
        return (packedStats[team] & 258048) >> 12;
    }

    protected void setDraws(int team, int draws) {
        packedStats[team] = packedStats[team] & -258049;
        packedStats[team] = packedStats[team] | (draws << 12);
    }

    protected int getLosses(int team) {
        return (packedStats[team] & 16515072) >> 18;
    }

    protected void setLosses(int team, int losses) {
        packedStats[team] = packedStats[team] & -16515073;
        packedStats[team] = packedStats[team] | (losses << 18);
    }

    /**
     * Holds league points, 3 per win and 1 per draw as added in recordMatch.
     */
    protected int getScoreKey(int team) {
        return (packedStats[team] & 2130706432) >> 24;
    }

    protected void setScoreKey(int team, int key) {
        packedStats[team] = packedStats[team] & -2130706433;
        packedStats[team] = packedStats[team] | (key << 24);
    }

    /**
     * Four insertion-sort passes build the ranking: points descending, then within equal points
     * goal difference descending, then goals scored descending, then first letter of the name
     * ascending. Insertion sort is stable, and each pass only moves a team past neighbours that
     * tie on all earlier keys, so a team with 10 points and +5 passes one with 10 points and +3
     * but never one with 11 points.
     */
    public void sortStandings() {
        for (int i = 1; i < order.length; i++) {
            byte team = order[i];
            int j;
            for (j = i - 1; j >= 0 && getScoreKey(order[j])
                    < getScoreKey(team); --j) {
                order[j + 1] = order[j];
            }
            order[j + 1] = (byte) team;
        }
        for (int i = 1; i < order.length; i++) {
            byte team = order[i];
            int j;
            for (j = i - 1; j >= 0 && getScoreKey(order[j])
                    == getScoreKey(team) && goalsFor[order[j]]
                    - goalsAgainst[order[j]]
                    < goalsFor[team] - goalsAgainst[team]; --j) {
                order[j + 1] = order[j];
            }
            order[j + 1] = (byte) team;
        }
        for (int i = 1; i < order.length; i++) {
            byte team = order[i];
            int j;
            for (j = i - 1; j >= 0 && getScoreKey(order[j])
                    == getScoreKey(team) && goalsFor[order[j]]
                    - goalsAgainst[order[j]] == goalsFor[team]
                    - goalsAgainst[team] && goalsFor[order[j]]
                    < goalsFor[team]; --j) {
                order[j + 1] = order[j];
            }
            order[j + 1] = (byte) team;
        }
        for (int i = 1; i < order.length; i++) {
            byte team = order[i];
            int j;
            for (j = i - 1; j >= 0 && getScoreKey(order[j])
                    == getScoreKey(team) && goalsFor[order[j]]
                    == goalsFor[team] && goalsFor[order[j]]
                    - goalsAgainst[order[j]] == goalsFor[team]
                    - goalsAgainst[team] && midlet.getSavedNames()[order[j]]
                    .charAt(0) > midlet.getSavedNames()[team].charAt(0);
                    --j) {
                order[j + 1] = order[j];
            }
            order[j + 1] = (byte) team;
        }
    }

    /**
     * Returns true until playRound() completes a cycle of n-1 rounds or fromBytes() loads a table
     * where the player has n or more games.
     */
    public boolean isDone() {
        return !finished;
    }

    public boolean isFinished() {
        // 38 games is two full cycles of 19 rounds when there are 20 teams.
        if (getPlayedCount(currentTeam) >= 38) {
            return true;
        } else {
            return false;
        }
    }

    private int randomIndex(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Also clears playedMask, so it must be called before each playRound(). The opponent is
     * currentTeam + round + startOffset mod n, and from round n - startOffset onward one more is
     * added to skip the team itself. With n=20, team 5 and offset 3, rounds 0-16 give teams 8 to
     * 4, round 17 would give 5 and becomes 6, and round 18 gives 7, so each other team appears
     * once.
     */
    public String nextOpponent() {
        playedMask = 0;
        opponent = (byte) ((currentTeam + round + startOffset)
                % midlet.getSavedNames().length);
        if (round >= midlet.getSavedNames().length - startOffset) {
            opponent = (byte) (++opponent % midlet.getSavedNames().length);
        }
        return midlet.getSavedNames()[opponent];
    }

    private void markPlayed(int team) {
        playedMask |= 1 << team;
    }

    private boolean isPlayed(int team) {
        return (playedMask & (1 << team)) == (1 << team);
    }

    /**
     * A win gives the winner 3 points and a draw gives 1 to each; only the winner's wins and the
     * loser's losses change.
     */
    private void recordMatch(int team1, int team2, int goals1, int goals2) {
        markPlayed(team1);
        markPlayed(team2);
        goalsFor[team1] += goals1;
        goalsAgainst[team1] += goals2;
        goalsFor[team2] += goals2;
        goalsAgainst[team2] += goals1;
        setPlayedCount(team1, getPlayedCount(team1) + 1);
        setPlayedCount(team2, getPlayedCount(team2) + 1);
        if (goals1 > goals2) {
            setScoreKey(team1, getScoreKey(team1) + 3);
            setWins(team1, getWins(team1) + 1);
            setLosses(team2, getLosses(team2) + 1);
        } else if (goals2 > goals1) {
            setScoreKey(team2, getScoreKey(team2) + 3);
            setWins(team2, getWins(team2) + 1);
            setLosses(team1, getLosses(team1) + 1);
        } else {
            setScoreKey(team1, getScoreKey(team1) + 1);
            setScoreKey(team2, getScoreKey(team2) + 1);
            setDraws(team1, getDraws(team1) + 1);
            setDraws(team2, getDraws(team2) + 1);
        }
    }

    public void playRound(int goals1, int goals2) {
        recordMatch(currentTeam, opponent, goals1, goals2);
        simulateOtherMatches();
        // A cycle has n-1 rounds; round restarts at 0 and finished is set so isDone() turns false.
        if (++round >= midlet.getSavedNames().length - 1) {
            round = 0;
            finished = true;

        }
    }

    // Pairs up teams that have not played this round with random scores
    private void simulateOtherMatches() {
        for (int i = 0; i < 9; i++) {
            outer:
            for (int j = 0; j < midlet.getSavedNames().length; j++) {
                if (!isPlayed(j)) {
                    for (int k = 0; k < midlet.getSavedNames().length; k++) {
                        if (k != j && !isPlayed(k)) {
                            recordMatch(j, k, randomIndex(5), randomIndex(5));
                            break outer;
                        }
                    }
                }
            }
        }

        sortStandings();
        scrollTop = 0;
        cursorPos = 0;
    }

    private byte indexOfTeam(String name) {
        for (int i = 0; i < midlet.getSavedNames().length; i++) {
            if (midlet.getSavedNames()[i].equals(name)) {
                return (byte) i;
            }
        }
        // -1 when the name is not among the saved names.
        return -1;
    }

    /**
     * Layout: team byte, n stat ints, n goals-for shorts, n goals-against shorts, then the offset
     * and round bytes; 8n+3 bytes, so 163 for 20 teams.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try {
            dataStream.writeByte(currentTeam);
            for (int i = 0; i < packedStats.length; i++) {
                dataStream.writeInt(packedStats[i]);
            }
            for (int i = 0; i < goalsFor.length; i++) {
                dataStream.writeShort(goalsFor[i]);
            }
            for (int i = 0; i < goalsAgainst.length; i++) {
                dataStream.writeShort(goalsAgainst[i]);
            }
            dataStream.writeByte(startOffset);
            dataStream.writeByte(round);
        } catch (IOException iOException) {
        }
        return stream.toByteArray();
    }

    /**
     * Reads the toBytes layout in the same order. A read error is swallowed and leaves the fields
     * read so far updated. playedMask and opponent are not restored.
     */
    public void fromBytes(byte[] data) {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            currentTeam = dataStream.readByte();
            for (int i = 0; i < packedStats.length; i++) {
                packedStats[i] = dataStream.readInt();
            }
            // More than n-1 games played means at least one full cycle is complete.
            if (getPlayedCount(currentTeam)
                    > midlet.getSavedNames().length - 1) {
                finished = true;
            }
            for (int i = 0; i < goalsFor.length; i++) {

                goalsFor[i] = dataStream.readShort();
            }
            for (int i = 0; i < goalsAgainst.length; i++) {
                goalsAgainst[i] = dataStream.readShort();
            }
            startOffset = dataStream.readByte();
            round = dataStream.readByte();
        } catch (IOException iOException) {
        }
    }

    /**
     * One-based rank taken from order, or -1 if the team is missing.
     */
    public int getPosition() {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentTeam) {
                return i + 1;
            }
        }
        return -1;
    }

    public void drawTable(Graphics graphics) {
        int centerX = width >> 1;
        if (!isFinished()) {

            FontRenderer.drawText(graphics, GameUtil.getLabel(48),
                    centerX - (FontRenderer.getTextWidth(
                    GameUtil.getLabel(48)) >> 1), 2);
        } else {

            FontRenderer.drawText(graphics, GameUtil.getLabel(49),
                    centerX - (FontRenderer.getTextWidth(
                    GameUtil.getLabel(49)) >> 1), 2);

        }
        for (int j = 0; j < 2; j++) {
            FontRenderer.drawText(graphics,
                    GameUtil.getStatLabel(cursorPos + j),
                    117 + j * 28, 20);
        }
        for (int row = 0; row < 8; row++) {
            // Rows come from order starting at scrollTop, which scrollDown keeps at most n-8, so
            // eight rows fit without wrapping.
            int idx = (scrollTop + row) % midlet.getSavedNames().length;
            if (order[idx] == currentTeam) {
                graphics.setColor(0xffff00);
                graphics.setClip(0, 0, width, height);
                graphics.fillRoundRect(1, 36 + row * 17, 169,
                        FontRenderer.getFontHeight(), 5, 5);

            }
            FontRenderer.drawText(graphics, (1 + row + scrollTop) + "",
                    2, 37 + row * 17);
            FontRenderer.drawText(graphics,
                    GameUtil.shortenTeamName(
                    midlet.getSavedNames()[order[idx]]), 26,
                    37 + row * 17);
            // The two columns show stats cursorPos and cursorPos+1, numbered as in getStat.
            for (int col = 0; col < 2; col++) {
                FontRenderer.drawText(graphics, "" + getStat(cursorPos + col,
                        order[idx]), 117 + col * 28, 37 + row * 17);
            }
        }
        graphics.setClip(0, 0, width, height);

        graphics.setColor(0);
        int trackLength = 110;
        // Needs more than 8 teams or this divides by zero; with 20 teams the step is 110/12 = 9
        // pixels per scroll row.
        int trackStep = trackLength / (midlet.getSavedNames().length - 8);

        int trackTop = 38;
        int trackX = 172;
        int thumbY = trackTop + trackStep * scrollTop;
        graphics.drawLine(trackX, trackTop, trackX,
                (trackTop + trackLength) + trackStep);
        graphics.drawRect(trackX - 1, thumbY, 2, trackStep);
        graphics.setColor(0xffffff);
        graphics.drawLine(trackX, thumbY + 1, trackX,
                (thumbY + trackStep) - 1);

        graphics.setColor(0);
        int hTrackLength = 130;
        // Six cursor positions (0 to 5) at 26 pixels each place the thumb at x 5 to 135.
        int hStep = hTrackLength / 5;

        int hTrackY = 173;
        int hTrackX = 5;
        int hThumbX = hTrackX + hStep * cursorPos;
        graphics.drawLine(hTrackX, hTrackY, hTrackX + hTrackLength + hStep,
                hTrackY);
        graphics.drawRect(hThumbX, hTrackY - 1, hStep, 2);
        graphics.setColor(0xffffff);
        graphics.drawLine(hThumbX + 1, hTrackY, (hThumbX + hStep) - 1,
                hTrackY);

    }

    /**
     * Stat numbers: 0 played, 1 won, 2 drawn, 3 lost, 4 goals for, 5 goals against, 6 points;
     * others return -1.
     */
    public int getStat(int stat, int team) {
        switch (stat) {
            case 0:
                return getPlayedCount(team);

            case 1:
                return getWins(team);

            case 2:
                return getDraws(team);

            case 3:
                return getLosses(team);
            case 4:
                return goalsFor[team];

            case 5:
                return goalsAgainst[team];

            case 6:
                return getScoreKey(team);
            default:
                break;

        }
        return -1;
    }

    /**
     * Clamps at n-8 so the last page shows the bottom eight teams.
     */
    public void scrollDown() {
        if (++scrollTop > midlet.getSavedNames().length - 8) {
            scrollTop = (byte) (midlet.getSavedNames().length - 8);
        }
    }

    public void scrollUp() {
        if (--scrollTop < 0) {
            scrollTop = 0;
        }
    }

    public void moveCursorUp() {
        if (--cursorPos < 0) {
            cursorPos = 0;
        }
    }

    /**
     * Stops at 5 so the right-hand column reaches stat 6, points.
     */
    public void moveCursorDown() {
        if (++cursorPos >= 5) {
            cursorPos = 5;
        }
    }
}
