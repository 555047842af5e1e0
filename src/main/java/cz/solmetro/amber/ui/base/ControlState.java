/*
 * Describes how a view or menu item appears (hidden, shown but disabled, or shown and enabled) and
 * applies that to either kind of control. The wrapper classes pick one of these states from
 * boolean values, or from boolean functions of an entity. They create a new state object each time
 * they evaluate.
 */
package cz.solmetro.amber.ui.base;

import android.view.MenuItem;
import android.view.View;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.function.FunctionWrap;
import cz.solmetro.amber.value.ValueWrap;

public interface ControlState {

    class Gone implements ControlState {

        @Override
        public void update(View arg) {
            // Leaves the enabled flag as it was; only visibility changes.
            arg.setVisibility(View.GONE);
        }

        @Override
        public void update(MenuItem item) {
            item.setVisible(false);
        }
    }

    class Disabled implements ControlState {

        @Override
        public void update(View arg) {
            arg.setVisibility(View.VISIBLE);
            arg.setEnabled(false);
        }

        @Override
        public void update(MenuItem item) {
            item.setVisible(true);
            item.setEnabled(false);
        }
    }

    class Enabled implements ControlState {

        @Override
        public void update(View arg) {
            arg.setVisibility(View.VISIBLE);
            arg.setEnabled(true);
        }

        @Override
        public void update(MenuItem item) {
            item.setVisible(true);
            item.setEnabled(true);
        }
    }

    /**
     * The first value decides between shown and Gone, the second between enabled and disabled. The
     * one-argument form defaults the second to true, so it yields Enabled or Gone. For example,
     * true and false give Disabled, while false gives Gone without reading the second value.
     */
    class EnabledHidden2 extends ValueWrap<ControlState> {
        public EnabledHidden2(Value<Boolean> value) {
            this(value, () -> true);
        }

        public EnabledHidden2(Value<Boolean> value, Value<Boolean> value2) {
            super(() -> value.value() ? (value2.value() ? new Enabled() : new Disabled()) : new Gone());
        }
    }

    class EnabledDisabled2 extends ValueWrap<ControlState> {
        public EnabledDisabled2(Value<Boolean> value) {
            super(() -> value.value() ? new Enabled() : new Disabled());
        }
    }

    /**
     * Same choice as EnabledHidden2, made from the entity passed to the function.
     */
    class EnabledHidden<ENTITY> extends FunctionWrap<ENTITY, ControlState> {
        public EnabledHidden(Function<ENTITY, Boolean> function) {
            this(function, (ENTITY value) -> true);
        }

        public EnabledHidden(Function<ENTITY, Boolean> entityFunction, Function<ENTITY, Boolean> entityFunction2) {
            super((ENTITY value) -> entityFunction.apply(value) ? (entityFunction2.apply(value) ? new Enabled() : new Disabled()) : new Gone());
        }
    }

    /**
     * Never yields Gone, so the control always stays visible.
     */
    class EnabledDisabled<ENTITY> extends FunctionWrap<ENTITY, ControlState> {
        public EnabledDisabled(Function<ENTITY, Boolean> function) {
            super((ENTITY value) -> function.apply(value) ? new Enabled() : new Disabled());
        }
    }

    void update(View arg);

    void update(MenuItem item);
}
