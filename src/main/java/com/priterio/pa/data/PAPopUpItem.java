/*
 * An immutable pop-up menu row: the action id passed back to the click listener, a left icon, a
 * title and a right icon, all fixed by the constructor.
 */
package com.priterio.pa.data;

import android.graphics.drawable.Drawable;

/**
 * One entry of the Pocket Arena pop-up menu.
 */
public class PAPopUpItem {
	private int actionId;
	private Drawable icon;
	private String title;
	private Drawable rightIcon;

	public PAPopUpItem (int actionId, Drawable icon, String title, Drawable rightIcon) {
		this.actionId = actionId;
		this.icon = icon;
		this.title = title;
		this.rightIcon = rightIcon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getRightIcon() {
		return rightIcon;
	}

}
