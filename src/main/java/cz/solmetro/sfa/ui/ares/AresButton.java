/*
 * An image button that starts AresService with the current ico value and shows whether that
 * service is running. The button is enabled only when the ico has exactly eight characters and the
 * service is not running. While the service runs, a spinning blue circle replaces the icon. The
 * look is worked out again on attach, on each setIco call and on each
 * "cz.solmetro.sfa.ares.AresService.Changed" local broadcast received while attached. A tap within
 * 400 ms of the previous tap is ignored.
 */
package cz.solmetro.sfa.ui.ares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ares.AresService;

public class AresButton extends AppCompatImageView implements View.OnClickListener{
    /**
     * Each change broadcast from the service re-runs updateButton so that the enabled state, icon
     * and animation follow the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            Log.d("AresButton", "onReceive");
            updateButton();
        }
    };

    private String _ico = "";
    private long _lastClickTime = 0;

    public AresButton(android.content.Context context) {
        super(context);
        init();
    }
    public AresButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AresButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public String getIco(){
        return _ico;
    }
    public void setIco(String value){
        Log.d("AresButton", "setIco - " + value);
        // Null becomes an empty string, so the length check in updateButton always has a string to
        // measure, and a null ico leaves the button disabled.
        if (value == null) {
            _ico = "";
        } else {
            _ico = value;
        }
        updateButton();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("AresButton", "onAttachedToWindow");
        super.onAttachedToWindow();
        // The button is refreshed before registering, so it shows the service state at attach time
        // even if no broadcast arrives later.
        updateButton();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed"));
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d("AresButton", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // This pairs with the registration in onAttachedToWindow, so a detached button gets no
        // more updates.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        Log.d("AresButton", "onClick");
        if (isFastClick()) return;

        startAresService();
    }

    private void init(){
        Log.d("AresButton", "init");
        this.setOnClickListener(this);
    }

    public void startAresService(){
        // While the service is already running, a second start is skipped, so a running search is
        // not restarted with a new ico.
        if (AresService.isRunning()) return;

        Intent intent = new Intent(getContext(), AresService.class);
        intent.putExtra("cz.solmetro.sfa.ares.AresService.Ico", this.getIco());
        getContext().startService(intent);
    }

    protected void updateButton(){
        boolean serviceRunning = AresService.isRunning();
        boolean icoOk = this._ico.length() == 8;

        Log.d("AresButton", "updateButton - isServiceRunning:" + serviceRunning + ", icoHasRightLength:" + icoOk);

        // Enabled only for an eight-character ico with the service idle. For example, "12345678"
        // with the service stopped gives enabled, while the same ico with the service running, or
        // "1234567", gives disabled.
        this.setEnabled(!icoOk || serviceRunning ? false : true);

        // The icon follows the result just set: active when enabled, inactive otherwise.
        this.setImageResource(this.isEnabled() ? R.drawable.icon_search_active : R.drawable.icon_search_inactive);

        // While running, the icon is replaced by circle_blue, which turns a full 360 degrees about
        // its centre every 700 ms, forever. Otherwise any animation is cleared.
        if (serviceRunning) {
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(700);
            this.setImageResource(R.drawable.circle_blue);
            this.startAnimation(rotate);
        }
        else this.setAnimation(null);
    }

    protected boolean isFastClick() {
        // This returns true when less than 400 ms have passed since the last recorded click. The
        // time is recorded on every call, including ignored ones, so steady fast tapping keeps
        // being ignored.
        boolean result = (SystemClock.elapsedRealtime() - _lastClickTime) < 400;
        _lastClickTime = SystemClock.elapsedRealtime();
        return result;
    }
}
