/*
 * Builds a relative GET address by appending each map entry as key=value, in the map's iteration
 * order, with '?' before the first and '&' before the rest; keys are not encoded.
 */
package passenger.dadiba.xiamen.api;

import java.util.Map;

/**
 * 接口地址拼接
 */
public class Api {

    /**
     * 返回带查询串的相对地址：path?k1=v1&k2=v2，按 map 的顺序；值按调用方给出的原样拼接
     * （部分调用方已自行 URLEncoder 编码）。
     */
    public static String getTipInfo(String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(path);
        // The separator switches after the first entry, and an empty map returns the path
        // unchanged.
        char sep = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
            sep = '&';
        }
        return sb.toString();
    }
}
