/*
 * Checks view injection on FragmentActivityBase. The test points SfaPreferences.rIdClass at Ids
 * before starting TestActivity. TestActivity's onCreate builds views carrying those ids and calls
 * setContentView, after which both @IView fields must hold exactly those views. By default a
 * field's own name is taken as the id name, while an @IView value names the id instead. tearDown
 * clears rIdClass so later tests see no leftover class.
 */
package cz.solmetro.amber.ui.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cz.solmetro.amber.common.SfaPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity on FragmentActivityBase gets its @IView fields filled with the views whose ids the
 * id class names, once it sets its content view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentActivityBaseTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
    }

    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /**
     * Stands for R.id: ViewInjector looks the ids up by field name.
     */
    public static final class Ids {
        /**
         * The ids are set by hand on the views built in TestActivity, so they only need to be
         * distinct; injection looks them up by these field names.
         */
        public static final int lblInjected = 0x7f0b1001;
        public static final int lblOther = 0x7f0b1002;
    }

    public static class TestActivity extends FragmentActivityBase {
        @IView
        TextView lblInjected;

        /**
         * The annotation value, not the field name, gives the id name here, so this field is bound
         * to lblOther.
         */
        @IView("lblOther")
        TextView renamed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set first so it is in effect when super.onCreate runs.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);

            LinearLayout root = new LinearLayout(this);
            root.addView(textView(Ids.lblInjected));
            root.addView(textView(Ids.lblOther));
            // Both views are in the tree by the time setContentView is called, so their ids can be
            // found when the fields are filled.
            setContentView(root);
        }

        private TextView textView(int id) {
            TextView view = new TextView(this);
            view.setId(id);
            return view;
        }
    }

    @After
    public void tearDown() {
        // rIdClass is static and shared by all tests; resetting it keeps this test's Ids class
        // from reaching others.
        SfaPreferences.rIdClass = null;
    }

    @Test
    public void setContentViewInjectsAnnotatedFields() {
        // Set before the activity is built, because the lookup happens during onCreate's
        // setContentView.
        SfaPreferences.rIdClass = Ids.class;

        TestActivity activity = show(Robolectric.buildActivity(TestActivity.class));

        assertNotNull(activity.lblInjected);
        // assertSame proves the field holds the very view instance from the layout.
        assertSame(activity.findViewById(Ids.lblInjected), activity.lblInjected);
        assertSame(activity.findViewById(Ids.lblOther), activity.renamed);
    }
}
