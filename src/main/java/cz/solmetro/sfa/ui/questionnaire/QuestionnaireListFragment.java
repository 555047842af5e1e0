/*
 * Shows the questionnaires of the activity supplied by the host, filtered by questionnaire type,
 * as rows with answered/total counts and a colored state icon. The host must implement
 * IActivityProvider, which onAttach checks. The types are read from the arguments in onCreate and
 * the adapter is built in onCreateView. onResume reloads the rows through
 * ActivityQuestionnaireListData.getData, and a tapped row starts that questionnaire for the
 * provider's activity.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.IntAsString;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireListFragment extends ListFragmentBase {

    /**
     * Key for an ArrayList of QuestionnaireType; newInstance always stores a one-element list.
     */
    public static final String EXTRA_QUESTIONNAIRE_TYPE = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireListFragment.QuestionnaireType";

    private IActivityProvider _activityProvider;
    private ArrayList<QuestionnaireType> _questionnaireTypes;

    /**
     * Wraps the single type in an ArrayList because the argument and getData work with a list of
     * types.
     */
    public static QuestionnaireListFragment newInstance(QuestionnaireType questionnaireType) {
        Bundle arguments = new Bundle();
        ArrayList<QuestionnaireType> typesList = new ArrayList<>();
        typesList.add(questionnaireType);
        arguments.putSerializable(EXTRA_QUESTIONNAIRE_TYPE, typesList);

        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement IActivityProvider; otherwise the cast failure is
            // rethrown as a ClassCastException with the message from
            // Utils.getMustImplementMessage.
            _activityProvider = (IActivityProvider) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IActivityProvider.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the list that newInstance stored.
        _questionnaireTypes = (ArrayList<QuestionnaireType>) getArguments().getSerializable(EXTRA_QUESTIONNAIRE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.realization_questinnaire_step, container, false);

        // Row rendering is built by nesting controls. InfoTextListItemControl shows the answered
        // and total question counts joined by " / ", so 3 answered out of 10 shows as "3 / 10".
        // EntityStateListItemControl gets the balloon drawable and
        // QuestionnaireEntityStateIconColor for the state icon. The adapter starts empty and is
        // filled by updateList.
        setListAdapter(new SimpleAdapter<>(new StandardListItemControl<>(this::getContext,
                new EntityStateListItemControl<>(
                        new QuestionnaireListItemControl(() -> getActivity(),
                                new InfoTextListItemControl<ActivityQuestionnaireListData>(
                                        new Joined<>(" / ",
                                                new IntAsString<>(activityQuestionnaire -> activityQuestionnaire.questionAnsweredCount),
                                                new IntAsString<>(activityQuestionnaire -> activityQuestionnaire.questionTotalCount)))),
                        data -> ContextCompat.getDrawable(getContext(), R.drawable.ic_speech_balloon_question),
                        new QuestionnaireEntityStateIconColor(this::getContext)))));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDrawSelectorOnTop(true);
        // The ListView shows the layout's emptyView whenever the adapter holds no rows.
        getListView().setEmptyView(view.findViewById(R.id.emptyView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the counts and states each time the fragment comes
        // back to the foreground.
        updateList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // Rows are ActivityQuestionnaireListData, the same items updateList puts into the adapter.
        ActivityQuestionnaireListData item = (ActivityQuestionnaireListData) getListAdapter().getItem(position);

        // Starts the questionnaire for the host's current activity and the row's questionnaire id,
        // wrapped in DefaultCheckedProcedure.
        new DefaultCheckedProcedure<>(
                new StartActivityQuestionnaireActivity(this::requireContext, _activityProvider.getActivitySfa().getId(), item.questionnaireId),
                this::requireActivity).execute(null);
    }

    private void updateList() {

        // Fetches the rows for the host's activity and the configured types, then replaces the
        // adapter's items; the cast relies on the adapter set in onCreateView.
        List<ActivityQuestionnaireListData> data = ActivityQuestionnaireListData.getData(_activityProvider.getActivitySfa(),
                _questionnaireTypes, true, null);

        ((EnhancedListAdapter<ActivityQuestionnaireListData>) getListAdapter()).setItems(data);

        // Only a host implementing IRealizationActivity is asked to refresh its last allowed step
        // after the rows change.
        if (getActivity() instanceof IRealizationActivity) {
            ((IRealizationActivity) getActivity()).refreshLastAllowedStep();
        }
    }

}
