/*
 * Supplies the Questionnaire that a component reads through getQuestionnaire.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Questionnaire;

public interface IQuestionnaireProvider
{
  Questionnaire getQuestionnaire();
}
