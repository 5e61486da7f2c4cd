package com.welsaro.base.ad;

import java.util.ArrayList;

import k9.a_2;

/**
 * Holds the list of ad entries; the list may be null when unset.
 */
public class AdListConfigDO {

	@a_2
	private ArrayList<AdConfigDOBase> adList;

	public ArrayList<AdConfigDOBase> getAdList() {
		return adList;
	}

	public void setAdList(final ArrayList<AdConfigDOBase> pAdList) {
		adList = pAdList;
	}
}
