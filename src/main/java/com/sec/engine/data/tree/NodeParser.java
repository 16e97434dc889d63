/*
 * Builds a Node tree from JSON recursively and evaluates it through a ConditionEvaluator. parse
 * reads "t" and dispatches by its tens digit: groups recurse over the array "d", leaves take the
 * strings "k" and "v", and value nodes take the key "k" and the string array "v". A missing field
 * or an unknown kind raises JSONException, and evaluation errors surface as ValidationException.
 */
package com.sec.engine.data.tree;

import com.sec.engine.data.error.ValidationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class NodeParser {
	public final ConditionEvaluator evaluator;

	public NodeParser(final ConditionEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	// The tens digit of "t" selects the node kind: 1 = group, 2 = key/value, 3 = key with value list.
	public static Node parse(final JSONObject node) throws JSONException {
		final int type = node.getInt("t");

		// The full code is kept in the node for the evaluator: t=12 gives a group of type 12, t=31
		// gives a ValuesNode, and t=5 or t=-12 has no matching kind and falls through to the
		// exception.
		if (type / 10 == 1) {
			final JSONArray jsonArray = node.getJSONArray("d");
			final GroupNode groupNode = new GroupNode(type);

			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				// Recursion depth follows the JSON nesting depth.
				groupNode.add(parse(jsonArray.getJSONObject(i)));
			}

			return groupNode;
		} else if (type / 10 == 2) {
			final String key = node.getString("k");
			final String value = node.getString("v");

			return new LeafNode(type).set(key, value);
		} else if (type / 10 == 3) {
			final JSONArray jsonArray = node.getJSONArray("v");
			final String key = node.getString("k");

			final ValuesNode valuesNode = new ValuesNode(type).setKey(key);

			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				valuesNode.addValue(jsonArray.getString(i));
			}

			return valuesNode;
		}

		throw new JSONException((type / 10) + " is unknown data type");
	}

	public final boolean evaluate(final Node node) throws ValidationException {
		return evaluator.evaluate(node);
	}
}
