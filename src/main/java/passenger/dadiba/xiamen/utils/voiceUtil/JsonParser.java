/*
 * Pulls text out of speech-recognition and translation result JSON. Malformed JSON is caught
 * rather than thrown.
 */
package passenger.dadiba.xiamen.utils.voiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞识别结果 JSON
 */
public class JsonParser {

    /**
     * 听写结果 {"ws":[{"cw":[{"w":"词"}]}]}：每个 ws 取第一个候选词 w，依次连接
     */
    public static String parseIatResult(String json) {
        StringBuilder sb = new StringBuilder();
        // On a JSON error, the text built before the error is kept and returned.
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate word of each segment is used. An empty cw array throws,
                // which ends parsing at that point.
                sb.append(cw.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 翻译结果 {"trans_result":{"src":"原文","dst":"译文"}} 中 key 对应的文本，没有时为 null
     */
    public static String parseTransResult(String json, String key) {
        try {
            JSONObject trans = new JSONObject(json).optJSONObject("trans_result");
            return trans == null ? null : trans.optString(key, null);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
