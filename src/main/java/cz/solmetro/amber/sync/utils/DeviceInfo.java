/*
 * Captures the device identity and OS details once, when constructed, into public final fields.
 * serialize writes them as JSON through an EntityUploadSerializer that has no transformers.
 */
package cz.solmetro.amber.sync.utils;

import android.provider.Settings;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.android.hw.DeviceSystemIdentification;

public class DeviceInfo {
    public final String deviceSystemIdentification;
    public final String deviceName;
    public final String deviceModel;
    public final int osType;
    public final String osVersion;
    public final String osBuildNumber;

    public DeviceInfo() {
        // Any exception while gathering the values is rethrown unchecked, so construction either
        // fills every field or fails.
        try {
            this.deviceSystemIdentification = new DeviceSystemIdentification(Application::getInstance).asString();

            // Settings.System.getString returns null when the setting is absent, so deviceName may
            // be null.
            this.deviceName = Settings.System.getString(Application.getInstance().getContentResolver(), "device_name");
            this.deviceModel = android.os.Build.MODEL;

            this.osType = 65;
            this.osVersion = android.os.Build.VERSION.RELEASE;
            this.osBuildNumber = android.os.Build.DISPLAY;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String serialize() {
        // Passing null creates a serializer with no transformers. Excluding "class" keeps the Java
        // type name out of the JSON.
        return new EntityUploadSerializer(null).getJsonSerializer().exclude("class").serialize(this);
    }
}
