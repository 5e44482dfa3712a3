/*
 * Wraps a page of ads in a public list that is empty after construction. mIsNextPage starts as ""
 * and is kept as text, and xmlResponse stays null until a caller assigns it.
 */
package com.priterio.pa.data;

import java.util.ArrayList;

public class PAListAdsData  {
	public ArrayList<PAAdsData> mListAdsData = null;
	private String mIsNextPage = "";
	
	public PAXmlResponseData xmlResponse = null;
	
	public PAListAdsData () {
		mListAdsData = new ArrayList<PAAdsData>();
	}

	public String getIsNextPage() {
		return mIsNextPage;
	}

	public void setIsNextPage(String isNextPage) {
		this.mIsNextPage = isNextPage;
	}
}
