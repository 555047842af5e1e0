package cz.solmetro.amber.eet.data;

import cz.solmetro.amber.sync.utils.DeviceInfo;

import flexjson.JSON;

import java.util.List;

/**
 * Wrapper data objekt dat. Pouziva se na to, aby se hlavni seznam entit serializoval jako Entities.
 * 
 */
public class RequestData {

	private final DeviceInfo _deviceInfo;
	private final List<Object> _entities;

	public RequestData(DeviceInfo deviceInfo, List<Object> entities) {
		this._deviceInfo = deviceInfo;
		this._entities = entities;
	}

	/**
	 * Forces the list into the serialized output, so it appears as the Entities element beside the
	 * device info.
	 */
	@JSON(include = true)
	public List<Object> getEntities() {
		return _entities;
	}

	public DeviceInfo getDeviceInfo() {
		return _deviceInfo;
	}
}
