/*
 * Runs each character through pinyin4j with lowercase, toneless output and ü written as "v",
 * appending a reading where one exists and the character itself otherwise. Each call uses its own
 * builder and format, so no state is shared between calls.
 */
package com.bellatro.client.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese text to Latin pinyin; other characters are kept as they are. */
public final class PinyinConverter {

    private PinyinConverter() {
    }

    /** "宝马X5" gives "baomaX5"; null gives "". */
    public static String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Walks UTF-16 chars, so a character outside the basic plane arrives as two surrogates;
        // with no reading for either, both are appended in order and the pair stays whole.
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            // If the format is rejected, the exception is swallowed and pinyins stays null, so the
            // character is copied unchanged.
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            // A character with several readings contributes only the first entry of the array.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
