/*
 * Turns one JSON object into a saved entity of the given class: it looks the entity up by the
 * object's Id through the application's DAO, creates a fresh instance when none exists, then
 * applies the JSON and saves.
 */
package cz.solmetro.amber.eet.utils;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ReflectionUtils;

import java.util.UUID;

import org.json.JSONObject;

public class JsonCooperator<T extends SfaEntity> {

	private final Class<T> _entityClass;

	public JsonCooperator(Class<T> entityClass) {
		this._entityClass = entityClass;
	}

	public T saveJsonEntity(JSONObject json) throws Exception {
		UUID id = JsonUtility.GetUUID(json, "Id", false);
		SfaEntity entity = Application.getInstance().getDao(_entityClass).load(id);

		if (entity == null)
			entity = ReflectionUtils.newInstance(_entityClass);

		entity.updateFromJson(json);
		entity.save();
		return (T) entity;
	}

}
