/*
 * Runs the menu screens as a state machine on the inherited state field. paintBackground draws the
 * screen for the current state. keyPressed moves between states on up, down and fire, and on the
 * action codes -6 and -7, then requests a repaint. Menu entries are recognised by comparing their
 * text with GameUtil labels rather than by index. States 5 and 6 share a wrapping list of saved
 * names in messages, from which the first pick is removed before the second is made. Starting
 * matches and leagues, help, the table and option saving are handed to the midlet.
 */
package com.pridefen.league.match;

import com.pridefen.game.FontRenderer;
import com.pridefen.game.GameCanvas;
import com.pridefen.game.GameMidlet;
import com.pridefen.game.GameScreen;
import com.pridefen.game.GameUtil;
import com.pridefen.game.OptionsMenu;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends GameScreen {
  /**
   * Maximum number of rows shown in the wrapping name list of states 5 and 6.
   */
  public static final int VISIBLE_ROWS = 9;
  /**
   * Set in state 12. It decides in state 5 whether the chosen name starts a league or becomes the
   * first side of a two-name friendly pick.
   */
  private boolean leagueGame;

  public void onStateChange(int oldState, int newState) {
  }

  public void keyRepeated(int keyCode, int gameAction) {
  }

  public int getVisibleRows() {
    return VISIBLE_ROWS;
  }

  public void attach(GameMidlet midlet, GameCanvas canvas) {
    super.attach(midlet, canvas);
  }

  public void drawScrollbar(Graphics g) {
    // Requires at least one saved name, since the count is a divisor. For example, 9 names give an
    // 18-pixel thumb, and scroll 2 puts it at y = 51.
    int nameHeight = 164 / midlet.getSavedNames().length;
    int y = 15 + scroll * nameHeight;
    // The track runs from y 14 to the end of the last name's slot; with 9 names that is 10 + 162 +
    // 3 = 175.
    g.drawLine(getWidth() - 3, 14, getWidth() - 3,
        10 + nameHeight * midlet.getSavedNames().length + 3);
    g.drawRect(getWidth() - 4, y, 2, nameHeight);
    g.setColor(0xFFFFFF);
    // The thumb is an outlined 2-pixel-wide box with a white centre line, and the colour is set
    // back to black for the caller.
    g.drawLine(getWidth() - 3, y, getWidth() - 3, y + nameHeight);
    g.setColor(0);
  }

  /**
   * Draws the two soft-key labels along the bottom edge for the current state: the left one at x =
   * 2, the right one right-aligned with a 2-pixel margin. States without a case get neither.
   */
  private void drawHeader(Graphics g) {
    g.setColor(0xFFFFFF);
    Font font = Font.getDefaultFont();
    g.setFont(font);
    switch (state) {
      case 2:
      case 3:
      case 4:
        g.drawString(GameUtil.getLabel(18), 2, getHeight() - font.getHeight(),
            Graphics.LEFT | Graphics.TOP);
        g.drawString(GameUtil.getLabel(19), getWidth() - font.stringWidth(GameUtil.getLabel(19))
            - 2, getHeight() - font.getHeight(), Graphics.LEFT
            | Graphics.TOP);
        break;
      case 5:
      case 6:
      case 8:
      case 12:
      case 14:
        g.drawString(GameUtil.getLabel(18), 2, getHeight() - font.getHeight(),
            Graphics.LEFT | Graphics.TOP);
        g.drawString(GameUtil.getLabel(20), getWidth() - font.stringWidth(GameUtil.getLabel(20))
            - 2, getHeight() - font.getHeight(), Graphics.LEFT
            | Graphics.TOP);
        break;
      case 9:
        g.drawString(GameUtil.getLabel(28), 2, getHeight() - font.getHeight(),
            Graphics.LEFT | Graphics.TOP);
        g.drawString(GameUtil.getLabel(20), getWidth() - font.stringWidth(GameUtil.getLabel(20))
            - 2, getHeight() - font.getHeight(), Graphics.LEFT
            | Graphics.TOP);
        break;
      case 10:
      case 11:
      case 15:
        // These states show only a right-hand label.
        g.drawString(GameUtil.getLabel(20), getWidth() - font.stringWidth(GameUtil.getLabel(20))
            - 2, getHeight() - font.getHeight(), Graphics.LEFT
            | Graphics.TOP);
        break;
      case 13:
        g.drawString(GameUtil.getLabel(45), 2, getHeight() - font.getHeight(),
            Graphics.LEFT | Graphics.TOP);
        g.drawString(GameUtil.getLabel(46), getWidth() - font.stringWidth(GameUtil.getLabel(46))
            - 2, getHeight() - font.getHeight(), Graphics.LEFT
            | Graphics.TOP);
        break;
      case 16:
        g.drawString(GameUtil.getLabel(47), 2, getHeight() - font.getHeight(),
            Graphics.LEFT | Graphics.TOP);
        break;
      default:
        break;
    }
  }

  public void paintBackground(Graphics g) {
    int width = getWidth() >> 1;
    int height = getHeight() >> 1;
    // The background is centred, so it stays in place on screens of any size.
    g.drawImage(backgroundImage, width, height, Graphics.HCENTER | Graphics.VCENTER);
    drawHeader(g);
    g.setColor(0);
    switch (state) {
      case 1:
        FontRenderer.drawText(g, GameUtil.getLabel(50), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(50)) >> 1), 160);
        break;
      case 2:
      case 3:
      case 4:
        FontRenderer.drawText(g, GameUtil.getLabel(37), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(37)) >> 1), 2);
        // The highlight sits 2 pixels above the selected item's text, since items start at y = 30
        // and are spaced 17 pixels apart.
        g.fillRoundRect(width - 80, 28 + 17 * selection, 160,
            FontRenderer.getFontHeight() + 2, 5, 5);
        for (int i = 0; i < menuItems.length; i++)
          FontRenderer.drawText(g, menuItems[i], width
              - (FontRenderer.getTextWidth(menuItems[i]) >> 1), 30 + i * 17);
        break;
      case 5:
      case 6:
        // This list's highlight is 2 pixels wider than the menu highlight.
        g.fillRoundRect(width - 81, 28 + 17 * selection, 162,
            FontRenderer.getFontHeight() + 2, 5, 5);
        FontRenderer.drawText(g, GameUtil.getLabel(state == 5 ? 12 : 13), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(state == 5 ? 12 : 13)) >> 1), 2);
        // Draws at most VISIBLE_ROWS rows, or fewer when fewer names remain.
        for (int i = 0; i < Math.min(messages.size(), getVisibleRows()); i++) {
          // the list wraps around, keeping the selected row at the highlight
          int checkedSelection = scroll + (i - selection);
          // A single correction is enough. i and selection are both below the list size, so scroll
          // + (i - selection) lies between minus that size and twice it. For example, with 5
          // names, scroll 4 and selection 2, rows 0 to 4 show names 2, 3, 4, 0 and 1.
          if (checkedSelection < 0)
            checkedSelection = messages.size() + checkedSelection;
          else if (checkedSelection >= messages.size())
            checkedSelection -= messages.size();

          FontRenderer.drawText(g, (String) messages.elementAt(checkedSelection),
              width - (FontRenderer.getTextWidth((String) messages.elementAt(checkedSelection)) >> 1),
              30 + i * 17);
        }
        drawScrollbar(g);
        break;
      case 7:
        // Four lines are stacked upward from the vertical centre in 17-pixel steps, with the two
        // chosen sides under their labels.
        FontRenderer.drawText(g, GameUtil.getLabel(14),
            width - (FontRenderer.getTextWidth(GameUtil.getLabel(14)) >> 1), height - 51);
        FontRenderer.drawText(g, title, width
            - (FontRenderer.getTextWidth(title) >> 1), height - 34);
        FontRenderer.drawText(g, GameUtil.getLabel(15), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(15)) >> 1), height - 17);
        FontRenderer.drawText(g, subtitle, width
            - (FontRenderer.getTextWidth(subtitle) >> 1), height);
        break;
      case 8:
        FontRenderer.drawText(g, GameUtil.getLabel(23),
            width - (FontRenderer.getTextWidth(GameUtil.getLabel(23)) >> 1), 2);
        g.fillRoundRect(width - 80, 28 + 17 * selection, 160,
            FontRenderer.getFontHeight() + 2, 5, 5);
        for (int i = 0; i < menuItems.length; i++)
          FontRenderer.drawText(g, menuItems[i], width
              - (FontRenderer.getTextWidth(menuItems[i]) >> 1), 30 + i * 17);
        break;
      case 9:
        dialog.paint(g);
        break;
      case 10:
        midlet.paintHelp(g);
        // Requests another frame after each help paint, so the help screen keeps redrawing while
        // it is shown.
        repaint();
        break;
      case 11:
        midlet.paintTable(g);
        break;
      case 12:
        FontRenderer.drawText(g, GameUtil.getLabel(29), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(29)) >> 1), 2);
        g.fillRoundRect(width - 80, 28 + 17 * selection, 160,
            FontRenderer.getFontHeight() + 2, 5, 5);
        for (int i = 0; i < menuItems.length; i++)
          FontRenderer.drawText(g, menuItems[i], width
              - (FontRenderer.getTextWidth(menuItems[i]) >> 1), 30 + i * 17);
        break;
      case 13:
        // Each warning line goes 17 pixels below the previous one, starting at y = 10.
        for (int i = 0; i < GameUtil.getOverwriteWarning().length; i++) {
          FontRenderer.drawText(g, GameUtil.getOverwriteWarning()[i], width
              - (FontRenderer.getTextWidth(GameUtil.getOverwriteWarning()[i]) >> 1),
              10 + i * 17);
        }
        break;
      case 14:
        FontRenderer.drawText(g, GameUtil.getLabel(9), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(9)) >> 1), 2);
        g.fillRoundRect(width - 80, 28 + 17 * selection, 160,
            FontRenderer.getFontHeight() + 2, 5, 5);
        for (int i = 0; i < menuItems.length; i++)
          FontRenderer.drawText(g, menuItems[i], width
              - (FontRenderer.getTextWidth(menuItems[i]) >> 1), 30 + i * 17);
        break;
      case 15:
        FontRenderer.drawText(g, GameUtil.getLabel(31), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(31)) >> 1), 2);
        FontRenderer.drawText(g, GameUtil.getLabel(37), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(37)) >> 1), 30);
        // The version line appends the MIDlet-Version application property to label 15.
        FontRenderer
            .drawText(g, GameUtil.getLabel(15)
                + midlet.getAppProperty("MIDlet-Version"), width
                - (FontRenderer.getTextWidth(GameUtil.getLabel(15)
                    + midlet.getAppProperty("MIDlet-Version")) >> 1), 47);
        FontRenderer.drawText(g, GameUtil.getLabel(38), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(38)) >> 1), 64);
        FontRenderer.drawText(g, GameUtil.getLabel(39), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(39)) >> 1), 81);
        break;
      case 16: {
        FontRenderer.drawText(g, GameUtil.getLabel(40), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(40)) >> 1), 2);
        int level = midlet.getLeaguePosition();
        // League position 1 gets its own pair of lines and the cup image, then leaves the case
        // early.
        if (level == 1) {
          FontRenderer.drawText(g, GameUtil.getLabel(41), width
              - (FontRenderer.getTextWidth(GameUtil.getLabel(41)) >> 1), 30);
          FontRenderer.drawText(g, GameUtil.getLabel(42), width
              - (FontRenderer.getTextWidth(GameUtil.getLabel(42)) >> 1), 47);
          g.drawImage(cupImage, width, height + 10, Graphics.HCENTER | Graphics.VCENTER);
          break;
        }
        // Any other position shows label 43 followed by the ordinal of the position.
        String label = GameUtil.getLabel(43) + " " + GameUtil.getOrdinal(level);
        FontRenderer.drawText(g, label, width
            - (FontRenderer.getTextWidth(label) >> 1), 30);
        FontRenderer.drawText(g, GameUtil.getLabel(44), width
            - (FontRenderer.getTextWidth(GameUtil.getLabel(44)) >> 1), 47);
        break;
      }
      default:
        break;
    }
  }

  public void keyPressed(int action, int keyState) {
    // Keys are ignored while the screen is hidden.
    if (!isShown())
      return;

    switch (state) {
      case 1:
        // keyState 8 is Canvas.FIRE; 1 and 6 used below are Canvas.UP and DOWN.
        if (keyState == 8) {
          midlet.stopSound();
          // Releasing the splash background and requesting a collection before loading the menu
          // background means the old image can be reclaimed before the new one is decoded.
          backgroundImage = null;
          Runtime.getRuntime().gc();
          try {
            backgroundImage = Image.createImage("/gfx/menu_bg.png");
          } catch (IOException e1) {
          }
          resetMenuState();
          menuItems = buildMenu();
          splashTicks = 0;
        }
        break;
      case 2:
      case 3:
      case 4:
        // In the top menus, -7 exits the game; the key then still runs through the shared menu
        // handling below.
        if (action == -7) {
          midlet.exitGame();
        }
        // falls through
      case 8:
        // In state 8, -7 returns to the start menu, and the rest of the chain still sees the same
        // key.
        if (state == 8 && action == -7) {
          resetMenuState();
        }
        // Up and down wrap the selection around menuItems; a confirm is either FIRE or action -6.
        if (keyState == 1 && --selection < 0)
          selection = menuItems.length - 1;
        else if (keyState == 6 && ++selection >= menuItems.length)
          selection = 0;
        else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(22))) {
          midlet.continueMatch();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(23))) {
          selection = 0;
          state = 8;
          menuItems = buildMenu();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(10))) {
          selection = 0;
          state = 9;
          dialog = new OptionsMenu(midlet);
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(11))) {
          selection = 0;
          state = 10;
          midlet.createHelp();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(19))) {
          midlet.exitGame();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(29))) {
          selection = 0;
          state = 12;
          menuItems = buildMenu();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(30))) {
          // Loads the saved league and takes its team name as the home side for state 14.
          midlet.loadLeague();
          setState(14);
          menuItems = buildMenu();
          selection = 0;
          title = midlet.getTeamName();
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(31))) {
          state = 15;
        } else if (keyState == 8 || action == -6) {
          if (state == 8) {
            state = 4;
            menuItems = buildMenu();
            midlet.setFormation(selection);
          }
          selection = 0;
        }
        break;
      case 6:
        // Back from the opponent pick refills messages with every saved name, restoring the one
        // removed as the first pick, and returns to state 5. Other keys fall through to the shared
        // list handling.
        if (action == -7) {
          messages.removeAllElements();
          for (int i = 0; i < midlet.getSavedNames().length; i++)
            messages.addElement(midlet.getSavedNames()[i]);
          scroll = 0;
          selection = 0;
          state = 5;
          break;
        }
        // falls through
      case 5:
        // Moving up shifts scroll, which indexes the chosen name and wraps to the last. selection
        // only moves the highlight and is clamped at the top row.
        if (keyState == 1) {
          if (--scroll < 0)
            scroll = messages.size() - 1;
          if (--selection < 0)
            selection = 0;
        } else if (keyState == 6) {
          if (++scroll >= messages.size())
            scroll = 0;
          // Moving down wraps scroll to 0 and clamps the highlight at the last visible row, which
          // is fewer than 9 when the list is shorter.
          if (++selection >= Math.min(messages.size(), getVisibleRows()))
            selection = Math.min(messages.size(), getVisibleRows()) - 1;
        } else if (keyState != 8 && action != -6) {
          // Only state 5 reaches here with -7, since state 6 handles it above; it goes back to the
          // game-type menu.
          if (action == -7) {
            state = 12;
            selection = 0;
            menuItems = buildMenu();
          }
        } else if (state == 5) {
          if (leagueGame) {
            title = (String) messages.elementAt(scroll);
            midlet.startLeague(title);
            selection = 0;
            state = 14;
            menuItems = buildMenu();
          } else {
            title = (String) messages.elementAt(scroll);
            // The first pick is removed from the list so the same name cannot also be chosen as
            // the opponent.
            messages.removeElementAt(scroll);
            scroll = 0;
            selection = 0;
            state = 6;
          }
        } else {
          // In state 6 the confirmed name becomes the opponent, and the friendly starts with title
          // as the first side.
          subtitle = (String) messages.elementAt(scroll);
          messages.removeElementAt(scroll);
          scroll = 0;
          selection = 0;
          state = 7;
          midlet.playFriendly(title, subtitle);
        }
        break;
      case 9:
        // Up and down move within the options dialog, and a confirm toggles the highlighted
        // option.
        if (keyState == 6) { dialog.moveDown();}
     	else if (keyState == 1) { dialog.moveUp();}
     	else if (keyState == 8 || action == -6) {
     		dialog.toggleSelected();
     	}
     	else if (action == -7) 
     	{
     		// Closing the options stores the dialog's first checked flag and its match length,
     		// then returns to the start menu.
     		midlet.saveOptions(dialog.getChecked()[0], false, dialog.getMatchMinutes()); 
     		resetMenuState();
     	}
        break;
      case 10:
        if (keyState == 6) {
          midlet.scrollHelpDown();
        } else if (keyState == 1) {
          midlet.scrollHelpUp();
        } else if (action == -7) {
          midlet.destroyHelp();
          resetMenuState();
        }
        break;
      case 11:
        if (keyState == 6) {
          midlet.scrollTableDown();
        } else if (keyState == 1) {
          midlet.scrollTableUp();
        } else if (action == -3 || action == 52)
          midlet.previousTableColumn();
        else if (action == -4 || action == 54)
          midlet.nextTableColumn();
        else if (action == -7) {
          selection = 0;
          state = 14;
          menuItems = buildMenu();
        }
        break;
      case 12:
        if (keyState == 6) {
          if (++selection >= menuItems.length)
            selection = 0;
          break;
        }
        if (keyState == 1) {
          if (--selection < 0)
            selection = menuItems.length - 1;
          break;
        }
        if (action == -7) {
          resetMenuState();
          break;
        }
        // A confirm is acted on only when the selected entry carries label 7 or label 9; anything
        // else is ignored.
        if ((keyState != 8 && action != -6)
            || !menuItems[selection].equals(GameUtil.getLabel(7))
            && !menuItems[selection].equals(GameUtil.getLabel(9))) {
          break;
        }
        if (menuItems[selection].equals(GameUtil.getLabel(7))) {
          leagueGame = false;
        } else {
          leagueGame = true;
          // With a league already saved, the overwrite warning in state 13 is shown first; this
          // return skips the repaint at the end of the method.
          if (midlet.hasSavedLeague()) {
            state = 13;
            return;
          }
        }
        selection = 0;
        scroll = 0;
        // The name list is rebuilt from the saved names, since an earlier pick may have removed
        // one.
        messages = new Vector<String>(midlet.getSavedNames().length);
        for (int i = 0; i < midlet.getSavedNames().length; i++)
          messages.addElement(midlet.getSavedNames()[i]);
        state = 5;
        break;
      case 13:
        // Confirming the overwrite goes on to the name list; -7 abandons it and returns to the
        // start menu.
        if (action == -6) {
          selection = 0;
          messages = new Vector<String>(midlet.getSavedNames().length);
          for (int i = 0; i < midlet.getSavedNames().length; i++)
            messages.addElement(midlet.getSavedNames()[i]);
          state = 5;
        } else if (action == -7) {
          resetMenuState();
        }
        break;
      case 14:
        // Label 35 starts the next league match. It falls back to the midlet's team name when no
        // home side was chosen on this screen.
        if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(35))) {
          state = 7;
          subtitle = midlet.getNextOpponent();
          if (title == null)
            title = midlet.getTeamName();
          midlet.playLeagueMatch(title, subtitle);
        } else if ((keyState == 8 || action == -6)
            && menuItems[selection].equals(GameUtil.getLabel(36))) {
          // Opens the league table, which -7 in state 11 leaves back to this menu.
          state = 11;
        } else if (action == -7) {
          resetMenuState();
        } else if (keyState == 6) {
          if (++selection >= menuItems.length)
            selection = 0;
        } else if (keyState == 1 && --selection < 0)
          selection = menuItems.length - 1;
        break;
      case 15:
        if (action == -7) {
          resetMenuState();
        }
        break;
      case 16:
        // Leaving the final-position screen reloads images and drops the cup image before showing
        // the league menu.
        if (action == -6) {
          setState(14);
          reloadImages();
          cupImage = null;
        }
        break;
      default:
        break;
    }

    // Every path except the early return for an overwrite warning ends by requesting a repaint.
    repaint();
  }
}
