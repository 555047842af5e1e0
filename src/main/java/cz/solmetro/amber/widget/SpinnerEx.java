/*
 * A spinner that receives its own selection events and forwards them to one OnSelectedListener.
 * That listener gets item-object callbacks, plus "different" callbacks that fire only when the
 * position differs from the last one it saw. The last position lives in the listener, so
 * setSelectionWOListener can record the target first and keep the different-item callbacks from
 * firing for that change. The Object-based selection methods look the item up with
 * getPositionForItem and do nothing when it is absent.
 */
package cz.solmetro.amber.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class SpinnerEx
    extends Spinner
    implements AdapterView.OnItemSelectedListener
{
    public static abstract class OnSelectedListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Starts at -1, which no adapter position equals, so the first selection always counts as
         * different.
         */
        private int _lastPosition = -1;
        
        public int getLastPosition()
        {
            return _lastPosition;
        }
        
        public void setLastPosition(int lastPosition)
        {
            _lastPosition = lastPosition;
        }
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
        
        public void onDifferentItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        }
        
        public void onItemSelected(Object selectedObject) 
        {
        }

        public void onDifferentItemSelected(Object selectedObject) 
        {
        }
    }
    
    /**
     * The only receiver of forwarded events; with none set, selection events are dropped.
     */
    private    OnSelectedListener   _onSelectedListener;
    
    public SpinnerEx(Context context)
    {
        super(context);
        init();
    }
    
    public SpinnerEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public SpinnerEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public OnSelectedListener getOnSelectedListener()
    {
        return _onSelectedListener;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener)
    {
        _onSelectedListener = onSelectedListener;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        if(_onSelectedListener != null)
        {
            // Every selection reaches both onItemSelected overloads, and the different-item pair
            // runs only when pos differs from the recorded position, which is then updated.
            // Example: after setSelectionWOListener(2), an event at 2 runs only the plain pair.
            Object selectedObject = getSelectedItem();
            _onSelectedListener.onItemSelected(parent, view, pos, id);
            _onSelectedListener.onItemSelected(selectedObject);
            
            if(_onSelectedListener.getLastPosition() != pos)
            {
                _onSelectedListener.onDifferentItemSelected(parent, view, pos, id);
                _onSelectedListener.onDifferentItemSelected(selectedObject);
                _onSelectedListener.setLastPosition(pos);
            }
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        if(_onSelectedListener != null)
            _onSelectedListener.onNothingSelected(parent);
    }
    
    public void setSelectionWOListener(int position)
    {
        // The position is recorded before selecting, so the resulting event matches it and skips
        // the different-item callbacks.
        if(_onSelectedListener != null)
            _onSelectedListener.setLastPosition(position);

        setSelection(position);
    }

    public void setSelectionWOListener(int position, boolean animate)
    {
        if(_onSelectedListener != null)
            _onSelectedListener.setLastPosition(position);

        setSelection(position, animate);
    }

    /**
     * An Integer argument lands in this overload rather than setSelection(int), so it is searched
     * as an item instead of used as a position.
     */
    public void setSelection(Object item)
    {
        int pos = getPositionForItem(item);

        if(pos >= 0)
            setSelection(pos);
    }

    public void setSelection(Object item, boolean animate)
    {
        int pos = getPositionForItem(item);

        if(pos >= 0)
            setSelection(pos, animate);
    }

    public void setSelectionWOListener(Object item)
    {
        int pos = getPositionForItem(item);

        if(pos >= 0)
            setSelectionWOListener(pos);
    }

    public void setSelectionWOListener(Object item, boolean animate)
    {
        int pos = getPositionForItem(item);

        if(pos >= 0)
            setSelectionWOListener(pos, animate);
    }

    /**
     * Returns the first position whose item equals the given one, or -1 if none does. It throws if
     * no adapter is set. A null adapter item matches only a null item.
     */
    public int getPositionForItem(Object item)
    {
        SpinnerAdapter adapter = getAdapter();

        if(adapter == null)
            throw new RuntimeException("Adapter is not assigned");
        
        int pos = -1;
        
        for(int p = 0; p < adapter.getCount(); ++p)
        {
            Object itemAtP = adapter.getItem(p);
            
            if(itemAtP == null ? item == null : itemAtP.equals(item))
            {
                pos = p;
                break;
            }
        }

        return pos;
    }
    
    private void init()
    {
        // The spinner is its own item-selected listener, so replacing it with
        // setOnItemSelectedListener would cut off every OnSelectedListener callback.
        setOnItemSelectedListener(this);
    }
}
