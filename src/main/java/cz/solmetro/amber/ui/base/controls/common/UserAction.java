/*
 * Defines how an action publishes its title, icon, flags and procedure to a consumer. The consumer
 * subclasses Arrangement, overrides only the with-methods it needs, and applies the result to a
 * target through update.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Procedure;

public interface UserAction {

    <T> Arrangement<T> arrange(Arrangement<T> arrangement) throws Exception;

    abstract class Arrangement<T> {

        /**
         * Each default returns this without keeping the argument, so a subclass that does not
         * override a setter ignores that property while the chain still continues.
         */
        public Arrangement<T> withTitle(String title) throws Exception {
            return this;
        }

        public Arrangement<T> withIcon(Drawable icon) throws Exception {
            return this;
        }

        public Arrangement<T> withVisible(boolean visible) throws Exception {
            return this;
        }

        public Arrangement<T> withEnabled(boolean enabled) throws Exception {
            return this;
        }

        public Arrangement<T> withDisplayed(boolean displayed) throws Exception {
            return this;
        }

        public Arrangement<T> withAction(Procedure<Void> action) throws Exception {
            return this;
        }

        public abstract void update(T target) throws Exception;
    }
}
