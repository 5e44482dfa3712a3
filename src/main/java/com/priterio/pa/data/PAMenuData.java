/*
 * Holds one menu row: int image ids for the left and right sides, and the row's text.
 */
package com.priterio.pa.data;

public class PAMenuData  {
	/**
	 * No field has an initializer, so both image ids start at 0 and menuText is null until
	 * setMenuText runs.
	 */
	private int rightImageId;
	private int leftImageId;
	private String menuText;
	
	public PAMenuData () {
		
	}

	public void setRightImageId(int rightImageId) {
		this.rightImageId = rightImageId;
	}

	public int getRightImageId() {
		return rightImageId;
	}
	
	public void setLeftImageId (int leftImageId) {
		this.leftImageId = leftImageId;
	}
	
	public int getLeftImageId() {
		return leftImageId;
	}
	
	public void setMenuText (String menuText) {
		this.menuText = menuText;
	}
	
	public String getMenuText() {
		return menuText;
	}
	
}
