package com.pridefen.game;

import java.util.TimerTask;

class MatchTimerTask extends TimerTask {
    private final GameScene scene;

    MatchTimerTask(GameScene scene) {
        this.scene = scene;
    }

    public void run() {
        scene.tick();
    }
}
