/*
 * A full-screen canvas that forwards painting and key events to the current GameView, drawing the
 * background, game and overlay layers in that order. setScreen and the visibility callbacks keep
 * the view's show and hide notifications matched to whether the canvas is on screen.
 */
package com.pridefen.pls.impl;

import com.pridefen.game.GameMidlet;
import com.pridefen.game.GameView;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas implements com.pridefen.game.GameCanvas {

    private GameView scene;
    private GameMidlet midlet;

    public void setMidlet(GameMidlet midlet) {
        this.midlet = midlet;
    }

    // Method to paint the graphics
    public void paint(Graphics g) {
        if (scene != null) {
            // Paint the scene in layers
            scene.paintBackground(g);
            scene.paintGame(g);
            scene.paintOverlay(g);
        }
    }

    public void setScreen(GameView scene) {
        // The outgoing view is hidden before the swap. The new one is shown only if the canvas is
        // visible; otherwise showNotify shows it later.
        if (this.scene != null) {
            this.scene.hideNotify();
        }

        this.scene = scene;

        if (this.scene != null && isShown()) {
            this.scene.showNotify();
        }

        repaint();
    }

    // Called when a key is pressed
    public void keyPressed(int keyCode) {
        if (scene != null) {
            scene.keyPressed(keyCode, getGameAction(keyCode));
        }
    }

    // Called when a key is released
    public void keyReleased(int keyCode) {
        if (scene != null) {
            scene.keyReleased(keyCode, getGameAction(keyCode));
        }
    }

    // Called when a key is held down
    public void keyRepeated(int keyCode) {
        if (scene != null) {
            scene.keyRepeated(keyCode, getGameAction(keyCode));
        }
    }

    public GameView getScreen() {
        return scene;
    }

    public void hideNotify() {
        if (scene != null) {
            scene.hideNotify();
            // setMidlet must already have been called whenever a view is present.
            midlet.pauseGame();
        }
    }

    public void showNotify() {
        // Skipped when the view already reports itself shown, so it is not notified twice.
        if (scene != null && !scene.isShown()) {
            scene.showNotify();
        }
    }
}
