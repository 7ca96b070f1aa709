package com.pridefen.game;

import java.util.TimerTask;

class FClosure extends TimerTask {
    private final GameScene outer;

    FClosure(GameScene outer) {
        this.outer = outer;
    }

    public void run() {
        outer.update2();
    }
}
