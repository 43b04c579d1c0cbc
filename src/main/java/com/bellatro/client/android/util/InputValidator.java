package com.bellatro.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.regex.Pattern;

/** Checks of what users type. */
public final class InputValidator {

    /** A phone number (7+ digits, or area code and number), an e-mail address, or a QQ/WeChat id. */
    private static final Pattern CONTACT = Pattern.compile(
            "\\d{7,}|\\d{3,4}-\\d{7,8}|[\\w.+-]+@[\\w-]+\\.[\\w.]+|(?i)(qq|微信|wechat|weixin|vx)[:：\\s]*[\\w-]{5,}");
    private static final String PREFS = "input_validator";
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

    /**
     * True when the user already sent this text twice among the last 5 sends kept on this device
     * (per user); otherwise the text is added to that history and false is returned.
     */
    public static boolean isRepeatedContent(Activity activity, User user, String content) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "sent_" + (user == null ? 0 : user.uid);
        String text = content == null ? "" : content.trim();
        try {
            JSONArray history = new JSONArray(sp.getString(key, "[]"));
            int same = 0;
            for (int i = 0; i < history.length(); i++) {
                if (text.equals(history.optString(i))) {
                    same++;
                }
            }
            if (same >= 2) {
                return true;
            }
            JSONArray kept = new JSONArray();
            for (int i = Math.max(0, history.length() - 4); i < history.length(); i++) {
                kept.put(history.optString(i));
            }
            sp.edit().putString(key, kept.put(text).toString()).apply();
        } catch (JSONException e) {
            sp.edit().remove(key).apply();
        }
        return false;
    }

    /** How often a user may post, from the send times kept on this device (per user). */
    public static class FrequencyChecker {

        /**
         * 0: allowed, and the time is recorded; 1: less than 10 s since the last send; 2: 5 sends
         * in the last minute already; -1: empty content (nothing to send).
         */
        public static int check(Context context, User user, String content) {
            if (content == null || content.trim().length() == 0) {
                return -1;
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "times_" + (user == null ? 0 : user.uid);
            long now = System.currentTimeMillis();
            StringBuilder kept = new StringBuilder();
            int lastMinute = 0;
            long last = 0;
            for (String t : sp.getString(key, "").split(",")) {
                long time = t.length() == 0 ? 0 : Long.parseLong(t);
                if (now - time < 60000L) {
                    lastMinute++;
                    last = Math.max(last, time);
                    kept.append(time).append(',');
                }
            }
            if (now - last < 10000L) {
                return 1;
            }
            if (lastMinute >= 5) {
                return 2;
            }
            sp.edit().putString(key, kept.append(now).toString()).apply();
            return 0;
        }
    }
}
