package cn.raltazo.icareclient.http;

import cn.raltazo.icareclient.util.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply {"status":int,"info":String,"data":any}; data is kept as JSON text, a string
 * value as the string itself.
 */
public class Response {
    /** Status of a reply that could not be read */
    static final int STATUS_ERROR = -1;

    private int status;
    public String info = "";
    public String data = "";
    /** True when the reply comes from the cache, not the network */
    public boolean isCache;

    public Response(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-numeric status throws, so the reply counts as unreadable.
            status = object.getInt(Const.response_status);
            info = object.optString(Const.response_info);
            Object value = object.opt(Const.response_data);
            // Absent or JSON null data leaves data as "", never null.
            if (value != null && value != JSONObject.NULL) {
                // Objects and arrays become JSON text; a string stays unquoted.
                data = value.toString();
            }
        } catch (Exception e) {
            status = STATUS_ERROR;
            info = "服务器返回数据有误";
        }
    }

    /** A failure made on this side, e.g. no network. */
    Response(int status, String info) {
        this.status = status;
        this.info = info;
    }

    public void isCache(boolean isCache) {
        this.isCache = isCache;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public JSONObject jSONFromData() throws JSONException {
        // Throws JSONException when data is "" or not an object, e.g. an array.
        return new JSONObject(data);
    }
}
