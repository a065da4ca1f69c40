/*
 * Static checks on user input: a bank card number by digit count and Luhn checksum, and an amount
 * as a positive whole number.
 */
package com.brivavan.lnbyshop.utils;

/**
 * 输入校验
 */
public class ValidateUtil {

    /**
     * 银行卡号：12-19 位数字且通过 Luhn 校验
     */
    public static boolean checkBankCard(String cardId) {
        // Null, non-digit characters, or fewer than 12 or more than 19 digits are rejected before
        // any arithmetic.
        if (cardId == null || !cardId.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardId.length(); i++) {
            // i counts from the rightmost digit, so every second digit from the right is doubled,
            // with 9 subtracted when the double exceeds 9. For example, 7 becomes 14, then 5.
            // Tracing "000000000018": 8 is added as is, 1 is doubled to 2, and the sum of 10
            // passes.
            int d = cardId.charAt(cardId.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * 正整数金额（最多 9 位，可放进 int）
     */
    public static boolean isMatches(String amount) {
        // "0" and leading zeros are rejected. The largest match is 999999999, so Integer.parseInt
        // on any matching string cannot overflow.
        return amount != null && amount.matches("[1-9]\\d{0,8}");
    }
}
