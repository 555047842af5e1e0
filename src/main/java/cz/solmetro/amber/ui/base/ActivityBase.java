package cz.solmetro.amber.ui.base;

/**
 * Older name of the activity base; it behaves exactly as FragmentActivityBase.
 */
public class ActivityBase extends FragmentActivityBase {
}
