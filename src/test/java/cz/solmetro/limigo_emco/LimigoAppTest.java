/*
 * Checks that the application Robolectric starts is the LimigoApp singleton and that its start-up
 * wiring is complete. The modules must come out in dependency order, and configs and DAOs must be
 * reachable through the app. The database reached through DbAdapter must hold a table for every
 * entity class the DAO manager registered. Table names are read once from sqlite_master into a
 * set, then each registered class is looked up in it, so a missing table fails with the entity's
 * name in the message.
 */
package cz.solmetro.limigo_emco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.config.AmberConfig;
import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.module.Module;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The manifest's Application starts: modules from the module.* meta-data, their DAOs and configs,
 * and a database with a table for every registered entity.
 */
@RunWith(RobolectricTestRunner.class)
public class LimigoAppTest {

    @Test
    public void startLoadsModulesRegistersDaosAndCreatesTheSchema() throws Exception {
        LimigoApp app = (LimigoApp) RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's Application before the test body runs, so the static
        // instance must already point at that object.
        assertEquals(app, Application.getInstance());

        List<String> modules = new ArrayList<>();
        for (Module module : app.getModules()) {
            modules.add(module.getClass().getSimpleName());
        }
        // dependencies first: Amber, then Printing (needs Amber), then Sfa (needs both)
        assertEquals("[AmberModule, PrintingModule, SfaModule]", modules.toString());

        assertTrue(app.getConfig(AmberConfig.class.getName()) instanceof AmberConfig);
        assertTrue(((SfaApp) app).getSfaConfig() instanceof SfaConfig);
        // For Customer the expected server type joins "SFA" and the entity's simple name with a
        // semicolon.
        assertEquals("SFA;Customer", app.getServerType(Customer.class));
        assertEquals(Order.class, app.getDao(Order.class).getType());

        Db db = DbAdapter.getInstance().getDb();
        Set<String> tables = new HashSet<>();
        // The cursor is closed by try-with-resources before the entity loop starts, and only the
        // collected names are used afterwards.
        try (Cursor cursor = db.getCursor("SELECT name FROM sqlite_master WHERE type = 'table'", StatementBuilder.StatementType.SELECT)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        List<Class<? extends SfaEntity>> registered = app.getDaoManager().getRegisteredClasses();
        // A lower bound rather than an exact count: adding entities keeps the test passing, while
        // an almost empty registry still fails it.
        assertTrue(registered.size() > 150);
        for (Class<? extends SfaEntity> entity : registered) {
            // extractTableName takes the name from the class's ORMLite annotation, or from the
            // class name when none is given, so each entity is checked under the name the mapping
            // uses.
            String table = DatabaseTableConfig.extractTableName(entity);
            assertTrue(entity.getSimpleName() + " has no table " + table, tables.contains(table));
        }
        // Beyond tables, at least one index must exist on tblCalendarDay; moveToFirst returns
        // false on an empty result.
        try (Cursor cursor = db.getCursor("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'tblCalendarDay'", StatementBuilder.StatementType.SELECT)) {
            assertTrue(cursor.moveToFirst());
        }
    }
}
