package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class SyncDownloadActivityMaxNumberOfDays implements Value<Integer> {

	@Override
	public Integer value() throws Exception {
		// falls back to a year when the setting is missing
		Setting setting = SfaApp.getInstance().getDao(Setting.class)
				.load(UUID.fromString("e4f2210b-b620-4a5d-994e-84592d1e2a4f"));
		return setting == null ? 365 : setting.getValueDecimal().intValue();
	}
}
