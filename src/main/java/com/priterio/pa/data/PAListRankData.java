/*
 * Pairs a page of rank rows with a PAUserInfoData for the user. The constructor creates both so
 * neither is null at first. mIsNextPage starts as "" and xmlResponse as null.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListRankData  {
	public ArrayList<PARankData> mListRankData = null;
	public PAUserInfoData mUserData = null;
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;
	
	public PAListRankData () {
		mListRankData = new ArrayList<PARankData>();
		mUserData = new PAUserInfoData();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}
	
	
}
