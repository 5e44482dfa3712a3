/*
 * Wraps a page of PAGameData entries in a public list created empty at construction. mIsNextPage
 * starts as "", and xmlResponse stays null until set.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListGameData  {
	public ArrayList<PAGameData> mListGameData =null;
	private String mIsNextPage = "";
	 
	public PAXmlResponseData xmlResponse = null;
	
	public PAListGameData () {
		mListGameData = new ArrayList<PAGameData>();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}
	
	
}
