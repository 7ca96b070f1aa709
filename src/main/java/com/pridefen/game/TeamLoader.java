/*
 * Reads team records from the /data/teams.dat resource and sets up Team objects for matches. The
 * constructor reads every record into RecordData entries and a name array. assignMatch builds a
 * scene's home or away TeamSprite from that cache, while createMatch reads the resource again and
 * skips records until it reaches the named team. Each record is a UTF name, a byte, two shorts,
 * two ints, a count byte and that many UTF strings.
 */
package com.pridefen.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.pridefen.league.match.TeamSprite;

public final class TeamLoader {

    private GameMidlet midlet;
    private String[] teamNames;
    private int teamCount;
    private int opponentCount;
    private RecordData[] teams;

    public TeamLoader(GameMidlet midlet) {
        this.midlet = midlet;
        loadTeams();
        buildNameIndex();
    }

    public void loadTeams() {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(
                    "/data/teams.dat");

            DataInputStream stream = new DataInputStream(resourceAsStream);
            // The count is a signed byte, so at most 127 records are read. A read error is
            // swallowed.
            teamCount = stream.readByte();
            teams = new RecordData[teamCount];
            for (int i = 0; i < teamCount; i++) {
                teams[i] = new RecordData();
                teams[i].label = stream.readUTF();
                teams[i].kind = stream.readByte();
                teams[i].width = stream.readShort();
                teams[i].height = stream.readShort();
                teams[i].count = stream.readInt();
                teams[i].cost = stream.readInt();
                byte opponents = stream.readByte();
                teams[i].options = new String[opponents];
                for (int j = 0; j < opponents; j++) {
                    teams[i].options[j] = stream.readUTF();
                }
            }
            stream.close();
            resourceAsStream.close();
        } catch (IOException iOException) {
        }
    }

    private void buildNameIndex() {
        teamNames = new String[teams.length];
        for (int i = 0; i < teams.length; i++) {
            teamNames[i] = teams[i].label;
        }
    }

    /**
     * Returns null when no record matches or the resource cannot be read.
     */
    public Team createMatch(GameCanvas canvas, String teamName, int kind,
            boolean flag) {
        try {
            InputStream stream = getClass().getResourceAsStream(
                    "/data/teams.dat");
            DataInputStream dataStream = new DataInputStream(stream);
            teamCount = dataStream.readByte();
            for (int i = 0; i < teamCount; i++) {
                if (dataStream.readUTF().equals(teamName)) {
                    byte kind2 = dataStream.readByte();
                    Team match = new TeamSprite();
                    match.init(canvas, teamName, kind, kind2,
                            dataStream.readShort(),
                            dataStream.readShort(),
                            dataStream.readInt(),
                            dataStream.readInt(), flag);
                    // The stored count byte is read past without use; exactly 11 unit names
                    // follow.
                    dataStream.readByte();

                    for (int j = 0; j < 11; j++) {
                        match.addUnit(dataStream.readUTF());
                    }
                    stream.close();
                    return match;
                }

                // Skipping a record must read every field in the file's order, including the
                // variable list of strings, or the next name read will be misaligned.
                dataStream.readByte();
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readInt();
                dataStream.readInt();
                opponentCount = dataStream.readByte();
                for (int j = 0; j < opponentCount; j++) {
                    dataStream.readUTF();
                }
            }
            stream.close();
        } catch (IOException iOException) {
        }
        return null;
    }

    /**
     * flag true fills the away side and false the home side. An existing sprite is reused and only
     * created when null. Nothing changes if the name is not cached.
     */
    public void assignMatch(GameCanvas canvas, String teamName, int kind,
            boolean flag, GameScene field) {
        for (int i = 0; i < teams.length; i++) {
            if (teams[i].label.equals(teamName)) {
                if (flag) {
                    if (field.away == null) {
                        field.away = new TeamSprite();
                    }
                    field.away.init(canvas, teamName, kind,
                            teams[i].kind, teams[i].width,
                            teams[i].height, teams[i].count,
                            teams[i].cost, flag);
                    for (int j = 0; j < teams[i].options.length; j++) {
                        field.away.addUnit(teams[i].options[j]);
                    }
                    return;
                }
                if (field.home == null) {
                    field.home = new TeamSprite();
                }
                field.home.init(canvas, teamName, kind,
                        teams[i].kind, teams[i].width,
                        teams[i].height, teams[i].count,
                        teams[i].cost, flag);
                for (int j = 0; j < teams[i].options.length; j++) {
                    field.home.addUnit(teams[i].options[j]);
                }
                return;
            }
        }
    }

    /**
     * Returns the internal array itself, so callers share it.
     */
    public String[] getTeamNames() {
        return teamNames;
    }
}
