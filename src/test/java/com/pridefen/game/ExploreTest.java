package com.pridefen.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class ExploreTest {
    GameCanvas c;
    void press(int k) throws Exception { c.keyPressed(k); c.keyReleased(k); Thread.sleep(150); }
    @Test
    public void explore() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "com.pridefen.game.GameMidlet", "--propertiesjad", "pls.jad"});
        GameMidlet m = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        Thread.sleep(500);
        c = (GameCanvas) Display.getDisplay(m).getCurrent();
        GameScreen s = (GameScreen) c.getScreen();
        Thread.sleep(1000);
        press(-5);
        System.out.println("state " + s.state + " items " + java.util.Arrays.asList(s.menuItems));
        press(-5);
        System.out.println("state " + s.state + " items " + java.util.Arrays.asList(s.menuItems));
        press(-5);
        System.out.println("state " + s.state + " msgs " + s.messages);
        press(-2); press(-5);
        System.out.println("state " + s.state + " title " + s.title + " msgs " + s.messages);
        press(-5);
        System.out.println("state " + s.state + " title " + s.title + " sub " + s.subtitle);
        for (int i = 0; i < 30 && !(c.getScreen() instanceof GameScene); i++) Thread.sleep(100);
        GameScene g = (GameScene) c.getScreen();
        System.out.println("scene " + g + " state " + g.state + " msg " + g.message + " home " + g.home.getName() + " away " + g.away.getName());
        press(-5);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(250);
            System.out.println("st " + g.state + " mode " + g.mode + " ball " + g.ball.getX() + "," + g.ball.getY() + " ticks " + g.matchTicks + " msg " + g.message + " sel " + g.home.getSelectedIndex() + " run " + g.home.getSelectedUnit().isRunning()+"/"+g.away.getSelectedUnit().isRunning() + " score " + g.home.getTurnCount() + "-" + g.away.getTurnCount());
        }
    }
}
