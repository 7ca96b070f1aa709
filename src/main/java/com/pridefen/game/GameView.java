package com.pridefen.game;

import javax.microedition.lcdui.Graphics;

public interface GameView {

    public void onPointerPressed(int x, int y);
    public void onPointerReleased(int x, int y);
    public void onPointerDragged(int x, int y);
    public void paintMenu(Graphics g);
    public void paintGame(Graphics g);
    public void paintOverlay(Graphics g);
    public void update();
    public void reset();
    public void start();
    public void stop();
    public int getState();
    public int getNextState();
    public boolean isFinished();

}
