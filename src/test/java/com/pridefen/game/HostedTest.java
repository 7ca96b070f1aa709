package com.pridefen.game;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Rules tests whose classes need the MIDP host: images, record stores, the teams. */
public abstract class HostedTest {

    /**
     * A single host shared by every test in the subclass, started before the first and stopped
     * after the last.
     */
    protected static GameHost game;

    @BeforeClass
    public static void startHost() {
        game = GameHost.start();
    }

    @AfterClass
    public static void stopHost() {
        game.stop();
    }
}
