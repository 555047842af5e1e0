/*
 * Decorator base that forwards apply and clear to a wrapped Feature, letting subclasses override
 * only one of them.
 */
package cz.solmetro.amber.ui.base.feature;

public abstract class FeatureWrap implements Feature {
    private final Feature origin;

    protected FeatureWrap(Feature origin) {
        this.origin = origin;
    }

    @Override
    public void apply() throws Exception {
        origin.apply();
    }

    @Override
    public void clear() throws Exception {
        origin.clear();
    }
}
