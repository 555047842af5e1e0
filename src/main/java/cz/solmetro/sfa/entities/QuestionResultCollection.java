/*
 * Question result collection that only forwards its optional filter to
 * QuestionResultCollectionBase, which does the loading.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.QuestionResultCollectionBase;
import cz.solmetro.sfa.filters.QuestionResultFilter;

public class QuestionResultCollection extends QuestionResultCollectionBase {

	public QuestionResultCollection() {
		super();
	}

	public QuestionResultCollection(QuestionResultFilter filter) {
		super(filter);

	}

}
