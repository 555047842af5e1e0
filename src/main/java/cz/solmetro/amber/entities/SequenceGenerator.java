/*
 * Hands out numbers per sequence group for one generator identifier, backed by
 * SequenceGeneratorData rows. inc and set find or create the group's row and let it change and
 * save itself.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.filters.SequenceGeneratorFilter;

import java.util.UUID;

public class SequenceGenerator {

	private final UUID _generatorIdentifier;

	public SequenceGenerator(UUID generatorIdentifier) {
		_generatorIdentifier = generatorIdentifier;
    }

	public SequenceGeneratorData getData(String sequenceGroup){
		SequenceGeneratorFilter filter = new SequenceGeneratorFilter();
		filter.generatorIdentifier = _generatorIdentifier;
		filter.sequenceGroup = sequenceGroup;

		return new EntityCollection<SequenceGeneratorData>(SequenceGeneratorData.class, filter).singleOrNull();
	}

	public int inc(String sequenceGroup){
		return getOrCreateData(sequenceGroup).createSequenceNumber();
    }

	public void set(String sequenceGroup, int sequenceNumber){
		getOrCreateData(sequenceGroup).setSequenceNumber(sequenceNumber);
	}

	/**
	 * A new row starts at 0 and is not saved here; it is saved by the first inc or set. For
	 * example, the first inc on a new group turns 0 into 1, saves, and returns 1.
	 */
	private SequenceGeneratorData getOrCreateData(String sequenceGroup) {
		SequenceGeneratorData data = getData(sequenceGroup);
		if (data == null){
			data = new SequenceGeneratorData(_generatorIdentifier, sequenceGroup);
		}
		return data;
	}
}
