/*
 * Builds the parameter string and the MD5 signature for a payment request held in a BestPayModel.
 * The String fields are read by reflection into a TreeMap, so keys come out sorted and null fields
 * drop out. getSign signs that string without the SIGN and SIGNTYPE entries. buildPayParams sends
 * every field that is set.
 */
package passenger.dadiba.xiamen.utils;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.model.BestPayModel;

/**
 * 翼支付请求参数：按字段名排序的 NAME=value，以 & 连接
 */
public class ParamsUtil {

    /**
     * 商户订单号即平台订单号
     */
    public static String buildOrderNo(String orderNo) {
        return orderNo;
    }

    /**
     * 签名：除 SIGN、SIGNTYPE 外的参数串加 "&KEY=" + key，取 MD5（大写十六进制）
     */
    public static String getSign(BestPayModel model, String key) {
        Map<String, String> params = toMap(model);
        // The signature fields are left out of the text being signed.
        params.remove("SIGN");
        params.remove("SIGNTYPE");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((join(params) + "&KEY=" + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into the range 0..255, so %02X always gives two
                // digits; e.g. byte -1 becomes "FF".
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String buildPayParams(BestPayModel model) {
        return join(toMap(model));
    }

    /**
     * 未设置（null）的字段不出现
     */
    private static Map<String, String> toMap(BestPayModel model) {
        Map<String, String> params = new TreeMap<>();
        for (Field field : BestPayModel.class.getDeclaredFields()) {
            // Only String fields are copied; fields of any other type never reach the request.
            if (field.getType() != String.class) {
                continue;
            }
            // Needed because the fields may be private.
            field.setAccessible(true);
            try {
                Object value = field.get(model);
                if (value != null) {
                    // Keys are the Java field names, so renaming a field changes the request text
                    // and its signature.
                    params.put(field.getName(), (String) value);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return params;
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
