/*
 * Serializes JSON with object keys sorted at every depth. Arrays and objects are rebuilt through
 * this writer's own value method, so nested objects are sorted too. All other values go to the
 * plain JSONStringer.
 */
package com.sec.engine.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class SortedJsonStringer extends JSONStringer {
	@Override
	public final JSONStringer value(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			// Deal with arrays recursively
			JSONArray original = (JSONArray) value;
			array();
			for (int i = 0, size = original.length(); i < size; i++) {
				value(original.get(i));
			}
			endArray();
			return this;
		} else {
			if (value instanceof JSONObject) {
				// Serialize objects sorted
				JSONObject original = (JSONObject) value;
				object();
				Iterator<String> keys = original.keys();
				// The keys are copied into a list first because keys() gives only an iterator,
				// which cannot be sorted.
				List<String> keysSorted = new ArrayList<String>();
				while (keys.hasNext()) {
					keysSorted.add(keys.next());
				}
				// Natural String order compares UTF-16 units, so {"b":1,"B":2,"a":3} is written as
				// {"B":2,"a":3,"b":1}.
				Collections.sort(keysSorted);
				for (final String key : keysSorted) {
					// key() returns this writer, so value here dispatches back into this override;
					// that is what sorts objects nested inside objects.
					key(key).value(original.get(key));
				}
				endObject();
				return this;
			} else {
				// Delegate to super.value if the value is not a JSON array or object
				return super.value(value);
			}
		}
	}
}
