package com.pridefen.game;

/**
 * Sound effects played by the game.
 */
public interface Feedback {

    void playClick();

    void playAlert();

    void playWin();

    void playLose();

    void stop();
}
