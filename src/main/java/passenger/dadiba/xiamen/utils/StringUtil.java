/*
 * Tests a string for null or zero length; a string of only whitespace counts as not empty.
 */
package passenger.dadiba.xiamen.utils;

public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
