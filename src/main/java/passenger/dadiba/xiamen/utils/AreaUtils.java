/*
 * Loads a three-level JSON tree into the static doc and answers name lookups on it. The tree is an
 * array of objects with a "name" and a "sub" array whose items nest the same way. The constructor
 * must run first because every lookup reads doc, and each new instance replaces doc for all
 * callers. Lookups return a LinkedHashMap of names in file order, each mapped to 0.
 */
package passenger.dadiba.xiamen.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaUtils{

    /**
     * Shared by all static lookups and set only by the constructor.
     */
    static JSONArray doc;

    public AreaUtils(InputStream inputStream) {
        super();
        try {
            // The whole stream is decoded with the platform default charset; if reading or parsing
            // throws, the trace is printed and doc keeps its earlier value.
            byte[]data = readStream(inputStream);
            String json = new String(data);
            doc = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取所有省
     */
    public static Map<String, Integer> getProvince() {

        // Every value is 0; a repeated name keeps a single key in its first position.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        try {
            for (int i = 0; i < doc.length(); i++) {
                map.put(doc.getJSONObject(i).getString("name"), 0);
            }
        }catch (JSONException e){
            e .printStackTrace();
        }

        return map;

    }

    /**
     * 读取某一省对应 的市
     */
    public static Map<String, Integer> getCity(String province) {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        try {
            for (int i = 0; i < doc.length(); i++) {
                JSONObject ele = doc.getJSONObject(i);
                // Only the first top-level object with this name is used, and the break stops the
                // search there; no match returns an empty map.
                if (ele.get("name").toString().equals(province)) {
    //    获取某省的市
                    JSONArray subArray=ele.getJSONArray("sub");
                    for (int j = 0; j < subArray.length(); j++) {

                        map.put(subArray.getJSONObject(j).getString("name"), 0);
                    }
                    break;
                }
            }
        }catch (JSONException e){
            e .printStackTrace();
        }

        return map;

    }

    /**
     * 读取某一市 对应的县
     */
    public static Map<String, Integer> getArea(String province, String city) {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        try {
            for (int i = 0; i < doc.length(); i++) {

                JSONObject ele =doc.getJSONObject(i);
                // Finds the first matching top-level name, then the first matching city inside it.
                // Any exception is swallowed, so missing keys give the names collected up to that
                // point.
                if (ele.get("name").toString().equals(province)) {
                    JSONArray subArray=ele.getJSONArray("sub");
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONObject cityEle =subArray.getJSONObject(j);
                        if (cityEle.getString("name").equals(city)) {
                            JSONArray areaArray = cityEle.getJSONArray("sub");
                            for (int k = 0; k < areaArray.length(); k++) {
                                map.put(areaArray.getJSONObject(k).getString("name"), 0);

                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){

        }
        return map;

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
     * including the caller's input stream.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while( (len = inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream .close();
        return outStream.toByteArray();
    }


}
