/*
 * Base of the condition tree, holding the fixed integer type code read from JSON.
 */
package com.sec.engine.data.tree;

public abstract class Node {
	public final int type;

	public Node(final int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}
}
