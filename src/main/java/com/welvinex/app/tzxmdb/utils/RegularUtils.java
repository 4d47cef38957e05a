/*
 * Static validators and cleaners for user input: credit codes, goods codes, scanned links, phone
 * numbers and a password strength score. checkNet and checkNet2 split a scanned http link on "/"
 * and test only its last segment. checkNet passes segments without "shop" to checkNum62, and
 * checkNet2 accepts segments containing "shop-". checkPsw adds the results of the private
 * checkPassword and checkPassword2 into a level.
 */
package com.welvinex.app.tzxmdb.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtils {
    
    /**
     * 验证信用代码，信用代码可能是统一社会信用代码，也可能是税号
     */
    public static boolean getUnityCredit(String unityCredit) {
        if (TextUtils.isEmpty(unityCredit)) {
            return false;
        }
        //统一社会信用代码
        String regex = "^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$";
        //税号
        String regex1 = "[0-9]{15}";
        // Pattern.matches needs the whole string to match. The first form is exactly 18
        // characters: two from a class that omits I, O, S, V and Z, then six digits, then ten more
        // from that class. The second form is exactly 15 digits.
        return Pattern.matches(regex, unityCredit) || Pattern.matches(regex1, unityCredit);
    }

    /**
     * 去除特殊字符或将所有换行符、空格、制表符等换为空
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Because \s* also matches empty runs, every whitespace character is removed, not only
            // tabs and line breaks. Null gives an empty string.
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 验证商品编码 12位16进制数 或 15位数字
     */
    public static boolean checkNum(String goodsCode) {
        if (Pattern.matches("[a-f0-9A-F]{12}", goodsCode) || Pattern.matches("[0-9]{15}", goodsCode)) {
            return true;
        }
        return false;
    }

    public static boolean checkNumOnly(String num){
        // The * also accepts an empty string, which returns true.
        if (Pattern.matches("[0-9]*", num)) {//全数字
            return true;
        }
        return false;
    }

    /**
     * 验证商品编码 15位数字
     */
    public static boolean checkNum1(String goodsCode) {
        if (Pattern.matches("[0-9]{15}", goodsCode)) {
            return true;
        }
        return false;
    }

    /**
     * 验证商品编码 12位16进制数
     */
    public static boolean checkNum2(String goodsCode) {
        if (Pattern.matches("[a-f0-9A-F]{12}", goodsCode)) {
            return true;
        }
        return false;
    }

    /*
     * 8位字母或数字（验证62进制）
     * 或 15位数字的商品编码
     */
    public static boolean checkNum62(String goodsCode) {
        // Accepts eight letters or digits, or exactly 15 digits.
        if (Pattern.matches("[a-z0-9A-Z]{8}", goodsCode) || Pattern.matches("[0-9]{15}", goodsCode)) {
            return true;
        }
        return false;
    }


    public static boolean checkNet(String goodsCode) {
        if (TextUtils.isEmpty(goodsCode)) {
            return false;
        }
        if (goodsCode.startsWith("http")) {
            String[] strs = goodsCode.split("/");
            if (strs != null && strs.length > 0) {
                String lastStr = strs[strs.length - 1];
                if (!TextUtils.isEmpty(lastStr)) {
                    if (!lastStr.contains("shop"))
                        return RegularUtils.checkNum62(lastStr);
                    else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static boolean checkNet2(String goodsCode) {
        if (TextUtils.isEmpty(goodsCode)) {
            return false;
        }
        if (goodsCode.startsWith("http")) {
            String[] strs = goodsCode.split("/");
            if (strs != null && strs.length > 0) {
                String lastStr = strs[strs.length - 1];
                if (!TextUtils.isEmpty(lastStr)) {
                    // True only when the last path segment contains "shop-". Any input not
                    // starting with "http" is false.
                    return lastStr.contains("shop-");
                }
            }
        }
        return false;
    }

    /**
     * 判断输入的用户名是否是合法手机号
     * 1、判断是否是11位
     * 2、判断是否正确（13、14、15、17、18、19）开头
     */
    public static boolean isPhone(String phone) {
        // Requires 11 characters, first digit 1 and second digit one of 3, 4, 5, 7, 8 or 9, so a
        // number starting 16 fails.
        String regex = "[1][345789]\\d{9}";
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        if (phone.length() != 11) {
            return false;
        }
        if (Pattern.matches(regex, phone)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 to 3, with one point each for more than six characters, for not being made of a
     * single character class, and for containing a letter, a digit and a listed symbol. "abcdefg"
     * scores 1 and "abc123!" scores 3.
     */
    public static int checkPsw(String psw) {
        int checkLevel = 0;
        if (TextUtils.isEmpty(psw)) {
            return 0;
        }
        if (psw.length() > 6) {
            checkLevel++;
        }
        if (RegularUtils.checkPassword(psw)) {
            checkLevel++;
        }
        if (RegularUtils.checkPassword2(psw)) {
            checkLevel++;
        }

        return checkLevel;
    }

    /**
     * 利用正则表达式判断字符串是否是数字和字母的组合
     * 返回ture。（字母＋数字） 或者 false。（纯字母或数字）
     */
    private static boolean checkPassword(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return false;
        }
        // The three negative lookaheads reject strings made only of digits, only of letters or
        // only of the listed symbols. Mixes pass, and so does any string with a character outside
        // these sets.
        String regex = "^(?![\\d]+$)(?![a-zA-Z]+$)(?![~!@#$%^&*()_+`\\-={}:\";'<>?,./]+$).+$";
        return Pattern.matches(regex, psw);
    }

    /**
     * 利用正则表达式判断字符串是否是数字、字母、特殊字符组合
     * 返回ture。是 或者 false。不是
     */
    private static boolean checkPassword2(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return false;
        }
        // Each lookahead requires at least one letter, one digit and one listed symbol anywhere in
        // the string.
        String regexZ = "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[~!@#$%^&*()_+`\\-={}:\";'<>?,./]).+$";
        return Pattern.matches(regexZ, psw);
    }

}
