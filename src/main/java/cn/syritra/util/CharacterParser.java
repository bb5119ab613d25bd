/*
 * Turns names into toneless lowercase pinyin, and from that into a one-letter index key. One
 * shared instance holds the output format, which is set once in the constructor and only read
 * afterwards.
 */
package cn.syritra.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，例如 "张三" 得 "zhangsan"；其他字符原样保留。
 */
public class CharacterParser {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CharacterParser characterParser = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 多音字取第一个读音；null 得 ""
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyins = null;
            try {
                // Characters without a reading, such as Latin letters, digits or spaces, make this
                // return null and are then copied as they are.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 名字拼音的大写首字母，用于索引；A–Z 以外的（数字、符号、空）归到 "#"
     */
    public String getSortLetter(String name) {
        // trim drops leading spaces first, so " li" gives "L", while "", null or spaces only give
        // "#".
        String spelling = getSelling(name).trim();
        String sortString = spelling.isEmpty() ? "#" : spelling.substring(0, 1).toUpperCase();
        // Only a plain ASCII capital passes. "3号" gives "3" and "é" gives "É", and both map to
        // "#".
        return sortString.matches("[A-Z]") ? sortString : "#";
    }
}
