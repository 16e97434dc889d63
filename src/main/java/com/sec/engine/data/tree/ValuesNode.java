/*
 * Node pairing one key with an ordered list of accepted strings; under type 31, ConditionEvaluator
 * matches when the resolved value for the key is in the list, and the builder methods return this
 * for chaining.
 */
package com.sec.engine.data.tree;

import java.util.ArrayList;
import java.util.List;

public final class ValuesNode extends Node {
	public final List<String> values;
	public String key;

	public ValuesNode(final int type) {
		super(type);
		values = new ArrayList<>();
	}

	public final ValuesNode addValue(final String value) {
		values.add(value);
		return this;
	}

	public final ValuesNode setKey(String key) {
		this.key = key;
		return this;
	}

	public final String getKey() {
		return key;
	}

	public final List<String> getValues() {
		return values;
	}
}
