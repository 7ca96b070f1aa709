/*
 * Draws a match: the teams, the selected units and the ball in depth order, then the goal, HUD
 * text and power or swerve indicators on top. The text shown depends on state, and either soft key
 * leaves the match for the main menu.
 */
package com.pridefen.pls.impl;

import com.pridefen.game.FontRenderer;
import com.pridefen.game.GameUtil;
import com.pridefen.league.match.TeamSprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MatchScene extends com.pridefen.game.GameScene {

    public void paintGame(Graphics g) {
        // Paint both teams
        away.paint(g, offsetX, offsetY);
        home.paint(g, offsetX, offsetY);
        // Paint the selected players and the ball in depth order
        if (away.getSelectedUnit().isRunning()) {
            home.paintWithOverlay(g, offsetX, offsetY, ball);

            if (away.getSelectedUnit().isFacingRight()) {
                ball.draw(g, offsetX, offsetY);
                away.paintWithOverlay(g, offsetX, offsetY, ball);
            } else {
                away.paintWithOverlay(g, offsetX, offsetY, ball);
                ball.draw(g, offsetX, offsetY);
            }
        } else {
            away.paintWithOverlay(g, offsetX, offsetY, ball);

            if (home.getSelectedUnit().isFacingRight()) {
                ball.draw(g, offsetX, offsetY);
                home.paintWithOverlay(g, offsetX, offsetY, ball);
            } else {
                home.paintWithOverlay(g, offsetX, offsetY, ball);
                ball.draw(g, offsetX, offsetY);
            }
        }

        // While the message equals label 5, both keepers are drawn again on top of everything
        // else.
        if (GameUtil.getLabel(5).equals(message)) {
            ((TeamSprite) home).paintKeeper(g, offsetX, offsetY);
            ((TeamSprite) away).paintKeeper(g, offsetX, offsetY);
        }
    }

    public void paintOverlay(Graphics g) {
        // Draw the goal
        g.setClip(0, 0, getWidth(), getHeight());
        // The goal's lower part sits at world position 167, 507 and is drawn after paintGame, so
        // it covers the players.
        g.drawImage(goalBottomImage, 167 - offsetX, 507 - offsetY, Graphics.TOP | Graphics.LEFT);

        if (mode == 3) {
            g.setClip((2), (getHeight() - 22), (10), (11));
            // The 10x11 clip picks one quadrant of the swerve image. The image is shifted 9 left
            // when action is RIGHT and 10 up when the ball cannot turn that way.
            g.drawImage(swerveImage, (2) - (action == Canvas.RIGHT ? (9) : 0), (getHeight() - 22) - (ball.canTurn(action) ? 0 : (10)), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }

        switch (state) {
            case 1:
            case 4:
            case 5:
            case 6:
                // Scores are centred by subtracting half the text width from half the screen
                // width: on a 176-pixel screen, a 60-pixel string starts at x 58.
                FontRenderer.drawText(g, home.getName() + " " + home.getGoals(), ((getWidth() >> 1) - ((FontRenderer.getTextWidth(home.getName() + " " + home.getGoals())) >> 1)), 110);
                FontRenderer.drawText(g, away.getName() + " " + away.getGoals(), ((getWidth() >> 1) - ((FontRenderer.getTextWidth(away.getName() + " " + away.getGoals())) >> 1)), 127);
                break;

            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Selected player's name, score and turn counts
                FontRenderer.drawText(g, home.getSelectedUnit().getUnitName(), (2), getHeight() - FontRenderer.getFontHeight() - (2));
                // && binds tighter than ||, so time and score show outside states 7 and 10, or
                // whenever reversed is set.
                if ((state != 10) && (state != 7) || reversed) {
                    FontRenderer.drawText(g, matchTicks + " " + GameUtil.getLabel(1), (2), (2));
                    FontRenderer.drawText(g, home.getGoals() + " - " + away.getGoals(), getWidth() - FontRenderer.getTextWidth(home.getGoals() + " - " + away.getGoals()) - (2), (2));
                }

                // Draw the power bar
                if ((state != 2) && ((state != 13) && (action == 8))) {
                    g.setColor(16777215);
                    g.drawRect((2), getHeight() - (22), (40), (5));
                    // The filled width is 40 * stateTicks / 7 in integer maths: 7 ticks fill all
                    // 40 pixels and 3 ticks give 17.
                    g.fillRect((2), getHeight() - (22), (((40)) * stateTicks) / 7, (5));
                }

                break;

        }

        if (message != null) {
            FontRenderer.drawText(g, message, ((getWidth() >> 1) - (FontRenderer.getTextWidth(message) >> 1)), 80);
        }
    }

    public void keyPressed(int key, int action) {
        // The base handler runs first; then the scene is hidden before the menu is shown.
        super.keyPressed(key, action);
        if (key == (-6) || key == (-7)) {
            // Leave the match on either soft key
            hideNotify();
            midlet.showMainMenu();
        }
    }
}
