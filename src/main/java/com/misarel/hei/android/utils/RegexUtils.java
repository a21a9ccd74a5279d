package com.misarel.hei.android.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /** Chinese characters only, with the middle dot of minority and foreign names. */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    /** 18-character mainland id: region, birth date yyyyMMdd, sequence, check digit or X. */
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");

    public static boolean checkChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    public static boolean checkIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }
}
