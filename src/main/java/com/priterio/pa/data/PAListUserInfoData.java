/*
 * Wraps a page of user profiles in a public list created empty by the constructor. A text
 * more-pages flag starts as "", and xmlResponse stays null until assigned.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListUserInfoData {
	public ArrayList <PAUserInfoData> mListUserInfo = null;
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;

	public PAListUserInfoData () {
		mListUserInfo = new ArrayList<PAUserInfoData>();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}

}
