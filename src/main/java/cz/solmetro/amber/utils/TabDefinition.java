package cz.solmetro.amber.utils;

import androidx.fragment.app.Fragment;

/**
 * Defines about bookmark to fragment.
 */
public class TabDefinition {
    /**
     * Tab description: tag, captions, container view id and a factory for the tab fragment.
     */
    public final String tag;
    public final StrRes title;
    public final StrRes label;
    public final int viewId;
    public final FragmentCreator fragmentCreator;

    /**
     * Class constructor.
     * @param tag
     * @param label
     * @param title
     * @param viewId
     * @param fragmentCreator
     */
    public TabDefinition(String tag, StrRes label, StrRes title, int viewId, FragmentCreator fragmentCreator) {
        this.tag = tag;
        this.label = label;
        this.title = title;
        this.viewId = viewId;
        this.fragmentCreator = fragmentCreator;
    }

    /**
     * Called to build the tab fragment.
     */
    public interface FragmentCreator {
        Fragment createFragment();
    }
}
