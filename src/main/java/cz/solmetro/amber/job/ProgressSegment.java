/*
 * Holds one immutable progress step; JobProgress never edits a segment but swaps in new instances
 * built by withText and finished, which both keep the title.
 */
package cz.solmetro.amber.job;

import cz.solmetro.amber.utils.Result;

import java.io.Serializable;

/**
 * One step of a job's progress: a title, an optional text (last message or result description)
 * and the result type, which stays null while the step is running.
 */
public final class ProgressSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String text;
    private final Result.ResultType type;

    public ProgressSegment(final String title, final String text, final Result.ResultType type) {
        this.title = title;
        this.text = text;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Null while the step is running.
     */
    public Result.ResultType getType() {
        return type;
    }

    /**
     * Keeps the type, so a running segment stays running after a text change.
     */
    ProgressSegment withText(final String text) {
        return new ProgressSegment(this.title, text, this.type);
    }

    /**
     * A null type here leaves the segment running.
     */
    ProgressSegment finished(final Result.ResultType type, final String text) {
        return new ProgressSegment(this.title, text, type);
    }
}
