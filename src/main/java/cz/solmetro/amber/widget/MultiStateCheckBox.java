/*
 * A clickable view that cycles through a fixed number of integer states and shows one drawable per
 * state. The state is pushed into the drawable as its level, so a container drawable such as a
 * level list picks the image. onDraw places that image inside the padding by gravity, and
 * onMeasure sizes the view to it. Taps reach toggle through performClick, and toggle advances the
 * state via setState, which checks the range, updates the drawable, redraws and notifies the
 * single listener. The state survives configuration changes through SavedState.
 */
package cz.solmetro.amber.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cz.solmetro.amber.R;

public class MultiStateCheckBox
    extends View
{
    private static final int DEFAULT_STATE = 0;
    private static final int DEFAULT_STATE_COUNT = 3;
    private static final int DEFAULT_GRAVITY = Gravity.CENTER;

    private int                    _state       = DEFAULT_STATE;
    private int                    _stateCount  = DEFAULT_STATE_COUNT;
    private int                    _gravity     = DEFAULT_GRAVITY;
    /**
     * One drawable serves all states, and its level selects what is shown. It is never null after
     * construction because the constructor falls back to a default resource.
     */
    private Drawable               _stateDrawables;
    /**
     * Set only while the listener runs, so a listener that calls setState changes the state
     * without being notified again for that nested change.
     */
    private boolean                _broadcasting;
    private OnStateChangeListener  _onStateChangeListener;

    /**
     * Helper class for creating data to be stored at configuration change
     * (screen orientation change)
     */
    static class SavedState
        extends BaseSavedState
    {
        int state;

        SavedState(final Parcelable superState)
        {
            super(superState);
        }

        private SavedState(final Parcel in)
        {
            super(in);
            this.state = in.readInt();

        }

        @Override
        public void writeToParcel(final Parcel out, final int flags)
        {
            // The superclass data is written first and the state last, and the parcel constructor
            // reads in that same order. New fields must be added at the end of both.
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }

        @Override
        public String toString()
        {
            return "MultiStateCheckBox.SavedState {" + Integer.toHexString(System.identityHashCode(this)) + " state = "
                + this.state + "}";
        }

        /**
         * The framework needs this public static CREATOR field to rebuild a SavedState from a
         * parcel when instance state is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(final Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size)
            {
                return new SavedState[size];
            }
        };
    }

    public interface OnStateChangeListener {
        public void onStateChanged(final MultiStateCheckBox multiCheck, final int state);
    }

    public MultiStateCheckBox(Context context)
    {
        this(context, null);
    }

    public MultiStateCheckBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.multiStateCheckBoxStyle);
    }

    public MultiStateCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Without attributes no styled values are read at all, so the defaults declared above stay
        // in force.
        if (attrs != null)
        {
            final TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateCheckBox, defStyle,
                    R.style.MultiStateCheckBox);

            // getIndexCount and getIndex visit only attributes that have a value in the XML or the
            // styles, so a missing attribute leaves its field at its default.
            for (int i = 0; i < typedArray.getIndexCount(); i++)
            {
                final int index = typedArray.getIndex(i);
                if (index == R.styleable.MultiStateCheckBox_stateDrawables)
                    _stateDrawables = typedArray.getDrawable(index);
                else if (index == R.styleable.MultiStateCheckBox_stateCount)
                    _stateCount = typedArray.getInt(index, DEFAULT_STATE_COUNT);
                else if (index == R.styleable.MultiStateCheckBox_state)
                    _state = typedArray.getInt(index, DEFAULT_STATE);
                else if (index == R.styleable.MultiStateCheckBox_android_gravity)
                    _gravity = typedArray.getInt(index, DEFAULT_GRAVITY);
            }
            
            // Returns the TypedArray for reuse, so it must not be read after this point.
            typedArray.recycle();
        }

        if (_stateDrawables == null)
        {
            _stateDrawables = getContext().getDrawable(R.drawable.ic_multi_state_default);
        }

        // Syncs the drawable with the initial state read above, before anything is drawn.
        _stateDrawables.setLevel(_state);

        // Clickability is what routes taps into performClick and so into toggle.
        setClickable(true);
        setFocusable(true);
    }

    public int getState()
    {
        return _state;
    }

    public void setState(int state)
    {
        setState(state, false);
    }

    public void setState(int state, boolean suppressEvent)
    {
        // An unchanged state returns early, so repeated values cause no redraw and no listener
        // call.
        if (_state == state)
            return;

        // Valid states run from 0 to _stateCount - 1; with the default count of 3 that is 0, 1 or
        // 2.
        if (state < 0 || state >= _stateCount)
            throw new IndexOutOfBoundsException("Value must be in 0 and " + getMaximumState());

        _state = state;

        if (_stateDrawables != null)
            _stateDrawables.setLevel(state);

        invalidate();

        // suppressEvent lets callers change the state quietly; the one-argument overload always
        // notifies.
        if (!_broadcasting && !suppressEvent && _onStateChangeListener != null)
        {
            _broadcasting = true;
            _onStateChangeListener.onStateChanged(this, _state);
            _broadcasting = false;
        }
    }

    public int getStateCount()
    {
        return _stateCount;
    }

    public void setStateCount(final int stateCount)
    {
        if (_stateCount == stateCount)
            return;

        _stateCount = stateCount;
    }

    public void toggle()
    {
        // Wraps past the last state: with 3 states, state 2 gives next 3, which exceeds the
        // maximum 2, so the state returns to 0.
        final int nextState = _state + 1;
        setState(nextState > getMaximumState() ? 0 : nextState);
    }

    @Override
    public boolean performClick()
    {
        // Toggling before the superclass call means any click listener run there already sees the
        // new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // For a container drawable, getCurrent returns the child chosen by the level set in
        // setState.
        final Drawable iconToDraw = _stateDrawables.getCurrent();
        if (iconToDraw != null)
        {
            final int vgravity = _gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int hgravity = _gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int iconWidth = iconToDraw.getIntrinsicWidth();
            final int iconHeight = iconToDraw.getIntrinsicHeight();

            int iconLeft;
            int iconTop;
            int iconRight;
            int iconBottom;

            // TOP and no vertical gravity fall to the default branch and align to the top padding.
            // Example: height 100, padding 10 top and bottom, icon 40 gives 10 + (100 - 10 - 10 -
            // 40) / 2 = 30.
            switch (vgravity) {
            case Gravity.CENTER_VERTICAL:
                iconTop = getPaddingTop()
                    + (getHeight() - getPaddingBottom() - getPaddingTop() - iconHeight) / 2;
                break;
            case Gravity.BOTTOM:
                iconTop = getHeight() - getPaddingBottom() - iconHeight;
                break;
            default:
                iconTop = getPaddingTop();
                break;
            }

            iconBottom = iconTop + iconHeight;

            // A masked value of RIGHT aligns to the right padding, and any other value except
            // CENTER_HORIZONTAL aligns to the left padding. The default Gravity.CENTER holds both
            // center flags, so the icon is centered both ways.
            switch (hgravity)
            {
            case Gravity.CENTER_HORIZONTAL:
                iconLeft = getPaddingLeft()
                    + (getWidth() - getPaddingRight() - getPaddingLeft() - iconWidth) / 2;
                break;
            case Gravity.RIGHT:
                iconLeft = getWidth() - getPaddingRight() - iconWidth;
                break;
            default:
                iconLeft = getPaddingLeft();
                break;
            }

            iconRight = iconLeft + iconWidth;

            // The bounds keep the intrinsic size, so the icon is never stretched to fill the view.
            iconToDraw.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            iconToDraw.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Drawable iconToDraw = _stateDrawables.getCurrent();

        // The wanted size is the icon plus padding. EXACTLY takes the parent's size, AT_MOST caps
        // the wanted size, and UNSPECIFIED keeps it. Example: icon 48 with padding 8 and 8 wants
        // 64, and AT_MOST 50 gives 50.
        int newWidth = iconToDraw.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        if (widthSpec != MeasureSpec.EXACTLY)
        {
            if (widthSpec == MeasureSpec.AT_MOST)
                newWidth = Math.min(newWidth, widthSize);
        }
        else
            newWidth = widthSize;

        int newHeight = iconToDraw.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        if (heightSpec != MeasureSpec.EXACTLY)
        {
            if (heightSpec == MeasureSpec.AT_MOST)
                newHeight = Math.min(newHeight, heightSize);
        }
        else
            newHeight = heightSize;

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.state = getState();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Expects the parcelable produced by onSaveInstanceState above.
        final SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setState without suppression, so the listener hears the restored state when
        // it differs from the current one.
        setState(ss.state);
        requestLayout();
    }

    public void setOnStateChangeListener(final OnStateChangeListener listener)
    {
        this._onStateChangeListener = listener;
    }

    private int getMaximumState()
    {
        // Highest valid state, used for the toggle wrap and the error message.
        return _stateCount - 1;
    }
}
