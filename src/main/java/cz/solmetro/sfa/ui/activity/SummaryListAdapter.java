/*
 * Shows an activity's summary as one list of business targets and business requests, each group
 * under its own header, and saves the user's edits to targets as they happen. The caller supplies
 * the rows through setItems as ItemInfo pairs, and each row's type picks its layout and binding in
 * getView. Row widgets carry their list position in their tag, so listeners look the entity up in
 * the current list when the event fires. Target edits are saved at once through the app's DAO, and
 * tapping a request's checkbox opens a dialog with its trace.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.InlineEditText;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.widget.MultiStateCheckBox;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestTraceFragment;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The list mixes six row kinds that use three layouts, and every recycled row keeps a ViewHolder
 * in its tag to avoid repeated findViewById calls.
 */
public class SummaryListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values directly, so they must stay in the range 0 to
     * TYPE_COUNT - 1 and must not repeat.
     */
    public static final int TYPE_TARGET_HEADER = 0;
    public static final int TYPE_TARGET = 1;
    public static final int TYPE_REQUEST_HEADER = 2;
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_REQUEST_NEW_HEADER = 4;
    public static final int TYPE_REQUEST_NEW = 5;

    private boolean _isEditable;
    private final LayoutInflater _inflater;
    private List<ItemInfo> _items;
    /**
     * Must equal the number of TYPE_ constants, here six, or getItemViewType would return a type
     * the list cannot recycle.
     */
    private final static int TYPE_COUNT = 6;
    private UUID _activityId;
    private Fragment _fragment;

    /**
     * Pairs a row type with its entity. getView casts data to ActivityBusinessTarget for
     * TYPE_TARGET and to BusinessRequest for TYPE_REQUEST and TYPE_REQUEST_NEW, and it never reads
     * data for header rows.
     */
    public static class ItemInfo {
        public int type;
        public SfaEntity data;

        public ItemInfo(int type, SfaEntity data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * The inflater is built from the fragment's activity, so the fragment must be attached when
     * the adapter is created.
     */
    public SummaryListAdapter(Fragment fragment, boolean isEditable, UUID activityId) {
        _inflater = LayoutInflater.from(fragment.getActivity());
        _isEditable = isEditable;
        _activityId = activityId;
        _fragment = fragment;
    }

    @Override
    public int getCount() {
        // Before the first setItems call the list is null, so the count is zero and the list asks
        // for no rows.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return _items.get(position).type;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type decides the layout, and the list only hands back a convertView that was
        // made for the same type.
        int type = getItemViewType(position);
        switch (type) {
        case TYPE_TARGET_HEADER:
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.activity_target_list_simple_header, parent, false);
            }
            break;

        case TYPE_TARGET: {
            ViewHolder holder;
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.activity_target_list_item, parent, false);
                holder = new ViewHolder();

                holder.name = (TextView)convertView.findViewById(R.id.lblName);
                holder.targetValue = (TextView)convertView.findViewById(R.id.lblTargetValue);
                holder.comment = (TextView)convertView.findViewById(R.id.lblComment);
                holder.targetType = (TextView)convertView.findViewById(R.id.lblDetail);
                holder.marketAsFulfiled =(MultiStateCheckBox)convertView.findViewById(R.id.market_as_fulfiled);
                holder.pnlMarketValue = (LinearLayout)convertView.findViewById(R.id.pnlMarketValue);
                holder.marketValue = (InlineEditText)convertView.findViewById(R.id.market_value);
                holder.imgQuestionnaire = (ImageView)convertView.findViewById(R.id.imgQuestionnaire2);
                holder.icon = (ListIcon)convertView.findViewById(R.id.imgIcon);
                holder.separator = convertView.findViewById(R.id.separator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final ActivityBusinessTarget item = (ActivityBusinessTarget)_items.get(position).data;
            // The position is stored in each widget's tag and not captured in the listeners below,
            // so a recycled view always resolves to the row it currently shows.
            holder.marketAsFulfiled.setTag(position);
            holder.marketValue.setTag(position);
            holder.imgQuestionnaire.setTag(position);

            // The listener is set again on every bind and replaces the one left by the row's
            // earlier use. Each state change is written to storage at once.
            holder.marketAsFulfiled.setOnStateChangeListener(new MultiStateCheckBox.OnStateChangeListener() {
                @Override
                public void onStateChanged(MultiStateCheckBox view, int state) {
                    int index = ((Integer)view.getTag()).intValue();
                    ActivityBusinessTarget entity = (ActivityBusinessTarget)_items.get(index).data;
                    entity.setMarkedAsFulfilled(ActivityBusinessTarget.convertCheckBoxStateToTargetState(state));
                    SfaApp.getInstance().getDao(ActivityBusinessTarget.class).save(entity);
                }
            });

            holder.marketValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The typed value is saved only when the field loses focus, so text still
                    // being typed is not yet persisted.
                    if (!hasFocus) {
                        int index = ((Integer)v.getTag()).intValue();
                        InlineEditText edit = (InlineEditText)v;
                        ActivityBusinessTarget entity = (ActivityBusinessTarget)_items.get(index).data;
                        entity.setMarkedValue(edit.getText().toString());
                        SfaApp.getInstance().getDao(ActivityBusinessTarget.class).save(entity);
                    }
                }
            });

            holder.imgQuestionnaire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ((Integer)v.getTag()).intValue();
                    ActivityBusinessTarget businessTarget = (ActivityBusinessTarget)_items.get(index).data;

                    // The questionnaire starts only when the target has a questionnaire id. The
                    // context and activity are passed as lambdas that read the fragment when the
                    // procedure runs.
                    if (businessTarget != null && businessTarget.getBusinessTarget().getQuestionnaireId() != null) {
                        new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(() -> _fragment.getContext(), _activityId, businessTarget.getBusinessTarget().getQuestionnaireId()),
                                () -> _fragment.getActivity()).execute(null);
                    }
                };
            });
            // Unlike the other listeners this one uses the captured item. It loads the activity on
            // each tap to get the customer id for the detail screen.
            holder.name.setOnClickListener(view -> {

                Intent intent = new ActivityTargetDetailActivity.IntentBuilder()
                                    .setContext(view.getContext())
                                    .setBusinessTargetId(item.getBusinessTarget().getId())
                                    .setCustomer(SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId).getCustomerId())
                                    .build();
                view.getContext().startActivity(intent);
            });

            // Odd positions get the even selector and even positions the odd one, so row 0 uses
            // list_item_selector_odd.
            convertView.setBackgroundResource(position % 2 != 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

            holder.pnlMarketValue.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());
            {
                setTextOrHide(holder.targetValue, item.getTargetValue());
            }
            {
                BusinessTarget target = item.getBusinessTarget();
                // A target is shown orange when its requested date lies before today, and light
                // blue when it has no date or the date is today or later.
                boolean uncomplete = target.getRequestedDate() != null && target.getRequestedDate().before(SfaDate.getToday());
                holder.icon.setColor(SfaApp.getResString(uncomplete ? R.color.sfa_orange : R.color.sfa_blue_light));
            }
            {
                holder.comment.setText(item.getComment());
                // The comment and the separator above it are hidden together, so an empty comment
                // leaves no stray divider.
                holder.comment.setVisibility(item.getComment().isEmpty() ? View.GONE : View.VISIBLE);
                holder.separator.setVisibility(item.getComment().isEmpty() ? View.GONE : View.VISIBLE);
            }
            {
                // Without a requested date the text is just the target type name. With one it
                // becomes the name, then ", ", the "to" string, a space and the formatted date.
                String details = item.getBusinessTarget().getTargetType().getName(convertView.getContext()) + (item.getBusinessTarget().getRequestedDate() != null ?
                        ", " + convertView.getResources().getString(R.string.to) + " " + item.getBusinessTarget().getRequestedDate().toStringFormatted() : "");

                holder.targetType.setText(details);
            }
            {
                // This replaces the text set above with the label prefixed to the value, and
                // visibility still follows whether the raw value is empty.
                holder.targetValue.setText(convertView.getResources().getString(R.string.bussines_target_value_label) + item.getTargetValue());
                holder.targetValue.setVisibility(item.getTargetValue().isEmpty() ? View.GONE : View.VISIBLE);
            }
            {
                holder.marketAsFulfiled.setState(BusinessTarget.convertTargetStateToCheckBoxState(item.isMarkedAsFulfilled()));
                // In read-only mode the check state is shown but cannot be changed.
                holder.marketAsFulfiled.setEnabled(_isEditable);
            }
            {
                holder.marketValue.setText(item.getMarkedValue());
                holder.marketValue.setEnabled(_isEditable);
            }

            // This runs a storage lookup for each bound target row.
            updateQuestionnaireView(holder.imgQuestionnaire, item.getBusinessTarget());

            break;
        }

        case TYPE_REQUEST_HEADER:
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.business_request_list_simple_header, parent, false);
            }
            break;

        case TYPE_REQUEST_NEW_HEADER:
            if (convertView == null) {
                // The title is set only at inflation, and recycled views of this type already
                // carry it. TYPE_REQUEST_HEADER keeps the layout's own title.
                convertView = _inflater.inflate(R.layout.business_request_list_simple_header, parent, false);
                ((TextView)convertView.findViewById(R.id.title)).setText(R.string.requests_for_future);
            }
            break;

        case TYPE_REQUEST:
        // Both request kinds share one layout and one binding and differ only in the header they
        // sit under.
        case TYPE_REQUEST_NEW: {
            ViewHolder holder;
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.business_request_list_item, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.lblName);
                holder.targetValue = (TextView)convertView.findViewById(R.id.lblResolutionInfo);
                holder.comment = (TextView)convertView.findViewById(R.id.lblDescription);
                holder.targetType = (TextView)convertView.findViewById(R.id.lblCategory);
                holder.targetAuthor = (TextView)convertView.findViewById(R.id.lblAuthor);

                holder.requestedDate = (TextView)convertView.findViewById(R.id.lblDeadline);

                holder.marketAsFulfiled = (MultiStateCheckBox)convertView.findViewById(R.id.marketAsFulfiled);
                holder.icon = (ListIcon)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            BusinessRequest item = (BusinessRequest)_items.get(position).data;

            holder.marketAsFulfiled.setTag(position);
            // Request rows use a two-state checkbox, while target rows keep the widget's own state
            // count.
            holder.marketAsFulfiled.setStateCount(2);
            // Keeping the checkbox unfocusable stops it from taking focus away from the list row.
            holder.marketAsFulfiled.setFocusable(false);
            holder.marketAsFulfiled.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the release opens the dialog and is consumed, so the checkbox's own
                    // touch handling never sees it. Other events return false and pass through.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int index = ((Integer)v.getTag()).intValue();
                        BusinessRequest req = (BusinessRequest)_items.get(index).data;
                        // The activity is loaded at tap time, and the id of the trace that
                        // findOrCreateRequestTrace returns for this request is given to the
                        // dialog.
                        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);

                        BusinessRequestTraceFragment historyFragment = BusinessRequestTraceFragment.newInstance(_fragment, activity.findOrCreateRequestTrace(req).getId());
                        historyFragment.show(_fragment.getFragmentManager(), "BusinessRequestTraceFragment");
                        return true;
                    }
                    return false;
                }
            });

            convertView.setBackgroundResource(position % 2 != 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);


            {
                // hide marketAsFulfilled if request was created in this activity
                boolean hasCreatedAsFulfilled = item.getCreatedInActivityId() != null && _activityId.equals(item.getCreatedInActivityId());
                holder.marketAsFulfiled.setVisibility(hasCreatedAsFulfilled ? View.GONE : View.VISIBLE);
            }
            {
                // A resolution's color takes precedence, and the request's state color is used
                // only when there is no resolution.
                holder.icon.setColor(item.getResolutionInfo() != null ? item.getResolutionInfo().getColor() : item.getState().getColor());
            }
            {
                holder.name.setText(item.getName());
            }
            {
                // Missing values are shown as empty strings here and below, so the recycled views
                // keep no text from an earlier row.
                holder.targetValue.setText(item.getResolutionInfo() != null ? item.getResolutionInfo().getName() : "");
            }
            {
                holder.comment.setText(item.getDescription() != null ? item.getDescription() : "");
            }
            {
                holder.targetType.setText(item.getCategory() != null ? item.getCategory().getName() : "");
            }
            {
                holder.requestedDate.setText(item.getDeadlineDate() != null ? item.getDeadlineDate().toStringFormatted() : "");
            }
            {
                holder.targetAuthor.setText(item.getCreatedBy() != null ? item.getCreatedBy().getFullName() : "");
            }
            {
                holder.marketAsFulfiled.setState(BusinessRequestState.convertRequestStateToCheckBoxState(item.getState()));
                holder.marketAsFulfiled.setEnabled(_isEditable);
            }
        }
        }

        return convertView;
    }


    /**
     * Shared by the target and request layouts. Fields that a layout lacks stay null, so each
     * branch touches only the ones it filled.
     */
    private static class ViewHolder {
        TextView name;
        TextView targetValue;
        TextView targetType;
        TextView comment;
        TextView targetAuthor;
        TextView requestedDate;
        LinearLayout pnlMarketValue;
        LinearLayout pnlMarketAsFulfiled;
        MultiStateCheckBox marketAsFulfiled;
        InlineEditText marketValue;
        ListIcon icon;
        ImageView imgQuestionnaire;
        View separator;
    }

    /**
     * The list is kept by reference, not copied, and notifyDataSetChanged makes the list view bind
     * its rows again.
     */
    public void setItems(List<ItemInfo> items) {
        _items = items;
        notifyDataSetChanged();
    }

    /**
     * An empty string hides the view entirely (GONE), so it takes up no space.
     */
    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updateQuestionnaireView(ImageView imgQuestionnaire, BusinessTarget target) {

        Questionnaire questionnaire = null;
        if (target.getQuestionnaireId() != null) {
            questionnaire = SfaApp.getInstance().getDao(Questionnaire.class).load(target.getQuestionnaireId());
        }

        // With no questionnaire id, or with an id that loads nothing, the icon becomes INVISIBLE
        // and keeps its space, so the row layout does not shift.
        if (questionnaire == null) {
            imgQuestionnaire.setVisibility(View.INVISIBLE);
            return;
        }

        imgQuestionnaire.setVisibility(View.VISIBLE);

        // load filtered questionnaires for the activity
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        filter.questionnaireId = questionnaire.getId();
        filter.activityId = _activityId;
        filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
        // The query finds the activity questionnaires marked COMPLETED for this questionnaire in
        // the current activity.
        List<ActivityQuestionnaire> activityQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filter);

        // prepare set of ids to find in O(1)
        HashSet<UUID> activityQuestionnaireUids = new HashSet<UUID>();
        for (ActivityQuestionnaire activityQuestionnaire : activityQuestionnaires) {
            activityQuestionnaireUids.add(activityQuestionnaire.getQuestionnaireUid());
        }

        int imageId;
        // The icon is green if this questionnaire was completed in the activity, otherwise red if
        // it is mandatory, and otherwise blue. A mandatory questionnaire that has been completed
        // therefore shows green.
        if (activityQuestionnaireUids.contains(questionnaire.getId())) {
            imageId = R.drawable.speech_balloon_question_128_green;
        }
        else if (questionnaire.isMandatory()) {
            imageId = R.drawable.speech_balloon_question_128_red;
        }
        else {
            imageId = R.drawable.speech_balloon_question_128_blue;
        }

        imgQuestionnaire.setImageResource(imageId);
    }
}
