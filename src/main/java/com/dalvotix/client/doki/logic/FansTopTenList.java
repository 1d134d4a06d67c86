/*
 * Sets up a list logic for top-ten fan entries under the given tag and callback. Its parse step
 * writes the raw reply string to the debug log.
 */
package com.dalvotix.client.doki.logic;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class FansTopTenList extends ListLogic<DokiFansTopTenEntity> {

	private int page;

	public FansTopTenList(String tag, LogicCallback callback) {
		super(tag, callback);

	}



	@Override
	protected ArrayList<DokiFansTopTenEntity> parseData(String jsonString, LogicResult result) throws JSONException {
		KGLog.d("KKKKK "+jsonString);
		return null;
	}

}
