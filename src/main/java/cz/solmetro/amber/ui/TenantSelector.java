/*
 * Holds a copy of the tenant list and the current tenant, shows the current name, and on a click
 * offers a single-choice dialog of all tenants. Picking a different tenant stores it through
 * DbAdapter before the text is updated and the broadcast is sent, so receivers of the broadcast
 * find the new tenant already current. Tenants are matched by getId with equals, not by object
 * identity.
 */
package cz.solmetro.amber.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current tenant; a tap offers the other tenants. Choosing one makes it the current
 * tenant and sends the local broadcast "cz.solmetro.amber.tenant-changed".
 */
public class TenantSelector extends AppCompatTextView {

    public static final String ACTION_TENANT_CHANGED = "cz.solmetro.amber.tenant-changed";

    private final List<ITenant> tenants = new ArrayList<>();
    private ITenant current;

    public TenantSelector(Context context) {
        this(context, null);
    }

    public TenantSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> choose());
    }

    /**
     * With fewer than two tenants there is nothing to choose, so the view is not clickable.
     */
    public void SetData(List<ITenant> tenants, ITenant current) {
        this.tenants.clear();
        if (tenants != null) {
            this.tenants.addAll(tenants);
        }
        this.current = current;
        setText(current == null ? "" : current.getName());
        setClickable(this.tenants.size() > 1);
    }

    private void choose() {
        // setOnClickListener makes the view clickable, so before SetData runs a tap still reaches
        // here with an empty list.
        if (tenants.size() < 2) {
            return;
        }
        String[] names = new String[tenants.size()];
        // -1 opens the dialog with no entry marked, which happens when no tenant matches the
        // current one.
        int checked = -1;
        for (int i = 0; i < tenants.size(); i++) {
            names[i] = tenants.get(i).getName();
            if (current != null && tenants.get(i).getId().equals(current.getId())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // A tap on an entry chooses at once, so the dialog is closed here; there is no
                    // OK button.
                    dialog.dismiss();
                    select(tenants.get(which));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void select(ITenant tenant) {
        // Picking the tenant that is already current changes nothing and sends no broadcast.
        if (current != null && tenant.getId().equals(current.getId())) {
            return;
        }
        DbAdapter.getInstance().setCurrent(tenant);
        current = tenant;
        setText(tenant.getName());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_TENANT_CHANGED));
    }
}
