/*
 * A realization step that shows the current activity's comment above the realized activities of
 * the same customer, newest first. onAttach requires the host to implement IRealizationActivity.
 * onCreateView shows either an editable field or a scrolling read-only text, depending on the
 * host's read-only flag. onViewCreated loads the history and puts the current description into
 * both fields. onPause writes the editable text back, saves the activity and hides the keyboard.
 * The step answers the IRealizationStep queries with constants: no validation, never empty, always
 * displayable and leavable.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.List;

public class ActivityCommentHistoryStep extends FragmentBase implements IRealizationStep {

    private ScenarioStep _step;
    private EditText txtCommentEditable;
    private TextView txtComment;
    private ListView listView;
    private TextView emptyView;
    private FloatingActionButton fab;
    private IRealizationActivity _realizationActivity;

    public ActivityCommentHistoryStep() {
    }

    /**
     * The step is kept only in a field, not in arguments, so a fragment recreated by the system
     * has a null step and getTitle falls back to the default title.
     */
    public static final ActivityCommentHistoryStep newInstance(ScenarioStep step) {
        ActivityCommentHistoryStep fragment = new ActivityCommentHistoryStep();

        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement IRealizationActivity fails at once with
        // ClassCastException.
        if (!(context instanceof IRealizationActivity)) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        } else {
            this._realizationActivity = (IRealizationActivity) context;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_comment_history_step_fragment, container, false);

        // This depends on onAttach having already set _realizationActivity.
        boolean isReadOnly = _realizationActivity.getIsReadOnly();

        this.txtCommentEditable = (EditText) root.findViewById(R.id.txtCommentEditable);
        this.txtComment = (TextView) root.findViewById(R.id.txtComment);
        this.listView = (ListView) root.findViewById(R.id.listView);
        this.emptyView = (TextView) root.findViewById(R.id.emptyView);

        if (!isReadOnly) {
            this.txtCommentEditable.setVisibility(View.VISIBLE);
            // Tapping the field toggles the soft keyboard and moves focus to it, so the comment
            // can be typed straight away.
            this.txtCommentEditable.setOnClickListener(v -> {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    txtCommentEditable.requestFocus();
                }
            });
            this.txtComment.setVisibility(View.GONE);
        } else {
            this.txtCommentEditable.setVisibility(View.GONE);
            this.txtComment.setVisibility(View.VISIBLE);
            // The scrolling movement method lets a long read-only comment scroll inside its
            // TextView.
            this.txtComment.setMovementMethod(new ScrollingMovementMethod());
        }
        // The empty view appears when the customer has no realized activities.
        this.listView.setEmptyView(this.emptyView);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ActivitySfaFilter filter = new ActivitySfaFilter();
        // The history is limited to the same customer and to REALIZED activities, sorted by
        // realization date with the newest first.
        filter.customerId = _realizationActivity.getActivitySfa().getCustomerId();
        filter.sorting = ActivitySfaFilter.getSortByRealizationDateDesc();
        filter.state = ActivityState.REALIZED;


        List<ActivitySfa> list = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);

        // this::getContext serves as the adapter's Value, so the context is looked up each time a
        // row resolves its colours.
        EnhancedListAdapter<ActivitySfa> adapter = new ActivityCommentAdapter(this::getContext);
        adapter.setItems(list);

        this.listView.setDrawSelectorOnTop(true);
        this.listView.setAdapter(adapter);


        // Both fields get the description, so whichever one is visible shows it.
        txtCommentEditable.setText(_realizationActivity.getActivitySfa().getDescription());
        txtComment.setText(_realizationActivity.getActivitySfa().getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // In read-only mode the hidden editable field still holds the description set in
        // onViewCreated, so the same text is written back and saved.
        if (this._realizationActivity != null) {
            this._realizationActivity.getActivitySfa().setDescription(txtCommentEditable.getText().toString());
            SfaApp.getInstance().getDao(ActivitySfa.class).save(_realizationActivity.getActivitySfa());
        }


        // The editable field's window token is used to hide the keyboard even when that field is
        // hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
        }
    }

    @Override
    public String getTitle(Context context) {
        // If no step was set, the title falls back to activity_comment_step_title.
        return this._step != null ? this._step.getName() : context.getString(R.string.activity_comment_step_title);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_message;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        // Returns null instead of a count of mandatory tasks.
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        // Returns null, so this step gives no validation result when the realization is finished.
        return null;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public Fragment createFragment() {
        // The step and its fragment are the same object, so createFragment hands back this
        // instance rather than a new one.
        return this;
    }
}
