/*
 * Wraps a list of ad settings as the adList field for Gson; the getter returns the stored list
 * itself.
 */
package com.welsaro.base.ad;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class AdListConfigDO {

	@Expose
	private ArrayList<AdConfigDOBase> adList;

	public ArrayList<AdConfigDOBase> getAdList() {
		return adList;
	}

	public void setAdList(final ArrayList<AdConfigDOBase> pAdList) {
		adList = pAdList;
	}
}
