/*
 * Static helpers that turn numbers and numeric strings into display text: zero-padding to fixed
 * widths, two-decimal amounts, digit grouping with commas or spaces, and rounding amounts up to
 * multiples of 40000, 4000, 400, 40 or 4. The get40Number methods form a cascade. Each one handles
 * amounts of at least half its unit and hands smaller amounts to the next smaller unit, ending in
 * get4Number. No state is shared, and every method works only on its argument.
 */
package com.welvinex.app.tzxmdb.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {
    //整理为2位数字  如： 3->03，12->12
    public static final String dealNumTwo(int number) {
        // DecimalFormat "00" forces at least two digits and leaves wider values as they are, so 3
        // gives "03" and 123 gives "123".
        return new DecimalFormat("00").format(number);
    }

    //整理为两位字符串  如 4 -> 04
    public static final String dealStrTwo(String s) {
        // Null or empty input yields an empty string rather than "00". Strings already at or past
        // the width come back unchanged and are never truncated.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 2) {
            return s;
        }

        String text = "";
        // Prepends one zero for each missing character: "4" needs 2 - 1 = 1 zero, giving "04".
        for (int i = 0; i < 2 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为四位字符串  如 4 -> 0004
    public static final String dealStrFour(String s) {
        // Uses the same padding rule as dealStrTwo with width 4, so "4" becomes "0004" and "12345"
        // stays as it is.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 4) {
            return s;
        }

        String text = "";
        for (int i = 0; i < 4 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为五位字符串  如 4 -> 00004
    public static final String dealStrFive(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 5) {
            return s;
        }

        String text = "";
        for (int i = 0; i < 5 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为八位字符串  如 4 -> 00000004
    public static final String dealStrEight(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 8) {
            return s;
        }
        String text = "";
        for (int i = 0; i < 8 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为十一位字符串  如 4 -> 00000000004
    public static final String dealStrEleven(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 11) {
            return s;
        }
        String text = "";
        for (int i = 0; i < 11 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为十五位字符串  如 4 -> 000000000000004
    public static final String dealStrFifteen(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() >= 15) {
            return s;
        }
        String text = "";
        for (int i = 0; i < 15 - s.length(); i++) {
            text = "0" + text;
        }
        return text + s;
    }

    //整理为单位为分的金额  如 0.03 ->3.00,0.13->13.00，1.18->118.00
    public static final String dealInteger(float f) {
        // Zero returns "0" instead of "0.00". Other values are multiplied by 100 and shown with
        // exactly two decimals, so 0.5 gives "50.00".
        if (f == 0) {
            return "0";
        }
        return new DecimalFormat("#0.00").format(f * 100);
    }

    /**
     * 对长数字进行格式化（每三位数字加逗号）
     */
    public static String FormatNumber(String number) {

        // Any exception, such as a fraction too long for Integer.valueOf, is swallowed, and number
        // is returned as it stood at that moment.
        try {
            if (TextUtils.isEmpty(number)) {
                return "0";
            }
            // s holds the fractional part with its dot. A fraction that parses to zero is dropped,
            // so "12.00" becomes "12", while "1234567.50" keeps ".50".
            String s = "";
            if (number.contains(".")) {
                s = number.substring(number.indexOf("."));
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    s = s.substring(1);
                    s = Integer.valueOf(s) == 0 ? "" : "." + s;
                }
                number = number.substring(0, number.indexOf("."));
            }

            String regEx = "(\\d{3})(?=\\d)";
            Pattern p = Pattern.compile(regEx);
            // The integer part is reversed so the regex groups three digits from the units end,
            // and the lookahead stops a trailing comma. "1234567" becomes "7654321", then
            // "765,432,1", then reversed "1,234,567".
            StringBuffer buffer = new StringBuffer().append(number).reverse();
            Matcher m = p.matcher(buffer.toString());
            String newString = m.replaceAll("$1,");
            number = new StringBuffer().append(newString).reverse().toString();

            number += TextUtils.isEmpty(s) ? "" : s;

        } catch (Exception e) {
        }
        return number;
    }


    /**
     * 对长数字进行格式化（每五位数字添加空格）
     */
    public static String FormatNumberFive(String number) {
        String regEx = "(\\w{5})(?=\\w)";
        Pattern p = Pattern.compile(regEx);
        // Uses the same reverse, group and reverse technique over word characters, inserting two
        // spaces after every five from the right: "123456" becomes "1  23456".
        StringBuffer buffer = new StringBuffer().append(number).reverse();
        Matcher m = p.matcher(buffer.toString());
        String newString = m.replaceAll("$1  ");
        number = new StringBuffer().append(newString).reverse().toString();
        return number;
    }

    /**
     * 对长数字进行格式化（每四位数字添加空格）
     */
    public static String FormatNumberFour(String number) {
        String regEx = "(\\w{4})(?=\\w)";
        Pattern p = Pattern.compile(regEx);
        // Groups four characters from the right, separated by two spaces: "12345678" becomes "1234
        // 5678".
        StringBuffer buffer = new StringBuffer().append(number).reverse();
        Matcher m = p.matcher(buffer.toString());
        String newString = m.replaceAll("$1  ");
        number = new StringBuffer().append(newString).reverse().toString();
        return number;
    }

    /**
     * Returns the smallest multiple of 40000 strictly above money, so an exact multiple moves up a
     * step: 40000 and 50000 both give 80000. Amounts below 20000 go to get40Number2 instead.
     */
    public static int get40Number(int money) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (40000 * i > money) {
                if (money < 20000) {
                    // Example: 15000 falls through to get40Number2, where 4000 * 4 = 16000 is the
                    // first multiple above it.
                    return get40Number2(money);
                } else {
                    return 40000 * i;
                }
            }
        }
        return money;
    }

    public static int get40Number2(int money) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (4000 * i > money) {
                if (money < 2000) {
                    return get40Number3(money);
                } else {
                    return 4000 * i;
                }
            }
        }
        return money;
    }

    public static int get40Number3(int money) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (400 * i > money) {
                if (money < 200) {
                    return get40Number4(money);
                } else {
                    return 400 * i;
                }
            }
        }
        return money;
    }

    /**
     * This is the last step of the cascade. Amounts under 20 reach get4Number, so 13 passes
     * through every level and becomes 16, while 25 becomes 40 here.
     */
    public static int get40Number4(int money) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (40 * i > money) {
                if (money < 20) {
                    return get4Number(money);
                } else {
                    return 40 * i;
                }
            }
        }
        return money;
    }

    /*
     * 去掉double数字小数点后的0
     */
    public static final String dealDoubleToInt(double number) {
        // The cast truncates toward zero. When nothing is lost, the integer form is returned, so
        // 3.0 gives "3", while 3.456 goes to dealDoubleToTwo and gives "3.46".
        int value = (int) number;
        boolean hasValue = (number - value == 0);
        return hasValue ? String.valueOf(value) : String.valueOf(dealDoubleToTwo(number));
    }


    /**
     * 整理为两位小数的金额字符串  如：6.00->6.00,0.130000001->0.13
     */
    public static final String dealDoubleToTwo(double d) {
        // Always gives two decimals and at least one integer digit, so 0.5 gives "0.50".
        return new DecimalFormat("#0.00").format(d);
    }

    /**
     * Returns the smallest multiple of 4 strictly greater than money: 13 gives 16, 8 gives 12 and
     * 0 gives 4.
     */
    public static int get4Number(double money) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (4 * i > money) {
                return 4 * i;
            }
        }
        return (int) money;
    }
}
