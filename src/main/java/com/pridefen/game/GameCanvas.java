/*
 * Declares the canvas operations a game view relies on: painting, key events and game-action
 * lookup, show/hide notifications, size queries, repaint control and softkey commands; GameScreen
 * forwards its size and repaint calls through it.
 */
package com.pridefen.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public interface GameCanvas {

    void setMidlet(GameMidlet paramGameMidlet);

    void paint(Graphics paramGraphics);

    void setScreen(GameView paramView);

    void keyPressed(int paramInt);

    void keyReleased(int paramInt);

    void keyRepeated(int paramInt);

    GameView getScreen();

    void hideNotify();

    void showNotify();

    int getWidth();

    int getHeight();

    void repaint();

    void serviceRepaints();

    int getGameAction(int paramInt);

    void addCommand(Command paramCommand);

    void removeCommand(Command paramCommand);

    void setCommandListener(CommandListener paramCommandListener);
}
