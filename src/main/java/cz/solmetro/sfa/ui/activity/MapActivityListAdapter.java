/*
 * Feeds a list in which activity rows come first and map tourplan action rows follow them.
 * getCount and getItem index across both: a position below the activity count is an activity row,
 * and any other position maps to the action at position minus that count. getView binds each row
 * through a ViewHolder. When the parent fragment implements IActivityPopUpActions, activity rows
 * also get a popup menu and an inline icon panel, each enabled per ActivityAction availability.
 * Clicks store the row in _position and then call the fragment, so _position links getView,
 * onMenuItemClick and showActivityDetailFragment. setActivities clears the actions, so setActions
 * must follow it.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.MapTourplanAction;
import cz.solmetro.sfa.ui.formatters.ActivityContactFormatter;
import cz.solmetro.sfa.ui.formatters.ActivityDescriptionFormatter;
import cz.solmetro.sfa.ui.formatters.ActivityNameFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;

import java.util.List;

public class MapActivityListAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    private Context _context;
    private LayoutInflater _inflater;
    private List<ActivitySfaListData> _activities;
    /**
     * Extra rows shown after the activities; null means there are none.
     */
    private MapTourplanAction[] _actions;
    private ActivityNameFormatter _nameFormatter;
    private final ActivityDescriptionFormatter _descriptionFormatter;
    private final ActivityContactFormatter _contactFormatter;
    private final cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter _lastVisitDateFormatter;
    private final NullableNumberFormatter<Long> _daysFromLastVisitFormatter;
    /**
     * Null when the fragment does not implement the callback interface. Activity rows then get no
     * popup or icon wiring.
     */
    private IActivityPopUpActions _parentFragment;
    /**
     * Row whose action panel is shown and which click callbacks act on. It stays -1 until a row is
     * selected or clicked.
     */
    private int _position = -1;

    public MapActivityListAdapter(Context context, Fragment parentFragment) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _nameFormatter = new ActivityNameFormatter();
        _descriptionFormatter = new ActivityDescriptionFormatter();
        _contactFormatter = new ActivityContactFormatter();
        _lastVisitDateFormatter = new LastVisitDateFormatter();
        _daysFromLastVisitFormatter = new NullableNumberFormatter<>(NullableNumberFormatter.SpareValue.NULL_ONLY);
        _parentFragment = parentFragment instanceof IActivityPopUpActions ? (IActivityPopUpActions) parentFragment : null;
    }

    /**
     * Linear scan comparing ids with equals. Only activity rows are searched, and the result is
     * boxed null when no id matches. Requires the activity list to be set.
     */
    public Integer getItemPosition(ActivitySfaListData activitySfaListData) {
        for (int i = 0; i < _activities.size(); i++) {
            if (_activities.get(i).id.equals(activitySfaListData.id))
                return i;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (_activities != null)
            count += _activities.size();
        if (_actions != null)
            count += _actions.length;

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Assumes the activity list is set. With 5 activities, position 6 returns _actions[1].
        if (position < _activities.size())
            return _activities.get(position);
        else
            return _actions[position - _activities.size()];

    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different row after the data changes.
        return position;
    }

    public List<ActivitySfaListData> getActivities() {
        return _activities;
    }

    public void setActivities(List<ActivitySfaListData> activities) {
        // Replacing the activities drops the action rows and redraws. setActions does not notify,
        // so actions set afterwards appear on the next refresh.
        _activities = activities;
        _actions = null;
        this.notifyDataSetChanged();
    }

    public void setActions(MapTourplanAction[] actions) {
        _actions = actions;
    }

    /**
     * Redraws so that only the selected row shows its action panel.
     */
    public void selectedItem(int position) {
        _position = position;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated only when none is recycled. The holder is kept in the view's tag so
        // later binds skip the findViewById lookups.
        if (view == null) {
            view = _inflater.inflate(R.layout.customer_list_item, viewGroup, false);
            holder = new ViewHolder();

            holder.name = (TextView) view.findViewById(R.id.list_item_name);
            holder.address = (TextView) view.findViewById(R.id.list_item_address);
            holder.contact = (TextView) view.findViewById(R.id.list_item_contact);
            holder.lblSegment = (TextView) view.findViewById(R.id.lblSegment);
            holder.lblType = (TextView) view.findViewById(R.id.lblType);

            holder.lastVisitDate = (TextView) view.findViewById(R.id.list_item_last_visit_date);
            holder.daysFromLastVisit = (TextView) view.findViewById(R.id.list_item_days_from_last_visit);
            holder.icon = (ListIcon) view.findViewById(R.id.list_item_icon);

            holder.popUpMenu = (ImageView) view.findViewById(R.id.popUpMenu);

            holder.pnlActions = view.findViewById(R.id.pnlActions);
            holder.imgCustomer = (ImageView) view.findViewById(R.id.imgCustomer);
            holder.imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            holder.imgRealization = (ImageView) view.findViewById(R.id.imgRealization);
            holder.imgDisplay = (ImageView) view.findViewById(R.id.imgDisplay);
            holder.description = (TextView) view.findViewById(R.id.list_item_description);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Action wiring runs only with a callback fragment and only for activity rows. Action rows
        // hide the panel and menu further down.
        if (_parentFragment != null && position < _activities.size()) {
            // Fetched once per bind and captured by the listeners. The popup compares it with the
            // fragment's day info as it is at click time.
            final UserDayInfoProxy actualDayInfo = UserDayInfoProxy.getTodayInfo();

            // Only activity rows reach here, since getActivity casts the row to an activity.
            final ActivitySfa activity = getActivity(position);
            // Recycled views hide the panel unless this row is the selected one.
            holder.pnlActions.setVisibility(_position==position ? View.VISIBLE : View.GONE);
            holder.popUpMenu.setVisibility(View.VISIBLE);
            holder.popUpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is recorded before the menu opens so that onMenuItemClick acts on
                    // it.
                    _position = position;
                    PopupMenu popup = new PopupMenu(_context, view);
                    popup.setOnMenuItemClickListener(MapActivityListAdapter.this);
                    popup.inflate(R.menu.activity_popup_menu);
                    // Each action item is removed when that action is unavailable for the
                    // fragment's day info, this activity and today's info.
                    if (!ActivityAction.REALIZE.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                        popup.getMenu().removeItem(R.id.item_activity_realization);
                    }
                    if (!ActivityAction.DISPLAY_ACTIVITY.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                        popup.getMenu().removeItem(R.id.item_display_activity);
                    }
                    if (!ActivityAction.CANCEL.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                        popup.getMenu().removeItem(R.id.item_delete_activity);
                    }
                    if (!ActivityAction.CUSTOMER_DETAIL.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                        popup.getMenu().removeItem(R.id.item_customer_info);
                    }
                    // Settings, forward and backward stay only for planned activities.
                    if (activity == null || activity.getState() != ActivityState.PLANNED) {
                        popup.getMenu().removeItem(R.id.item_activity_settings);
                        popup.getMenu().removeItem(R.id.item_forward);
                        popup.getMenu().removeItem(R.id.item_backward);
                    }
                    popup.show();
                }
            });

            // An unavailable action keeps its icon but dims it to 0.26 alpha and clears the
            // listener. Clearing matters because a recycled view may still carry a listener bound
            // to another row.
            holder.imgRealization.setVisibility(View.VISIBLE);
            if (ActivityAction.REALIZE.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                holder.imgRealization.setAlpha(1.0F);
                holder.imgRealization.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _position = position;
                        onActionClick(ActivityAction.REALIZE);
                    }
                });
            } else {
                holder.imgRealization.setAlpha(0.26F);
                holder.imgRealization.setOnClickListener(null);
            }
            // When displaying is available, the display icon replaces the realize icon.
            if (ActivityAction.DISPLAY_ACTIVITY.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                holder.imgRealization.setVisibility(View.GONE);
                holder.imgDisplay.setVisibility(View.VISIBLE);
                holder.imgDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _position = position;
                        onActionClick(ActivityAction.DISPLAY_ACTIVITY);
                    }
                });
            } else {
                holder.imgDisplay.setVisibility(View.GONE);
            }
            holder.imgCustomer.setVisibility(View.VISIBLE);
            if (ActivityAction.CUSTOMER_DETAIL.isAvailable(_parentFragment.getDayInfo(), activity, actualDayInfo)) {
                holder.imgCustomer.setAlpha(1.0F);
                holder.imgCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _position = position;
                        onActionClick(ActivityAction.CUSTOMER_DETAIL);
                    }
                });
            } else {
                holder.imgCustomer.setAlpha(0.26F);
                holder.imgCustomer.setOnClickListener(null);
            }
            holder.imgEdit.setVisibility(View.VISIBLE);
            // Editing is offered only for planned activities. It opens the detail screen rather
            // than going through the fragment's action callback.
            if (activity != null && activity.getState() == ActivityState.PLANNED) {
                holder.imgEdit.setAlpha(1.0F);
                holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _position = position;
                        showActivityDetailFragment();
                    }
                });
            } else {
                holder.imgEdit.setAlpha(0.26F);
                holder.imgEdit.setOnClickListener(null);
            }
        }

        // Bind the data efficiently with the holder.
        if (_parentFragment!=null)
            view.setBackgroundResource(((position + 1) % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        else
            view.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        // Activity rows fill every text, while action rows blank the texts and hide the controls.
        if (position < _activities.size()) {
            ActivitySfaListData activitySfa = _activities.get(position);

            // Multitenant builds append the tenant name in parentheses, for example "Name
            // (Tenant)".
            if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
                holder.name.setText(_nameFormatter.format(_context, activitySfa) + " (" + activitySfa.tenant.getName() + ")");
            } else {
                holder.name.setText(_nameFormatter.format(_context, activitySfa));
            }

            holder.address.setText(_descriptionFormatter.format(_context, activitySfa));
            holder.contact.setText(_contactFormatter.format(_context, activitySfa));

            holder.description.setText(activitySfa.getActivity().getDescription());
            // The note line shows only in the activity-time-and-note layout and only when there is
            // a description.
            if (ActivityListItemLayout.ICONS_ACTIVITY_TIME_ACTIVITY_NOTE.equals(((SfaApp) SfaApp.getInstance()).getSfaConfig().getActivityListItemLayout()) && activitySfa.getActivity().getDescription() != null && !activitySfa.getActivity().getDescription().isEmpty())
                holder.description.setVisibility(View.VISIBLE);
            else
                holder.description.setVisibility(View.GONE);

            // The Customer is loaded from its DAO on each bind, by id and tenant. A missing
            // segment or type shows as blank text.
            if (activitySfa.customerId != null) {
                Customer customer = SfaApp.getInstance().getDao(Customer.class).load(activitySfa.customerId, activitySfa.tenant);
                holder.lblSegment.setText(customer.getSegment() == null ? "" : customer.getSegment().getName());
                holder.lblType.setText(customer.getType() == null ? "" : customer.getType().getName());
                holder.lastVisitDate.setText(_lastVisitDateFormatter.format(_context, activitySfa.customerLastVisitDate));
                holder.daysFromLastVisit.setText(_daysFromLastVisitFormatter.format(_context, activitySfa.getDaysFromLastVisit()));

                ColorStateList colors;
                // An exceeded visit frequency colors both last-visit texts with a fixed color;
                // otherwise they use the normal selector.
                if (activitySfa.isFrequencyOver())
                    colors = ColorStateList.valueOf(-65536);
                else
                    colors = _context.getResources().getColorStateList(R.drawable.text_color_selector);
                holder.lastVisitDate.setTextColor(colors);
                holder.daysFromLastVisit.setTextColor(colors);

                holder.position = position;
            } else {
                holder.lblSegment.setText("");
                holder.lblType.setText("");
                holder.lastVisitDate.setText("");
                holder.daysFromLastVisit.setText("");

                ColorStateList colors = _context.getResources().getColorStateList(R.drawable.text_color_selector);

                holder.lastVisitDate.setTextColor(colors);
                holder.daysFromLastVisit.setTextColor(colors);
            }

            // Icon and description share a color chosen by state. Realized rows are green unless
            // the efficiency flag is false, which gives teal; a null flag counts as efficient. Any
            // state not listed falls to light blue.
            switch (activitySfa.state) {
                case STARTED:
                    holder.icon.setColor(view.getResources().getString(R.color.sfa_orange));
                    holder.description.setTextColor(view.getResources().getColor(R.color.sfa_orange));
                    break;
                case REALIZED:
                    holder.icon.setColor(view.getResources().getString(activitySfa.getActivity().getIsEfficient() == null || activitySfa.getActivity().getIsEfficient() ? R.color.sfa_green : R.color.sfa_teal));
                    holder.description.setTextColor(view.getResources().getColor(activitySfa.getActivity().getIsEfficient() == null || activitySfa.getActivity().getIsEfficient() ? R.color.sfa_green : R.color.sfa_teal));
                    break;
                case CANCELLED:
                    holder.icon.setColor(view.getResources().getString(R.color.sfa_gray));
                    holder.description.setTextColor(view.getResources().getColor(R.color.sfa_gray));
                    break;
                default:
                    holder.icon.setColor(view.getResources().getString(R.color.sfa_blue_light));
                    holder.description.setTextColor(view.getResources().getColor(R.color.sfa_blue_light));
                    break;
            }

        } else {
            // Action rows take their name from a string resource and blank the other texts.
            MapTourplanAction action = _actions[position - _activities.size()];
            holder.name.setText(action.getActionDescriptionResId());
            holder.address.setText("");
            holder.contact.setText("");
            holder.description.setText("");
            holder.pnlActions.setVisibility(View.GONE);
            holder.popUpMenu.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Valid only for activity positions: an action row's item is not an ActivitySfaListData, so
     * the cast would throw.
     */
    public ActivitySfa getActivity(int position) {
        return ((ActivitySfaListData) getItem(position)).getActivity();
    }

    /**
     * Same precondition as getActivity: the position must be an activity row.
     */
    public ITenant getTenant(int position) {
        return ((ActivitySfaListData) getItem(position)).tenant;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.item_activity_realization) {
            onActionClick(ActivityAction.REALIZE);
            return true;
        } else if (i == R.id.item_delete_activity) {
            onActionClick(ActivityAction.CANCEL);
            return true;
        } else if (i == R.id.item_display_activity) {
            onActionClick(ActivityAction.DISPLAY_ACTIVITY);
            return true;
        } else if (i == R.id.item_customer_info) {
            onActionClick(ActivityAction.CUSTOMER_DETAIL);
            return true;
        } else if (i == R.id.item_activity_settings) {
            showActivityDetailFragment();
            return true;
        } else if (i == R.id.item_forward) {
            if (_parentFragment != null) {
                _parentFragment.setActivityPosition(_position);
                _parentFragment.onClickForward();
            }
            return true;
        } else if (i == R.id.item_backward) {
            if (_parentFragment != null) {
                _parentFragment.setActivityPosition(_position);
                _parentFragment.onClickBackward();
            }
            return true;
        } else
            return false;
    }

    /**
     * The row goes to the fragment before the action so the fragment knows which activity to act
     * on. Does nothing without a callback fragment.
     */
    private void onActionClick(ActivityAction action) {
        if (_parentFragment != null) {
            _parentFragment.setActivityPosition(_position);
            _parentFragment.onPupUpActionItemClick(action);
        }
    }

    /**
     * Reached only from listeners set while a callback fragment exists, so the cast to Fragment
     * below has an object. Large layouts show a dialog fragment; other layouts start
     * ActivityDetailActivity with the activity and tenant ids as strings. It returns early if the
     * row has no activity.
     */
    private void showActivityDetailFragment() {
        if (_parentFragment != null) {
            _parentFragment.setActivityPosition(_position);
        }

        ActivitySfa activity = getActivity(_position);
        if (activity == null)
            return;

        if (SfaApp.getInstance().getResources().getBoolean(R.bool.large_layout)) {
            ActivityDetailFragment.newInstance(SfaApp.getContext(), activity).show(((Fragment) _parentFragment).getActivity().getSupportFragmentManager(), "detail");
        } else {
            Intent intent = new Intent(_context, ActivityDetailActivity.class);
            intent.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_UID, activity.getId().toString());
            intent.putExtra(ActivityDetailActivity.EXTRA_TENANT_UID, activity.getTenant().getId().toString());
            _context.startActivity(intent);
        }
    }

    /**
     * Views cached for one row view and stored in its tag.
     */
    private static class ViewHolder {
        TextView name;
        TextView address;
        TextView contact;
        TextView lastVisitDate;
        TextView daysFromLastVisit;
        ListIcon icon;
        TextView lblSegment;
        TextView lblType;

        ImageView imgRealization;
        ImageView imgDisplay;
        ImageView imgCustomer;
        ImageView imgEdit;
        ImageView popUpMenu;
        TextView description;
        View pnlActions;
        /**
         * Written only for rows that have a customer.
         */
        int position;
    }


    /**
     * Callbacks the parent fragment provides. The adapter calls setActivityPosition before each of
     * onPupUpActionItemClick, onClickForward and onClickBackward. getDayInfo supplies the day info
     * used in every availability check.
     */
    public interface IActivityPopUpActions {
        void onPupUpActionItemClick(ActivityAction action);

        void setActivityPosition(int position);

        void onClickForward();

        void onClickBackward();

        UserDayInfoProxy getDayInfo();
    }

}
