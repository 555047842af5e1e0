/*
 * Groups several features so they are applied and cleared together, in iteration order.
 */
package cz.solmetro.amber.ui.base.feature;

import cz.solmetro.amber.iterable.IterableOf;

public class MultiFeature implements Feature {
    private final Iterable<Feature> features;

    public MultiFeature(Feature... features) {
        this(new IterableOf<>(features));
    }

    public MultiFeature(Iterable<Feature> features) {
        this.features = features;
    }

    @Override
    public void apply() throws Exception {
        // An exception from one feature stops the loop, so features after it are not applied.
        for (Feature feature : features) {
            feature.apply();
        }
    }

    @Override
    public void clear() throws Exception {
        // Clearing uses the same order as applying, not the reverse.
        for (Feature feature : features) {
            feature.clear();
        }
    }
}
