/*
 * Shows and edits one secondary placement instance within an activity. The screen covers header
 * attributes picked in spinners, a comment and name, photos of the placement and of the instance,
 * the SKUs attached to the instance, and an optional questionnaire drawn inline as row views.
 * onActivityCreated finds or creates the activity questionnaire, fills the spinner adapters,
 * builds the SKU and question adapters and wires the buttons. onResume then pushes the stored
 * instance into the controls and reloads the lists. Spinner and text edits go to saveSelectedSP,
 * which writes the whole header back, while answers from the question dialogs all pass through
 * updateQuestionResultValue, which saves the answer and recomputes questionnaire completion.
 * updateMenu recolors the section titles from the instance's validity checks after most changes.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.BackgroundListItemControl;
import cz.solmetro.amber.ui.base.controls.list.BlobPreviewAsMarkListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateAsBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MarkedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ResponsiveListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionResultCollection;
import cz.solmetro.sfa.entities.QuestionType;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementCategory;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementLocation;
import cz.solmetro.sfa.entities.SecondaryPlacementSize;
import cz.solmetro.sfa.entities.SecondaryPlacementStatus;
import cz.solmetro.sfa.entities.base.QuestionResultBase;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementCategoryFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceSkuFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementLocationFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementSizeFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementStatusFilter;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.controls.list.SkuDetailListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.dialogs.YesNoSelectionDialog;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementInstanceProvider;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.photogrid.PhotoGridActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.ProductNameListItemControl;
import cz.solmetro.sfa.ui.products.SkuListItemLayout;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;
import cz.solmetro.sfa.ui.questionnaire.QuestionListActivity;
import cz.solmetro.sfa.ui.questionnaire.QuestionListLoader;
import cz.solmetro.sfa.ui.questionnaire.QuestionResultEntityIcon;
import cz.solmetro.sfa.ui.questionnaire.QuestionResultMultiSelectDialog;
import cz.solmetro.sfa.ui.questionnaire.QuestionResultSingleSelectDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Implements the provider interfaces so nested views and item actions can reach the instance,
 * customer and activity, and implements each dialog listener so the question dialogs can report
 * back here. The question dialogs identify their question by its index in questionAdapter (or, for
 * the text dialog, by an ObjectIdentification built from that index), not by entity id.
 */
public class SecondaryPlacementInstanceDetailFragment extends FragmentBase implements ISecondaryPlacementInstanceProvider, ICustomerProvider, IActivityProvider,
        ConfirmationDialogFragment.Listener, YesNoSelectionDialog.Listener, SimpleTextFragment.Listener, NumberDecimalPickerFragment.Listener,
        NumberPickerFragment.Listener, QuestionResultMultiSelectDialog.Listener, QuestionResultSingleSelectDialog.Listener, DatePickerDialog.OnDateSetListener {
    /**
     * Request code for photos of the instance itself; onActivityResult only refreshes the controls
     * for it, whatever the result code was.
     */
    public static final int EXTRA_TAKE_STANDARD_PHOTO = 0;
    /**
     * Request code for question photos; on RESULT_OK onActivityResult reloads the question result
     * by the id that the photo screen returns and stores its photo as the answer.
     */
    public static final int EXTRA_TAKE_QUESTION_PHOTO = 1;

    /**
     * Header attribute spinners. Each adapter has a null entry at index 0, and any selection
     * change makes saveSelectedSP write all five selections at once.
     */
    @IView
    private Spinner spCategory;
    @IView
    private Spinner spLocation;
    @IView
    private Spinner spSize;
    @IView
    private Spinner spStatus;
    @IView
    private Spinner spIsNew;
    @IView
    private EditText txtComment;
    @IView
    private EditText txtName;
    @IView
    private TextView lblCreatedDate;
    @IView
    private TextView lblOrigin;
    @IView
    private TextView lblCheckedBy;
    @IView
    private TextView lblName;

    /**
     * Wrapper panels that updateControls hides when the matching collect setting is DISIABLED, so
     * the label and spinner disappear together.
     */
    @IView
    private View pnlCategory;
    @IView
    private View pnlLocation;
    @IView
    private View pnlSize;
    @IView
    private View pnlStatus;
    @IView
    private View pnlIsNew;

    /**
     * gridMainPhotos lists photos of the placement itself and can only open them;
     * gridInstancePhotos lists this instance's photos and also supports long-press deletion.
     */
    @IView
    private GridView gridMainPhotos;
    @IView
    private GridView gridInstancePhotos;

    /**
     * The SKU list uses whichever of these two views is present in the inflated layout;
     * onActivityCreated checks the ListView first and falls back to the plain ViewGroup, which
     * setListContents fills by hand.
     */
    @IView
    private ListView listItemsDataLarge;
    @IView
    private ViewGroup pnlItemsDataSmall;
    /**
     * Index of the highlighted row in the small-layout SKU panel, with -1 meaning none. The row
     * predicate in the small-layout adapters reads it, and a SKU removal resets it to -1.
     */
    private int selectedSkuPosition = -1;

    @IView
    private ViewGroup pnlInstancePhotos;

    @IView
    private ViewGroup pnlMainPhotos;

    /**
     * Both buttons are shown or hidden in onActivityCreated; their visibility then drives whether
     * pnlFabSpace is shown.
     */
    @IView
    private FloatingActionButton fab_add_photo;
    @IView
    private FloatingActionButton fab_add_sku;
    /**
     * Spacer whose visibility follows the floating buttons, set at the end of onActivityCreated
     * differently for large and small layouts.
     */
    @IView
    private View pnlFabSpace;

    @IView
    private TextView emptyMainPhotos;
    @IView
    private TextView emptyInstancePhotos;

    /**
     * Section titles whose text color updateMenu switches between a valid and an invalid color
     * resource.
     */
    @IView
    private TextView lblCheckTitle;
    @IView
    private TextView lblMainPhotosTitle;
    @IView
    private TextView lblInstancePhotosTitle;
    @IView
    private TextView lblItemsTitle;
    @IView
    private TextView lblHeaderTitle;

    /**
     * Hidden by updateControls only when all five header attributes are DISIABLED and no
     * questionnaire is attached.
     */
    @IView
    private ViewGroup pnlCheck;

    /**
     * Filled by updateQuestions with one row view per shown question, and hidden when
     * activityQuestionnaireId is null.
     */
    @IView
    private ViewGroup pnlQuestions;
    /**
     * Attribute labels that updateLabels turns to the warning color when a MANDATORY attribute has
     * no value.
     */
    @IView
    private TextView lblCategoryLabel;
    @IView
    private TextView lblIsNewLabel;
    @IView
    private TextView lblSizeLabel;
    @IView
    private TextView lblStatusLabel;
    @IView
    private TextView lblLocationLabel;

    /**
     * Instance being edited, taken from the parent provider in onActivityCreated; saveSelectedSP
     * changes it in place and saves it through its DAO.
     */
    private SecondaryPlacementInstance _secondaryPlacementInstance;
    /**
     * Copy of the activity's read-only realization flag, refreshed by updateControls; while it is
     * true saveSelectedSP writes nothing and no edit listeners are attached.
     */
    private boolean _isReadOnly;

    /**
     * Each spinner adapter wraps a list whose index 0 is null, so the not-assigned entry maps to a
     * null attribute.
     */
    private SimpleEntityAdapter<SecondaryPlacementCategory> _categoryAdapter;
    private SimpleEntityAdapter<SecondaryPlacementSize> _sizeAdapter;
    private SimpleObjectAdapter<YesNoState> _isNewAdapter;
    private SimpleEntityAdapter<SecondaryPlacementLocation> _locationAdapter;
    private SimpleEntityAdapter<SecondaryPlacementStatus> _statusAdapter;
    /**
     * Built in onActivityCreated in one of six shapes, from two view layouts times three SKU item
     * layouts.
     */
    private EnhancedListAdapter<SecondaryPlacementInstanceSku> _skuAdapter;
    private EnhancedListAdapter<QuestionResult> questionAdapter;
    /**
     * The two collections returned by QuestionListLoader: index 0 holds the rows shown in
     * pnlQuestions, and index 1 is passed to checkChilds after each answer.
     */
    private QuestionResultCollection _shownResults;
    private QuestionResultCollection _children;
    /**
     * Stays null when the template has no instance questionnaire, or when the activity is
     * read-only and no questionnaire exists yet; null hides the questions panel and makes onResume
     * skip completion updates.
     */
    private UUID activityQuestionnaireId;

    /**
     * Takes no arguments, because the fragment gets its instance, activity and customer from the
     * parent providers.
     */
    public static SecondaryPlacementInstanceDetailFragment newInstance() {
        return new SecondaryPlacementInstanceDetailFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the question position that a date picker was opened for, so a date chosen after
        // recreation still goes to the right question.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            tempPos = savedInstanceState.getInt(STATE_TEMP_POS, 0);

        // The questionnaire id comes from the placement or its template; when it is null the whole
        // questionnaire lookup is skipped.
        _secondaryPlacementInstance = getSecondaryPlacementInstanceFromParent();
        UUID questionnaireId = _secondaryPlacementInstance.getSecondaryPlacementOrTemplate().getInstanceQuestionnaireId();
        if (questionnaireId != null) {
            ActivitySfa activity = getActivityFromParent();
            Questionnaire questionnaire = getDao(Questionnaire.class).load(questionnaireId);
            // Looks up the questionnaire already attached to this instance in this activity,
            // matching the questionnaire id and the instance as related entity.
            ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
            filter.activityId = activity.getId();
            filter.questionnaireId = questionnaireId;
            filter.relatedEntityType = getServerType(_secondaryPlacementInstance);
            filter.relatedEntityId = _secondaryPlacementInstance.getId();
            List<ActivityQuestionnaire> questionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filter);
            ActivityQuestionnaire actQuestionnaire;
            // A new questionnaire is created only when none exists and the activity is editable.
            // For example, the first visit in an editable activity creates one, while a read-only
            // activity with none falls to the else branch and leaves activityQuestionnaireId null.
            if (questionnaires.size() == 0 && !activity.isReadOnlyRealization()) {
                List<ActivityQuestionnaire> previousQuestionnaires = null;
                // When the questionnaire asks for previous results, it searches for a COMPLETED
                // questionnaire for the same customer, area, questionnaire and instance in any
                // other activity.
                if (questionnaire.getCopyPreviousResult()) {
                    ActivityQuestionnaireFilter previousFilter = new ActivityQuestionnaireFilter();
                    previousFilter.state = ActivityQuestionnaireCompletionState.COMPLETED;
                    previousFilter.customerId = activity.getCustomerId();
                    previousFilter.areaId = activity.getAreaId();
                    previousFilter.notActivityId = activity.getId();
                    previousFilter.questionnaireId = questionnaireId;
                    previousFilter.relatedEntityType = getServerType(_secondaryPlacementInstance);
                    previousFilter.relatedEntityId = _secondaryPlacementInstance.getId();
                    // Only one previous questionnaire is needed, because only the first is passed
                    // to the copying constructor.
                    previousFilter.limitRows = 1L;
                    previousQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(previousFilter);
                }
                if (previousQuestionnaires != null && previousQuestionnaires.size() > 0) {
                    // The five-argument constructor receives the previous questionnaire, so the
                    // new one starts from its results; otherwise it is created without them.
                    actQuestionnaire = new ActivityQuestionnaire(activity, questionnaire, _secondaryPlacementInstance, null, previousQuestionnaires.get(0));
                } else {
                    actQuestionnaire = new ActivityQuestionnaire(activity, questionnaire, _secondaryPlacementInstance, null);
                }
                // Saved right away so its id can be stored and later loaded by id in createPhoto,
                // startPhotoActivity and updateActivityQuestionnaire.
                actQuestionnaire.save();
            } else {
                // Reached either when a questionnaire already exists or when the activity is
                // read-only; in the read-only case with none, the result is null.
                actQuestionnaire = questionnaires.size() > 0 ? questionnaires.get(0) : null;
            }
            if (actQuestionnaire != null) {
                activityQuestionnaireId = actQuestionnaire.getId();
            }
        }

        // The adapters must exist before onResume runs updateControls, which looks up each stored
        // value's position in them.
        loadNewStates();
        loadCategories();
        loadSizes();
        loadLocations();
        loadStatuses();

        // The placement's own photos panel appears only when the placement has at least one photo.
        pnlMainPhotos.setVisibility(_secondaryPlacementInstance != null && _secondaryPlacementInstance.getSecondaryPlacement().getPhotos().size() > 0 ? View.VISIBLE : View.GONE);
        // The instance photos panel appears unless collecting header photos is DISIABLED; adding
        // photos additionally needs an editable activity, as checked for fab_add_photo.
        pnlInstancePhotos.setVisibility(_secondaryPlacementInstance != null && _secondaryPlacementInstance.getSecondaryPlacementOrTemplate().getCollectHeaderPhoto() != CollectAttributeSetting.DISIABLED ? View.VISIBLE : View.GONE);
        // Tapping a placement photo opens it in the presentation screen by blob id; these photos
        // cannot be deleted from here.
        gridMainPhotos.setOnItemClickListener((parent, view, position, id) -> {
            PhotoGridAdapter adapter = (PhotoGridAdapter) gridMainPhotos.getAdapter();
            Blob photo = adapter.getItem(position);
            PresentationActivity.startPresentation(getActivity(), photo.getId(), 1);
        });
        // The empty views show only while a grid's adapter has no items.
        gridMainPhotos.setEmptyView(emptyMainPhotos);
        gridInstancePhotos.setOnItemClickListener((parent, view, position, id) -> {
            PhotoGridAdapter adapter = (PhotoGridAdapter) gridInstancePhotos.getAdapter();
            Blob photo = adapter.getItem(position);
            PresentationActivity.startPresentation(getActivity(), photo.getId(), 1);
        });
        // A long press asks for confirmation with a null entity id and the grid index as position;
        // onPositiveClick treats any position other than -2 as a photo index and deactivates that
        // blob.
        gridInstancePhotos.setOnItemLongClickListener((parent, view, position, id) -> {
            ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, position, null, getString(R.string.delete_confirmation))
                    .show(getFragmentManager(), "delete_photo");
            return true;
        });
        gridInstancePhotos.setEmptyView(emptyInstancePhotos);

        // Adding instance photos needs header photo collection not DISIABLED and an activity that
        // is not read-only.
        fab_add_photo.setVisibility(_secondaryPlacementInstance != null && _secondaryPlacementInstance.getSecondaryPlacementOrTemplate().getCollectHeaderPhoto() != CollectAttributeSetting.DISIABLED && !_secondaryPlacementInstance.getActivity().isReadOnlyRealization() ? View.VISIBLE : View.GONE);
        fab_add_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getSecondaryPlacementInstanceFromParent();
                // Checks whether the current user may create photos from a file in the activity's
                // area, and passes the answer on to the photo screen.
                boolean allowPhoto = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, _secondaryPlacementInstance.getActivity().getAreaId());
                ObjectIdentification objId = new ObjectIdentification(null, _secondaryPlacementInstance.getId(), _secondaryPlacementInstance.getServerType(), null);
                // The photo is attached to the instance through its id and server type, with the
                // instance blob type; the result returns under EXTRA_TAKE_STANDARD_PHOTO.
                Intent intent = PhotoActivity.createIntent(getContext(), objId, CatalogContainer.BlobTypes.SECONDARY_PLACEMENT_INSTANCE_TYPE, null, null, true, allowPhoto, _secondaryPlacementInstance.getCustomer());
                startActivityForResult(intent, EXTRA_TAKE_STANDARD_PHOTO);
            }
        });

        // Large layout: the SKUs go into a real ListView, with row actions given the list
        // supplier.
        if (listItemsDataLarge != null) {
            // The org-unit setting picks one of three item layouts. NOSTATUS_NOPRICE drops the
            // colored state bar and the price, NOBRAND shows code and price but only the category,
            // and the default shows code, price, category and brand.
            SkuListItemLayout skuListLayout = OrgUnitSettings.getSkuListItemLayout();
            if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(skuListLayout)) {
                // NOSTATUS_NOPRICE variant: the name, code, and a category/brand row, with no
                // state bar. The remove action confirms with position -2, which onPositiveClick
                // reads as a SKU removal, and it is available only when the activity is editable
                // and SKU collection is not DISIABLED.
                _skuAdapter = new SimpleAdapter<>(new StandardListItemControl<>(
                        new SkuPreviewListItemControl<>(
                                this::requireContext,
                                new DefaultActionBarPreparedListItemControl<>(
                                        new DetailsListItemControl<>(
                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                new InfoTextListItemControl<>(item -> item.getSku().getCode()),
                                                new InfoRowListItemControl<>(
                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName()),
                                                        new EmptyIfNull<>(item -> item.getSku().getBrand(), item -> item.getSku().getBrand().getName())
                                                )
                                        )),
                                item -> item.getSku().getPrimaryPhotoUid()),
                        () -> listItemsDataLarge,
                        new IterableOf<>(
                                new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                        ),
                        new IterableOf<>(
                                new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                        item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                )
                        )
                ));
            } else if (SkuListItemLayout.NOBRAND.equals(skuListLayout)) {
                // NOBRAND variant: a state bar colored from the SKU category, the code with the
                // price per basic unit, and the category name alone.
                _skuAdapter = new SimpleAdapter<>(new StandardListItemControl<>(
                        new SkuPreviewListItemControl<>(
                                this::requireContext,
                                new EntityStateAsBarListItemControl<>(
                                        new DetailsListItemControl<>(
                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                new InfoRowListItemControl<>(
                                                        item -> item.getSku().getCode(),
                                                        new Money<>(item -> item.getSku().getPricePerBasicUnit())
                                                ),
                                                new InfoTextListItemControl<>(
                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName())
                                                )
                                        ),
                                        item -> {
                                            // Any failure, such as a missing category, a missing
                                            // color or an unparsable color string, falls through
                                            // to a fixed fallback color.
                                            try {
                                                return Color.parseColor(item.getSku().getCategory().getColor());
                                            } catch (Exception ignore) {
                                            }
                                            return Color.parseColor("#aaaaaa");
                                        }
                                ),
                                item -> item.getSku().getPrimaryPhotoUid()),
                        () -> listItemsDataLarge,
                        new IterableOf<>(
                                new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                        ),
                        new IterableOf<>(
                                new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                        item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                )
                        )
                ));
            } else {
                // Default variant: a state bar colored from the category, code and price, and a
                // row with category and brand, each blank through EmptyIfNull when missing.
                _skuAdapter = new SimpleAdapter<>(new StandardListItemControl<>(
                        new SkuPreviewListItemControl<>(
                                this::requireContext,
                                new EntityStateAsBarListItemControl<>(
                                        new DetailsListItemControl<>(
                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                new InfoRowListItemControl<>(
                                                        item -> item.getSku().getCode(),
                                                        new Money<>(item -> item.getSku().getPricePerBasicUnit())
                                                ),
                                                new InfoRowListItemControl<>(
                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName()),
                                                        new EmptyIfNull<>(item -> item.getSku().getBrand(), item -> item.getSku().getBrand().getName())
                                                )
                                        ),
                                        item -> {
                                            try {
                                                return Color.parseColor(item.getSku().getCategory().getColor());
                                            } catch (Exception ignore) {
                                            }
                                            return Color.parseColor("#aaaaaa");
                                        }
                                ),
                                item -> item.getSku().getPrimaryPhotoUid()),
                        () -> listItemsDataLarge,
                        new IterableOf<>(
                                new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                        ),
                        new IterableOf<>(
                                new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                        item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                )
                        )
                ));
            }

            // Single choice mode keeps one checked row, and the click handler only refreshes the
            // adapter so the checked state is redrawn.
            listItemsDataLarge.setDrawSelectorOnTop(true);
            listItemsDataLarge.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listItemsDataLarge.setAdapter(_skuAdapter);
            listItemsDataLarge.setOnItemClickListener(((parent, view, position, id) -> _skuAdapter.notifyDataSetChanged()));
        } else if (pnlItemsDataSmall != null) {
            // Small layout: the same three item layouts, wrapped in a background and an action bar
            // whose highlighted row is the one whose index equals selectedSkuPosition.
            SkuListItemLayout skuListLayout = OrgUnitSettings.getSkuListItemLayout();
            if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(skuListLayout)) {
                // NOSTATUS_NOPRICE variant for the small layout. The Integer position is compared
                // with equals, which boxes selectedSkuPosition, so -1 never matches a row.
                _skuAdapter = new SimpleAdapter<>(new BackgroundListItemControl<>(
                        new ActionBarListItemControl<>(
                                new DefaultListItemControl<>(
                                        new SkuPreviewListItemControl<>(
                                                this::requireContext,
                                                new DefaultActionBarPreparedListItemControl<>(
                                                        new DetailsListItemControl<>(
                                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                                new InfoTextListItemControl<>(item -> item.getSku().getCode()),
                                                                new InfoRowListItemControl<>(
                                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName()),
                                                                        new EmptyIfNull<>(item -> item.getSku().getBrand(), item -> item.getSku().getBrand().getName())
                                                                )
                                                        )),
                                                item -> item.getSku().getPrimaryPhotoUid())
                                ),
                                position -> position.equals(selectedSkuPosition),
                                new IterableOf<>(
                                        new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                                ),
                                new IterableOf<>(
                                        new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                                () -> Objects.requireNonNull(getActivity()),
                                                new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                                item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                        )
                                )
                        ),
                        item -> new ColorDrawable(ContextCompat.getColor(getContext(), cz.solmetro.amber.R.color.white01))
                ));
            } else if (SkuListItemLayout.NOBRAND.equals(skuListLayout)) {
                // NOBRAND variant for the small layout, with category-colored state bar, code and
                // price, and category only.
                _skuAdapter = new SimpleAdapter<>(new BackgroundListItemControl<>(
                        new ActionBarListItemControl<>(
                                new DefaultListItemControl<>(
                                        new SkuPreviewListItemControl<>(
                                                this::requireContext,
                                                new EntityStateAsBarListItemControl<>(
                                                        new DetailsListItemControl<>(
                                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                                new InfoRowListItemControl<>(
                                                                        item -> item.getSku().getCode(),
                                                                        new Money<>(item -> item.getSku().getPricePerBasicUnit())
                                                                ),
                                                                new InfoTextListItemControl<>(
                                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName())
                                                                )
                                                        ),
                                                        item -> {
                                                            // Same color fallback as in the large-layout
                                                            // variants: any exception leads to the fixed color
                                                            // below.
                                                            try {
                                                                return Color.parseColor(item.getSku().getCategory().getColor());
                                                            } catch (Exception ignore) {
                                                            }
                                                            return Color.parseColor("#aaaaaa");
                                                        }
                                                ),
                                                item -> item.getSku().getPrimaryPhotoUid())
                                ),
                                position -> position.equals(selectedSkuPosition),
                                new IterableOf<>(
                                        new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                                ),
                                new IterableOf<>(
                                        new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                                () -> Objects.requireNonNull(getActivity()),
                                                new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                                item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                        )
                                )
                        ),
                        item -> new ColorDrawable(ContextCompat.getColor(getContext(), cz.solmetro.amber.R.color.white01))
                ));
            } else {
                // Default variant for the small layout, with category-colored bar, code and price,
                // and category and brand.
                _skuAdapter = new SimpleAdapter<>(new BackgroundListItemControl<>(
                        new ActionBarListItemControl<>(
                                new DefaultListItemControl<>(
                                        new SkuPreviewListItemControl<>(
                                                this::requireContext,
                                                new EntityStateAsBarListItemControl<>(
                                                        new DetailsListItemControl<>(
                                                                new ProductNameListItemControl<>(item -> item.getSku().getName()),
                                                                new InfoRowListItemControl<>(
                                                                        item -> item.getSku().getCode(),
                                                                        new Money<>(item -> item.getSku().getPricePerBasicUnit())
                                                                ),
                                                                new InfoRowListItemControl<>(
                                                                        new EmptyIfNull<>(item -> item.getSku().getCategory(), item -> item.getSku().getCategory().getName()),
                                                                        new EmptyIfNull<>(item -> item.getSku().getBrand(), item -> item.getSku().getBrand().getName())
                                                                )
                                                        ),
                                                        item -> {
                                                            try {
                                                                return Color.parseColor(item.getSku().getCategory().getColor());
                                                            } catch (Exception ignore) {
                                                            }
                                                            return Color.parseColor("#aaaaaa");
                                                        }
                                                ),
                                                item -> item.getSku().getPrimaryPhotoUid())
                                ),
                                position -> position.equals(selectedSkuPosition),
                                new IterableOf<>(
                                        new SkuDetailListItemAction<>(() -> (AppCompatActivity) getActivity())
                                ),
                                new IterableOf<>(
                                        new RemoveListItemAction<SecondaryPlacementInstanceSku>(
                                                () -> Objects.requireNonNull(getActivity()),
                                                new ControlState.EnabledHidden<>(item -> !item.getSecondaryPlacementInstance().getActivity().isReadOnlyRealization() && item.getSecondaryPlacementInstance().getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED),
                                                item -> ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, item.getId(), -2, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog")
                                        )
                                )
                        ),
                        item -> new ColorDrawable(ContextCompat.getColor(getContext(), cz.solmetro.amber.R.color.white01))
                ));
            }
        }

        // Question rows, indented by each result's level. Each row has a state marker whose color
        // resource depends on whether the question is answered, required, or neither, a
        // question-photo mark, the answer text, and a shutter button for attaching photos.
        questionAdapter = new SimpleAdapter<>(
                new StandardListItemControl<>(
                        this::requireContext,
                        new QuestionListActivity.IndentedListItemControl<>(
                                this::requireContext,
                                new EntityStateListItemControl<>(
                                        new DetailsListItemControl<>(
                                                new BlobPreviewAsMarkListItemControl<>(
                                                        () -> Objects.requireNonNull(getActivity()),
                                                        new DetailsListItemControl<>(
                                                                new MainTextListItemControl<>(item -> item.getQuestion().getQuestionText()),
                                                                new LongTextListItemControl<>(item -> item.getQuestion().getDescription())
                                                        ),
                                                        result -> result.getQuestion().hasPhoto() ? result.getQuestion().getPhoto().getId() : null
                                                ),
                                                new MarkedListItemControl<>(
                                                        new QuestionListActivity.QuestionResultAnswerListItemControl(this::requireContext),
                                                        new VisibilitableListItemControl<>(
                                                                new ResponsiveListItemControl<>(
                                                                        new QuestionListActivity.ShutterListItemControl(),
                                                                        result -> {
                                                                            // The shutter attaches a photo only to an answered
                                                                            // question; otherwise it shows a toast asking for an
                                                                            // answer first.
                                                                            if (result.isAnswered()) {
                                                                                createPhoto(result, QuestionListActivity.PhotoType.PHOTO);
                                                                            } else {
                                                                                ScreenUtils.showToast(getContext(), getString(R.string.firts_answer_the_question));
                                                                            }
                                                                        },
                                                                        () -> Objects.requireNonNull(getActivity())
                                                                ),
                                                                result -> result.getQuestion().getCanAttachPhoto() && !result.getQuestionType().equals(QuestionType.PHOTO)
                                                        )
                                                )
                                        ),
                                        ((Chest) getActivity().getApplication()).take(QuestionResultEntityIcon.class, new QuestionResultEntityIcon.Default(), (Value<Context>) this::getContext),
                                        item -> ContextCompat.getColor(requireContext(), item.isAnswered() ? R.color.green02 : item.getQuestion().isRequired() ? R.color.red01 : R.color.blue01)
                                ),
                                QuestionResultBase::getLevel)));
        // Needs _skuAdapter to exist already; onResume calls it again so SKUs added in
        // SecondaryPlacementSkuActivity appear on return.
        setListContents();

        // Adding SKUs needs an editable activity and SKU collection not DISIABLED, the same rule
        // the remove action uses.
        fab_add_sku.setVisibility(_secondaryPlacementInstance != null && !_secondaryPlacementInstance.getActivity().isReadOnlyRealization() && _secondaryPlacementInstance.getSecondaryPlacementOrTemplate().getCollectSkus() != CollectAttributeSetting.DISIABLED ? View.VISIBLE : View.GONE);
        fab_add_sku.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Request code 2 has no branch in onActivityResult beyond updateMenu; the new SKUs
                // show up because onResume reloads the list.
                Intent intent = new Intent(getContext(), SecondaryPlacementSkuActivity.class);
                intent.putExtra("id", _secondaryPlacementInstance.getId());
                startActivityForResult(intent, 2);
            }
        });

        // Question results are loaded only when a questionnaire was found or created above.
        if (activityQuestionnaireId != null) {
            pnlQuestions.setVisibility(View.VISIBLE);
            // loadInBackground is called directly, so the loading runs synchronously inside
            // onActivityCreated.
            QuestionResultCollection[] collections = new QuestionListLoader(getContext(), activityQuestionnaireId).loadInBackground();
            _shownResults = collections[0];
            _children = collections[1];
            questionAdapter.setItems(_shownResults);
            updateQuestions();
        } else {
            pnlQuestions.setVisibility(View.GONE);
        }

        // In the large layout the spacer follows the photo button only, and a visible SKU button
        // instead adds 136 dp of bottom padding to the list, with clipping off so rows can scroll
        // out from under the button.
        if (getResources().getBoolean(R.bool.large_layout)) {
            pnlFabSpace.setVisibility(fab_add_photo.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            if (fab_add_sku.getVisibility() == View.VISIBLE) {
                listItemsDataLarge.setPadding(0, 0, 0, ScreenUtils.dpToPixels(getContext(), 136));
                listItemsDataLarge.setClipToPadding(false);
            }
        } else {
            // In the small layout the spacer is needed when either floating button is visible.
            pnlFabSpace.setVisibility(fab_add_sku.getVisibility() == View.VISIBLE || fab_add_photo.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        // Colors the section titles before onResume has pushed any values into the controls.
        updateMenu();
    }

    /**
     * Either opens the photo gallery of a question result or starts taking a new photo. A
     * read-only activity, or a result that already has a photo, opens PhotoGridActivity; otherwise
     * startPhotoActivity captures one.
     */
    private void createPhoto(QuestionResult result, QuestionListActivity.PhotoType photoType) {
        if (getActivityFromParent().isReadOnlyRealization() || result.hasPhoto()) {
            // The questionnaire is loaded only to pass its activity id to the gallery.
            ActivityQuestionnaire questionnaire = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(activityQuestionnaireId);
            Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
            // The gallery gets the result's id and server type, the read-only flag, the blob type
            // and subtype of the requested PhotoType, and the question text as title.
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId", result.getId().toString());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType", result.getServerType());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly", getActivityFromParent().isReadOnlyRealization());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId", questionnaire.getActivityUid().toString());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId", photoType.getBlobType().toString());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobSubTypeId", photoType.getBlobSubType().toString());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged", photoType.canBeSubTypeChanged());
            intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.Title", result.getQuestion().getQuestionText());
            startActivity(intent);
        } else {
            startPhotoActivity(result, photoType);
        }
    }

    /**
     * Opens PhotoActivity for a question result, either to add a new photo or to work on the
     * existing blob that photoType returns for the result.
     */
    private void startPhotoActivity(QuestionResult result, QuestionListActivity.PhotoType photoType) {
        // The result is saved first, because onActivityResult reloads it by id through the DAO
        // once the photo screen returns.
        result.save();
        ObjectIdentification objectId = new ObjectIdentification.Builder().setTag(result.getServerType()).setId(result.getId()).create();
        // photoType picks which blob of the result is meant; null means there is none yet, so the
        // new-photo intent is used.
        Blob photo = photoType.getPhoto(result);
        String photoFilePrefix = result.getQuestion().getQuestionText();
        ActivityQuestionnaire questionnaire = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(activityQuestionnaireId);
        boolean allowPhoto = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, questionnaire.getActivity().getAreaId());
        // -1 is passed when the question sets no maximum resolution or image quality; for example,
        // a max resolution of 1024 is passed as 1024.
        int photoResolution = result.getQuestion().getPhotoMaxResolution() == null ? -1 : result.getQuestion().getPhotoMaxResolution().intValue();
        int imageQuality = result.getQuestion().getImageQuality() == null ? -1 : result.getQuestion().getImageQuality().intValue();
        Intent intent;
        // New photos carry the blob type and subtype, the customer and the size limits; an
        // existing photo is passed as the blob itself, without limits.
        if (photo == null)
            intent = PhotoActivity.createIntent(getContext(), objectId, photoType.getBlobType(), photoFilePrefix, photoType.getBlobSubType(), photoType.canBeSubTypeChanged(), allowPhoto, questionnaire.getActivity().getCustomer(), photoResolution, imageQuality);
        else
            intent = PhotoActivity.createIntent(getContext(), objectId, photo, photoFilePrefix, photoType.canBeSubTypeChanged(), allowPhoto);
        startActivityForResult(intent, EXTRA_TAKE_QUESTION_PHOTO);
    }

    /**
     * Shared path for every dialog answer: set and save the value, let the shown results react
     * through checkChilds, recompute completion, then rebuild the rows and title colors. The
     * position must index questionAdapter as it was when the dialog opened.
     */
    private void updateQuestionResultValue(int position, Object value) {
        QuestionResult result = (QuestionResult) questionAdapter.getItem(position);
        result.setValue(value);
        result.save();
        // Receives the changed position and the second loader collection; updateQuestions then
        // redraws from the current adapter contents.
        _shownResults.checkChilds(position, _children);
        updateActivityQuestionnaire();
        updateQuestions();
        updateMenu();
    }

    /**
     * Time of the last accepted question tap, in elapsedRealtime milliseconds; 0 means no tap has
     * been accepted yet.
     */
    private long _lastClickTime = 0;

    /**
     * Rebuilds every question row from scratch, because pnlQuestions is a plain ViewGroup and not
     * an adapter view. It is called after each answer and on resume.
     */
    private void updateQuestions() {
        pnlQuestions.removeAllViews();
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            // A null convertView means a new view is inflated for each row on every rebuild.
            View view = questionAdapter.getView(i, null, pnlQuestions);
            // The row index is kept as the tag, so the click handler can find its result after the
            // rows are rebuilt.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - _lastClickTime < 1000){
                        return;
                    }
                    // A tap arriving 1000 ms or more after the last accepted one passes. For
                    // example, a tap at 5.4 s after one accepted at 5.0 s is dropped.
                    int position = (Integer) v.getTag();
                    QuestionResult result = (QuestionResult) questionAdapter.getItem(position);
                    // CONFIRMATION taps do not restart the timer, so they can follow each other
                    // without the one-second wait.
                    if (result.getQuestionType() != QuestionType.CONFIRMATION) {
                        _lastClickTime = SystemClock.elapsedRealtime();
                    }
                    // The result is saved before any branch, including the read-only one.
                    result.save();
                    // In a read-only activity a tap can only view: a PHOTO question with a blob
                    // value opens the gallery if it has photos, or otherwise the presentation of
                    // the blob value. Every other type does nothing.
                    if (getActivityFromParent().isReadOnlyRealization()) {
                        if (result.getQuestionType() == QuestionType.PHOTO && result.hasBlobValue()) {
                            if (result.hasPhoto()) {
                                ActivityQuestionnaire questionnaire = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(activityQuestionnaireId);
                                Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId", result.getId().toString());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType", result.getServerType());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly", getActivityFromParent().isReadOnlyRealization());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId", questionnaire.getActivityUid().toString());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId", QuestionListActivity.PhotoType.BLOB_VALUE.getBlobType().toString());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobSubTypeId", QuestionListActivity.PhotoType.BLOB_VALUE.getBlobSubType().toString());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged", QuestionListActivity.PhotoType.BLOB_VALUE.canBeSubTypeChanged());
                                intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.Title", result.getQuestion().getQuestionText());
                                startActivity(intent);
                            } else
                                PresentationActivity.startPresentation(getActivity(), result.getBlobValue().getId(), 1);
                        }
                        return;
                    }
                    // Each question type opens its own input dialog; the answer comes back through
                    // the matching listener method, which calls updateQuestionResultValue.
                    switch (result.getQuestionType()) {
                        case TEXT:
                            // The text dialog carries the position inside an ObjectIdentification,
                            // which onPositiveClick for SimpleTextFragment reads back with
                            // getPosition.
                            SimpleTextFragment.newInstance(SecondaryPlacementInstanceDetailFragment.this, new ObjectIdentification.Builder().byPosition(position), result.getQuestion().getQuestionText(), null, true, true, result.getStringValue()).show(getFragmentManager(), "TextDialog");
                            break;
                        case INTEGER_NUMBER:
                            // The integer picker gets the stored decimal value and the min and max
                            // limits, each truncated with intValue, or null when absent.
                            NumberPickerFragment.newInstance(SecondaryPlacementInstanceDetailFragment.this, null, position, result.getQuestion().getQuestionText(), null, result.getDecimalValue() == null ? null : result.getDecimalValue().intValue(), result.getQuestion().getMinValue() == null ? null : result.getQuestion().getMinValue().intValue(), result.getQuestion().getMaxValue() == null ? null : result.getQuestion().getMaxValue().intValue()).show(getFragmentManager(), "NumberDialog");
                            break;
                        case DECIMAL_NUMBER:
                            NumberDecimalPickerFragment.newInstance(SecondaryPlacementInstanceDetailFragment.this, null, position, result.getQuestion().getQuestionText(), null, result.getDecimalValue(), result.getQuestion().getMinValue(), result.getQuestion().getMaxValue()).show(getFragmentManager(), "NumberDialog");
                            break;
                        case PHOTO:
                            // PHOTO questions store the photo itself as the answer, so they use
                            // the BLOB_VALUE photo type.
                            createPhoto(result, QuestionListActivity.PhotoType.BLOB_VALUE);
                            break;
                        case MORE_OPTIONS:
                            QuestionResultMultiSelectDialog.newInstance(SecondaryPlacementInstanceDetailFragment.this, position, result).show(getFragmentManager(), "MultiOptionDialog");
                            break;
                        case DATE:
                            // DatePickerDialog's callback carries no position, so the position is
                            // parked in tempPos, which onSaveInstanceState keeps across
                            // recreation.
                            tempPos = position;
                            Calendar tempCalendar = Calendar.getInstance();
                            // An unanswered date question opens on today's date.
                            tempCalendar.setTime((result.getDatetimeValue() == null ? new SfaDate(new Date()) : result.getDatetimeValue()).toDate());
                            DatePickerFragment.newInstance(SecondaryPlacementInstanceDetailFragment.this, getString(R.string.select_date), tempCalendar).show(getFragmentManager(), "DatePickerDialog");
                            break;
                        case YES_NO:
                            YesNoSelectionDialog.newInstance(SecondaryPlacementInstanceDetailFragment.this, result.getQuestion().getQuestionText(), position).show(getFragmentManager(), "YesNoDialog");
                            break;
                        case CONFIRMATION:
                            // Sets true when no decimal value is stored yet and false otherwise,
                            // with no dialog shown.
                            updateQuestionResultValue(position, result.getDecimalValue() == null);
                            break;
                        case ONE_OPTION:
                            QuestionResultSingleSelectDialog.newInstance(SecondaryPlacementInstanceDetailFragment.this, position, result).show(getFragmentManager(), "SingleOptionDialog");
                            break;
                    }
                }
            });
            pnlQuestions.addView(view);
        }
    }

    /**
     * Reloads the active SKUs of the instance into _skuAdapter; in the small layout it also
     * rebuilds the row views by hand.
     */
    private void setListContents() {
        if (_secondaryPlacementInstance != null) {
            SecondaryPlacementInstanceSkuFilter filter = new SecondaryPlacementInstanceSkuFilter();
            filter.state = EntityState.Active;
            filter.secondaryPlacementInstanceUid = _secondaryPlacementInstance.getId();
            // SKUs set to Inactive by the remove action drop out here, because the filter asks for
            // Active state only.
            _skuAdapter.setItems(new SecondaryPlacementInstanceSkuCollection(filter));

            // The manual panel gets a fresh view per SKU; a click stores the tapped index and
            // rebinds the existing child views so the highlight predicate is evaluated again.
            if (pnlItemsDataSmall != null) {
                pnlItemsDataSmall.removeAllViews();
                for (int i = 0; i < _skuAdapter.getCount(); i++) {
                    View view = _skuAdapter.getView(i, null, pnlItemsDataSmall);
                    view.setTag(i);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Read back from the tag set when the row was built.
                            selectedSkuPosition = (Integer) v.getTag();
                            // rebind the existing rows so the selection highlight is refreshed
                            for (int j = 0; j < _skuAdapter.getCount(); j++) {
                                // Passing the existing child as convertView rebinds it in place
                                // instead of adding new views.
                                _skuAdapter.getView(j, pnlItemsDataSmall.getChildAt(j), pnlItemsDataSmall);
                            }
                        }
                    });
                    pnlItemsDataSmall.addView(view);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Runs after onActivityCreated and again on each return from the photo, SKU and gallery
        // screens.
        super.onResume();
        // updateControls must run first, since it sets _isReadOnly and attaches the edit listeners
        // that the later steps rely on.
        updateControls();
        setListContents();
        updateQuestions();
        updateMenu();
        if (activityQuestionnaireId != null) {
            // Completion is recomputed on each resume, so changes made in the photo screens are
            // reflected.
            updateActivityQuestionnaire();
        }
        // Refreshes the large-layout ListView, which otherwise would keep the rows drawn before
        // the reload.
        _skuAdapter.notifyDataSetChanged();
    }


    /**
     * Passes the request on to the parent provider; nothing is stored here.
     */
    @Override
    public Customer getCustomer() {
        return getCustomerFromParent();
    }

    @Override
    public SecondaryPlacementInstance getSecondaryPlacementInstance() {
        return _secondaryPlacementInstance;
    }

    /**
     * Delegated to the parent on every call, as are the customer and instance lookups below.
     */
    @Override
    public ActivitySfa getActivitySfa() {
        return getActivityFromParent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.secondary_placement_instance_detail_fragment;
    }

    /**
     * Asks the enclosing provider each time; the boolean argument differs between the three
     * lookups.
     */
    private SecondaryPlacementInstance getSecondaryPlacementInstanceFromParent() {
        return getParent(ISecondaryPlacementInstanceProvider.class, true).getSecondaryPlacementInstance();
    }

    private ActivitySfa getActivityFromParent() {
        return getParent(IActivityProvider.class, false).getActivitySfa();
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    /**
     * Each section title takes one color resource when its validity check passes and another when
     * it fails; the check section needs both the header and the questionnaire checks to pass.
     */
    public void updateMenu() {
        lblCheckTitle.setTextColor(ContextCompat.getColor(getContext(), _secondaryPlacementInstance.isCollectHeaderValid() && _secondaryPlacementInstance.isCollectQuestionnaireValid() ? R.color.blue01 : R.color.red01));
        lblInstancePhotosTitle.setTextColor(ContextCompat.getColor(getContext(), _secondaryPlacementInstance.isCollectPhotoValid() ? R.color.blue01 : R.color.red01));
        lblItemsTitle.setTextColor(ContextCompat.getColor(getContext(), _secondaryPlacementInstance.isCollectSkuValid() ? R.color.blue01 : R.color.red01));
    }

    /**
     * Detaches the save listener from all five spinners while updateControls pushes the stored
     * values into them.
     */
    private void disableSpinnerListeners() {
        spCategory.setOnItemSelectedListener(null);
        spSize.setOnItemSelectedListener(null);
        spStatus.setOnItemSelectedListener(null);
        spIsNew.setOnItemSelectedListener(null);
        spLocation.setOnItemSelectedListener(null);
    }

    /**
     * Attaches one shared listener to all five spinners, so any change saves the whole header.
     */
    private void enableSpinnerListener() {
        spCategory.setOnItemSelectedListener(saveSelectedSPListener);
        spSize.setOnItemSelectedListener(saveSelectedSPListener);
        spStatus.setOnItemSelectedListener(saveSelectedSPListener);
        spIsNew.setOnItemSelectedListener(saveSelectedSPListener);
        spLocation.setOnItemSelectedListener(saveSelectedSPListener);
    }

    /**
     * Copies every header field from the controls into the instance and saves it. It does nothing
     * in a read-only activity or before the instance exists.
     */
    private void saveSelectedSP() {
        if (!_isReadOnly && _secondaryPlacementInstance != null) {
            SecondaryPlacementCategory category = (SecondaryPlacementCategory) spCategory.getSelectedItem();
            SecondaryPlacementSize size = (SecondaryPlacementSize) spSize.getSelectedItem();
            SecondaryPlacementStatus status = (SecondaryPlacementStatus) spStatus.getSelectedItem();
            SecondaryPlacementLocation location = (SecondaryPlacementLocation) spLocation.getSelectedItem();
            // The null entry at index 0 of the yes/no list means unset, so isNew becomes null
            // rather than a boolean.
            Boolean isNew = spIsNew.getSelectedItem() == null ? null : (((YesNoState) spIsNew.getSelectedItem()).getBooleanValue());
            _secondaryPlacementInstance.setCategory(category);
            _secondaryPlacementInstance.setSize(size);
            _secondaryPlacementInstance.setIsNew(isNew);
            _secondaryPlacementInstance.setLocation(location);
            _secondaryPlacementInstance.setStatus(status);
            _secondaryPlacementInstance.setComment(txtComment.getText().toString());
            // Only INDIVIDUAL instances have an editable name, matching updateControls, which
            // shows txtName only for that origin in an editable activity.
            if (SecondaryPlacementInstanceOrigin.INDIVIDUAL.equals(_secondaryPlacementInstance.getOrigin()))
                _secondaryPlacementInstance.setName(txtName.getText().toString());
            // Saved on every selection change and every text change, with no separate save step.
            SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).save(_secondaryPlacementInstance);
        }
    }

    /**
     * Saves, then recolors the attribute labels, since a selection can fill or clear a MANDATORY
     * attribute.
     */
    private AdapterView.OnItemSelectedListener saveSelectedSPListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            saveSelectedSP();
            updateLabels();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Fires after each edit of the comment or name and saves the whole header. The labels are not
     * recolored here, because text fields do not affect them.
     */
    private TextWatcher saveEditTextSPListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            saveSelectedSP();
            updateMenu();
        }
    };

    /**
     * Turns an attribute label to the warning color only when its value is null and the collect
     * setting is MANDATORY; for example, a missing size with OPTIONAL-style settings stays normal.
     * Nothing changes when there is no placement or template.
     */
    private void updateLabels() {
        SecondaryPlacement secondaryPlacement = _secondaryPlacementInstance.getSecondaryPlacementOrTemplate();
        if (secondaryPlacement == null) {
            return;
        }
        // getResources().getColor is used here, while the other color lookups go through
        // ContextCompat.
        lblIsNewLabel.setTextColor(getResources().getColor(_secondaryPlacementInstance.getIsNew() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderIsNew()) ? R.color.red01 : R.color.TextBlue));
        lblCategoryLabel.setTextColor(getResources().getColor(_secondaryPlacementInstance.getCategory() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderCategory()) ? R.color.red01 : R.color.TextBlue));
        lblSizeLabel.setTextColor(getResources().getColor(_secondaryPlacementInstance.getSize() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderSize()) ? R.color.red01 : R.color.TextBlue));
        lblStatusLabel.setTextColor(getResources().getColor(_secondaryPlacementInstance.getStatus() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderStatus()) ? R.color.red01 : R.color.TextBlue));
        lblLocationLabel.setTextColor(getResources().getColor(_secondaryPlacementInstance.getLocation() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderLocation()) ? R.color.red01 : R.color.TextBlue));
        updateMenu();
    }

    /**
     * Handles both confirmations this fragment shows: position -2 with a SKU id removes that SKU,
     * and any other position is an index into the instance photo grid.
     */
    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID entityId, Integer position) {
        // -2 marks a removed SKU; any other value is the index of an instance photo
        if (position.equals(-2)) {
            // The SKU is only marked Inactive and saved, not deleted, and setListContents drops it
            // through its Active filter.
            SecondaryPlacementInstanceSku sku = ((SfaApp) getActivity().getApplication()).getDao(SecondaryPlacementInstanceSku.class).load(entityId);
            sku.setState(EntityState.Inactive);
            SfaApp.getInstance().getDao(SecondaryPlacementInstanceSku.class).save(sku);
            // The highlight index is cleared because the row indices shift after a removal.
            selectedSkuPosition = -1;
            setListContents();
            if (listItemsDataLarge != null)
                listItemsDataLarge.setItemChecked(-1, true);
            _skuAdapter.notifyDataSetChanged();
            updateMenu();
        } else {
            // The photo is also deactivated rather than deleted, and updateControls builds new
            // grid adapters without it.
            PhotoGridAdapter adapter = (PhotoGridAdapter) gridInstancePhotos.getAdapter();
            Blob photo = adapter.getItem(position);
            photo.setState(EntityState.Inactive);
            getDao(Blob.class).save(photo);
            updateControls();
        }
    }


    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID entityId, Integer position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for all three request codes; the SKU screen's code 2 only reaches updateMenu at the
        // end.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EXTRA_TAKE_STANDARD_PHOTO) {
            updateControls();
        } else if (requestCode == EXTRA_TAKE_QUESTION_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo screen returns the ObjectIdentification it was started with, so its id
                // is the question result's id.
                ObjectIdentification objectId = data.getParcelableExtra("cz.solmetro.sfa.ui.photo.PhotoActivity.ObjectIdentification");
                QuestionResult result = getDao(QuestionResult.class).load(objectId.getId());
                // A result that still has no photo, for example when the capture was abandoned,
                // keeps its previous value.
                if (result.hasPhoto()) {
                    result.setValue(result.getPhoto());
                    result.save();
                    updateActivityQuestionnaire();
                }
            }
            // Rows are rebuilt even on a cancel, so the photo mark reflects any change made in the
            // photo screen.
            updateQuestions();
        }
        updateMenu();
    }

    /**
     * Pushes the stored instance into every header control, sets enablement from the activity's
     * read-only state, shows or hides the attribute panels, and rebuilds both photo grids.
     */
    private void updateControls() {
        if (_secondaryPlacementInstance != null) {
            // Read again on each call, so a change in the activity's read-only state shows up on
            // the next resume.
            _isReadOnly = _secondaryPlacementInstance.getActivity().isReadOnlyRealization();
            disableSpinnerListeners();
            // getPosition finds the stored entity in the adapter; a null attribute is expected to
            // select the not-assigned entry at index 0.
            spCategory.setSelection(_categoryAdapter.getPosition(_secondaryPlacementInstance.getCategory()));
            spSize.setSelection(_sizeAdapter.getPosition(_secondaryPlacementInstance.getSize()));
            spLocation.setSelection(_locationAdapter.getPosition(_secondaryPlacementInstance.getLocation()));
            spStatus.setSelection(_statusAdapter.getPosition(_secondaryPlacementInstance.getStatus()));
            // A null isNew selects index 0 directly; otherwise the boolean is turned into its
            // YesNoState and looked up.
            if (_secondaryPlacementInstance.getIsNew() != null)
                spIsNew.setSelection(_isNewAdapter.getPosition(YesNoState.toEnum(_secondaryPlacementInstance.getIsNew())));
            else
                spIsNew.setSelection(0);
            txtComment.setText(_secondaryPlacementInstance.getComment());
            lblOrigin.setText(_secondaryPlacementInstance.getOrigin().getResourceId());
            lblCreatedDate.setText(_secondaryPlacementInstance.getActivity().getRealizationDate().toStringFormatted());
            lblCheckedBy.setText(_secondaryPlacementInstance.getCheckedBy().getName());
            // An editable INDIVIDUAL instance gets the name in an EditText that saves as it
            // changes; every other case shows it in a plain label.
            if (!_isReadOnly && SecondaryPlacementInstanceOrigin.INDIVIDUAL.equals(_secondaryPlacementInstance.getOrigin())) {
                txtName.setVisibility(View.VISIBLE);
                lblName.setVisibility(View.GONE);
                txtName.setText(_secondaryPlacementInstance.getName());
                txtName.addTextChangedListener(saveEditTextSPListener);
            } else {
                txtName.setVisibility(View.GONE);
                lblName.setVisibility(View.VISIBLE);
                lblName.setText(_secondaryPlacementInstance.getName());
            }

            spIsNew.setEnabled(!_isReadOnly);
            spCategory.setEnabled(!_isReadOnly);
            spSize.setEnabled(!_isReadOnly);
            spLocation.setEnabled(!_isReadOnly);
            txtComment.setEnabled(!_isReadOnly);
            spStatus.setEnabled(!_isReadOnly);

            // Edit listeners are attached only for an editable activity, so a read-only screen
            // never reaches saveSelectedSP.
            if (!_isReadOnly) {
                txtComment.addTextChangedListener(saveEditTextSPListener);
                enableSpinnerListener();
            }

            // Without a placement or template the panels keep their layout visibility and the
            // labels are not recolored.
            if (_secondaryPlacementInstance.getSecondaryPlacementOrTemplate() != null) {
                SecondaryPlacement secondaryPlacement = _secondaryPlacementInstance.getSecondaryPlacementOrTemplate();
                // The check panel is hidden only when all five attributes are DISIABLED and there
                // is no questionnaire; if even one attribute is collected, or a questionnaire
                // exists, it stays visible.
                if (CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderIsNew())
                        && CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderCategory())
                        && CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderSize())
                        && CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderStatus())
                        && CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderLocation())
                        && activityQuestionnaireId == null) {
                    pnlCheck.setVisibility(View.GONE);
                } else {
                    pnlCheck.setVisibility(View.VISIBLE);
                    pnlIsNew.setVisibility(CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderIsNew()) ? View.GONE : View.VISIBLE);
                    pnlCategory.setVisibility(CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderCategory()) ? View.GONE : View.VISIBLE);
                    pnlSize.setVisibility(CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderSize()) ? View.GONE : View.VISIBLE);
                    pnlStatus.setVisibility(CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderStatus()) ? View.GONE : View.VISIBLE);
                    pnlLocation.setVisibility(CollectAttributeSetting.DISIABLED.equals(secondaryPlacement.getCollectHeaderLocation()) ? View.GONE : View.VISIBLE);
                }
                // Recolors the labels after the values have been pushed in.
                updateLabels();
            }


            // A new adapter is created for each grid on every refresh, which is how a deleted or
            // newly added photo shows up.
            PhotoGridAdapter mainPhotoAdapter = new PhotoGridAdapter(getActivity());
            mainPhotoAdapter.setItems(_secondaryPlacementInstance.getSecondaryPlacement().getPhotos());
            gridMainPhotos.setAdapter(mainPhotoAdapter);

            PhotoGridAdapter photoAdapter = new PhotoGridAdapter(getActivity());
            photoAdapter.setItems(_secondaryPlacementInstance.getPhotos());
            gridInstancePhotos.setAdapter(photoAdapter);
        }
    }

    /**
     * Builds the yes/no choices as null, Yes, No; the null entry is named by the not_assigned
     * string and maps to an unset isNew.
     */
    private void loadNewStates() {
        List<YesNoState> list = new ArrayList<>();
        list.add(YesNoState.Yes);
        list.add(YesNoState.No);
        // Inserted at index 0 after adding Yes and No, so the final order is null, Yes, No.
        list.add(0, null);
        _isNewAdapter = Utils.createSimpleObjectAdapter(
                getActivity(),
                list,
                new DefaultContextNameFormatter(R.string.not_assigned));
        spIsNew.setAdapter(_isNewAdapter);
    }

    /**
     * Loads the categories that match the default filter and prepends null as the not-assigned
     * entry; sizes, locations and statuses follow the same pattern.
     */
    private void loadCategories() {
        List<SecondaryPlacementCategory> list = SfaApp.getInstance().getDao(SecondaryPlacementCategory.class).getByFilter(SecondaryPlacementCategoryFilter.getDefault());
        list.add(0, null);
        _categoryAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
        // The drop-down rows use the platform's simple one-line list layout.
        _categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spCategory.setAdapter(_categoryAdapter);
    }

    private void loadSizes() {
        List<SecondaryPlacementSize> list = SfaApp.getInstance().getDao(SecondaryPlacementSize.class).getByFilter(SecondaryPlacementSizeFilter.getDefault());
        list.add(0, null);
        _sizeAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
        _sizeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spSize.setAdapter(_sizeAdapter);
    }

    private void loadLocations() {
        List<SecondaryPlacementLocation> list = SfaApp.getInstance().getDao(SecondaryPlacementLocation.class).getByFilter(SecondaryPlacementLocationFilter.getDefault());
        list.add(0, null);
        _locationAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
        _locationAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spLocation.setAdapter(_locationAdapter);
    }

    private void loadStatuses() {
        List<SecondaryPlacementStatus> list = SfaApp.getInstance().getDao(SecondaryPlacementStatus.class).getByFilter(SecondaryPlacementStatusFilter.getDefault());
        list.add(0, null);
        _statusAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
        _statusAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spStatus.setAdapter(_statusAdapter);
    }

    /**
     * Recomputes the questionnaire's completion from all its results in one database transaction,
     * then links the questionnaire to its related SKU or inventory item when it has one.
     */
    private void updateActivityQuestionnaire() {
        try {
            DbAdapter.getInstance().getDb().doTransaction(() -> {
                ActivityQuestionnaire actQuestionnaire = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(activityQuestionnaireId);
                List<QuestionResult> results = actQuestionnaire.getResults();
                int answered = 0;
                int required = 0;
                // Each result counts as answered, or as required when the question is required
                // once its parent answers are checked against the same results; an unanswered
                // optional question counts as neither.
                for (QuestionResult result : results) {
                    if (result.isAnswered()) {
                        answered++;
                    } else if (result.getQuestion().isRequiredWithParentCheck(results)) {
                        required++;
                    }
                }
                // Complete when there are no results, or at least one answer and no open required
                // question. For example, 3 results with 2 answered and 1 required open is
                // unfinished, and 2 optional unanswered results give answered 0, which is also
                // unfinished.
                if (results.size() == 0 || (answered > 0 && required == 0)) {
                    actQuestionnaire.setCompleted();
                } else {
                    actQuestionnaire.setUnfinished();
                }

                SfaApp.getInstance().getDao(ActivityQuestionnaire.class).save(actQuestionnaire);
                // When the questionnaire is tied to a SKU, the first matching activity SKU for the
                // activity, related entity and SKU is pointed at this questionnaire.
                if (actQuestionnaire.getRelatedSkuId() != null) {
                    ActivitySkuFilter skuFilter = new ActivitySkuFilter();
                    skuFilter.activityUid = actQuestionnaire.getActivityUid();
                    skuFilter.storeCheckUid = actQuestionnaire.getRelatedEntityId();
                    skuFilter.skuUid = actQuestionnaire.getRelatedSkuId();
                    skuFilter.limitRows = 1L;
                    List<ActivitySku> skuList = SfaApp.getInstance().getDao(ActivitySku.class).getByFilter(skuFilter);
                    if (skuList.size() > 0) {
                        ActivitySku sku = skuList.get(0);
                        sku.setActivityQuestionnaireId(actQuestionnaire.getId());
                        SfaApp.getInstance().getDao(ActivitySku.class).save(sku);
                    }
                }
                // The questionnaire's related entity type is compared with the server type of
                // ActivityInventoryItem; when they match, that item gets the questionnaire id.
                if (getServerType(ActivityInventoryItem.class).equals(actQuestionnaire.getRelatedEntityType())) {
                    ActivityInventoryItem item = getDao(ActivityInventoryItem.class).load(actQuestionnaire.getRelatedEntityId());
                    item.setActivityQuestionnaireId(actQuestionnaire.getId());
                    item.save();
                }
                return null;
            });
        } catch (SQLException e) {
            // The checked exception is logged, then replaced by the unchecked
            // android.database.SQLException, which none of the callers here catch.
            LogMessage.logException(e);
            throw new android.database.SQLException();
        }
        // Runs after the transaction, so the title colors see the saved completion state.
        updateMenu();
    }

    @Override
    public void OnYesSelected(YesNoSelectionDialog dialog, int position) {
        // The Yes and No callbacks store a Boolean answer for the question at the given position.
        updateQuestionResultValue(position, true);
    }

    @Override
    public void OnNoSelected(YesNoSelectionDialog dialog, int position) {
        updateQuestionResultValue(position, false);
    }

    @Override
    public void onNegativeClick(NumberDecimalPickerFragment dialog, UUID typeId, Integer position) {

    }

    /**
     * The decimal picker returns an SfaDecimal, which is stored as it is.
     */
    @Override
    public void onPositiveClick(NumberDecimalPickerFragment dialog, UUID typeId, Integer position, SfaDecimal result) {
        updateQuestionResultValue(position, result);
    }

    @Override
    public void onNegativeClick(UUID typeId, Integer position) {

    }

    /**
     * Integer picker result for INTEGER_NUMBER questions; a cancel leaves the answer as it was.
     */
    @Override
    public void onPositiveClick(UUID typeId, Integer position, Integer result) {
        updateQuestionResultValue(position, result);
    }

    /**
     * The selected option values are stored as a String array.
     */
    @Override
    public void onPositiveClick(QuestionResultMultiSelectDialog fragment, int position, List<String> values) {
        updateQuestionResultValue(position, values.toArray(new String[values.size()]));
    }

    /**
     * The single-select dialog stores the chosen option value as a String.
     */
    @Override
    public void onItemClick(QuestionResultSingleSelectDialog fragment, Integer position, String value) {
        updateQuestionResultValue(position, value);
    }

    @Override
    public void onNegativeClick(SimpleTextFragment fragment, ObjectIdentification objectId) {
    }

    /**
     * The position comes back inside the ObjectIdentification that the text dialog was opened
     * with.
     */
    @Override
    public void onPositiveClick(SimpleTextFragment fragment, ObjectIdentification objectId, String textValue) {
        updateQuestionResultValue(objectId.getPosition(), textValue);
    }

    /**
     * Bundle key under which tempPos survives recreation while a date picker is open.
     */
    private static final String STATE_TEMP_POS = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementInstanceDetailFragment.TempPos";

    /**
     * Index of the question whose date picker is open; it is 0 until a DATE question is tapped or
     * a saved value is restored.
     */
    private int tempPos;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved every time, so a date chosen after recreation still reaches the right question
        // through onDateSet.
        outState.putInt(STATE_TEMP_POS, tempPos);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's year, month and day are passed straight to SfaDate, with the month as the
        // zero-based value DatePicker reports, and stored for the question at tempPos.
        updateQuestionResultValue(tempPos, new SfaDate(year, monthOfYear, dayOfMonth));
    }
}
