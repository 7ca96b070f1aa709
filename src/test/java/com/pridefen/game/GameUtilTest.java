/*
 * Checks GameUtil's fixed-point helpers against exact values, so any rounding change shows up. A
 * fixed value is a whole number scaled by ONE, which here is 4096. Angles go from degrees to fixed
 * radians and back through toRadians, toDegrees and toInt.
 */
package com.pridefen.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point arithmetic (12 fraction bits) and the angles the match steers by. */
public class GameUtilTest {

    private static final int ONE = GameUtil.toFixed(1);

    /**
     * Turns a fixed-point angle in radians into whole degrees, so bearings can be compared as
     * plain integers.
     */
    private static int degrees(int radians) {
        return GameUtil.toInt(GameUtil.toDegrees(radians));
    }

    @Test
    public void parseFixedReadsDecimalsAndSigns() {
        // 0.05 of 4096 is 204.8, and the expected 204 shows that parseFixed truncates the
        // fraction.
        assertEquals(4 * ONE + 204, GameUtil.parseFixed("4.05"));
        // The sign covers the whole value: -1.5 is -(4096 + 2048) = -6144, not -1 plus a half.
        assertEquals(-(ONE + ONE / 2), GameUtil.parseFixed("-1.5"));
        assertEquals(3 * ONE, GameUtil.parseFixed("3"));
    }

    @Test
    public void fixedMulAndDivKeepTheSign() {
        int a = GameUtil.parseFixed("1.5"), b = GameUtil.parseFixed("-2.5");
        assertEquals(GameUtil.parseFixed("-3.75"), GameUtil.fixedMul(a, b));
        assertEquals(GameUtil.parseFixed("3.75"), GameUtil.fixedMul(-a, b));
        int c = GameUtil.parseFixed("15.5");
        // 15.5 is 63488 in fixed point, and 63488 squared is 4,030,726,144, which is above
        // Integer.MAX_VALUE. The test passes only if fixedMul builds that product without
        // overflowing 32 bits.
        assertEquals(GameUtil.parseFixed("240.25"), GameUtil.fixedMul(c, c));
        // 7.5 / -2.5 is exactly -3, so the quotient's sign comes from both operands.
        assertEquals(-3 * ONE, GameUtil.fixedDiv(GameUtil.parseFixed("7.5"), b));
        assertEquals(3 * ONE, GameUtil.fixedDiv(GameUtil.parseFixed("-7.5"), b));
    }

    @Test
    public void atan2GivesABearingInEachQuadrant() {
        // The first argument is y and the second is x. Results run from 0 to 360, so the lower
        // quadrants give 225 and 315 rather than negative angles.
        assertEquals(45, degrees(GameUtil.atan2Fixed(ONE, ONE)));
        assertEquals(135, degrees(GameUtil.atan2Fixed(ONE, -ONE)));
        assertEquals(225, degrees(GameUtil.atan2Fixed(-ONE, -ONE)));
        assertEquals(315, degrees(GameUtil.atan2Fixed(-ONE, ONE)));
        assertEquals(0, degrees(GameUtil.atan2Fixed(0, ONE)));
        assertEquals(90, degrees(GameUtil.atan2Fixed(ONE, 0)));
        assertEquals(180, degrees(GameUtil.atan2Fixed(0, -ONE)));
        assertEquals(270, degrees(GameUtil.atan2Fixed(-ONE, 0)));
    }

    @Test
    public void sinCosAndArcCosAtTheAxes() {
        // At the quarter turns, sine and cosine are expected to come out exactly as 0 or plus or
        // minus ONE, with no tolerance.
        int[] sin = {0, ONE, 0, -ONE}, cos = {ONE, 0, -ONE, 0};
        for (int quarter = 0; quarter < 4; quarter++) {
            int angle = GameUtil.toRadians(GameUtil.toFixed(90 * quarter));
            assertEquals(sin[quarter], GameUtil.fixedSin(angle));
            assertEquals(cos[quarter], GameUtil.fixedCos(angle));
        }
        // An arc cosine of 0 is a quarter turn, half of PI_FIXED, and an arc cosine of ONE is 0.
        assertEquals(GameUtil.PI_FIXED >> 1, GameUtil.arcCosFixed(0));
        assertEquals(0, GameUtil.arcCosFixed(ONE));
    }
}
