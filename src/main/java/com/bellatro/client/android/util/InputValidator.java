package com.bellatro.client.android.util;

import java.util.regex.Pattern;

/** Checks of what users type. */
public final class InputValidator {

    /** A phone number (7+ digits, or area code and number), an e-mail address, or a QQ/WeChat id. */
    private static final Pattern CONTACT = Pattern.compile(
            "\\d{7,}|\\d{3,4}-\\d{7,8}|[\\w.+-]+@[\\w-]+\\.[\\w.]+|(?i)(qq|微信|wechat|weixin|vx)[:：\\s]*[\\w-]{5,}");
    private static final String[] ILLEGAL_NAME_WORDS = { "先生", "小姐", "女士", "老板", "经理", "测试" };

    private InputValidator() {
    }

    /** 11 digits starting with 1, e.g. "13912345678". */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean isMobilePhone(String s) {
        return isMobileNumber(s);
    }

    public static boolean isValidMobile(String s) {
        return isMobileNumber(s);
    }

    public static boolean isEmailAddress(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isEmail(String s) {
        return isEmailAddress(s);
    }

    /** Chinese characters only, parts of a foreign name may be joined by "·". */
    public static boolean isChineseName(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /** Titles that are not part of a real name, e.g. "王先生". */
    public static boolean hasIllegalWord(String s) {
        for (String word : ILLEGAL_NAME_WORDS) {
            if (s != null && s.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** Latin letters, words joined by a space, ".", "'" or "-". */
    public static boolean isEnglishName(String s) {
        return s != null && s.matches("[A-Za-z]+([ .'-]+[A-Za-z]+)*\\.?");
    }

    /** 2 to 50 characters holding a letter, without markup characters. */
    public static boolean isValidCompanyOrJob(String s) {
        String t = s == null ? "" : s.trim();
        return t.length() >= 2 && t.length() <= 50 && t.matches("(?s).*\\p{L}.*") && !t.matches("(?s).*[<>\"'\\\\].*");
    }

    /** Text made safe to put inside HTML markup. */
    public static String htmlEscape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    public static boolean containsContactInfo(String s) {
        return s != null && CONTACT.matcher(s).find();
    }
}
