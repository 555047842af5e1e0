package cz.solmetro.amber.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.solmetro.amber.R;

/**
 * Layout for loading. It can display progress or information or custom view.
 *
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Id 0 stands for every child that is neither the progress view nor the information view. It
     * is not a real view id.
     */
    private static final int CUSTOM_FAKE_ID = 0;

    private static final int PROGRESS_VIEW_ID = 1;

    private static final int INFORMATION_VIEW_ID = 2;


    private TextView _progressTextView;

    private TextView _informationTextView;


    /**
     * Create new default loading layout in given context.
     *
     * @param context
     *            The Context the view is running in.
     */
    public LoadingLayout (final Context context) {
        this(context, null);
    }

    /**
     * Creates loading layout for the provided context.
     *
     * @param context
     *            The Context the view is running in.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public LoadingLayout (final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create loading layout in given context.
     *
     * @param context
     *            The Context the view is running in.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme). This may either
     *            be an attribute resource, whose value will be retrieved from the current theme, or an explicit style resource.
     */
    public LoadingLayout (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The built-in progress and information views are added first, so a custom view set later
        // comes after them.
        this.createLayout();
    }

    // ====================
    // == standard APIs ==
    // ===================
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        // Once inflation is done, progress is shown and every XML child counts as a custom view
        // and is hidden.
        this.changeViewVisibility(PROGRESS_VIEW_ID);
    }

    // ================================
    // == Public API: getters/setters ==
    // =================================

    /**
     * Gets progress text.
     *
     * @return Progress text.
     */
    public CharSequence getProgressText () {
        return this._progressTextView.getText();
    }

    /**
     * Sets progress text.
     *
     * @param text
     *            Progress text to set.
     */
    public void setProgressText (final CharSequence text) {
        this._progressTextView.setText(text);
    }

    /**
     * Sets progress text from resource.
     *
     * @param resID
     *            Id of resources to set.
     */
    public void setProgressText (final int resID) {
        this._progressTextView.setText(resID);
    }

    /**
     * Sets custom view to this layout. It is able to force new loading view to be shown using <code>showCustomView()</code>.
     *
     * @param view
     *            View to set.
     */
    public void setCustomView (final View view) {
        // First remove all
        this.removeCustomViews();

        // Add new custom view
        super.addView(view, new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Gets information text. Which is displayed if something wrong is happend.
     *
     * @return Text of information.
     */
    public CharSequence getInformationText () {
        return this._informationTextView.getText();
    }

    /**
     * Sets information text. Calls {@link #showInformation()}.
     *
     * @param text
     *            Text of information to display;
     */
    public void setInformationText (final CharSequence text) {
        this._informationTextView.setText(text);
        this.showInformation();
    }

    /**
     * Sets information text from resource. Calls {@link #showInformation()}.
     *
     * @param textId
     *            Id of text of information to display;
     */
    public void setInformationText (final int textId) {
        this._informationTextView.setText(textId);
        this.showInformation();
    }

    // ==============================
    // == Public API: other ==
    // =============================

    /**
     * Shows custom view.
     */
    public void showCustomView () {
        this.showCustomView(true);
    }

    /**
     * Shows custom view.
     *
     * @param fade
     *            Indication of some fade animation transition.
     */
    public void showCustomView (final boolean fade) {
        // With fade, custom views fade in and the views being hidden fade out, each only when its
        // visibility actually changes.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (fade) {
                final View view = this.getChildAt(i);
                final boolean custom = this.isCustomView(view);

                if ((custom && (view.getVisibility() != View.VISIBLE)) || (!custom && (view.getVisibility() == View.VISIBLE))) {
                    final int animId = custom ? android.R.anim.fade_in : android.R.anim.fade_out;
                    final Animation anim = AnimationUtils.loadAnimation(this.getContext(), animId);
                    view.startAnimation(anim);
                }
            } else {
                // if remove any animation when it is hide by other then it has to be showed
                this.getChildAt(i).clearAnimation();
            }
        }

        this.changeViewVisibility(CUSTOM_FAKE_ID);
    }

    /**
     * Shows progress view.
     */
    public void showProgress () {
        this.changeViewVisibility(PROGRESS_VIEW_ID);
    }

    /**
     * Shows information view.
     */
    public void showInformation () {
        this.changeViewVisibility(INFORMATION_VIEW_ID);
    }

    // ===========================
    // == private API ==
    // ==========================

    /**
     * Creates layout.
     */
    private void createLayout () {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Progress view
        final View progress = this.createProgressView();
        this.addView(progress, params);

        // Information view
        final View information = this.createInformationView();
        this.addView(information, params);
    }

    /**
     * Creates view for progress.
     *
     * @return Progress view.
     */
    private View createProgressView () {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final ProgressBar progress = new ProgressBar(this.getContext());

        this._progressTextView = new TextView(this.getContext());
        this._progressTextView.setText(R.string.loading_with_dots_lowercase);

        final LinearLayout view = new LinearLayout(this.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);

        // Fixed ids 1 and 2 mark the built-in views. A custom view with either id would be taken
        // for a built-in one.
        view.setId(PROGRESS_VIEW_ID);
        view.addView(progress, params);
        view.addView(this._progressTextView, params);
        return view;
    }

    /**
     * Creates view for information.
     *
     * @return Information view.
     */
    private View createInformationView () {

        this._informationTextView = new TextView(this.getContext());
        this._informationTextView.setGravity(Gravity.CENTER);

        this._informationTextView.setId(INFORMATION_VIEW_ID);
        return this._informationTextView;
    }

    /**
     * Changes view visibility as it specified.
     *
     * @param viewId
     *            Id of view to show.
     */
    private void changeViewVisibility (final int viewId) {
        for (int i = 0; i < this.getChildCount(); i++) {
            final View view = this.getChildAt(i);
            // A view is shown when its id matches viewId, or when it is custom and CUSTOM_FAKE_ID
            // is asked for; every other view is GONE.
            final int visibiliy = ((this.isCustomView(view) && (viewId == CUSTOM_FAKE_ID)) || (viewId == view.getId())) ? View.VISIBLE
                    : View.GONE;
            view.setVisibility(visibiliy);
        }
    }

    /**
     * Removes all custom views from this layout.
     */
    private void removeCustomViews () {
        // The index moves up only when nothing is removed, because a removal shifts the next child
        // into the current slot.
        for (int i = 0; i < this.getChildCount();) {
            final View child = this.getChildAt(i);
            if (this.isCustomView(child)) {
                this.removeView(child);
            } else {
                // Only if it is not removed index has to be shift
                ++i;
            }
        }
    }

    /**
     * Checks if given is view custom.
     *
     * @param view
     *            View to check.
     * @return True - view is custom.
     */
    private boolean isCustomView (final View view) {
        // Any id other than the two built-in ids counts as custom, including NO_ID.
        return ((view.getId() != PROGRESS_VIEW_ID) && (view.getId() != INFORMATION_VIEW_ID));
    }
}
