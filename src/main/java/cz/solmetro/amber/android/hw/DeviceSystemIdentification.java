/*
 * Returns the device's Settings.Secure ANDROID_ID as text, getting the Context from the Value on
 * each call rather than holding one.
 */
package cz.solmetro.amber.android.hw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public class DeviceSystemIdentification implements Text {

    private final Value<Context> context;

    public DeviceSystemIdentification(Value<Context> context) {
        this.context = context;
    }

    @Override
    @SuppressLint("HardwareIds")
    public String asString() throws Exception {
        return Settings.Secure.getString(context.value().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
