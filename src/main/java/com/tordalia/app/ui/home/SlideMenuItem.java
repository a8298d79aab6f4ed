/*
 * Immutable holder for one side-menu entry: a title string id, icons for unchecked and checked
 * rows, and the activity class to open, or null when the click listener handles the entry itself.
 */
package com.tordalia.app.ui.home;

public class SlideMenuItem {

	private int stringId;
	private int drawNormalId;
	private int drawPressId;
	private Class<?> cls;

	public SlideMenuItem(int stringId, int drawNormalId, int drawPressId, Class<?> cls) {
		super();
		this.stringId = stringId;
		this.drawNormalId = drawNormalId;
		this.drawPressId = drawPressId;
		this.cls = cls;
	}

	public int getStringId() {
		return stringId;
	}

	public int getDrawNormalId() {
		return drawNormalId;
	}

	public int getDrawPressId() {
		return drawPressId;
	}

	public Class<?> getCls() {
		return cls;
	}
}
