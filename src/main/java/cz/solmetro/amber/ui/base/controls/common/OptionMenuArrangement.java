/*
 * Collects a menu item's title, icon, visibility, enabled flag, action-bar placement and click
 * procedure through chained setters, then copies them onto a MenuItem in update. The setters only
 * store values and return this, so nothing reaches the item until update runs. Calling update
 * again reapplies the current values and replaces the item's click listener.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;

public class OptionMenuArrangement extends UserAction.Arrangement<MenuItem> {

    private String title;
    private Drawable icon;
    /**
     * Booleans default to false, so an item whose visibility or enabled flag was never set ends up
     * hidden or disabled after update.
     */
    private boolean visible;
    private boolean enabled;
    private boolean displayed;
    private Procedure<Void> procedure;

    @Override
    public UserAction.Arrangement<MenuItem> withTitle(String title) throws Exception {
        this.title = title;
        return this;
    }

    @Override
    public UserAction.Arrangement<MenuItem> withIcon(Drawable icon) throws Exception {
        this.icon = icon;
        return this;
    }

    @Override
    public UserAction.Arrangement<MenuItem> withVisible(boolean visible) throws Exception {
        this.visible = visible;
        return this;
    }

    @Override
    public UserAction.Arrangement<MenuItem> withEnabled(boolean enabled) throws Exception {
        this.enabled = enabled;
        return this;
    }

    @Override
    public UserAction.Arrangement<MenuItem> withDisplayed(boolean displayed) throws Exception {
        this.displayed = displayed;
        return this;
    }

    @Override
    public UserAction.Arrangement<MenuItem> withAction(Procedure<Void> procedure) throws Exception {
        this.procedure = procedure;
        return this;
    }

    @Override
    public void update(MenuItem item) throws Exception {
        item.setTitle(title);
        item.setIcon(icon);
        // The icon is always tinted white, whatever colours the drawable has.
        item.setIconTintList(ColorStateList.valueOf(Color.WHITE));
        item.setVisible(visible);
        item.setEnabled(enabled);
        // True keeps the item on the action bar; false sends it to the overflow menu.
        item.setShowAsAction(displayed ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        // Copied to a local, so the listener runs the procedure held at this update; a later
        // withAction has no effect until update is called again.
        Procedure<Void> procedure = this.procedure;
        item.setOnMenuItemClickListener(v -> {
            try {
                procedure.execute(null);
                return true;
            } catch (Exception e) {
                LogMessage.logException(e);
                // Returning true marks the click as handled; a failing procedure is logged and
                // the click still counts as handled.
                return true;
            }
        });
    }
}
