/*
 * Checks that TextPager's wrapped lines each fit within 160 pixels and together hold every word of
 * the help text in order.
 */
package com.pridefen.game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The instructions: the help text wrapped to the screen, word for word. */
public class TextPagerTest extends HostedTest {

    @Test
    public void wrapsEveryWordWithinTheWidth() throws Exception {
        Vector lines = (Vector) GameHost.field(new TextPager(), "lines");
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, FontRenderer.getTextWidth(line) <= 160);
            words.append(line).append(' ');
        }
        String text = GameUtil.getHelpText().replace('\n', ' ');
        // Newlines and runs of spaces are folded to single spaces, so only the words and their
        // order are compared.
        assertEquals(text.trim().replaceAll(" +", " "), words.toString().trim().replaceAll(" +", " "));
    }
}
