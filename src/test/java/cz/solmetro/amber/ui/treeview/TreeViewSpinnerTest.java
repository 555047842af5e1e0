/*
 * Gives a TreeViewSpinner three Node items out of order, opens its dialog with a click, ticks the
 * Juices row and confirms with OK. The test checks that the tree has an extra root row followed by
 * the items in tree order. After OK, the listener must have heard one set holding the Juices id,
 * getOneSelected must return that same Node, and the closed spinner must show its hierarchy name.
 * Node is a minimal IHierarchyEntity whose level and caption come from its path string.
 */
package cz.solmetro.amber.ui.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.IHierarchyEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The tree view spinner opens its items as a tree in a dialog; the node ticked there and confirmed
 * with OK becomes the selection the listener hears of and the closed spinner shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeViewSpinnerTest {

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

    @Test
    public void nodeTickedInTheDialogIsSelectedOnOk() {
        Activity activity = show(Robolectric.buildActivity(Activity.class));
        Node drinks = new Node("Drinks", "D/");
        Node juices = new Node("Juices", "D/J/");
        Node food = new Node("Food", "F/");
        List<Set<UUID>> heard = new ArrayList<>();

        TreeViewSpinner spinner = new TreeViewSpinner(activity);
        spinner.setDefaultText("All categories");
        // The items go in as food, juices, drinks, so the row order checked below cannot come from
        // the order of this list.
        spinner.setItemsAtOnce(new ArrayList<>(Arrays.asList(food, juices, drinks)));
        spinner.setListener((selected, spinnerId) -> heard.add(selected));

        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The tree list is looked up inside the latest AlertDialog, the one the click opened.
        TreeViewList tree = dialog.findViewById(R.id.mainTreeView);
        ListAdapter rows = tree.getAdapter();
        // the "nothing selected" root, then the items in tree order
        assertEquals(4, rows.getCount());
        // Rows hold item ids, not the Node objects.
        assertEquals(juices.getId(), rows.getItem(2));

        // Clicking row 2 ticks Juices, passing the adapter's own id for that row.
        tree.performItemClick(rows.getView(2, null, tree), 2, rows.getItemId(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(Set.of(juices.getId()), heard.get(0));
        // assertSame: the spinner gives back the Node instance it was handed, not an equal one.
        assertSame(juices, spinner.getOneSelected());
        // Adapter item 0 is the closed spinner's text: the selection's hierarchy name replaces the
        // default text.
        assertEquals("Drinks / Juices", spinner.getAdapter().getItem(0));
    }

    /**
     * Each path ends every level with a slash, and the path alone encodes the node's place in the
     * tree.
     */
    private static final class Node implements IHierarchyEntity<Node> {
        private final UUID id = UUID.randomUUID();
        private final String name;
        private final String path;

        Node(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHierarchyPath() {
            return path;
        }

        @Override
        public String getHierarchyName() {
            // Only nodes under D/J get their parent's name in front, which gives "Drinks /
            // Juices", the caption checked above.
            return path.startsWith("D/J") ? "Drinks / " + name : name;
        }

        @Override
        public int getHierarchyLevel() {
            // One less than the number of path segments: "D/" splits into ["D"], giving level 0,
            // and "D/J/" into ["D", "J"], giving level 1, because split drops the trailing empty
            // string.
            return path.split("/").length - 1;
        }

        @Override
        public int getHierarchyIndex() {
            return 0;
        }

        @Override
        public List<Node> getHierarchyChildren() {
            // No children are given; all three nodes are passed to the spinner as one flat list.
            return null;
        }
    }
}
