/*
 * An Application subclass that sets shared static settings of the base SfaApp for this app and
 * registers how the server selection is created.
 */
package cz.solmetro.limigo_emco;

import android.content.Context;

import androidx.multidex.MultiDex;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.DefaultServerSelection;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.limigo_emco.entities.ServerInstances;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;

public class LimigoApp
    extends SfaApp
{
    @Override
    protected void setPreferences()
    {
        SfaPreferences.debugMode = true;
        SfaPreferences.appNamespace = "cz.solmetro.limigo_emco";
        // The wake lock name is built from the namespace, so the namespace must be assigned first.
        // Here the name becomes cz.solmetro.limigo_emco.sync.SyncService.
        SyncService.wakeLockName = SfaPreferences.appNamespace + ".sync.SyncService";
        SfaPreferences.rIdClass = R.id.class;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installs multidex support once the base context is attached, so classes in secondary dex
        // files can load on platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // These switches are set only after super.onCreate has returned.
        SfaConfig.initActivitySkuFromLastVisit = true;
        SfaConfig.initRequiredActivitySkuWithoutLastVisitAsNotFound = false;
        SfaConfig.requireCheckOfRequiredActivitySkus = false;
        SfaConfig.createCustomersAsActive = false;
        SfaConfig.canFinishActivityWithoutAllBusinessTargetFilled = true;
        SfaConfig.canFinishActivityWithoutAllTasksFilled = true;
        SfaConfig.enabledAIModule = false;

        // The factory ignores its argument and builds a DefaultServerSelection from this app and a
        // new ServerInstances.
        put(ServerSelection.Source.class, $ -> new DefaultServerSelection(this, new ServerInstances()));
    }
}
