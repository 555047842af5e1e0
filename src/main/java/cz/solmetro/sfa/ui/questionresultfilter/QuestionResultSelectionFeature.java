/*
 * Builds a screen for choosing one filter on questionnaire answers and returns it to the calling
 * activity as a RESULT_OK Intent extra keyed by CustomerQuestionResultFilter's simple class name.
 * The user first picks an active questionnaire, or the leading catch-all row that returns an All
 * filter at once. Then the user taps one of its questions, and a dialog matching the question type
 * collects the value to filter on. The chosen questionnaire lives in a suitcase-held SelectedItem,
 * where NO_ID means none. Observers on it reload the question list and, on small layouts, switch
 * the visible pane. Each list's loaded rows travel through the Bag under that control's simple
 * class name.
 */
package cz.solmetro.sfa.ui.questionresultfilter;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.amber.dao.sql.Outcome;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.procedure.OneTimeProcedure;
import cz.solmetro.amber.procedure.SerializableProcedure;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.OnSingleDialogClickListener;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.LoadControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.amber.ui.base.feature.MultiFeature;
import cz.solmetro.amber.ui.base.feature.OnBackPressedFeature;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.value.ValueWrap;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.QuestionType;
import cz.solmetro.sfa.filters.CustomerQuestionResultFilter;
import cz.solmetro.sfa.ui.InnerBorderControl;
import cz.solmetro.sfa.ui.OuterBorderControl;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.common.ControlByScreenSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Combines the layout and the back-button handling into one MultiFeature. Everything else is done
 * by the nested controls and dialogs.
 */
public class QuestionResultSelectionFeature extends FeatureWrap {

    /**
     * Sentinel for "no questionnaire chosen". The pane index in createFeatures and the back
     * handler test for it, and AllItem reports it as its own id.
     */
    public static final UUID NO_ID = UUID.fromString("4b8d5acf-193c-47fd-a638-8f1893658f54");

    /**
     * Keeps the selection in the suitcase under SelectedItem.class instead of in a field. The
     * factory is the no-argument constructor, so an empty suitcase yields a selection of NO_ID.
     */
    public QuestionResultSelectionFeature(Value<ControlActivityBase> activity,
                                          Value<Suitcase> suitcase,
                                          Value<Bag> bag) {
        this(
                activity,
                new SuitcaseItem<>(
                        suitcase,
                        SelectedItem.class,
                        SelectedItem::new
                ),
                bag
        );
    }

    /**
     * Takes an already built selection holder. The outer constructor delegates here, and the same
     * holder is shared by the pane switch, both lists and the back handler.
     */
    public QuestionResultSelectionFeature(Value<ControlActivityBase> activity,
                                          SuitcaseItem<SelectedItem> selectedItem,
                                          Value<Bag> bag) {
        super(
                new MultiFeature(
                        createFeatures(activity, selectedItem, bag)
                )
        );
    }

    /**
     * Builds the control tree AppBar → WatchdogControl → GuideControl → two LoadControls. Pane 0
     * is the questionnaire list and pane 1 the question list, and the index lambda picks 1 exactly
     * when a questionnaire is chosen. Two observers react to a change of selection. The one on the
     * second LoadControl announces it so the questions are loaded for the new id. The one on
     * WatchdogControl re-runs GuideControl.update so the visible pane follows.
     */
    private static Feature[] createFeatures(Value<ControlActivityBase> activity,
                                            SuitcaseItem<SelectedItem> selectedItem,
                                            Value<Bag> bag) {
        return new Feature[]{
                // Layout
                new LayoutFeature(
                        activity::value,
                        new AppBarControl(
                                activity::value,
                                R.string.questionnaire_question_result,
                                new WatchdogControl(
                                        new GuideControl(
                                                activity::value,
                                                () -> selectedItem.value().value().equals(NO_ID) ? 0 : 1,
                                                new LoadControl(
                                                        activity::value,
                                                        bag,
                                                        () -> "5a6352f4-50cf-406d-8c29-b217b4cd5dc0",
                                                        new QuestionnaireListControl(
                                                                activity::value,
                                                                bag,
                                                                selectedItem
                                                        )
                                                ),
                                                new LoadControl(
                                                        activity::value,
                                                        bag,
                                                        () -> "9e8274db-4f69-43ad-bca4-6880dcd334f2",
                                                        target -> selectedItem.observe(v -> target.announce(), false),
                                                        new ResultListControl(
                                                                activity::value,
                                                                bag,
                                                                selectedItem
                                                        )
                                                )
                                        ),
                                        target -> selectedItem.observe(v -> target.announce(), false)
                                )
                        )
                ),
                new OnBackPressedFeature(
                        activity::value,
                        v -> {
                            // On small layouts with a questionnaire chosen, putting a fresh
                            // SelectedItem (NO_ID) makes the index lambda yield 0, so back returns
                            // to the questionnaire list. With nothing chosen, or on large layouts
                            // where both panes are visible anyway, back closes the activity.
                            if (!selectedItem.value().value().equals(NO_ID) && !activity.value().getResources().getBoolean(R.bool.large_layout))
                                selectedItem.put(new SelectedItem());
                            else
                                activity.value().finish();
                        }
                )
        };
    }

    /**
     * Passes every call straight to the wrapped control. Its only extra is to register the wrapped
     * update with the watchdog, so a watched change refreshes the whole subtree.
     */
    private final static class WatchdogControl implements Control {

        private final Control origin;
        private final Watchdog watchdog;

        public WatchdogControl(Control origin, Watchdog watchdog) {
            this.origin = origin;
            this.watchdog = watchdog;
        }

        @Override
        public void init() throws Exception {
            origin.init();
            // Registration comes after origin.init, so the callback is installed only once the
            // wrapped control has been initialised.
            watchdog.watch(this.origin::update);
        }

        @Override
        public View view() throws Exception {
            return origin.view();
        }

        @Override
        public void update() throws Exception {
            origin.update();
        }

        @Override
        public void clear() throws Exception {
            origin.clear();
        }
    }

    /**
     * Immutable and serializable holder of the chosen questionnaire id. A new selection is made by
     * putting a new instance into the suitcase, never by changing one.
     */
    private final static class SelectedItem extends ValueWrap<UUID> implements Serializable {

        public SelectedItem() {
            // The default instance means "nothing chosen".
            this(NO_ID);
        }

        public SelectedItem(UUID id) {
            super(() -> id);
        }
    }

    /**
     * Wraps each pane and the whole row in ControlByScreenSize. That control is given both the
     * plain control and a bordered variant: InnerBorderControl around OutfitControl for each pane,
     * and OuterBorderControl for the row.
     */
    private final static class GuideControl extends ControlWrap {

        /**
         * Turns the varargs into an Iterable so both constructors share one path.
         */
        public GuideControl(Value<Context> context, Value<Integer> current, Control... controls) {
            this(
                    context,
                    current,
                    new IterableOf<>(controls)
            );
        }

        /**
         * Each pane is decorated separately before GuideControlInternal lays them out. The
         * resulting control is then passed to the private constructor for the outer border.
         */
        public GuideControl(Value<Context> context, Value<Integer> current, Iterable<Control> controls) {
            this(
                    context,
                    new GuideControlInternal(
                            context,
                            current,
                            new Mapped<>(
                                    control -> new ControlByScreenSize(
                                            context,
                                            control,
                                            new InnerBorderControl(
                                                    context,
                                                    new OutfitControl(context, control)
                                            )
                                    ),
                                    controls
                            )
                    )
            );
        }

        private GuideControl(Value<Context> context, Control control) {
            super(
                    new ControlByScreenSize(
                            context,
                            control,
                            new OuterBorderControl(context, control)
                    )
            );
        }
    }

    /**
     * Lays its panes side by side. On large layouts it refreshes them all. Otherwise it shows only
     * the pane at the index returned by current.
     */
    private final static class GuideControlInternal implements Control {

        private final Value<Context> context;
        private final Value<Integer> current;
        private final Iterable<Control> content;

        private GuideControlInternal(Value<Context> context, Value<Integer> current, Iterable<Control> content) {
            this.context = context;
            this.current = current;
            this.content = content;
        }

        @Override
        public void init() throws Exception {
            for (Control item : this.content)
                item.init();
        }

        @Override
        public View view() throws Exception {
            // A new LinearLayout is built on every call, holding the views the panes return.
            final LinearLayout result = new LinearLayout(context.value());
            result.setOrientation(LinearLayout.HORIZONTAL);
            // Animates the row when panes are hidden or shown in update.
            result.setLayoutTransition(new LayoutTransition());
            // Width 0 with weight 1 splits the row equally among the panes. A pane set to GONE
            // takes no space, so on small layouts the single visible pane fills the whole width.
            for (Control item : this.content)
                result.addView(
                        item.view(),
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1f
                        ));
            return result;
        }

        @Override
        public void update() throws Exception {
            // On large layouts visibility is never changed here, so both panes stay on screen and
            // each one is updated.
            if (context.value().getResources().getBoolean(R.bool.large_layout)) {
                for (Control control : this.content)
                    control.update();
            } else {
                // Two passes: the first hides every pane whose position differs from current, and
                // the second updates the matching pane and makes it visible. For example, with
                // current 1, pane 0 becomes GONE and pane 1 is updated and shown. An index outside
                // the pane count hides them all.
                final Integer current = this.current.value();
                int position = 0;
                for (Control control : this.content) {
                    if (!current.equals(position))
                        control.view().setVisibility(View.GONE);
                    position++;
                }
                position = 0;
                for (Control control : this.content) {
                    if (current.equals(position)) {
                        control.update();
                        control.view().setVisibility(View.VISIBLE);
                    }
                    position++;
                }
            }
        }

        @Override
        public void clear() throws Exception {
            for (Control control : this.content)
                control.clear();
        }
    }

    /**
     * Shows the active questionnaires with a leading catch-all row. init loads the rows and puts
     * them in the Bag. A Bag observer copies them into the adapter on the UI thread and re-checks
     * the row of the current selection. Choosing a row either returns an All filter or stores the
     * questionnaire id in the shared selection.
     */
    private static final class QuestionnaireListControl implements Control {

        private final Value<Activity> activity;
        private final Value<Bag> bag;
        private final SuitcaseItem<SelectedItem> selectedItem;

        private final Outcome<List<Item>> outcome;
        private final Value<View> view;
        private final Procedure<Void> initialization;

        private QuestionnaireListControl(Value<Activity> activity,
                                         Value<Bag> bag,
                                         SuitcaseItem<SelectedItem> selectedItem) {
            this.activity = activity;
            this.bag = bag;
            this.selectedItem = selectedItem;
            // Lists questionnaires with state 'A' whose validity covers today. A null valid_to
            // means open-ended. The date is read each time the query text is built, so every load
            // uses the current day, and the date's string form is inserted directly into the SQL.
            this.outcome = new ListOutcome<>(
                    () -> {
                        SfaDate today = SfaDate.getToday();
                        return "SELECT id, name " +
                                "FROM tblQuestionnaire " +
                                "WHERE state = 'A' " +
                                "AND valid_from <= " + today + " " +
                                "AND (valid_to >= " + today + " OR valid_to IS NULL) " +
                                "ORDER BY name";
                    },
                    (reader) -> new QuestionnaireItem(
                            UUID.fromString(reader.getString(reader.getColumnIndex("id"))),
                            reader.getString(reader.getColumnIndex("name"))
                    )
            );
            // The ListView is built lazily and once. Single-choice mode keeps the chosen
            // questionnaire highlighted while the question pane is shown.
            this.view = new Cached<>(() -> {
                final ListView result = new ListView(this.activity.value());
                result.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                result.setDrawSelectorOnTop(true);
                result.setAdapter(
                        new SimpleAdapter(
                                new StandardListItemControl<>(
                                        activity::value,
                                        new MainTextListItemControl<>(
                                                Item::title
                                        )
                                )
                        )
                );
                result.setOnItemClickListener((parent, view, position, id) -> {
                    // Row 0 is always the AllItem inserted by init. It returns an All filter and
                    // closes the screen without asking for a question.
                    if (position == 0) {
                        try {
                            CustomerQuestionResultFilter.All result2 = new CustomerQuestionResultFilter.All();
                            Intent intent = new Intent();
                            intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), result2);
                            this.activity.value().setResult(Activity.RESULT_OK, intent);
                            this.activity.value().finish();
                        } catch (Exception ex) {
                            LogMessage.logException(ex);
                        }
                    } else {
                        ((ListView) parent).setItemChecked(position, true);
                        try {
                            this.selectedItem.put(new SelectedItem(((Item) ((ListView) parent).getAdapter().getItem(position)).id()));
                        } catch (Exception ex) {
                            LogMessage.logException(ex);
                        }
                    }
                });
                return result;
            });
            // Runs at most once, whichever of init or view is called first. It subscribes to this
            // control's Bag key and then makes sure that key holds a list. The callback posts to
            // the ListView, so the adapter is changed on the UI thread even if the Bag changes
            // elsewhere.
            this.initialization = new OneTimeProcedure<>(v -> {
                this.bag.value().observe(
                        () -> QuestionnaireListControl.class.getSimpleName(),
                        v2 -> this.view.value().post(
                                () -> {
                                    try {
                                        ((EnhancedListAdapter) ((ListView) this.view.value()).getAdapter()).setItems(
                                                this.bag.value().value(
                                                        () -> QuestionnaireListControl.class.getSimpleName(),
                                                        List.class,
                                                        () -> null
                                                )
                                        );
                                        final UUID current = this.selectedItem.value().value();
                                        // Re-checks the row whose id equals the current selection.
                                        // Because AllItem's id is NO_ID, a list such as [All, Q1,
                                        // Q2] with nothing chosen checks row 0. With Q2 chosen it
                                        // checks row 2.
                                        for (int i = 0; i < ((ListView) this.view.value()).getAdapter().getCount(); i++)
                                            if (((Item) ((ListView) view.value()).getAdapter().getItem(i)).id().equals(current)) {
                                                ((ListView) QuestionnaireListControl.this.view.value()).setItemChecked(i, true);
                                                break;
                                            }
                                    } catch (Exception ex) {
                                        LogMessage.logException(ex);
                                    }
                                }
                        ),
                        true);
                // Keeps any list already stored under this key. Otherwise it stores an empty
                // ArrayList, so the key exists before any rows are loaded.
                this.bag.value().putIfNotExists(
                        () -> QuestionnaireListControl.class.getSimpleName(),
                        List.class,
                        ArrayList::new
                );
            });
        }

        @Override
        public void init() throws Exception {
            // Initialization runs first, so the observer is registered before the loaded list is
            // put into the Bag.
            this.initialization.execute(null);
            List<Item> result = this.outcome.load();
            // The click handler depends on the catch-all row sitting at index 0.
            result.add(0, new AllItem());
            this.bag.value().put(
                    () -> QuestionnaireListControl.class.getSimpleName(),
                    List.class,
                    result
            );
        }

        @Override
        public View view() throws Exception {
            this.initialization.execute(null);
            return this.view.value();
        }

        /**
         * No work here: new rows reach the adapter only through the Bag observer.
         */
        @Override
        public void update() {
        }

        @Override
        public void clear() {
        }
    }

    /**
     * Shows the questions of the chosen questionnaire in their stored order. Tapping one opens the
     * input dialog for its type, and the dialog's action returns the finished filter. Loading
     * follows the same Bag pattern as QuestionnaireListControl, but without any row selection.
     */
    private static final class ResultListControl implements Control {

        private final Value<FragmentActivity> activity;
        private final Value<Bag> bag;

        private final Outcome<List<ResultItem>> outcome;
        private final Value<View> view;
        private final Procedure<Void> initialization;

        private ResultListControl(Value<FragmentActivity> activity,
                                  Value<Bag> bag,
                                  SuitcaseItem<SelectedItem> selectedItem) {
            this.activity = activity;
            this.bag = bag;
            // The questionnaire id is read from the selection when the query text is built. After
            // a selection change, LoadControl's reload queries the new questionnaire.
            this.outcome = new ListOutcome<>(
                    () -> "SELECT id, question_text, type, description, options " +
                            "FROM tblQuestion " +
                            "WHERE questionnaire_uid = '" + selectedItem.value().value() + "' " +
                            "AND state = 'A' " +
                            "ORDER BY position",
                    cursor -> new ResultItem(
                            UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))),
                            cursor.getString(cursor.getColumnIndex("question_text")),
                            cursor.getString(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("description")),
                            cursor.getString(cursor.getColumnIndex("options"))
                    )
            );
            // No choice mode is set: a tap acts at once rather than marking a row.
            this.view = new Cached<>(() -> {
                ListView result = new ListView(this.activity.value());
                result.setDrawSelectorOnTop(true);
                result.setAdapter(
                        new SimpleAdapter(
                                new StandardListItemControl<>(
                                        activity::value,
                                        new DetailsListItemControl(
                                                new MainTextListItemControl<>(
                                                        ResultItem::text
                                                ),
                                                new InfoTextListItemControl<>(
                                                        ResultItem::typeStr
                                                ),
                                                new LongTextListItemControl<>(
                                                        ResultItem::description
                                                )
                                        )
                                )
                        )
                );
                result.setOnItemClickListener((parent, view, position, id) -> {
                    // The row object is taken from the adapter, not from the Bag.
                    final ResultItem item = (ResultItem) ((ListView) parent).getAdapter().getItem(position);
                    try {
                        // Converts the stored type string to QuestionType and branches on it. Each
                        // dialog gets the question text as "title" and a serializable "action" in
                        // its arguments. The action wraps the entered value in a type-specific
                        // filter, sets it as the result and finishes the activity.
                        switch (EnumUtils.valueToEnum(QuestionType.class, item.type)) {
                            // A confirmation question needs no value, so its filter is returned
                            // right away.
                            case CONFIRMATION: {
                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                        item.id,
                                        item.text,
                                        new CustomerQuestionResultFilter.SpecificFilter.ConfirmationFilter()
                                );
                                Intent intent = new Intent();
                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                this.activity.value().setResult(Activity.RESULT_OK, intent);
                                this.activity.value().finish();
                            }
                            break;
                            case DATE: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<SfaDate>() {

                                            @Override
                                            public void execute(SfaDate data) throws Exception {
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.DateFilter(data)
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        }
                                );
                                DateDialog dateDialog = new DateDialog();
                                dateDialog.setArguments(args);
                                dateDialog.show(this.activity.value().getSupportFragmentManager(), "DateDialog");
                            }
                            break;
                            // No filter exists for photo answers. A toast is shown and the screen
                            // stays open.
                            case PHOTO: {
                                ScreenUtils.showToast(
                                        activity.value(),
                                        activity.value().getString(R.string.filter_question_result_photo_not_supported)
                                );
                            }
                            break;
                            case TEXT: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<String>() {

                                            @Override
                                            public void execute(String data) throws Exception {
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.TextFilter(data)
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        }
                                );
                                TextDialog textDialog = new TextDialog();
                                textDialog.setArguments(args);
                                textDialog.show(this.activity.value().getSupportFragmentManager(), "DateDialog");
                            }
                            break;
                            case ONE_OPTION: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                // The options string is split on ";", and the dialog shows the
                                // parts in that order.
                                args.putStringArray("options", TextUtils.split(item.options, ";", false));
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<Integer>() {

                                            @Override
                                            public void execute(Integer data) throws Exception {
                                                // The action splits the same string again and
                                                // indexes it by the chosen position. For options
                                                // "red;green;blue", position 1 gives "green".
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.OneOptionFilter(TextUtils.split(item.options, ";", false)[data])
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        });
                                OneOptionDialog optionDialog = new OneOptionDialog();
                                optionDialog.setArguments(args);
                                optionDialog.show(this.activity.value().getSupportFragmentManager(), "OneOptionDialog");
                            }
                            break;
                            case MORE_OPTIONS: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putStringArray("options", TextUtils.split(item.options, ";", false));
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<List<Integer>>() {

                                            @Override
                                            public void execute(List<Integer> data) throws Exception {
                                                final List<String> selectedAnswers = new ArrayList<>();
                                                // Each checked position is mapped to its option
                                                // text, in the order of the list. For
                                                // "red;green;blue" with rows 0 and 2 checked, the
                                                // filter gets ["red", "blue"].
                                                for (int i : data) {
                                                    selectedAnswers.add(TextUtils.split(item.options, ";", false)[i]);
                                                }
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.MoreOptionFilter(
                                                                selectedAnswers
                                                        )
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        });
                                MoreOptionDialog optionDialog = new MoreOptionDialog();
                                optionDialog.setArguments(args);
                                optionDialog.show(this.activity.value().getSupportFragmentManager(), "OneOptionDialog");
                            }
                            break;
                            case INTEGER_NUMBER: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<Integer>() {

                                            @Override
                                            public void execute(Integer data) throws Exception {
                                                // The integer comes from IntDialog, which passes the
                                                // action only values that parse as an int.
                                                final CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.IntegerFilter(data)
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        });
                                IntDialog intDialog = new IntDialog();
                                intDialog.setArguments(args);
                                intDialog.show(this.activity.value().getSupportFragmentManager(), "IntegerDialog");
                            }
                            break;
                            case DECIMAL_NUMBER: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<SfaDecimal>() {

                                            @Override
                                            public void execute(SfaDecimal data) throws Exception {
                                                // DecimalDialog passes only input that SfaDecimal
                                                // accepted.
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.DecimalFilter(data)
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        });
                                DecimalDialog decimalDialog = new DecimalDialog();
                                decimalDialog.setArguments(args);
                                decimalDialog.show(this.activity.value().getSupportFragmentManager(), "DecimalDialog");
                            }
                            break;
                            case YES_NO: {
                                Bundle args = new Bundle();
                                args.putString("title", item.text);
                                args.putSerializable(
                                        "action",
                                        new SerializableProcedure<Boolean>() {

                                            @Override
                                            public void execute(Boolean data) throws Exception {
                                                // YesNoDialog passes true for its first row and
                                                // false for its second.
                                                CustomerQuestionResultFilter.Selected selected = new CustomerQuestionResultFilter.Selected(
                                                        item.id,
                                                        item.text,
                                                        new CustomerQuestionResultFilter.SpecificFilter.BoolFilter(data)
                                                );
                                                Intent intent = new Intent();
                                                intent.putExtra(CustomerQuestionResultFilter.class.getSimpleName(), selected);
                                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, intent);
                                                ResultListControl.this.activity.value().finish();
                                            }
                                        });
                                YesNoDialog yesNoDialog = new YesNoDialog();
                                yesNoDialog.setArguments(args);
                                yesNoDialog.show(this.activity.value().getSupportFragmentManager(), "YesNoDialog");
                            }
                            break;
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                    }
                });
                return result;
            });
            // Same subscribe-then-ensure-key sequence as in QuestionnaireListControl, but the
            // callback only replaces the adapter rows.
            this.initialization = new OneTimeProcedure<>(v -> {
                this.bag.value().observe(
                        () -> ResultListControl.class.getSimpleName(),
                        v2 -> this.view.value().post(
                                () -> {
                                    try {
                                        ((EnhancedListAdapter) ((ListView) this.view.value()).getAdapter()).setItems(
                                                this.bag.value().value(
                                                        () -> ResultListControl.class.getSimpleName(),
                                                        List.class,
                                                        () -> null
                                                )
                                        );
                                    } catch (Exception ex) {
                                        LogMessage.logException(ex);
                                    }
                                }
                        ),
                        true);
                this.bag.value().putIfNotExists(
                        () -> ResultListControl.class.getSimpleName(),
                        List.class,
                        ArrayList::new
                );
            });
        }

        @Override
        public void init() throws Exception {
            // Runs before the put, so the observer already exists when the loaded questions are
            // stored.
            this.initialization.execute(null);
            final List<ResultItem> result = this.outcome.load();
            this.bag.value().put(
                    () -> ResultListControl.class.getSimpleName(),
                    List.class,
                    result
            );
        }

        @Override
        public View view() throws Exception {
            this.initialization.execute(null);
            return this.view.value();
        }

        /**
         * No work here: reloading is driven by the LoadControl announcement and the Bag observer.
         */
        @Override
        public void update() {
        }

        @Override
        public void clear() {
        }
    }

    /**
     * Common row shape, so the adapter and click handler treat the catch-all row and real
     * questionnaires alike.
     */
    private interface Item {

        UUID id();

        String title();
    }

    /**
     * Catch-all row. Its id is NO_ID, which is why the check-restoring loop marks it when no
     * questionnaire is chosen.
     */
    private final static class AllItem implements Item {

        @Override
        public UUID id() {
            return NO_ID;
        }

        @Override
        public String title() {
            // The title is a fixed literal and is not read from resources.
            return "(Vše)";
        }
    }

    private final static class QuestionnaireItem implements Item {

        private final UUID id;
        private final String name;

        private QuestionnaireItem(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public UUID id() {
            return this.id;
        }

        @Override
        public String title() {
            return this.name;
        }
    }

    /**
     * One question row as read from the database. The type stays a raw string and is converted to
     * QuestionType only when displayed or tapped.
     */
    private final static class ResultItem {

        private final UUID id;
        private final String text;
        private final String type;
        private final String description;
        private final String options;

        private ResultItem(UUID id, String text, String type, String description, String options) {
            this.id = id;
            this.text = text;
            this.type = type;
            this.description = description;
            this.options = options;
        }

        public UUID id() {
            return this.id;
        }

        public String text() {
            return this.text;
        }

        public String type() {
            return this.type;
        }

        public String typeStr() {
            // Converts the type string to QuestionType and looks up that constant's string
            // resource through the application instance.
            return SfaApp.getInstance().getString(EnumUtils.valueToEnum(QuestionType.class, this.type).getResourceId());
        }

        public String description() {
            return this.description;
        }

        public String options() {
            return this.options;
        }
    }

    /**
     * Date picker that starts on today. On a date chosen, it runs the "action" argument with that
     * date as an SfaDate.
     */
    public static final class DateDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle state) {
            final SfaDate today = SfaDate.getToday();
            // SfaDate months run 1 to 12 and the picker's months 0 to 11, so the start month is
            // shifted down by one. For example, March is month 3 in SfaDate and month 2 in the
            // picker.
            final DatePickerDialog dpd =
                    new DatePickerDialog(
                            this.getActivity(),
                            (view, year, month, dayOfMonth) -> {
                                try {
                                    // the picker's month is zero-based
                                    ((SerializableProcedure<SfaDate>) Objects.requireNonNull(DateDialog.this.getArguments().getSerializable("action"))).execute(new SfaDate(year, month + 1, dayOfMonth));
                                } catch (Exception ex) {
                                    LogMessage.logException(ex);
                                }
                            },
                            today.getYear(),
                            today.getMonth() - 1,
                            today.getDay());
            // Requires arguments to be set. A fragment shown without them fails here with a
            // NullPointerException.
            dpd.setTitle(Objects.requireNonNull(this.getArguments()).getString("title"));
            return dpd;
        }
    }

    /**
     * Asks for a whole number. The positive button's listener is installed once the dialog is
     * shown, not through the builder, so a rejected value keeps the dialog open instead of
     * dismissing it automatically.
     */
    public static final class IntDialog extends DialogFragment {

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final NumberPicker picker = new NumberPicker(this.getContext());
            // The picker may not be left empty and starts at 0.
            picker.setAllowNullValue(false);
            picker.setCurrentValue(0);
            AlertDialog alertDialog =
                    new AlertDialog.Builder(this.getActivity())
                            .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                            .setView(picker)
                            .setPositiveButton(R.string.apply, null)
                            .setNegativeButton(R.string.cancel, null)
                            .create();
            alertDialog.setOnShowListener(dialog ->
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(new OnSingleClickListener() {

                                @Override
                                public void onSingleClick(View v) {
                                    // Empty text shows a "required" toast. Text that does not
                                    // parse as an int shows a format toast. In both cases the
                                    // dialog stays open.
                                    final String value = picker.getInputText();
                                    if (value.length() > 0) {
                                        int data;
                                        try {
                                            data = Integer.parseInt(value);
                                        } catch (NumberFormatException ex) {
                                            Toast.makeText(
                                                    IntDialog.this.getActivity(),
                                                    IntDialog.this.getString(R.string.number_format_error),
                                                    Toast.LENGTH_LONG
                                            ).show();
                                            return;
                                        }
                                        try {
                                            ((SerializableProcedure<Integer>) Objects.requireNonNull(IntDialog.this.getArguments().getSerializable("action"))).execute(data);
                                        } catch (Exception ex) {
                                            LogMessage.logException(ex);
                                        }
                                        // The dialog is dismissed after the action even if the
                                        // action threw, since that exception was already logged.
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(
                                                IntDialog.this.getActivity(),
                                                IntDialog.this.getString(R.string.required_value),
                                                Toast.LENGTH_LONG
                                        ).show();
                                }
                            }));
            return alertDialog;
        }
    }

    /**
     * Asks for a decimal number. Like IntDialog, it validates inside a click listener added on
     * show, so invalid input leaves the dialog open.
     */
    public static final class DecimalDialog extends DialogFragment {

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText editText = new EditText(this.getContext());
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSelectAllOnFocus(true);
            // Limits typed keys to digits, a sign and a decimal point.
            editText.setKeyListener(DigitsKeyListener.getInstance(true, true));
            editText.requestFocus();
            AlertDialog alertDialog =
                    new AlertDialog.Builder(this.getActivity())
                            .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                            .setView(editText)
                            .setPositiveButton(R.string.apply, null)
                            .setNegativeButton(R.string.cancel, null)
                            .create();
            alertDialog.setOnShowListener(dialog ->
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(new OnSingleClickListener() {

                                @Override
                                public void onSingleClick(View v) {
                                    // Blanks are trimmed and a comma becomes a dot, so "3,5" is
                                    // parsed as "3.5".
                                    final String value = editText.getText().toString().trim().replace(',', '.');
                                    if (value.length() > 0) {
                                        SfaDecimal data;
                                        try {
                                            // A value SfaDecimal rejects puts an error on the
                                            // field and keeps the dialog open.
                                            data = new SfaDecimal(value);
                                        } catch (NumberFormatException ex) {
                                            editText.setError(DecimalDialog.this.getString(R.string.number_format_error));
                                            return;
                                        }
                                        try {
                                            ((SerializableProcedure<SfaDecimal>) Objects.requireNonNull(DecimalDialog.this.getArguments().getSerializable("action"))).execute(data);
                                        } catch (Exception ex) {
                                            LogMessage.logException(ex);
                                        }
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(
                                                DecimalDialog.this.getActivity(),
                                                DecimalDialog.this.getString(R.string.required_value),
                                                Toast.LENGTH_LONG
                                        ).show();
                                }
                            }));
            return alertDialog;
        }
    }

    /**
     * Single-choice list of the "options" argument with no positive button. Tapping a row runs the
     * action at once with that row's index, and the action finishes the activity.
     */
    public static final class OneOptionDialog extends DialogFragment {

        @Override
        @SuppressWarnings("ConstantConditions")
        public Dialog onCreateDialog(Bundle state) {
            final String[] options = this.getArguments().getStringArray("options");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this.getActivity(),
                    android.R.layout.simple_list_item_single_choice,
                    android.R.id.text1,
                    options);
            // -1 means no row starts selected.
            return new AlertDialog.Builder(this.getActivity())
                    .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                    .setSingleChoiceItems(adapter, -1,
                            new OnSingleDialogClickListener() {

                                @Override
                                public void onSingleClick(DialogInterface dialog, int which) {
                                    try {
                                        ((SerializableProcedure<Integer>) Objects
                                                .requireNonNull(OneOptionDialog.this.getArguments().getSerializable("action")))
                                                .execute(which);
                                    } catch (Exception ex) {
                                        LogMessage.logException(ex);
                                    }
                                }

                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Multi-choice list of the "options" argument. The ListView holds the ticks. The selected
     * field carries saved positions from recreation until onResume has applied them.
     */
    public static final class MoreOptionDialog extends DialogFragment {

        /**
         * Bundle key for the checked positions saved across recreation.
         */
        private static final String SAVED_INSTANCE_SELECTED_POSITIONS =
                "cz.solmetro.sfa.ui.questionresultfilter.QuestionResultActivity.MoreOptionDialog.Selected";

        private List<Integer> selected;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On first creation nothing is restored, so the list starts empty and every row ends
            // unchecked.
            selected = savedInstanceState == null
                    ? new ArrayList<>()
                    : savedInstanceState.getIntegerArrayList(
                    SAVED_INSTANCE_SELECTED_POSITIONS
            );
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public Dialog onCreateDialog(Bundle state) {
            final String[] options = this.getArguments().getStringArray("options");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this.getActivity(),
                    android.R.layout.simple_list_item_multiple_choice,
                    android.R.id.text1,
                    options);
            // The adapter gets a null click listener. Rows toggle through the list's choice mode,
            // and the apply button reads their state.
            final AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity())
                    .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                    .setAdapter(adapter, null)
                    .setPositiveButton(R.string.apply, new OnSingleDialogClickListener() {

                        @Override
                        public void onSingleClick(DialogInterface dialog, int which) {
                            try {
                                ((SerializableProcedure<List<Integer>>) Objects
                                        .requireNonNull(MoreOptionDialog.this.getArguments().getSerializable("action")))
                                        .execute(MoreOptionDialog.this.selectedPositions());
                            } catch (Exception ex) {
                                LogMessage.logException(ex);
                            }
                        }

                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Set after create, because the ListView only exists on the built dialog. Without this
            // setting, rows would not keep a checked state.
            alertDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            return alertDialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            final ListView listView = ((AlertDialog) this.getDialog()).getListView();
            // Every row is set explicitly, so rows not in the saved list end up unchecked. This is
            // done once, so a later resume keeps the user's ticks.
            if (this.selected != null) {
                for (int i = 0; i < listView.getAdapter().getCount(); i++)
                    listView.setItemChecked(i, this.selected.contains(i));
                this.selected = null;
            }
        }

        /**
         * Saves the currently checked positions. onCreate reads them back when the fragment is
         * recreated.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putIntegerArrayList(
                    SAVED_INSTANCE_SELECTED_POSITIONS,
                    selectedPositions()
            );
        }

        /**
         * getCheckedItemPositions can still hold rows that were checked and then unchecked, stored
         * with false, so only true entries are kept. For example, checking rows 0 and 2 and then
         * unchecking 0 gives {0: false, 2: true} and the result [2].
         */
        private ArrayList<Integer> selectedPositions() {
            final ArrayList<Integer> result = new ArrayList<>();
            final SparseBooleanArray array = ((AlertDialog) this.getDialog()).getListView().getCheckedItemPositions();
            for (int i = 0; i < array.size(); i++) {
                if (array.valueAt(i)) {
                    // the key is the list position, the index only its slot in the array
                    result.add(array.keyAt(i));
                }
            }
            return result;
        }
    }

    /**
     * Two-row choice. Row 0 ("yes") passes true to the action and row 1 ("no") passes false.
     */
    public static final class YesNoDialog extends DialogFragment {

        @Override
        @SuppressWarnings("ConstantConditions")
        public Dialog onCreateDialog(Bundle state) {
            return new AlertDialog.Builder(this.getActivity())
                    .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                    .setItems(
                            new CharSequence[]{this.getString(R.string.yes), this.getString(R.string.no)},
                            new OnSingleDialogClickListener() {

                                @Override
                                public void onSingleClick(DialogInterface dialog, int which) {
                                    try {
                                        ((SerializableProcedure<Boolean>) Objects
                                                .requireNonNull(YesNoDialog.this.getArguments().getSerializable("action")))
                                                .execute(which == 0);
                                    } catch (Exception ex) {
                                        LogMessage.logException(ex);
                                    }
                                }

                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Free-text input. Input that is empty or only whitespace puts an error on the field and keeps
     * the dialog open. Any other text goes to the action exactly as typed, so "  abc " is passed
     * untrimmed.
     */
    public static final class TextDialog extends DialogFragment {

        @Override
        @SuppressWarnings("ConstantConditions")
        public Dialog onCreateDialog(Bundle state) {
            final EditText editText = new EditText(this.getContext());
            editText.requestFocus();
            AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity())
                    .setTitle(Objects.requireNonNull(this.getArguments()).getString("title"))
                    .setView(editText)
                    .setPositiveButton(R.string.apply, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // The listener is attached on show, as in IntDialog, so the blank-input check can keep
            // the dialog open.
            alertDialog.setOnShowListener(dialog ->
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(new OnSingleClickListener() {

                                @Override
                                public void onSingleClick(View v) {
                                    String data = editText.getText().toString();
                                    if (data.trim().length() == 0) {
                                        editText.setError(TextDialog.this.getString(R.string.required_value));
                                        return;
                                    }
                                    try {
                                        ((SerializableProcedure<String>) Objects
                                                .requireNonNull(TextDialog.this.getArguments().getSerializable("action")))
                                                .execute(data);
                                    } catch (Exception ex) {
                                        LogMessage.logException(ex);
                                    }
                                    dialog.dismiss();
                                }
                            }));
            return alertDialog;
        }
    }
}
