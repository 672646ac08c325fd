/*
 * Serializes any object to JSON text using a new default Gson instance.
 */
package passenger.dadiba.xiamen.utils;

import com.google.gson.Gson;

public class GsonUtils {

    /**
     * 对象转 JSON 文本
     */
    public static String BeanToGson(Object object) {
        return new Gson().toJson(object);
    }
}
