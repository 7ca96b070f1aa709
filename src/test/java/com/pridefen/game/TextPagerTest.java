package com.pridefen.game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The instructions: the help text wrapped to the screen, word for word. */
public class TextPagerTest {

    private static GameHost game;

    @BeforeClass
    public static void startHost() {
        game = GameHost.start();
    }

    @AfterClass
    public static void stopHost() {
        game.stop();
    }

    @Test
    public void wrapsEveryWordWithinTheWidth() throws Exception {
        java.lang.reflect.Field field = TextPager.class.getDeclaredField("lines");
        field.setAccessible(true);
        Vector lines = (Vector) field.get(new TextPager());
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, FontRenderer.getTextWidth(line) <= 160);
            words.append(line).append(' ');
        }
        String text = GameUtil.getHelpText().replace('\n', ' ');
        assertEquals(text.trim().replaceAll(" +", " "), words.toString().trim().replaceAll(" +", " "));
    }
}
