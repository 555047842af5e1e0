/*
 * Maps an identifier, given as UUID or text, to a SynchronizationMode by comparing it
 * case-insensitively with three fixed identifiers; a null UUID or an unrecognised id gives
 * SyncDifferential.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.sync.SynchronizationMode;

import java.util.UUID;

public class SyncUtils {
	/**
	 * get SynchronizationMode from Id (UUID)
	 * 
	 * @param id
	 * @return
	 */
	public static SynchronizationMode getSynchronizationModeFromId(UUID id) {
		if (id == null) {
			return SynchronizationMode.SyncDifferential;
		}
		return getSynchronizationModeFromId(id.toString());
	}

	/**
	 * get SynchronizationMode from Id (UUID)
	 * 
	 * @param id
	 * @return
	 */
	public static SynchronizationMode getSynchronizationModeFromId(String id) {
		// This overload has no null test, so callers must pass a non-null string; the UUID
		// overload handles null itself.
		if (id.equalsIgnoreCase("98b6f9ba-5fd4-47ab-966d-54098b0858a5"))
			return SynchronizationMode.SyncDifferential;
		if (id.equalsIgnoreCase("e3554ae8-aa06-45f9-9d1b-35a234bbaac7"))
			return SynchronizationMode.SyncComplete;
		if (id.equalsIgnoreCase("48878676-eafc-40f1-b0b7-5c14e2264bea"))
			return SynchronizationMode.UploadEntities;
		return SynchronizationMode.SyncDifferential;
	}
}
