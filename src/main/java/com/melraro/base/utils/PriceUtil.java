package com.melraro.base.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceUtil {

    /**
     * The package an order bought: "N个月" when the price is a whole number of monthly prices
     * (price "90.00" at talkPrice "30.00" gives "3个月"), else the price rounded as "90元".
     */
    public static String formatPriceString(String price, String talkPrice) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (RuntimeException e) {
            return "";
        }
        try {
            BigDecimal monthly = new BigDecimal(talkPrice.trim());
            if (monthly.signum() != 0 && amount.signum() != 0
                    && amount.remainder(monthly).signum() == 0) {
                return amount.divide(monthly).toBigInteger() + "个月";
            }
        } catch (RuntimeException e) {
            // no usable monthly price
        }
        return new DecimalFormat("##0").format(amount) + "元";
    }
}
