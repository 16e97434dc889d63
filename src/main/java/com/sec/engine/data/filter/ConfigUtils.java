/*
 * Static helpers that merge the current best Rule from CacheManager into skip lists, code maps and
 * function states. Each touched entry is tagged with the flag flagsForType derives from the rule's
 * type. When no CacheManager or rule exists, the helpers leave their input as it is, and a null
 * list or array input yields a new empty one. Non-null inputs are changed in place and returned.
 */
package com.sec.engine.data.filter;

import android.util.SparseIntArray;

import com.sec.engine.core.AppContext;
import com.sec.engine.cache4.CacheManager;
import com.sec.engine.config2.NameValue;
import com.sec.engine.config2.Rule;
import com.sec.engine.config2.TypedValue2;
import com.sec.engine.cache.store.CacheFlags;
import com.sec.engine.e.a.skip.SkipRecordList;
import com.sec.engine.scan4.FuncState;
import com.sec.engine.scan4.ScanEngine;

public final class ConfigUtils {
	public static boolean isFlagDisabled() {
		// True when ScanEngine reports that check 11 should not run.
		return !ScanEngine.getInstance().shouldRun(11);
	}

	/**
	 * Null when no CacheManager instance exists; callers treat null as no rule.
	 */
	public static Rule currentConfig() {
		CacheManager engine = CacheManager.getInstance();
		if (engine != null) {
			return engine.getBestConfig();
		}

		return null;
	}

	public static int maskFor(final TypedValue2 value) {
		return flagsForType(value.getType());
	}

	public static SkipRecordList applyConfig(SkipRecordList list) {
		if (list == null) {
			return new SkipRecordList();
		}

		int flags;
		Rule rule = currentConfig();

		if (rule != null) {
			flags = flagsForType(rule.getType());

			for (final NameValue nameValue : rule.getEntries()) {
				// The argument order passes the entry's value first and its name second.
				list.addRecord(nameValue.getValue(), nameValue.getName(), flags);
			}
		}

		return list;
	}

	public static SparseIntArray applyConfigToArray(SparseIntArray in) {
		if (in == null) {
			return new SparseIntArray();
		}

		SparseIntArray out = in;

		int flags;
		Rule rule = currentConfig();

		if (rule != null) {
			flags = flagsForType(rule.getType());

			for (final int code : rule.getIncludeIds()) {
				// -1 marks an absent code; a present value gets the flag ORed in, so 8 with rule
				// type 11 becomes 12, while an absent code is set to 4, and a stored -1 is also
				// treated as absent.
				int oldValue = out.get(code, -1);

				if (oldValue != -1) {
					out.put(code, (oldValue | flags));
				} else {
					out.put(code, flags);
				}
			}
		}

		return out;
	}

	/**
	 * Returns 1 when CacheFlags reports updates as ignored, and otherwise 0.
	 */
	public static int applyProbe(final AppContext context) {
		int code = 0;
		CacheFlags options = new CacheFlags(context);

		if (options.isUpdateIgnored()) {
			code = 1;
			flagsForType(options.getUpdateCount());
		}

		return code;
	}

	public static FuncState applyState(final FuncState state) {
		Rule config = currentConfig();

		if (config != null) {
			final int flags = flagsForType(config.getType());

			// Only states whose id the rule excludes are disabled and tagged; all others come back
			// unchanged.
			if (config.isExcluded(state.getId())) {
				state.disable();
				state.addFlags(flags);

				state.isEnabled();
				state.getFlags();
			}
		}

		return state;
	}

	// Rule types 11 and 12 map to flag 4, type 20 to flag 8, anything else to no flag.
	public static int flagsForType(final int type) {
		switch (type) {
			case 11:
			case 12:
				return 4;
			case 20:
				return 8;
		}

		return 0;
	}
}
