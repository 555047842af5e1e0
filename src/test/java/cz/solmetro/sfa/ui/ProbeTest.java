package cz.solmetro.sfa.ui;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.sfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProbeTest {
    static String[] SKIP = {"SkuBrand", "CustomerSegment", "CustomerRelation", "StoreCheck"};

    static void dumpTree(android.view.View v, String ind) {
        if (v == null) return;
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String ad = v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null ? " count=" + ((android.widget.AdapterView) v).getAdapter().getCount() : "";
        System.out.println("PROBE TREE " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t + ad);
        if (v instanceof android.view.ViewGroup && ind.length() < 60)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dumpTree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void probe() throws Exception {
        if ("tablet".equals(System.getProperty("screen", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/screen.txt"))).trim())))
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        try (ShellTestSupport s = ShellTestSupport.synced(SKIP)) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            for (String q : new String[]{"SELECT id, location_id, org_unit_scope_id, permission_id, style_id, state, valid_from, valid_to FROM tblDashboard", "SELECT id, code, platform, state FROM tblDashboardLocation", "SELECT entity_set_id, org_unit_id FROM tblOrgUnitSetMember", "SELECT id, is_for_current_user, state FROM tblOrgUnit", "SELECT permission_id, org_unit_id FROM tblPermissionAssignment LIMIT 3", "SELECT id FROM tblDashboardStyle", "SELECT COUNT(*), 'targets' FROM tblBusinessTarget", "SELECT COUNT(*), 'cases' FROM tblBusinessCase", "SELECT COUNT(*), 'phases' FROM tblBusinessCasePhase", "SELECT COUNT(*), 'vehicles' FROM tblVehicle", "SELECT COUNT(*), 'udi' FROM tblUserDayInfo"}) {
                android.database.Cursor c = cz.solmetro.amber.dao.DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(q, new String[0]);
                while (c.moveToNext()) { StringBuilder b = new StringBuilder("PROBE SQL "); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(" ; "); System.out.println(b); }
                c.close();
            }
            String dq = new cz.solmetro.amber.dashboard.ui.DashboardsQuery((cz.solmetro.amber.Value<java.util.UUID>) () -> java.util.UUID.fromString("26ae8857-5e64-547a-a20d-b6dacd26b267")).asString();
            System.out.println("PROBE DQ " + dq.replace('\n', ' '));
            android.database.Cursor dc = cz.solmetro.amber.dao.DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(dq, new String[0]);
            System.out.println("PROBE DQ rows " + dc.getCount());
            dc.close();
            try (android.database.Cursor cv = new cz.solmetro.amber.dao.CursorValue(() -> dq).value()) { System.out.println("PROBE CV count " + cv.getCount() + " first=" + cv.moveToFirst()); }
            System.out.println("PROBE LO " + new cz.solmetro.amber.dao.sql.ListOutcome<String>(() -> dq, c -> c.getString(0)).load());
            cz.solmetro.amber.dashboard.ui.DashboardsComponent comp = new cz.solmetro.amber.dashboard.ui.DashboardsComponent(() -> java.util.UUID.fromString("26ae8857-5e64-547a-a20d-b6dacd26b267"), () -> "");
            try { comp.load(); System.out.println("PROBE COMP loaded"); } catch (Throwable e) { System.out.println("PROBE COMP failed " + e); e.printStackTrace(System.out); }
            Thread t = new Thread(() -> { try { new cz.solmetro.amber.dashboard.ui.DashboardsComponent(() -> java.util.UUID.fromString("26ae8857-5e64-547a-a20d-b6dacd26b267"), () -> "").load(); System.out.println("PROBE COMP thread loaded"); } catch (Throwable e) { System.out.println("PROBE COMP thread failed " + e); } });
            t.start(); t.join();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Thread.sleep(1500);
            ShellTestSupport.idle();
            System.out.println("PROBE start " + a.getLoadedSection() + " :: " + ShellTestSupport.texts(a));
            String[] items = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/items.txt"))).trim().split(" ");
            for (String item : items) {
                if (item.isEmpty()) continue;
                NavigationView nav = a.findViewById(R.id.nav_view);
                int id = a.getResources().getIdentifier(item, "id", a.getPackageName());
                try {
                    nav.getMenu().performIdentifierAction(id, 0);
                    ShellTestSupport.idle();
                    Thread.sleep(1500);
                    ShellTestSupport.idle();
                    System.out.println("PROBE " + item + " " + a.getLoadedSection() + " :: " + ShellTestSupport.texts(a));
                    if (new java.io.File("/tmp/tree.txt").exists()) dumpTree(((androidx.fragment.app.Fragment) a.getLoadedSection()).getView(), "");
                    if (a.getLoadedSection() instanceof androidx.fragment.app.ListFragment) {
                        android.widget.ListView lv = ((androidx.fragment.app.ListFragment) a.getLoadedSection()).getListView();
                        System.out.println("PROBE list count=" + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()) + " children=" + lv.getChildCount() + " h=" + lv.getHeight() + " vis=" + lv.isShown());
                    }
                } catch (Throwable e) {
                    System.out.println("PROBE " + item + " FAILED " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
    }
}
