package com.lannomex.thermometer.util;

import java.math.BigDecimal;

public class DecimalMath {

    /**
     * Addition of 2 decimal numbers
     * decimal1 First decimal value
     * decimal2 Second decimal value
     */

    public static float add2(float val1, float val2) {
        // Going through the float's decimal string avoids binary float artefacts, e.g. 0.1f
        // becomes exactly 0.1.
        BigDecimal b1 = new BigDecimal(val1 + "");
        BigDecimal b2 = new BigDecimal(val2 + "");

        return b1.add(b2).floatValue();
    }

    /**
     * Subtraction of 2 decimal numbers
     * val1 First decimal value
     * val2 Second decimal value
     */

    public static float subtract2(float val1, float val2) {
        BigDecimal b1 = new BigDecimal(val1 + "");
        BigDecimal b2 = new BigDecimal(val2 + "");

        return b1.subtract(b2).floatValue();
    }

    /**
     * Multiplication of 2 decimal numbers
     * val1 First decimal value
     * val2 Second decimal value
     * This will multiply value1 times val2
     */

    public static float multiply2(float val1, float val2) {

        BigDecimal b1 = new BigDecimal(val1 + "");
        BigDecimal b2 = new BigDecimal(val2 + "");

        return b1.multiply(b2).floatValue();
    }

    /**
     * Division of 2 decimal numbers
     * val1 First decimal value
     * val2 Second decimal value
     */

    public static float divideRounded(float val1, float val2) {
        // Rounds to two decimals, half up, e.g. 10 / 3 gives 3.33.
        return divide2(val1, val2, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static int roundToInt(float val) {
        if (val > 0) {
            return (int) (val + 0.5f);
        }
        // Rounds half away from zero, e.g. -2.5 gives -3 and 2.5 gives 3.
        return val < 0 ? (int) (val - 0.5f) : 0;
    }

    public static float divide2(float val1, float val2, int precision, int roundingOptions) {
        BigDecimal b1 = new BigDecimal(val1 + "");
        BigDecimal b2 = new BigDecimal(val2 + "");
        // A zero divisor throws ArithmeticException.
        return b1.divide(b2, precision, roundingOptions).floatValue();
    }

    /**
     * F = C * 1.8 + 32, e.g. 36.5 gives 97.7.
     */
    public static float celsiusToFahrenheit(float val) {
        return add2(multiply2(val, 1.8f), 32);
    }
}
