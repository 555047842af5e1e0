/*
 * Supplies a view id that stays fixed for the life of this object, generating a new one by
 * default.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.value.Cached;

/**
 * Provides view ID, which can be assigned to control.
 */
public final class ControlId implements Value<Integer>
{
    private final Value<Integer> id;

    public ControlId()
    {
        this(new NewControlId());
    }

    public ControlId(Value<Integer> id)
    {
        // Caching makes the wrapped source run once, so repeated value() calls return the same id.
        this.id = new Cached<>(id);
    }

    @Override
    public Integer value() throws Exception
    {
        return this.id.value();
    }

    /**
     * Returns a fresh generated id on every call, which is why ControlId wraps it in a cache.
     */
    public final static class NewControlId implements Value<Integer>
    {
        @Override
        public Integer value() throws Exception
        {
            return View.generateViewId();
        }
    }
}
