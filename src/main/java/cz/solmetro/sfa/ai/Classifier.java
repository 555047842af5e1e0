/*
 * Declares only the Recognition row type: an immutable holder of an id, a title for display and a
 * boxed confidence, filled in by whoever reports a result.
 */
package cz.solmetro.sfa.ai;

/**
 * Recognizes things in a camera image; the price tag scanner reports what it recognized as
 * Recognition rows (shown by a ResultsView).
 */
public interface Classifier {

    /**
     * One recognized thing: an id, a title for display and how sure the recognition is (0 to 1).
     */
    final class Recognition {
        private final String id;
        private final String title;
        private final Float confidence;

        public Recognition(final String id, final String title, final Float confidence) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Boxed, so a row may carry no confidence at all; the price tag scanner always sets 1.
         */
        public Float getConfidence() {
            return confidence;
        }
    }
}
