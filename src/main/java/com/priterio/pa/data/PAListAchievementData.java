/*
 * Groups a page of achievement entries with the user's info and a more-pages flag. The constructor
 * creates an empty list and an empty PAUserInfoData so neither starts null, while xmlResponse
 * stays null until assigned.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListAchievementData  {
	public ArrayList<PAAchievementData> mListAchievementData = null;
	public PAUserInfoData mUserData = null;
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;
	
	public PAListAchievementData () {
		mListAchievementData = new ArrayList<PAAchievementData>();
		mUserData = new PAUserInfoData();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}
}
