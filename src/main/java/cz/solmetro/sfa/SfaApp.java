/*
 * Application class that publishes itself through a static instance, so static helpers can reach a
 * Context. The constructor sets that instance and the preferences context. onCreate then sets up
 * the tenants and the database adapter, adjusts the menu-key behaviour, installs the crash logging
 * handler, records the system locale and applies the chosen language. clearTenants wipes the
 * tenant databases, rebuilds the tenants and notifies local receivers. The static methods need the
 * application to have been constructed first.
 */
package cz.solmetro.sfa;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.dao.SfaDbFactory;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SfaApp extends Application {
    public static final String ACTION_DATA_DELETED = "cz.solmetro.sfa.SfaApp.DataDeleted";
    private static SfaApp instance;

    private Locale locale = null;
    private Locale systemLocale = null;

    /**
     * Looks up the configuration by class name and casts it, so the registered config must be an
     * SfaConfig.
     */
    public SfaConfig getSfaConfig() {
        return (SfaConfig) getConfig("cz.solmetro.sfa.config.SfaConfig");
    }

    public SfaApp() {
        instance = this;

        SfaPreferences.context = this;
        this.setPreferences();
    }

    /**
     * Empty hook run from the constructor, before onCreate. Subclasses can override it to set
     * preferences early.
     */
    protected void setPreferences() {

    }

    /**
     * Resets the adapter before creating a new one. Multitenant builds use the master tenant.
     * Single-tenant builds replace the tenant list with just the single tenant.
     */
    public static void initTenants() {
        DbAdapter.resetInstance();
        ITenant tenant;

        if (instance.getResources().getBoolean(R.bool.is_multitenant)) {
            tenant = MasterTenant.getInstance();
        }
        else {
            tenant = SingleTenant.getInstance();
            instance.tenants = new ArrayList<cz.solmetro.amber.dao.ITenant>();
            instance.tenants.add(tenant);
        }

        DbAdapter.initInstance(new SfaDbFactory(), tenant);
    }

    /**
     * Returns whether deleting the databases succeeded. The rebuild and the broadcasts still run
     * when deletion fails.
     */
    public static boolean clearTenants(final Context context, boolean resetSynchronizationSetup) {
        if (resetSynchronizationSetup) {
            SfaPreferences.resetSynchronizationSetup();
        }

        context.stopService(new Intent(context, LocationTrackingService.class));
        cz.solmetro.sfa.common.SfaPreferences.setLocationTrackingIsActive(false);
        UserDayInfoProxy.clear();

        // The list is taken before initTenants runs, because in single-tenant mode initTenants
        // replaces the tenant list.
        List<ITenant> tenants = getAllTenants();
        boolean result = DbAdapter.getInstance().deleteDatabases(tenants);

        initTenants();
        updateTenants();

        // Receivers of the tenants-updated action are told first, then those listening for
        // ACTION_DATA_DELETED.
        Intent intent = new Intent("cz.solmetro.amber.sync.SyncService.TenantsUpdated");
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent(SfaApp.ACTION_DATA_DELETED));

        return result;
    }

    public static Context getContext(){
        return instance;
    }

    public static String getResString(int resId){
        return getContext().getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initTenants();

        // Make the framework behave as if there were no hardware menu key
        try {
            ViewConfiguration cfg = ViewConfiguration.get(this);
            // Sets the hidden static flag through reflection. If the field is missing or
            // inaccessible, the exception is ignored and the default behaviour stays.
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (field != null) {
                field.setAccessible(true);
                field.setBoolean(cfg, false);
            }
        } catch (Exception ex) {
        }

        SfaPreferences.captionFormat = "%s:";
        LoggingUncaughtExceptionHandler.getInstance().init(this);

        // Captured before setLocale changes the default, so "def" can later restore it. setLocale
        // needs this to be set, or the "def" branch fails on null.
        systemLocale = Locale.getDefault();
        this.setLocale();
    }

    /**
     * A language of "def" means: follow the system locale. Any other code, such as "cs", is
     * applied only when it differs from the current configuration language, which avoids needless
     * configuration updates.
     */
    public void setLocale() {

        String abbrev = SfaPreferences.getLanguage();
        Configuration config = getBaseContext().getResources().getConfiguration();
        this.locale = config.locale;

        if (!abbrev.equals("def")) {
            if (!config.locale.getLanguage().equals(abbrev)) {
                locale = new Locale(abbrev);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }

        } else if (!config.locale.getLanguage().equals(systemLocale.getLanguage())) {
            this.locale = systemLocale;
            Locale.setDefault(this.locale);
            config.locale = this.locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
