/*
 * Callback base for network requests. Binding to the main looper lets subclasses touch views in
 * their callbacks, whichever thread built the handler.
 */
package com.tordalia.app.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of an OFNetWorkThread on the main thread.
 */
public abstract class OFNetHandler extends Handler {

	public OFNetHandler() {
		super(Looper.getMainLooper());
	}

	/** A reply arrived; result may still be an error code. */
	public abstract void onSuccess(OFNetMessage msg);

	/** No readable reply; msg.errors names the failure. */
	public abstract void onFailure(OFNetMessage msg);

	/** After onSuccess or onFailure. */
	public abstract void onFinish(OFNetMessage msg);
}
