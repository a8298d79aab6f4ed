/*
 * Callback passing back an image id with a change flag, and a private flag.
 */
package com.tordalia.app.listener;

public interface GridBackListener {

	public void getImageId(int ID, boolean isChange);

	public void getPrivate(boolean isPrivate);
}
