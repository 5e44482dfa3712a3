/*
 * Bundles one notification response: a list of challenges, a list of history entries, the user's
 * info and a more-pages flag. The constructor creates all three containers so none is null at
 * first, while xmlResponse starts null.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PANotifyParcel  {
	public ArrayList <PAChallengeData> mListChallengeData = null;
	public ArrayList <PAHistoryData> mListHistoryData = null;
	public PAUserInfoData mUserInfoData = null; 
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;
	
	public PANotifyParcel () {
		mListChallengeData = new ArrayList<PAChallengeData>();
		mListHistoryData = new  ArrayList<PAHistoryData>();
		mUserInfoData = new PAUserInfoData();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}

}
