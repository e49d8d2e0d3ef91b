/*
 * Converts integer cent amounts into values and strings in units of 100, and computes discounts on
 * a ten-point scale. Every calculation goes through BigDecimal so that results avoid binary
 * floating-point drift. The Integer overloads widen their argument to Long and delegate.
 */
package com.talbetra.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceUtil {

    private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

    public static String formatToPrice(Integer centPrice) {
        Long longPrice = centPrice != null ? Long.valueOf(centPrice) : null;
        return formatToPrice(longPrice);
    }

    /**
     * Whole amounts print without decimals and fractional ones always with two: 1500 gives "15",
     * 1505 gives "15.05" and 1550 gives "15.50". A null argument throws NullPointerException when
     * it is unboxed for BigDecimal.valueOf.
     */
    public static String formatToPrice(Long centPrice) {
        BigDecimal price = BigDecimal.valueOf(centPrice);
        price = price.divide(ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
        if (price.compareTo(BigDecimal.valueOf(price.longValue())) == 0) {
            DecimalFormat format = new DecimalFormat("#0.##");
            return format.format(price);
        } else {
            DecimalFormat format = new DecimalFormat("#0.00");
            return format.format(price);
        }
    }

    public static Double convertToPrice(Integer centPrice) {
        Long longPrice = centPrice != null ? Long.valueOf(centPrice) : null;
        return convertToPrice(longPrice);
    }

    /**
     * Unlike formatToPrice, a null amount returns null instead of throwing; otherwise 1234 gives
     * 12.34, rounded half-up to two decimals.
     */
    public static Double convertToPrice(Long centPrice) {
        Double price = null;
        if (centPrice == null) {
            return price;
        }
        BigDecimal priceBigDecimal = BigDecimal.valueOf(centPrice);

        priceBigDecimal = priceBigDecimal.divide(ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
        price = priceBigDecimal.doubleValue();
        return price;
    }


    /**
     * Formats calDiscount with exactly one decimal, for example "6.2" or "10.0".
     */
    public static String calDiscountString(Integer centPrice, Integer centOriginalPrice) {
        DecimalFormat format = new DecimalFormat("#0.0");
        return format.format(calDiscount(centPrice, centOriginalPrice));
    }

    /**
     * 10 means full price, so equal or missing prices return 10, and a price of zero or below
     * returns 0. Otherwise the price times ten is divided by the original price and rounded up to
     * one decimal: 1234 over 2000 is 6.17, which becomes 6.2. An original price of zero with a
     * positive price throws ArithmeticException.
     */
    public static double calDiscount(Integer centPrice, Integer centOriginalPrice) {
        // centPrice 是否有折扣
        if (centPrice == null || centOriginalPrice == null || centPrice.equals(centOriginalPrice)) {
            return 10;
        } else if (centPrice <= 0) {
            return 0;
        }
        BigDecimal price = BigDecimal.valueOf(centPrice);
        BigDecimal originalPrice = BigDecimal.valueOf(centOriginalPrice);
        price = price.multiply(BigDecimal.TEN).divide(originalPrice, 1, BigDecimal.ROUND_UP);
        return price.doubleValue();
    }

    /**
     * Multiplies exactly in BigDecimal, then drops the fraction toward zero: 19.99 times 3 is
     * 59.97, which returns 59. Results outside int range wrap, because intValue keeps only the low
     * bits.
     */
    public static int mul(double val1, long val2) {
        BigDecimal b1 = BigDecimal.valueOf(val1);
        BigDecimal b2 = BigDecimal.valueOf(val2);
        return b1.multiply(b2).intValue();
    }
}
