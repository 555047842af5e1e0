/*
 * Collects package, sync and Build values into public fields in one call, then formats them as
 * text through toString. Each source is read separately. A missing package entry affects only the
 * version fields, and a failing sync lookup affects only the sync fields. The Build values are
 * constants of the device, so they are always filled.
 */
package cz.solmetro.amber.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.SettingCore;

import java.util.Date;

/**
 * A snapshot of the application, sync state and device, for the About screen and crash reports.
 * Fields stay at their defaults when a value cannot be read.
 */
public class AppDeviceInformation {

    /**
     * The fields keep Java defaults until collectInformations runs, so toString on a new object
     * prints null and 0.
     */
    public String VersionName;
    public int VersionCode;
    public String PackageName;
    public Date LastSyncDate;
    public long LastSyncRowversion;
    public String PhoneModel;
    public String AndroidVersion;
    /**
     * Heap limit of the application in MB, without and with largeHeap.
     */
    public int recommendedHeapUsage;
    public int recommendedLargeHeapUsage;
    public String Board;
    public String Brand;
    public String Device;
    public String Display;
    public String FingerPrint;
    public String Host;
    public String ID;
    public String Model;
    public String Product;
    public String Tags;
    /**
     * Build time of the system, epoch milliseconds.
     */
    public long Time;
    public String Type;
    public String User;

    /**
     * Fills the fields and returns this; never throws.
     */
    @SuppressWarnings("deprecation")
    public AppDeviceInformation collectInformations(Context context) {
        PackageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PackageName, 0);
            VersionName = info.versionName;
            // versionCode is deprecated in favour of a long version code, hence the suppression on
            // the method; here it is kept as an int.
            VersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // VersionCode stays 0 in this case.
            VersionName = "";
        }

        try {
            LastSyncDate = SfaPreferences.getLastSync();
            // If either call throws, the date is reset even when the first call succeeded. The row
            // version keeps its earlier value, which is 0 on a new object.
            LastSyncRowversion = SettingCore.getLastSyncRowVersion(Application.getInstance().getSyncManager().getMainTenant());
        } catch (RuntimeException e) {
            // Crash reports are written before the application may be fully set up.
            LastSyncDate = null;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Both values come from the ActivityManager in megabytes; without the service they
            // stay 0.
            recommendedHeapUsage = activityManager.getMemoryClass();
            recommendedLargeHeapUsage = activityManager.getLargeMemoryClass();
        }

        PhoneModel = Build.MANUFACTURER + " " + Build.MODEL;
        // E.g. "10 (API 29)": the release name followed by the SDK level in brackets.
        AndroidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        Board = Build.BOARD;
        Brand = Build.BRAND;
        Device = Build.DEVICE;
        Display = Build.DISPLAY;
        FingerPrint = Build.FINGERPRINT;
        Host = Build.HOST;
        ID = Build.ID;
        Model = Build.MODEL;
        Product = Build.PRODUCT;
        Tags = Build.TAGS;
        Time = Build.TIME;
        Type = Build.TYPE;
        User = Build.USER;
        // Returning this allows chaining, e.g. new
        // AppDeviceInformation().collectInformations(context).toString().
        return this;
    }

    /**
     * One "Name: value" line per field.
     */
    @Override
    public String toString() {
        // Null fields print as "null", and there is no newline after the last line.
        return "Version name: " + VersionName + "\n"
                + "Version code: " + VersionCode + "\n"
                + "Package: " + PackageName + "\n"
                + "Last sync: " + LastSyncDate + "\n"
                + "Last sync row version: " + LastSyncRowversion + "\n"
                + "Phone model: " + PhoneModel + "\n"
                + "Android version: " + AndroidVersion + "\n"
                + "Heap (MB): " + recommendedHeapUsage + "\n"
                + "Large heap (MB): " + recommendedLargeHeapUsage + "\n"
                + "Board: " + Board + "\n"
                + "Brand: " + Brand + "\n"
                + "Device: " + Device + "\n"
                + "Display: " + Display + "\n"
                + "Fingerprint: " + FingerPrint + "\n"
                + "Host: " + Host + "\n"
                + "ID: " + ID + "\n"
                + "Model: " + Model + "\n"
                + "Product: " + Product + "\n"
                + "Tags: " + Tags + "\n"
                + "Time: " + Time + "\n"
                + "Type: " + Type + "\n"
                + "User: " + User;
    }
}
