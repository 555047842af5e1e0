/*
 * Reads and writes app settings in the default SharedPreferences of the static context:
 * credentials, server, language, sync bookkeeping, current tenant, UI flags and a per-tenant
 * synchronization setup. Each accessor fetches the preferences afresh, and each setter commits its
 * own editor, so nothing is cached apart from the static fields. The context field has to be
 * assigned before these methods are called, and only getPackageInfo checks it for null. Times and
 * row versions are stored as strings and parsed back, and they fall back to zero when parsing
 * fails.
 */
package cz.solmetro.amber.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.sync.loadtest.LoadTestParams;
import cz.solmetro.amber.sync.setup.definition.SetupDefinitionSerializer;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.amber.utils.TextUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SfaPreferences {
    public static                                   Class<?>  rIdClass = null;
    
    /**
     * Shared context that every accessor reads. The version getters return defaults while it is
     * null, but the preference accessors need it assigned first.
     */
    public static Context 			context;
    public static 				boolean debugMode;
    public final static String  SERVER_PREFERENCE="serverurl";
    public final static String  BARCODE_SCANNER_NAME_PREFERENCE="barcodescannername";
    public final static String  BARCODE_SCANNER_ADDRESS_PREFERENCE="barcodescanneraddress";
    public final static String  SIZE_OF_CATALOG_ICONS="sizeofcatalogicons";
    public final static String  LANGUAGE_PREFERENCE="language";
    public final static String  USERNAME_PREFERENCE="username";
    /**
     * Key under which setOldPassword stores the raw string. It differs from PASSWORD_PREFERENCE,
     * which holds the digest, so neither value overwrites the other.
     */
    public final static String  OLD_PASSWORD_PREFERENCE="password";

    public final static String CURRENT_TENANT = "currenttenant";

    public final static String SYNC_REQUIRED = "sync_required";
    public final static String DATA_EDITING_ALLOWED = "cz.solmetro.amber.common.SfaPreferences.data_editing_allowed";
    
    public final static String PASSWORD_PREFERENCE = "cz.solmetro.amber.common.SfaPreferences.Password";
	public final static  String                    LOAD_TEST_PARAMS = "cz.solmetro.amber.common.SfaPreferences.load_test_params";
    public final static  String                    SYNCHRONIZATION_SETUP = "cz.solmetro.amber.common.SfaPreferences.SynchronizationSetup";
    
    /**
     * Fallback that getLanguage returns when no language has been stored.
     */
    public  final static String DEFAULT_LANGUAGE_IDENTIFIER = "def";
    public static String appNamespace = "";
    public static String captionFormat = "%s";
    
    /**
     * The value is stored as epoch milliseconds in a string. A missing key reads as "0", and a
     * NumberFormatException on a bad value is caught, so both cases yield new Date(0) instead of
     * throwing.
     */
    public static Date          getLastSync() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        Date date;
        try{
            date = new Date(Long.parseLong(prefs.getString("lastsync", "0")));
        }
        catch(NumberFormatException e) {
            date = new Date(0);
        }
        return date;
    }
    
    public static void          setLastSync(final Date date) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        // A null date is stored as "0", which getLastSync reads back as the epoch, the same result
        // as a missing key.
        edit.putString("lastsync", Long.toString(date != null ? date.getTime() : 0));
        // commit writes synchronously before it returns, and its boolean result is ignored, as in
        // every setter in this class.
        edit.commit();
    }
    
    public static String        getUsername() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(USERNAME_PREFERENCE, "");
    }
    
    public static void          setUsername(final String username) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString(USERNAME_PREFERENCE, username);
        edit.commit();
    }
    
    /**
     * Returns the stored digest, not the plain password, because setPassword hashes before it
     * saves. The result is empty when nothing has been stored.
     */
    public static String        getPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(PASSWORD_PREFERENCE, "");
    }

    public static void          setPassword(final String password) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        // Stores SHA-256 of the SHA-1 result. Any later comparison must apply the same two
        // EncryptionUtils steps in the same order.
        edit.putString(PASSWORD_PREFERENCE, EncryptionUtils.toSHA256(EncryptionUtils.toSHA1(password)));
        edit.commit();
    }

    @Deprecated
    public static void          setLoginPreferences(final String username, final String password) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString(USERNAME_PREFERENCE, username);
        // Writes both values in a single commit and hashes the password exactly as setPassword
        // does.
        edit.putString(PASSWORD_PREFERENCE, EncryptionUtils.toSHA256(EncryptionUtils.toSHA1(password)));
        edit.commit();
    }

    @Deprecated
    public static String        getOldPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(OLD_PASSWORD_PREFERENCE, "");
    }
    
    @Deprecated
    public static void          setOldPassword(final String password) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        // Stored unchanged, without hashing.
        edit.putString(OLD_PASSWORD_PREFERENCE, password);
        edit.commit();
    }
    
    public static String        getServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(SERVER_PREFERENCE, "");
    }
    
    public static void          setServer(final String server) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString(SERVER_PREFERENCE, server);
        edit.commit();
    }
    
    public static String        getLanguage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(LANGUAGE_PREFERENCE, DEFAULT_LANGUAGE_IDENTIFIER);
    }
    
    public static void          setLanguage(String language) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString(LANGUAGE_PREFERENCE, language);
        edit.commit();
    }

    /**
     * The row version is kept as a string. A missing key gives "0", and a non-numeric value such
     * as "abc" raises NumberFormatException and also returns 0.
     */
    public static long          getCurrentSyncRowversion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        long syncRowversion;
        try{
            syncRowversion = Long.parseLong(prefs.getString("cursyncrowversion", "0"));
        }
        catch(NumberFormatException e) {
            syncRowversion = 0;
        }
        return syncRowversion;
    }
    
    public static void          setCurrentSyncRowversion(long rowVersion) {
        
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString("cursyncrowversion", Long.toString(rowVersion));
        edit.commit();
    }
    
    public static String        getCurrentSyncId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        // Empty string when no sync id has been stored.
        return prefs.getString("cursyncid", "");
    }
    
    public static void          setCurrentSyncId(final String cursyncid) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putString("cursyncid", cursyncid);
        edit.commit();
        
    }

    public static String        getBarcodeScannerAddress() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getString(BARCODE_SCANNER_ADDRESS_PREFERENCE, "");
    }

    public static boolean       isSyncRequired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        // Defaults to true, so until setSyncRequired is first called the app reports that a sync
        // is needed.
        return prefs.getBoolean(SYNC_REQUIRED, true);
    }

    public static void          setSyncRequired(boolean flag) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putBoolean(SYNC_REQUIRED, flag);
        edit.commit();
    }

	public static LoadTestParams getLoadTestParams() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);		
		final String preferenceString = prefs.getString(LOAD_TEST_PARAMS, "");
		// Passes an empty string to LoadTestParams when nothing is stored.
		return new LoadTestParams(preferenceString);
	}

	public static void          setLoadTestParams(final LoadTestParams loadTestParams) {
        final Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        // loadTestParams must be non-null. Its preference string is what getLoadTestParams later
        // hands back to the LoadTestParams constructor.
        final String preferenceString = loadTestParams.getPreferenceString();
        edit.putString(LOAD_TEST_PARAMS, preferenceString);
        edit.commit();		
	}

    public static UUID getCurrentTenant(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        // Returns null when no tenant is stored. A stored value that is not a valid UUID makes
        // UUID.fromString throw IllegalArgumentException.
        String tenant = prefs.getString(CURRENT_TENANT, "");

        if (tenant.isEmpty()) {
            return null;
        } else {
            return UUID.fromString(tenant);
        }
    }

    public static void setCurrentTenant(UUID currentTenant) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        // currentTenant must be non-null because its toString result is what gets stored, and
        // getCurrentTenant parses that text back with UUID.fromString.
        edit.putString(CURRENT_TENANT, currentTenant.toString());
        edit.commit();
    }

    /**
     * Returns 0 when package info is unavailable, which happens when context is null or the
     * package lookup fails.
     */
    public static int getAppVersionCode(){
        int versionCode = 0;
        PackageInfo pinfo = getPackageInfo();

        if (pinfo != null)
            versionCode = pinfo.versionCode;

        return versionCode;
    }

    /**
     * Returns an empty string in the same cases where getAppVersionCode returns 0.
     */
    public static String getAppVersionName(){
        String versionName = "";
        PackageInfo pinfo = getPackageInfo();

        if (pinfo != null)
            versionName = pinfo.versionName;

        return versionName;
    }

    public static boolean isDataEditingAllowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        boolean flag = prefs.getBoolean(SfaPreferences.DATA_EDITING_ALLOWED, false);

        // Reads the main tenant's last synced row version through the Application singleton. This
        // lookup runs even when the stored flag is false.
        long lastSynchedRowVersion = SettingCore.getLastSyncRowVersion(Application.getInstance().getSyncManager().getMainTenant());

        // Editing is only allowed once the main tenant's data has been synchronized
        if (flag && lastSynchedRowVersion > 0) {
            return true;
        }

        return false;
    }

    public static void setDataEditingAllowed(boolean flag) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putBoolean(SfaPreferences.DATA_EDITING_ALLOWED, flag);
        edit.commit();
    }

    /**
     * Looks up this app's own package with no extra flags. It returns null instead of throwing
     * when context is unset, and also when NameNotFoundException is raised, in which case it logs
     * an error first.
     */
    private static PackageInfo getPackageInfo(){
        if(context == null){
            return null;
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = manager.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("SfaPreferences", "Error getting version");
            pinfo = null;
        }

        return pinfo;
    }

    /**
     * True means big icons, and false is the default when the flag has never been set.
     */
    public static boolean isCatalogIconsBig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        return prefs.getBoolean(SIZE_OF_CATALOG_ICONS, false);
    }

    public static void setCatalogIcons(boolean setBig) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putBoolean(SIZE_OF_CATALOG_ICONS, setBig);
        edit.commit();
    }

    /**
     * True only when the stored password digest, the username and the server are all non-null and
     * non-empty. Any stored password counts, because getPassword returns the hash.
     */
    public static boolean isSettingsFilled() {
        return !(SfaPreferences.getPassword() == null || SfaPreferences.getUsername() == null || SfaPreferences.getServer() == null ||
                 SfaPreferences.getPassword().isEmpty() || SfaPreferences.getUsername().isEmpty() || SfaPreferences.getServer().isEmpty());
    }

    /**
     * Rebuilds the per-tenant setup from a string set in which each entry is the tenant's
     * serialized form, a '|', and then the serialized definition. A missing key yields an empty
     * map, and empty entries are skipped.
     */
    public static TenantSetupDefinitionMap getSynchronizationSetup() {
        SetupDefinitionSerializer serializer = new SetupDefinitionSerializer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context);
        Set<String> serializedSetup = prefs.getStringSet(SYNCHRONIZATION_SETUP, new HashSet<String>());
        TenantSetupDefinitionMap sd = new TenantSetupDefinitionMap();

        for (String sds : serializedSetup) {
            if (!TextUtils.isEmpty(sds)) {
                // A limit of 2 splits only at the first '|', so the definition may itself contain
                // '|'. For example, "t|a|b" gives key "t" and definition "a|b". Each non-empty
                // entry must contain at least one '|', because record[1] is read.
                String[] record = sds.split("\\|", 2);
                sd.put(new TenantShort(record[0]), serializer.deserialize(record[1]));
            }
        }

        return sd;
    }

    /**
     * Writes one "tenant|definition" entry per tenant, which is the inverse of
     * getSynchronizationSetup, and replaces any earlier set in one commit. The tenant's serialized
     * form must not contain '|', or reading it back splits in the wrong place.
     */
    public static void setSynchronizationSetup(TenantSetupDefinitionMap setup) {
        SetupDefinitionSerializer serializer = new SetupDefinitionSerializer();
        Set<String> serializedSetup = new HashSet<>();

        for (TenantShort tenant : setup.getTenants()) {
            String serialized = serializer.serialize(setup.get(tenant));
            serializedSetup.add(tenant.serialize() + "|" + serialized);
        }

        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.putStringSet(SYNCHRONIZATION_SETUP, serializedSetup);
        edit.commit();
    }

    /**
     * Removes the key entirely, so getSynchronizationSetup then returns an empty map.
     */
    public static void resetSynchronizationSetup() {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(SfaPreferences.context).edit();
        edit.remove(SYNCHRONIZATION_SETUP);
        edit.commit();
    }
}
