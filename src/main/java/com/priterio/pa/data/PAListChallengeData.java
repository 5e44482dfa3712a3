/*
 * Wraps a page of challenges in a public list created empty by the constructor. A text more-pages
 * flag starts as "", and xmlResponse stays null until assigned.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListChallengeData  {
	public ArrayList <PAChallengeData> mListChallengeData = null;
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;
	
	public PAListChallengeData () {
		mListChallengeData = new ArrayList<PAChallengeData>();
	}
	
	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}
}
