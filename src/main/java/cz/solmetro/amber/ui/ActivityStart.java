/*
 * Runs as a Procedure that ignores its argument and opens the activity described by an IntentEx
 * through a FragmentOrActivity, either as a plain start or as a start that expects a result.
 */
package cz.solmetro.amber.ui;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.common.IntentEx;

@SuppressWarnings({"WeakerAccess","unused"})
public final class ActivityStart<ARG> implements Procedure<ARG> {

    private final FragmentOrActivity parent;
    private final IntentEx intent;
    private final int resultCode;

    public ActivityStart(FragmentOrActivity self, IntentEx intent) {
        this(self, intent, -1);
    }
    public ActivityStart(FragmentOrActivity anyFragment, IntentEx intent, int resultCode) {
        this.parent = anyFragment;
        this.intent = intent;
        this.resultCode = resultCode;
    }

    @Override
    public void execute(ARG arg) throws Exception {
        // The two-argument constructor stores -1, so -1 means no result is wanted; any other value
        // is passed on to startActivityForResult.
        if (resultCode == -1)
            //noinspection ConstantConditions
            parent.startActivity(intent.asIntent());
        else
            parent.startActivityForResult(intent.asIntent(), resultCode);

    }
}
