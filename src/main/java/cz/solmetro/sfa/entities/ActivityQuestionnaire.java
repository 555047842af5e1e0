/*
 * ORMLite entity for tblActivityQuestionnaire that binds an activity, a questionnaire, a related
 * SfaEntity and the id of an originating questionnaire. Both constructors forward straight to
 * ActivityQuestionnaireBase, and the second also passes an existing ActivityQuestionnaire to copy
 * from.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.entities.base.ActivityQuestionnaireBase;

import java.util.UUID;

@DatabaseTable(tableName = "tblActivityQuestionnaire")
public class ActivityQuestionnaire extends ActivityQuestionnaireBase {


	private static final long serialVersionUID = 6556237653748970089L;

	/**
	 * The empty constructor is needed by ORMLite to instantiate rows.
	 */
	public ActivityQuestionnaire() {
    }

    public ActivityQuestionnaire(final ActivitySfa activity, final Questionnaire questionnaire, final SfaEntity entity,
                                 final UUID originatingQuestionnaireId) {
        super(activity, questionnaire, entity, originatingQuestionnaireId);
    }

    public ActivityQuestionnaire(final ActivitySfa activity, final Questionnaire questionnaire, final SfaEntity entity,
                                 final UUID originatingQuestionnaireId, final ActivityQuestionnaire copiedFrom) {
        super(activity, questionnaire, entity, originatingQuestionnaireId, copiedFrom);
    }
}
