/*
 * Receives recognition results for display, and RecognitionScoreView redraws itself from them.
 */
package cz.solmetro.sfa.ai;

import java.util.List;

public interface ResultsView {
  public void setResults(final List<Classifier.Recognition> results);
}
