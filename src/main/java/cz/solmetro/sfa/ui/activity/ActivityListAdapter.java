/*
 * Backs a list whose positions hold activities first and then, after them, the map tourplan
 * actions. It also handles the popup menu: selectedItem records a position, and each menu choice
 * resolves that position's activity and tenant and forwards the action to the hosting fragment.
 * Forwarding happens only when that fragment implements IActivityPopUpActions. Rows are built and
 * filled by the supplied ListItemControl.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.MapTourplanAction;

import java.util.List;
import java.util.UUID;

public class ActivityListAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    private List<ActivitySfaListData> _activities;
    private MapTourplanAction[] _actions;
    /**
     * -1 until selectedItem is called. Every menu handler uses this value.
     */
    private int _position = -1;
    private Context _context;
    /**
     * Null when the fragment does not implement the interface. The handlers check it before
     * forwarding.
     */
    private IActivityPopUpActions _parentFragment;
    private final ListItemControl<ActivitySfaListData> listItem;

    public ActivityListAdapter(@NonNull Context context, Fragment fragment, @NonNull ListItemControl<ActivitySfaListData> listItem) {
        _context = context;
        _parentFragment = (fragment instanceof IActivityPopUpActions) ? (IActivityPopUpActions) fragment : null;
        this.listItem = listItem;
    }

    public Integer getItemPosition(ActivitySfaListData data) {
        return getItemPosition(data.id);
    }

    /**
     * Linear search by id. Returns null when no activity matches and requires the activities to
     * have been set.
     */
    public Integer getItemPosition(UUID uid) {
        for (int i = 0; i < _activities.size(); i++) {
            if (_activities.get(i).id.equals(uid)) {
                return i;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Either source may be null and counts as empty.
        int count = 0;
        if (_activities != null) {
            count += _activities.size();
        }
        if (_actions != null) {
			count += _actions.length;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Positions past the activities index into the actions. With 3 activities and 2 actions,
        // position 4 maps to _actions[1].
        if (i < _activities.size()) {
            return _activities.get(i);
        }
        return _actions[i - _activities.size()];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    public List<ActivitySfaListData> getActivities() {
        return _activities;
    }

    public void setActivities(List<ActivitySfaListData> data) {
        // Replacing the activities drops the actions. setActions must therefore follow
        // setActivities, and it does not notify the list itself.
        _activities = data;
        _actions = null;
        notifyDataSetChanged();
    }

	public void setActions(MapTourplanAction[] actions) {
		_actions = actions;
	}

    public void selectedItem(int position) {
        // Remembers the row for the next menu action and redraws the list.
        _position = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Recycled rows are reused and only updated.
            if (convertView == null) {
                convertView = listItem.view(parent);
            }
            listItem.update(convertView, _activities.get(position), position);
            return convertView;
        } catch (Exception e) {
            LogMessage.logException(e);
            TextView view = new TextView(parent.getContext());
            view.setText(R.string.unknown_error);
            return view;
        }
    }

    public ActivitySfa getActivity(int position) {
        // The cast holds only for positions inside the activities.
        return ((ActivitySfaListData) getItem(position)).getActivity();
    }

    public ITenant getTenant(int position) {
        return ((ActivitySfaListData) getItem(position)).tenant;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Most menu ids map onto an ActivityAction forwarded with the selected activity and
        // tenant. Settings opens the detail view, and forward and backward have their own
        // callbacks.
        if (item.getItemId() == R.id.item_activity_realization) {
            onActionClick(ActivityAction.REALIZE);
            return true;
        } else if (item.getItemId() == R.id.item_delete_activity) {
            onActionClick(ActivityAction.CANCEL);
            return true;
        } else if (item.getItemId() == R.id.item_display_activity) {
            onActionClick(ActivityAction.DISPLAY_ACTIVITY);
            return true;
        } else if (item.getItemId() == R.id.item_customer_info) {
            onActionClick(ActivityAction.CUSTOMER_DETAIL);
            return true;
        } else if (item.getItemId() == R.id.item_activity_settings) {
            showActivityDetailFragment();
            return true;
        } else if (item.getItemId() == R.id.item_forward) {
            // The position is recorded on the host before the activity is passed on.
            if (_parentFragment != null) {
                _parentFragment.setActivityPosition(_position);
                _parentFragment.onClickForward(getActivity(_position));
            }
            return true;
        } else if (item.getItemId() == R.id.item_backward) {
            if (_parentFragment != null) {
                _parentFragment.setActivityPosition(_position);
                _parentFragment.onClickBackward(getActivity(_position));
            }
            return true;
        }
        return false;
    }

    private void onActionClick(ActivityAction action){
		if(_parentFragment!= null) {
			_parentFragment.setActivityPosition(_position);
			_parentFragment.onPupUpActionItemClick(action, getActivity(_position), getTenant(_position));
		}
	}
    private void showActivityDetailFragment() {
        if (_parentFragment != null) {
            _parentFragment.setActivityPosition(_position);
        }

        // With no activity, nothing opens, although the position has already been passed to the
        // host.
        ActivitySfa activity = getActivity(_position);

        if (activity == null) {
            return;
        }

        // On large layouts the detail opens as a dialog in the host fragment's activity. Otherwise
        // ActivityDetailActivity starts, receiving the activity and tenant ids as strings.
        if (SfaApp.getInstance().getResources().getBoolean(R.bool.large_layout)) {
            ActivityDetailFragment.newInstance(SfaApp.getContext(), activity).show(((Fragment)_parentFragment).getActivity().getSupportFragmentManager(), "detail");
        } else {
            Intent i = new Intent(_context, ActivityDetailActivity.class);
            i.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_UID, activity.getId().toString());
            i.putExtra(ActivityDetailActivity.EXTRA_TENANT_UID, activity.getTenant().getId().toString());
            _context.startActivity(i);
        }
    }

    /**
     * The contract a hosting fragment implements to receive the popup actions and the selected
     * position.
     */
    public interface IActivityPopUpActions {
        void onPupUpActionItemClick(@NonNull ActivityAction id, @NonNull final ActivitySfa activity, @NonNull final ITenant tenant);
        void onClickForward(ActivitySfa activitySfa);
        void onClickBackward(ActivitySfa activitySfa);
        UserDayInfoProxy getDayInfo();
        void setActivityPosition(int position);
    }
}
