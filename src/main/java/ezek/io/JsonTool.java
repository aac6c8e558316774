package ezek.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {

	public static JSONObject toJsonObject(String text) throws JSONException {
		return new JSONObject(text);
	}

	/**
	 * Each row of the array as a map of its keys to their values as strings (a number 3 gives
	 * "3"). keys names the keys to keep; null keeps every key.
	 */
	public static List<Map<String, String>> convertJSONArrayToList(JSONArray array, String[] keys)
			throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> it = keys == null ? row.keys() : Arrays.asList(keys).iterator();
			while (it.hasNext()) {
				String key = it.next();
				map.put(key, row.optString(key));
			}
			list.add(map);
		}
		return list;
	}
}
