package cz.solmetro.amber.ui.base.controls;

import cz.solmetro.amber.iterable.IterableOf;

/**
 * Notifies controls, that asynchronous data has changed.
 */
public interface Watchdog
{
    /**
     * Allows watchdog to observe data changes and controls.
     * @param target control to notify, that related data has changed
     * @throws Exception
     */
    void watch(Target target) throws Exception;

    /**
     * Makes controls to actualize their data.
     */
    interface Target
    {
        /**
         * Called by a watchdog whenever the data it observes has changed, so the target can
         * refresh itself.
         */
        void announce() throws Exception;
    }

    /**
     * Do not notify anything.
     */
    final class Idle implements Watchdog
    {
        /**
         * Accepts the target and never calls it back, so the control only refreshes when its owner
         * calls update.
         */
        @Override
        public void watch(Target target) throws Exception
        {

        }
    }

    /**
     * Provides mechanism to connect multiple watchdogs to one control structure.
     */
    final class Pack implements Watchdog
    {
        private final Iterable<Watchdog> watchdogs;

        /**
         * Same as {@link Pack#Pack(Iterable)} but instead of iterable, array is used.
         * @param watchdogs wrapping watchdogs
         */
        public Pack(Watchdog... watchdogs)
        {
            // The array is wrapped as an iterable, so every child registration goes through the
            // same loop.
            this(new IterableOf<>(watchdogs));
        }

        /**
         * Initializes watchdog wrapper. Once the {@link Watchdog} is notified, all children are also notified.
         * @param watchdogs wrapping watchdogs
         */
        public Pack(Iterable<Watchdog> watchdogs)
        {
            this.watchdogs = watchdogs;
        }

        @Override
        public void watch(Target target) throws Exception
        {
            // Registers the same target with every child, in iteration order, so a change seen by
            // any one of them reaches it. If one child throws, the children after it are never
            // registered.
            for (Watchdog watchdog : watchdogs)
                watchdog.watch(target);
        }
    }
}
