package cz.solmetro.sfa.ui.sync;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cz.solmetro.amber.sync.setup.definition.SettingBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;

import java.util.List;

/**
 * List adapter for {@link SettingBase}.
 * 
 */
public class SynchronizationSetupDetailAdapter extends ListAdapterBase<SettingBase>
{
    /**
     * Interface definition for a callback to be invoked when state 
     * is changed on the checkbox used for enabling/disabling setting.
     * 
     */
    public interface OnItemClickListener
    {
        /**
         * Called when a check changed state.
         * 
         * @param adapter Adapter associated with the event.
         * @param position The position of the view in the list.
         * @param isChecked The new check state of the selected item.
         */
        void onCheckedChanged(SynchronizationSetupDetailAdapter adapter, int position, boolean isChecked);
    }
    
    /**
     * Holder for view.
     * 
     */
    private static class ViewHolder
    {
        /**
         * {@link CheckBox} used for enabling/disabling setting.
         */
        @IView
        CheckBox chbEnabled;
        
        /**
         * {@link TextView} representing name of a setting.
         */
        @IView
        TextView lblName;
        
        /**
         * {@link TextView} representing value info of a setting.
         */
        @IView
        TextView lblValueInfo;
    }
    
    /**
     * Item click listener.
     */
    private OnItemClickListener _onItemClickListener = null;
    
    /**
     * Events are disabled.
     */
    private boolean _eventsDisabled = false;
    
    /**
     * When checkbox state change {@link OnItemClickListener#onCheckedChanged(SynchronizationSetupDetailAdapter, int, boolean)}
     * is called.
     */
    private CompoundButton.OnCheckedChangeListener chkStateChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Set while updateView binds rows, so programmatic setChecked calls do not reach the
            // listener as user changes.
            if (_eventsDisabled) { return; }
            // A recycled view may fire before updateView has set its position tag; that event is
            // ignored.
            if (buttonView.getTag() == null) { return; }
            
            int position = (Integer)buttonView.getTag();
            
            // A listener must be set before any user check change, because there is no null check
            // here.
            _onItemClickListener.onCheckedChanged(SynchronizationSetupDetailAdapter.this, position, isChecked);
        }
    };
    
    /**
     * Create new instance of {@link SynchronizationSetupDetailAdapter}.
     * 
     * @param context Context used for inflating layouts.
     * @param objects Objects.
     */
    public SynchronizationSetupDetailAdapter(Context context, List<SettingBase> objects)
    {
        super(context, objects);
    }
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.synchronization_setup_detail_item;
    }

    @Override
    protected Object getNewViewHolderInstance()
    {
        return new ViewHolder();
    }

    /**
     * Returns {@link OnItemClickListener} associated with this adapter.
     * 
     * @return {@link OnItemClickListener}.
     */
    public OnItemClickListener getOnItemClickListener()
    {
        return _onItemClickListener;
    }
    
    /**
     * Sets {@link OnItemClickListener} associated with this adapter.
     * 
     * @param onItemClickListener {@link OnItemClickListener}.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        _onItemClickListener = onItemClickListener;
    }
    
    @Override
    protected void assignHolderViews(Object holderIn, View view)
    {
        super.assignHolderViews(holderIn, view);

        ViewHolder holder = (ViewHolder) holderIn;
        // The listener is attached once per view holder; the position comes from the tag set on
        // each bind.
        holder.chbEnabled.setOnCheckedChangeListener(chkStateChangeListener);
    }

    @Override
    protected void updateView(View convertView, SettingBase obj, int position)
    {
        // setChecked below fires the change listener; this flag suppresses those events until
        // binding ends.
        _eventsDisabled = true;
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.lblName.setText(obj.getName());

        if (obj.getIsEnabled())
        {
            holder.lblValueInfo.setVisibility(View.VISIBLE);
            holder.lblValueInfo.setText(obj.getValueInfo());
            holder.chbEnabled.setChecked(true);
        }
        else
        {
            // The value info is hidden for disabled settings, so a recycled view shows no stale
            // text.
            holder.lblValueInfo.setVisibility(View.GONE);
            holder.chbEnabled.setChecked(false);
        }

        // The tag is set after setChecked, so a listener fired during this bind would still see
        // the previous row's position.
        holder.chbEnabled.setTag(position);
        
        _eventsDisabled = false;
    }
}
