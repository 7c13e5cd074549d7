/*
 * Helpers that divide two longs into a decimal string and multiply BigDecimals into a long.
 */
package com.renvaza.pay.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 高精度的大数计算
 *
 */
public class BigDecimalUtils {
    public static String divide(long dividend, long divisor) {
        try {
            // DECIMAL128 rounds to 34 digits, so 1/3 does not throw; a zero divisor is caught and
            // returns null.
            return new BigDecimal(dividend).divide(new BigDecimal(divisor), MathContext.DECIMAL128) + "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static long multiply(BigDecimal one, long two) {
        return multiply(one, new BigDecimal(two));
    }


    public static long multiply(BigDecimal one, BigDecimal two) {
        return one.multiply(two).longValue();
    }



}
