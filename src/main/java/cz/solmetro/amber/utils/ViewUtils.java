package cz.solmetro.amber.utils;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.collections.CollectionBase;

/**
 * Utility class for manipulating with Views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Collects matching views depth-first, parent before children, including the start view
     * itself. A null start view gives an empty collection.
     */
    public static <T extends View> CollectionBase<T> getAllViewHierarchy(View anyRootViewToStartSearchFrom, Class<T> classType) {

        CollectionBase<T> resultHierarchy = new CollectionBase<>();

        if (anyRootViewToStartSearchFrom == null) {
            return resultHierarchy;
        }

        // The cast is unchecked but is guarded by isInstance.
        if (classType.isInstance(anyRootViewToStartSearchFrom)) {
            resultHierarchy.add((T) anyRootViewToStartSearchFrom);
        }

        if (anyRootViewToStartSearchFrom instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) anyRootViewToStartSearchFrom;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                resultHierarchy.addAll(getAllViewHierarchy(viewGroup.getChildAt(i), classType));
            }
        }

        return resultHierarchy;
    }

    /**
     * Hides the View (by View.GONE) defined by resourceId if {@link View#findViewById} returns not null.
     *
     * @param from View object, in which the view is searched
     * @param resourceId Resource ID
     */
    public static void hideViewIfAvailable(View from, int resourceId) {
        // from must not be null; only a missing child is tolerated.
        View view = from.findViewById(resourceId);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
