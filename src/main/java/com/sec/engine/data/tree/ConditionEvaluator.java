/*
 * Evaluates a Node tree built by NodeParser to a boolean, recursing through groups and combining
 * child results by group type. Subclasses supply matchValue for key/value leaves and resolveValue,
 * which gives the current value for a Key2 name. Malformed trees throw ValidationException instead
 * of returning false.
 */
package com.sec.engine.data.tree;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.config2.CacheKeyTable;
import com.sec.engine.data.error.ValidationException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class ConditionEvaluator {
	public enum Key2 implements CacheKeyTable {
		CHANNEL(CacheKeyTable.KEYS[0]),
		DEVICE_MODEL(CacheKeyTable.KEYS[1]),
		SYSTEM_VERSION(CacheKeyTable.KEYS[2]),
		ENGINE_VERSION(CacheKeyTable.KEYS[3]),
		SIGLIB_VERSION(CacheKeyTable.KEYS[4]),
		UUID(CacheKeyTable.KEYS[5]);

		/**
		 * Maps each constant's string from CacheKeyTable.KEYS to the constant; the static block
		 * fills it after all constants exist, and fromName returns null for unknown names.
		 */
		public static final Map<String, Key2> BY_NAME = new ArrayMap<>();

		static {
			for (final Key2 key : Key2.values()) {
				BY_NAME.put(key.value, key);
			}
		}

		public final String value;

		Key2(final String value) {
			this.value = value;
		}

		public static Key2 fromName(String name) {
			return BY_NAME.get(name);
		}
	}

	public abstract String resolveValue(Key2 key);
	public abstract boolean matchValue(final LeafNode leafNode);

	public final boolean evaluate(final Node node) throws ValidationException {
		if (node instanceof GroupNode) {
			final GroupNode andNode = (GroupNode) node;
			final List<Node> children = andNode.getChildren();

			// Empty groups are rejected for every type, so type 11 is never true with no children
			// and type 13 never reads a missing child.
			if (children.isEmpty()) {
				throw new ValidationException("data is empty");
			}

			// 11 = all children match, 12 = any child matches, 13 = first child does not match
			switch (andNode.getType()) {
				case 12:
					// Stops at the first child that matches.
					for (final Node child : children) {
						if (evaluate(child)) {
							return true;
						}
					}

					return false;
				case 11:
					// Stops at the first child that does not match.
					for (final Node child : children) {
						if (!evaluate(child)) {
							return false;
						}
					}

					return true;
				case 13:
					// Only the first child is read; any later children are ignored.
					return !evaluate(children.get(0));
				default:
					throw new ValidationException(andNode.getType() + " is unknown type");
			}
		} else if (node instanceof LeafNode) {
			return matchValue((LeafNode) node);
		} else if (node instanceof ValuesNode) {
			final ValuesNode valuesNode = (ValuesNode) node;

			switch (valuesNode.getType()) {
				case 31:
					final List<String> values = valuesNode.getValues();
					// An empty list gives false before the key is even looked up.
					if (values.isEmpty()) {
						return false;
					}

					// An unknown key name reaches resolveValue as null.
					final Key2 in = Key2.fromName(valuesNode.getKey());

					final String overrideValue = resolveValue(in);

					// Matching uses equals, so it is exact and case-sensitive; an empty or null
					// resolved value never matches, even when the list contains "".
					boolean isSet = !TextUtils.isEmpty(overrideValue) && values.contains(overrideValue);

					if (!isSet) {
						Arrays.toString(values.toArray());
					}

					return isSet;
				default:
					throw new ValidationException(valuesNode.getType() + " is unknown type");
			}
		}

		// A null node also reaches this line, because instanceof is false for null.
		throw new ValidationException(node + " is unknown type");
	}
}
