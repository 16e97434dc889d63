/*
 * Node carrying one key/value pair, set together by set, which returns this; ConditionEvaluator
 * passes it to the subclass's matchValue.
 */
package com.sec.engine.data.tree;

public final class LeafNode extends Node {
	public String key;
	public String value;

	public LeafNode(final int type) {
		super(type);
	}

	public final LeafNode set(String key, String value) {
		this.key = key;
		this.value = value;
		return this;
	}

	public final String getValue() {
		return value;
	}

	public final String getKey() {
		return key;
	}
}
