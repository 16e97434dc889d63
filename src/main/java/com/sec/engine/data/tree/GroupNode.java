/*
 * Node holding an ordered, mutable list of children; add appends and returns this for chaining,
 * and the node's type decides how ConditionEvaluator combines the children.
 */
package com.sec.engine.data.tree;

import java.util.ArrayList;
import java.util.List;

public final class GroupNode extends Node {
	public final List<Node> children;

	public GroupNode(final int type) {
		super(type);
		children = new ArrayList<>();
	}

	public final GroupNode add(Node node) {
		children.add(node);
		return this;
	}

	public final List<Node> getChildren() {
		return children;
	}
}
