package com.pridefen.game;

/**
 * Sound effects played by the game.
 */
public interface Feedback {

    /**
     * GameMidlet calls these only while the sound option is on.
     */
    void playTheme();

    void playWhistle();

    void stopSound();

    void playLose();

    void stop();
}
