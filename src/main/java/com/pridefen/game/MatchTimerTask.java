/*
 * Forwards each timer firing to the GameScene it was built with, on the timer's thread.
 */
package com.pridefen.game;

import java.util.TimerTask;

class MatchTimerTask extends TimerTask {
    private final GameScene outer;

    MatchTimerTask(GameScene outer) {
        this.outer = outer;
    }

    public void run() {
        outer.tick();
    }
}
