/*
 * Holds a function id, an enabled switch that starts true and can only be turned off, and an int
 * bit mask of flags that starts at 0.
 */
package com.sec.engine.scan4;

public final class FuncState
{
	public final int id;
	public boolean enabled;
	public int flags;

	public FuncState(int id)
	{
		this.id = id;
		this.enabled = true;
		this.flags = 0;
	}

	public static FuncState create(int id)
	{
		return new FuncState(id);
	}

	public final int getFlags()
	{
		return flags;
	}

	public final void clearFlags(int flags)
	{
		// Clears every bit set in the argument; for example flags 14 with clearFlags(12) leaves 2.
		this.flags = this.flags & ~flags;
	}

	public final boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	public final int getId()
	{
		return id;
	}

	public final void addFlags(int flags)
	{
		this.flags = this.flags | flags;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void disable()
	{
		this.enabled = false;
	}
}
