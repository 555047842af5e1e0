/*
 * Supplies an ActivityQuestionnaire and accepts notice that the user modified an answer.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.ActivityQuestionnaire;

public interface IActivityQuestionnaireProvider
{
  ActivityQuestionnaire getActivityQuestionnaire();

  void setAnswerWasModifiedByUser();
}
