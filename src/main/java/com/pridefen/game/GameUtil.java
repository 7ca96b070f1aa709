/*
 * Holds the game's shared constants and static helpers: numbered UI strings, compass and role
 * codes, per-role coordinate tables, and a fixed-point math library with 12 fractional bits.
 * Fixed-point values are ints scaled by 4096 (ONE_FIXED). toFixed, parseFixed and toInt convert
 * into and out of that scale, and fixedMul and fixedDiv keep the scale through products and
 * quotients. The trig functions take and return fixed-point radians and read the whole-degree
 * SIN_TABLE. The inverse functions search that same table and turn the degree they find into
 * radians with toRadians.
 */
package com.pridefen.game;

/**
 * Static utility methods for handling fixed point arithmetic, directions, 
 * roles, labels, etc...
 */
public abstract class GameUtil {

    public static final String RUN_SPEEDS[] = new String[] { "4.05", "4.35", "4.65", "4.95", "5.25" };

    public static final String DRIBBLE_SPEEDS[] = new String[] { "3.05", "3.35", "3.65", "3.95", "4.25" };

    /**
     * The eight compass directions are numbered clockwise from north, 0 to 7.
     */
    public static final int DIRECTION_N = 0,
                            DIRECTION_NE = 1,
                            DIRECTION_E = 2,
                            DIRECTION_SE = 3,
                            DIRECTION_S = 4,
                            DIRECTION_SW = 5,
                            DIRECTION_W = 6,
                            DIRECTION_NW = 7;

    public static final int ROLE_GOALKEEPER = 0,
                            ROLE_DEFENDER = 1,
                            ROLE_SWEEPER = 2,
                            ROLE_MIDFIELDER = 3,
                            ROLE_WINGER = 4,
                            ROLE_FORWARD = 5,
                            ROLE_STRIKER = 6,
                            ROLE_SUBSTITUTE = 7,
                            ROLE_COACH = 8,
                            ROLE_CAPTAIN = 9,
                            ROLE_REFEREE = 10;

    public static int TURN_STEPS[] = { 240, 225, 195, 135, 15, 30, 60, 120 };
    public static int STRIDE_OFFSETS[] = { 7, 11, 13, 10, 7, 1, -1, 1 };
    public static int KICK_DELAYS[] = { 18, 19, 15, 15, 5, 9, 15, 18 };

    public static short[][][] PLAYER_POSITIONS = {
        { { 185, 490, 185, 490},   { 185, 490, 185, 490}, { 185, 490, 185, 490 }, { 185, 490, 185, 490 } },
        { { 14,  320, 42,  420},   { 14,  320, 42,  420}, { 14,  320, 35,  420 }, { 14,  320, 42,  420 } },
        { { 138, 380, 138, 420}, { 138, 380, 138, 420}, { 138, 380, 138, 420 }, { 138, 380, 138, 420 } },
        { { 234, 380, 234, 420}, { 234, 380, 234, 420}, { 234, 380, 234, 420 }, { 234, 380, 234, 420 } },
        { { 364, 320, 330, 420},   { 364, 320, 330, 420}, { 364, 327, 330, 420 }, { 364, 320, 330, 420 } },
        { { 138, 250, 138, 338},   { 192, 250, 192, 338}, { 192, 380, 192, 420 }, { 138, 250, 138, 338 } }, 
        { { 234, 250, 234, 338},   { 192, 100, 192, 275}, { 192, 250, 192, 338 }, { 234, 250, 234, 338 } }, 
        { { 42,  200, 42,  338},   { 330, 250, 330, 338}, { 330, 250, 330, 338 }, { 42,  200, 42,  338 } },
        { { 330, 200, 330, 338},   { 42,  250, 42,  338}, { 42,  250, 42,  338 }, { 330, 200, 330, 338 } },
        { { 159, 120, 159, 275},   { 330, 110, 330, 275}, { 159, 120, 159, 275 }, { 192, 200, 192, 338 } },
        { { 216, 100, 216, 275},   { 42,  110, 42,  275}, { 216, 100, 216, 275 }, { 216, 100, 216, 275 } } };

    /** Maximum allowable value in fixed point arithmetic */
    public static final int MAX_FIXED = 2147483647;
    /**
     * 12868 / 4096 is about 3.1416, so this is π in fixed point; PI_FIXED << 1 (25736) is a full
     * turn and PI_FIXED >> 1 (6434) a quarter turn.
     */
    public static final int PI_FIXED = 12868;
    /**
     * With 12 fractional bits, 1.5 is 6144 and 0.5 is 2048.
     */
    public static final int ONE_FIXED = 1 << 12;

    /** An array of sine values for angles 0 to 90 */
    private static final int[] SIN_TABLE = new int[] {
        0, 71, 142, 214, 285, 357, 428, 499,
        570, 641, 711, 781, 851, 921, 990, 1060,
        1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600,
        1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109,
        2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
        2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
        3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355,
        3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649,
        3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
        4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090,
        4093, 4095, 4096 };

    /**
     * Returns the UI string for a code from 0 to 50; any other code returns null, so callers that
     * draw or measure the result must pass a known code.
     */
    public static final String getLabel(int y) {
        switch(y) {
            case 0: return "fire to start";
            case 1: return "mins";
            case 2: return "half time";
            case 3: return "full time";
            case 4: return "throw in";
            case 5: return "goal";
            case 6: return "goal kick";
            case 7: return "friendly";
            case 8: return "Menu";
            case 9: return "league";
            case 10: return "settings";
            case 11: return "instructions";
            case 12: return "select team";
            case 13: return "select opponent";
            case 14: return "next match";
            case 15: return "v";
            case 16: return "free kick";
            case 17: return "penalty";
            case 18: return "Select";
            case 19: return "Exit";
            case 20: return "Back";
            case 21: return "corner";
            case 22: return "continue";
            case 23: return "formations";
            case 24: return "4 - 4 - 2";
            case 25: return "4 - 3 - 3";
            case 26: return "5 - 3 - 2";
            case 27: return "4 - 5 - 1";
            case 28: return "Toggle";
            case 29: return "new game";
            case 30: return "resume league";
            case 31: return "about";
            case 32: return "sound";
            case 33: return "vibration";
            case 34: return "game length";
            case 35: return "play next match";
            case 36: return "view table";
            case 37: return "Pro League Soccer";
            case 38: return "(c) 2003";
            case 39: return "Acme Soft Inc";
            case 40: return "League Complete";
            case 41: return "Congratulations";
            case 42: return "You won the league";
            case 43: return "You came";
            case 44: return "Please try again";
            case 45: return "Yes";
            case 46: return "No";
            case 47: return "OK";
            case 48: return "League Table";
            case 49: return "Final Standings";
            case 50: return "Press fire to start";
            default: return null;
        }
    }

    /**
     * Only 1, 2 and 3 get their own suffixes; every other value, including 0 and negatives, gets
     * the number followed by "th", e.g. 4 gives "4th".
     */
    public static final String getOrdinal(int y) {
        switch(y) {
            case 1: return "1st";
            case 2: return "2nd";
            case 3: return "3rd";
        }
        return new StringBuffer().append(y).append("th").toString();
    }

    /**
     * Five names are matched exactly and given fixed short forms, some of them ten characters long
     * such as "Middlesbro". Any other name longer than nine characters is cut to its first nine. A
     * null name throws NullPointerException at the first equals call.
     */
    public static String shortenTeamName(String x) {
        if(x.equals("Manchester Reds")) return "Man Reds";
        else if(x.equals("Manchester Blues")) return "Man Blues";
        else if(x.equals("Middlesbrough")) return "Middlesbro";
        else if(x.equals("Portsmouth")) return "Portsmouth";
        else if(x.equals("Birmingham")) return "Birmingham";
        else if(x.length() > 9) return x.substring(0, 9);
        else return x;
    }

    /**
     * Column headings for stat indices 0 to 6; an out-of-range index yields an empty string rather
     * than null.
     */
    public static String getStatLabel(int y) {
        switch(y) {
            case 0: return "P";
            case 1: return "W";
            case 2: return "D";
            case 3: return "L";
            case 4: return "GF";
            case 5: return "GA";
            case 6: return "PT";
            default: return "";
        }
    }

    /**
     * The help body is a single string in which "\n\n" separates headings and paragraphs.
     */
    public static final String getHelpText() {
                return "Pro League Soccer\n\nCan you finish the season on top of the league?\n\nGame modes\n\nTo play a friendly game, first select the team you wish to control and then the opposition. To play a full season of league soccer, select one of the top English clubs and begin a new season. The phone will save your progress between games so you can resume at any time.\n\nControl the player\n\nYou control one player at a time. The player you are controlling is highlighted by an arrow.\n\nFor the Nokia 7650, use the numeric keys or the joystick to control your player. The numeric keys (1-9) allow you to move your player in eight compass directions. The 5 key lets you kick the ball.\n\nFor the Nokia 3650, use the control pad to control your player. The # key or FIRE button on the control pad lets you kick the ball.\n\nYou can make a player run diagonally by pressing the two required directional keys in rapid succession. For example, to produce a diagonal run up and right, press UP and RIGHT in quick succession.\n\nKicking the ball\n\nWhen kicking the ball, a power bar appears above the player's name. To pass the ball to your nearest team-mate, kick it with no more than 50% power. Apply more than 50% power to shoot in the direction you are running.\n\nYou can add swerve to a shot by pressing left or right shortly after kicking the ball.\n\nControlling a different player\n\nWhen you don't have the ball, press the * key to change player. This will allow you to control a player nearer to the ball.\n\nOptions\n\nUse the options to toggle sound. You can also set the duration of each game to 2, 3 or 5 minutes.";

    }

    /**
     * A new six-line array is built on each call, and its fifth entry is empty to leave a blank
     * row before the question.
     */
    public static String[] getOverwriteWarning() {
        return new String[] {"Warning this will", "overwrite an ", "existing league", "game.", "", "OK to continue?"};
    }

    /**
     * Labels 32 and 34 ("sound" and "game length") in that order, taken from getLabel so the
     * wording matches the rest of the UI.
     */
    public static String[] getSettingLabels() {
        return new String[] { GameUtil.getLabel(32), GameUtil.getLabel(34) };
    }

    /**
     * Maps indices 0 to 10 into another order, e.g. 4 gives 2 and 8 gives 7; 7 and any unlisted
     * value give 11.
     */
    public static int reorderIndex(int index) {

        switch(index) {
            case 0: return 1;
            case 1: return 3;
            case 2: return 4;
            case 3: return 5;
            case 4: return 2;
            case 5: return 6;
            case 6: return 8;
            case 8: return 7;
            case 9: return 10;
            case 10: return 9;
            default: return 11;
        }
    }

    /**
     * Multiplies by 4096, e.g. 3 gives 12288; values of 524288 and above overflow the int.
     */
    public static int toFixed(int x) {
        return x << 12;
    }

    /**
     * Parses a decimal string and keeps at most four fractional digits, dropping any further
     * digits without rounding. Trace for "4.05": the fraction "05" is padded to "050000" and cut
     * to "0500" = 500, so the result is 16384 + 500*4096/10000 = 16384 + 204 = 16588. An empty
     * string throws at charAt(0).
     */
    public static int parseFixed(String x) {
        boolean neg = x.charAt(0) == '-' ? true : false;
        int dot = x.indexOf('.');
        // A string with no point goes straight to Integer.parseInt, which handles a leading minus
        // itself.
        if(dot == -1) return toFixed( Integer.parseInt(x) );
        // Padding with zeros makes "5" read as 5000, meaning 0.5 rather than 0.0005.
        String after = new StringBuffer().append(x.substring(dot + 1, x.length())).append("0000").toString();
        if(after.length() > 4) after = after.substring(0, 4);
        // The whole part is parsed without its sign, the fraction is added to the magnitude and
        // the sum is negated. For "-1.5" this gives 4096 + 2048 = 6144 and then -6144; keeping the
        // sign on the whole part would yield -0.5.
        int before = Integer.parseInt(x.substring(neg ? 1 : 0, dot));
        int a = Integer.parseInt(after);
        int y = toFixed(before) + (toFixed(a) / 10000);
        if(neg) y = -y;
        return y;
    }

    /**
     * The arithmetic shift floors toward negative infinity: 6144 (1.5) gives 1, but -6144 gives
     * -2.
     */
    public static int toInt(int x) {
        return x >> 12;
    }

    /**
     * Returns x*y/4096 without a 64-bit type. If either operand is a whole number, its integer
     * part multiplies the other operand directly, e.g. 12288 (3) times 6144 (1.5) gives 18432
     * (4.5). Otherwise the product is built from the magnitudes, and the sign is restored at the
     * end.
     */
    public static int fixedMul(int x, int y) {

        if((x & 4095) == 0) return (x >> 12) * y;
        else if( (y & 4095) == 0) return x * (y >> 12);

        boolean negative = false;
        if((x < 0) && (y > 0) || (x > 0) && (y < 0)) negative = true;
        if(x < 0) x = -x;
        if(y < 0) y = -y;

        int x1, x2, y1, y2;

        // Splitting into 16-bit halves gives x*y = x1y1*2^32 + (x1y2+y1x2)*2^16 + x2y2; dividing
        // by 2^12 turns these into the shifts of 20, 4 and -12 used below.
        x1 = x >> 16;
        x2 = x & (1 << 16) - 1;
        y1 = y >> 16;
        y2 = y & (1 << 16) - 1;

        int p1 = x1 * y1;
        // A partial product that wraps negative means the result cannot fit, so
        // ArithmeticException is thrown.
        if(p1 < 0) throw new ArithmeticException("overflow");

        int p2 = x1 * y2 + y1 * x2;
        if(p2 < 0) throw new ArithmeticException("overflow");

        // x2*y2 can reach about 2^32 and spill into the sign bit, so >>> reads it as unsigned.
        // Shifting by 11, adding 1 and shifting once more divides by 4096, rounding to nearest:
        // 341*25736 = 8775976 gives 4285, then 4286, then 2143.
        int p3 = x2 * y2;
        p3 = (p3 >>> 11) + 1;
        p3 >>= 1;

        int result = p1 << 20;
        result = result + (p2 << 4);
        result = result + p3;

        if(result < 0) throw new ArithmeticException("overflow");

        if(negative) result = -result;

        return result;
    }

    /**
     * Returns x*4096/y. A divisor of one returns x unchanged, and a whole-number divisor divides
     * by its integer part. A zero divisor therefore takes that path and throws
     * ArithmeticException.
     */
    public static int fixedDiv(int x, int y) {

        if(y == ONE_FIXED) return x;
        else if((y & 4095) == 0) return x / (y >> 12);

        boolean negative = false;
        if(x < 0) { x = -x; negative = true; }
        // The sign flips once for each negative operand, so two negatives give a positive
        // quotient.
        if(y < 0) { y = -y; if(negative) negative = false; else negative = true; }

        // x << 12 overflows once x passes 0x7ffff, so larger dividends move part of the scaling
        // onto the divisor: x is shifted left by 12 - leftshift and y right by leftshift. Each
        // band keeps the shifted dividend under 2^31, e.g. 0x3e8fff << 9 is 2099248640.
        int leftshift = 0;
        if(x > 0x64fff) leftshift = 3;
        if(x > 0x3e8fff) leftshift = 4;
        if(x > 0x7dffff) leftshift = 6;
        if(x > 0x1f4ffff) leftshift = 8;
        if(x > 0x7dfffff) leftshift = 10;

        if(leftshift > 0) {
            // r is 2^leftshift; adding it to y guarantees y >> leftshift is at least 1, so the
            // shifted divisor never becomes zero.
            int r = (int) (0x02 << (leftshift - 1));
            x += r;
            y += r;
        }

        // Because - binds tighter than <<, this is x << (12 - leftshift).
        int z = (x << 12 - leftshift) / (y >> leftshift);

        if(negative) z = -z;
        return z;
    }

    /**
     * Computes an integer square root with sixteen Newton steps starting from (x+1)/2; 10 goes 5,
     * 3, 3 and returns 3. Input of zero or below returns 0.
     */
    public static int sqrtInt(int x) {
        if(x <= 0) return 0;
        int y = (x + 1) >> 1;
        for(int i = 16; i > 0; i--) y = (y + (x / y)) >> 1;
        return y;
    }

    /**
     * Runs the same Newton iteration in fixed point, starting halfway between x and one: 16384
     * (4.0) goes to 10240 (2.5), then 8396, and approaches 8192 (2.0).
     */
    public static int fixedSqrt(int x) {
        if(x <= 0) return 0;
        int y = (x + ONE_FIXED) >> 1;
        for(int i = 16; i > 0; i--) y = (y + fixedDiv(x, y)) >> 1;
        return y;
    }

    /**
     * Returns the sine scaled by 4096 for an angle in fixed-point radians, after first reducing
     * the angle to within one turn.
     */
    public static int fixedSin(int angle) {

        while(angle < 0) angle += PI_FIXED << 1;
        // An angle exactly equal to a full turn is left as it is; it maps to index 360, whose
        // lookup gives zero.
        if(angle > PI_FIXED << 1) angle %= (PI_FIXED << 1);

        // Dividing angle*10 by PI_FIXED/18 (714) converts the angle to whole degrees, e.g. the
        // quarter turn 6434 gives 64340/714 = 90; the same sum with 100 gives tenths, so fraction
        // holds the tenths digit.
        int index = (angle * 10) / (PI_FIXED / 18);
        int fraction = 0;

        if( (angle != 0) && (angle != PI_FIXED >> 1) ) {
            if( (angle != PI_FIXED) && (angle != PI_FIXED + (PI_FIXED >> 1)) ) {
                if(angle != PI_FIXED << 1) {
                    int i = (angle * 100) / (PI_FIXED / 18);
                    fraction = i - index * 10;
                }
            }
        }

        // Degrees above 90 are folded into 0..90 by the sine's symmetries. For example, 210
        // degrees reads SIN_TABLE[30] = 2048 and returns -2048.
        if(index <= 90) {
            return sinTableLookup(index, fraction);
        }
        if(index <= 180) {
            return sinTableLookup(180 - index, fraction);
        }
        if(index <= 270) {
            return -sinTableLookup(index - 180, fraction);
        }
        return -sinTableLookup(360 - index, fraction);

    }

    /**
     * Callers pass an index already folded into 0..90, which are the table's bounds.
     */
    private static int sinTableLookup(int index, int fraction) {

        return fraction > 0 && fraction < 10 && index < 0 ?
            SIN_TABLE[index] + ((SIN_TABLE[index + 1] - SIN_TABLE[index]) / 10) * fraction : SIN_TABLE[index];
    }

    /**
     * cos(a) = sin(a + π/2), so the angle is shifted a quarter turn ahead, plus one unit.
     */
    public static int fixedCos(int angle) {
        return fixedSin(angle + (PI_FIXED >> 1) + 1);
    }

    /**
     * Where the cosine comes out zero, fixedDiv takes its whole-number path and throws
     * ArithmeticException on the division by zero.
     */
    public static int fixedTan(int angle) {
        return fixedDiv(fixedSin(angle), fixedCos(angle));
    }

    public static int arcCosFixed(int x) {
        return (PI_FIXED >> 1) - arcSinFixed(x);
    }

    /**
     * Inputs whose magnitude exceeds 4096 throw ArithmeticException; negative inputs are searched
     * by magnitude and the result is negated.
     */
    public static int arcSinFixed(int x) {

        boolean negative = false;
        int y = 0; 
        int z = 0;

        if(x < 0) { x = -x; negative = true; }
        if(x > ONE_FIXED) throw new ArithmeticException("input out of range");

        // The search ends with lo as the largest degree below 90 whose table sine is at most x.
        int lo = 0;
        int hi = 90;
        while(lo != (hi - 1)) {
            int mid = (lo + hi) >> 1;
            z = x - (SIN_TABLE[mid]);
            if(z < 0) hi = mid;
            else lo = mid;
        }
        y = lo;

        // The remainder divided by the step to the next degree adds a fractional degree. For 2048
        // (0.5) the search lands exactly on 30, so nothing is added; 4096 gives 89 plus 1/1, which
        // is 90.
        z = x - SIN_TABLE[y]; // remainder

        int aFixed = toFixed(y);
        int bFixed = SIN_TABLE[y + 1] - SIN_TABLE[y];
        aFixed += fixedDiv(z, bFixed);

        // For 30 degrees this gives 2143, about 0.523 rad.
        aFixed = toRadians(aFixed);
        if(negative) aFixed = -aFixed;
        return aFixed;

    }

    /**
     * Uses the same search as arcSinFixed, but over tangents, each computed as SIN_TABLE[d] /
     * SIN_TABLE[90-d], since the sine of the complement is the cosine.
     */
    public static int arcTanFixed(int x) {

        boolean negative = false;
        int y = 0; 
        int z = 0;

        if(x < 0) {
            x = -x;
            negative = true;
        }

        int lo = 0;
        int hi = 90;

        while(lo != (hi - 1)) {
            int mid = (lo + hi) >> 1;
            int divisor = SIN_TABLE[90 - mid];
            int a = SIN_TABLE[mid];
            if(mid == 90) z = Integer.MAX_VALUE;
            else z = x - fixedDiv(a, divisor);
            if(z < 0) hi = mid;
            else lo = mid;
        }
        y = lo;

        // The result is y degrees plus the fraction of the way x lies between tan(y) and tan(y+1);
        // SIN_TABLE[89-y] is the cosine of y+1.
        int aFixed = y << 12;
        int bFixed = (y == 90 ? Integer.MAX_VALUE : fixedDiv( SIN_TABLE[y], SIN_TABLE[90 - y]));
        int cFixed = (y == 89 ? Integer.MAX_VALUE : fixedDiv( SIN_TABLE[y + 1], SIN_TABLE[89 - y]));

        z = x - bFixed;
        z = fixedDiv(z, cFixed - bFixed);
        aFixed = aFixed + z;

        aFixed = toRadians(aFixed);

        if(negative) aFixed = -aFixed;
        return aFixed;

    }

    /**
     * First divides by the whole number 360, which takes fixedDiv's integer path, and then
     * multiplies by 2π (25736): 30 degrees becomes 341 and then 2143.
     */
    public static int toRadians(int x) {
        return fixedMul(fixedDiv(x, toFixed(360)), (fixedMul(toFixed(2), PI_FIXED)));
    }

    /**
     * Divides by 2π (25736) and then multiplies by 360.
     */
    public static int toDegrees(int x) {
        return fixedMul(fixedDiv(x, fixedMul(toFixed(2), PI_FIXED)), toFixed(360));
    }

    public static int fixedSquare(int x) {
        return fixedMul(x, x);
    }

    /**
     * Returns the angle of the vector (x, y) in fixed radians between 0 and 2π. When x is zero, a
     * positive y gives 90 degrees and a zero or negative y gives 270 degrees.
     */
    public static int atan2Fixed(int y, int x) {

        int theta = 0;

        if(x == 0 && y > 0) { // opposite is vertical and adjacent is zero
            theta = toRadians(toFixed(90));
        } else if(x == 0) {
            theta = toRadians(toFixed(270));
        } else if(x > 0) {
            theta = arcTanFixed( fixedDiv(y, x) );
        } else if(x < 0) {
            // For a negative x, the arctangent is offset by π into the second or third quadrant.
            theta = PI_FIXED + arcTanFixed( fixedDiv(y, x) );
        }

        if(theta < 0) theta = (PI_FIXED << 1) + theta; // -45 deg becomes 315 deg
        return theta;
    }
}
