/*
 * Runs an AppSource scan on whichever thread calls run. It listens to the source's callbacks and
 * forwards start, item and finish events to a ScanListener until a shared stop flag is set.
 * Instances are built by the nested Builder, which rejects a dispatcher that lacks any of its four
 * fields. The static getters and setters give the Builder access to those fields.
 */
package com.sec.engine.scan3;

import android.content.Context;

import com.sec.engine.search.AppSource;
import com.sec.engine.search.SearchListener;
import com.sec.engine.apkscan.ScanTarget;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanDispatcher implements SearchListener, Runnable {

	public AppSource scanSource;
	public ScanListener handler;
	/**
	 * Shared with the caller; once it is true, every callback stops forwarding events.
	 */
	public AtomicBoolean stopFlag;
	public Context context;

	public ScanDispatcher() {

	}


	@Override
	public final void run() {
		scanSource.scan(this);
		// Clearing the handler after the scan returns turns any later callback into a no-op,
		// because each callback checks the handler for null.
		this.handler = null;
	}

	public static AppSource setScanSource(ScanDispatcher instance, AppSource view) {
		instance.scanSource = view;
		return view;
	}

	public static ScanListener setHandler(ScanDispatcher instance, ScanListener view) {
		instance.handler = view;
		return view;
	}

	public static AtomicBoolean setStopFlag(ScanDispatcher instance, AtomicBoolean view) {
		instance.stopFlag = view;
		return view;
	}
	
	public static Context setContext(ScanDispatcher instance, Context view) {
		instance.context = view;
		return view;
	}

	public static Context getContext(ScanDispatcher instance) {
		return instance.context;
	}

	public static AppSource getScanSource(ScanDispatcher instance) {
		return instance.scanSource;
	}

	public static ScanListener getHandler(ScanDispatcher instance) {
		return instance.handler;
	}

	public static AtomicBoolean getStopFlag(ScanDispatcher instance) {
		return instance.stopFlag;
	}
	
	public final static class Builder {
		public final ScanDispatcher dispatcher = new ScanDispatcher();

		public final Builder setScanSource(AppSource view) {
			ScanDispatcher.setScanSource(dispatcher, view);
			return this;
		}

		public final Builder setHandler(ScanListener view) {
			ScanDispatcher.setHandler(dispatcher, view);
			return this;
		}
		
		public final Builder setContext(Context view) {
			ScanDispatcher.setContext(dispatcher, view);
			return this;
		}

		public final Builder setStopFlag(AtomicBoolean view) {
			ScanDispatcher.setStopFlag(dispatcher, view);
			return this;
		}

		/**
		 * Fields are checked in the order handler, source, context, stop flag, and the first
		 * missing one determines the exception message.
		 */
		public final ScanDispatcher build() {
			if (getHandler(dispatcher) == null) {
				throw new IllegalArgumentException("dispatcher handle not set!");
			}
			if (getScanSource(dispatcher) == null) {
				throw new IllegalArgumentException("scan data source not set!");
			}
			if (getContext(dispatcher) == null) {
				throw new IllegalArgumentException("context not set!");
			}
			if (getStopFlag(dispatcher) == null) {
				throw new IllegalArgumentException("stop flag not set!");
			}
			return dispatcher;
		}
	}


	/**
	 * Each item is passed to the handler's onError. The method returns true only when the item was
	 * forwarded, and false once the stop flag is set or the handler has been cleared.
	 */
	@Override
	public final boolean onItem(ScanTarget info) {
		if(!stopFlag.get() && handler != null) {
			handler.onError(info);
			return true;
		}
		return false;
	}


	@Override
	public final void onStart() {
		if(!stopFlag.get() && handler != null) {
			handler.onScanStart();
		}
	}


	@Override
	public final void onFinish(int item) {
		if(!stopFlag.get() && handler != null) {
			handler.onProgress(item);
		}
	}


	@Override
	public final void onTotal(int count) {
		// do nothing
	}
}
