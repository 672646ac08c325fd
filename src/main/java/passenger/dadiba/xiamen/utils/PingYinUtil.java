/*
 * Turns Chinese text into pinyin with pinyin4j: getPingYin gives full lowercase readings without
 * tones, and converterToFirstSpell gives uppercase first letters. Where a character has several
 * readings, both methods take the first one pinyin4j returns.
 */
package passenger.dadiba.xiamen.utils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {
    /**
     * 查看完整拼音
     */
    public static String getPingYin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, so "绿" gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String NamePingYin = "";
        Pattern p = Pattern.compile("^[\u4E00-\u9FA5A-Za-z_]+$");
        // Converts only when the first character of the untrimmed name is a Han character in
        // U+4E00–U+9FA5, a Latin letter or an underscore; otherwise the result is "", e.g. for
        // "1张" or " 张". An empty name throws on substring.
        if (p.matcher(name.substring(0, 1)).find()) {
            char[] input = name.trim().toCharArray();
            try {
                for (int i = 0; i < input.length; i++) {
                    // Han characters become their first reading and anything else is copied as it
                    // is, e.g. "张a" gives "zhanga". If the format is rejected, the text built so
                    // far is returned.
                    if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                        NamePingYin = NamePingYin + temp[0];
                    } else {
                        NamePingYin = NamePingYin + Character.toString(input[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return NamePingYin;
    }
    /**
     * 转换为首拼（大写）
     */
    public static String converterToFirstSpell(String hanzi){
        // Each char above 128 becomes the first letter of its first uppercase reading; chars at or
        // below 128, and those with no reading (such as "·"), are copied as they are. For example,
        // "张a1" gives "Za1".
        String pinyinName = "";
        char[] nameChar = hanzi.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    pinyinName += readings == null ? nameChar[i] : readings[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }else{
                pinyinName += nameChar[i];
            }
        }

        return pinyinName;
    }
}
