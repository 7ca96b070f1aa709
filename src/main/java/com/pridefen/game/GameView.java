/*
 * Sets out what a game screen exposes: key press, release and repeat events carrying key code and
 * game action, three paint layers (background, game, overlay), show and hide callbacks, repaint
 * requests, size and visibility.
 */
package com.pridefen.game;

import javax.microedition.lcdui.Graphics;

public interface GameView {

    public void keyPressed(int keyCode, int gameAction);
    public void keyReleased(int keyCode, int gameAction);
    public void keyRepeated(int keyCode, int gameAction);
    public void paintBackground(Graphics g);
    public void paintGame(Graphics g);
    public void paintOverlay(Graphics g);
    public void showNotify();
    public void hideNotify();
    public void repaint();
    public void serviceRepaints();
    public int getWidth();
    public int getHeight();
    public boolean isShown();

}
