/*
 * Phone-number check with one precompiled pattern; matches() needs the whole string to fit, so
 * surrounding spaces or any prefix fail.
 */
package com.soltetor.tzsciencemuseum.util;

import java.util.regex.Pattern;

public class RegularExpressionUtlis {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    public static boolean checkPhoneNumber(String phone) {
        return PHONE.matcher(phone).matches();
    }
}
