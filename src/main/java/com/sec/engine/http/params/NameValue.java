/*
 * Mutable request parameter whose value is any Object; FormPost sends the value as text through
 * toString().
 */
package com.sec.engine.http.params;

public final class NameValue {
	public String name;
	public Object value;

	public final String getName() {
		return this.name;
	}

	public final Object getValue() {
		return this.value;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

}
