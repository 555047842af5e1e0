/*
 * Records a job's steps as a shared list of immutable ProgressSegment values, where at most the
 * last segment is running (type null). Each mutator locks the list, replaces or appends a segment,
 * releases the lock and only then sends the broadcast, so receivers read the new state through
 * getSegments. Resource strings are resolved before the lock is taken, and both strings and
 * broadcasts go through the Application instance, which must exist whenever these methods run.
 */
package cz.solmetro.amber.job;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a job as a list of segments: start opens a running segment, update changes its
 * text, finish gives it a result type. Every change is announced by a local broadcast with the
 * action given to the constructor (no extras), so a screen can show the segments again.
 * Resource ids are read as strings of the application. Safe to use from several threads.
 */
public final class JobProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String action;
    /**
     * Guarded by its own monitor; every read and write of it happens inside synchronized
     * (this.segments).
     */
    private final ArrayList<ProgressSegment> segments;

    public JobProgress(final String action) {
        this.action = action;
        this.segments = new ArrayList<>();
    }

    /**
     * Copy of the segments, in the order they were started.
     */
    public List<ProgressSegment> getSegments() {
        synchronized (this.segments) {
            // Returns a copy so callers can iterate while other threads keep changing the
            // progress.
            return new ArrayList<>(this.segments);
        }
    }

    /**
     * Removes every segment.
     */
    public void reset() {
        synchronized (this.segments) {
            this.segments.clear();
        }
        changed();
    }

    /**
     * Starts a new running segment; a segment still running is finished as a success first.
     */
    public void start(final int titleResId) {
        final String title = string(titleResId);
        synchronized (this.segments) {
            // Closing the previous running segment first keeps the rule that only the last segment
            // runs; its current text becomes its result text.
            final int running = running();
            if (running >= 0) {
                this.segments.set(running, this.segments.get(running).finished(Result.ResultType.SUCCESS, this.segments.get(running).getText()));
            }
            // The new segment has an empty text and a null type, which marks it as running.
            this.segments.add(new ProgressSegment(title, "", null));
        }
        changed();
    }

    /**
     * Shows the text on the running segment; without one, nothing changes.
     */
    public void update(final String text) {
        synchronized (this.segments) {
            final int running = running();
            if (running < 0) {
                // Returns before changed, so no broadcast is sent when nothing changed.
                return;
            }
            this.segments.set(running, this.segments.get(running).withText(text));
        }
        changed();
    }

    public void update(final int textResId) {
        update(string(textResId));
    }

    /**
     * Finishes the running segment as a success, keeping its text.
     */
    public void finish() {
        synchronized (this.segments) {
            final int running = running();
            if (running < 0) {
                return;
            }
            this.segments.set(running, this.segments.get(running).finished(Result.ResultType.SUCCESS, this.segments.get(running).getText()));
        }
        changed();
    }

    /**
     * Finishes the running segment with the most severe type of the results (success when there
     * are none) and their descriptions, one a line.
     */
    public void finish(final ResultCollection results) {
        Result.ResultType type = Result.ResultType.SUCCESS;
        // Keeps the first result of the highest severity, because only a strictly greater severity
        // replaces it; for example severities 1, 3, 3 give the first type of severity 3, and an
        // empty collection leaves SUCCESS.
        for (final Result result : results) {
            if (result.getType().getSeverity() > type.getSeverity()) {
                type = result.getType();
            }
        }
        finish(type, results.getDescriptions());
    }

    /**
     * Finishes the running segment with the type and the text. Without a running segment (for
     * example when the job is cancelled between steps) the text is added as a finished segment.
     */
    public void finish(final Result.ResultType type, final String text) {
        synchronized (this.segments) {
            final int running = running();
            if (running >= 0) {
                this.segments.set(running, this.segments.get(running).finished(type, text));
            } else {
                // The text is used as the title here, since there is no started step to take a
                // title from.
                this.segments.add(new ProgressSegment(text, "", type));
            }
        }
        changed();
    }

    public void finish(final Result.ResultType type, final int textResId) {
        finish(type, string(textResId));
    }

    /**
     * Adds a finished segment with the title only.
     */
    public void addInfo(final Result.ResultType type, final int titleResId) {
        final String title = string(titleResId);
        synchronized (this.segments) {
            // Appended after everything; if a segment was running it is no longer last, so later
            // update and finish calls no longer reach it.
            this.segments.add(new ProgressSegment(title, "", type));
        }
        changed();
    }

    /**
     * Index of the running segment (only the last one can run), or -1.
     */
    private int running() {
        final int last = this.segments.size() - 1;
        // The caller must hold the lock on segments; every caller invokes it inside its
        // synchronized block.
        return last >= 0 && this.segments.get(last).getType() == null ? last : -1;
    }

    private static String string(final int resId) {
        return context().getString(resId);
    }

    private void changed() {
        // The intent carries only the action, so receivers must call getSegments to learn what
        // changed.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(this.action));
    }

    private static Context context() {
        return Application.getInstance();
    }
}
