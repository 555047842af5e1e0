/*
 * Drives the presentations section of the main screen under Robolectric's paused looper. The test
 * opens the section from the navigation menu and waits for the list to hold two presentations. It
 * ticks the checkbox of the one with a given name, sends by e-mail and checks the started intent.
 * It then clicks the same row and checks which activity it starts. Because the looper is paused,
 * each UI action is followed by StandIn.idle() or StandIn.waitUntil so that queued work runs
 * before anything is read.
 */
package cz.solmetro.sfa.ui.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;

/**
 * Presentations: the section lists the valid presentations, a checked one is shared by e-mail
 * with the files of all its items, and a row opens the presentation.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PresentationsTest {

    @Test
    public void checkedPresentationIsSentWithItsFiles() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.navigation(main).getMenu().performIdentifierAction(R.id.navigation_presentations, 0);
            StandIn.idle();
            ListView list = main.findViewById(R.id.presentations);
            // The adapter is filled later, so this polls until it exists and holds exactly the two
            // presentations the synced data yields.
            StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            // The loop keeps the last index whose name matches, and -1 remains when no
            // presentation has that name.
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("Katalog výrobků 2025".equals(((cz.solmetro.sfa.entities.Presentation) list.getAdapter().getItem(i)).getName())) {
                    row = i;
                }
            }
            ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.chbSelected)).setChecked(true);
            shadowOf(main).clickMenuItem(R.id.menu_item_send_email);
            StandIn.idle();

            // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT, so
            // the test unwraps it to check the multi-attachment action and the three file URIs.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(3, files.size());

            StandIn.pause();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            StandIn.idle();
            // getNextStartedActivity removes the intent it returns, and the chooser was already
            // taken above, so this returns the activity started by the row click.
            assertEquals(PresentationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
