/*
 * Feeds a named child of a parent JSON object through a JsonCooperator, which loads or creates,
 * updates and saves the matching entity. It handles either a single object or each element of an
 * array, returning the saved entities.
 */
package cz.solmetro.amber.eet.utils;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EntityUtils {

	/** Zpracovani JSON entity. */
	public static <T extends SfaEntity> T processJson(JSONObject parentJson, String fieldName,
			JsonCooperator<T> cooperator) throws Exception {
		if (fieldExists(parentJson, fieldName)) {
			JSONObject json = (JSONObject) parentJson.get(fieldName);
			T dbEntity = cooperator.saveJsonEntity(json);
			return dbEntity;
		} else
			return null;
	}
	

	/** Zpracovani JSON kolekce entity. */
	public static <T extends SfaEntity> List<T> processJsonCollection(JSONObject parentJson, String fieldName,
			JsonCooperator<T> cooperator) throws Exception {
		// An absent or null field returns null, while an empty array returns an empty list.
		// Elements are saved one at a time, so a failure midway leaves the earlier ones already
		// saved.
		if (fieldExists(parentJson, fieldName)) {
			List<T> ret = new ArrayList<T>();
			JSONArray accountsJson = (JSONArray) parentJson.get(fieldName);
			for (int i = 0; i < accountsJson.length(); i++) {
				JSONObject json = (JSONObject) accountsJson.get(i);
				T dbEntity = cooperator.saveJsonEntity(json);
				ret.add(dbEntity);
			}

			return ret;
		} else
			return null;
	}


	private static boolean fieldExists(JSONObject json, String fieldName) {
		return json.has(fieldName) && !json.isNull(fieldName);
	}

}
