/*
 * Runs the on-device realization of one sales activity as a swipeable series of scenario steps,
 * with a side drawer for moving between steps, adding loose items and leaving. Each scenario
 * step's implementation class is found and instantiated by reflection twice. Once it goes into the
 * list of IRealizationStep objects kept here, and once, inside StepsAdapter, into the Fragment
 * pages the ViewPager shows; both lists end with an ActivityFinishStep. Pager position, drawer
 * item id and current_step all name the same index in both lists, so the two builds have to
 * produce steps in the same order. Changing page saves the step being left and keeps steps that
 * block later ones in force, while finishing and aborting go through validation, confirmation
 * dialogs, the view model and the ActivitySfa entity.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.reflection.ClassOf;
import cz.solmetro.amber.text.ChangedText;
import cz.solmetro.amber.ui.IRetainedStore;
import cz.solmetro.amber.ui.RetainedStoreFragment;
import cz.solmetro.amber.ui.base.EnhancedEntityStateIcon;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SyncUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.acquisitionassesment.AcquisitionAssesmentStep;
import cz.solmetro.sfa.ui.businessrequest.NewBusinessRequestCreation;
import cz.solmetro.sfa.ui.common.ActivityApproach;
import cz.solmetro.sfa.ui.common.RealizationActivityViewModel;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.order.OrderFragment;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.photogrid.PhotoGridActivity;
import cz.solmetro.sfa.ui.pos.PosIssueListFragment;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireListActivity;
import cz.solmetro.sfa.ui.sync.SyncActivity;
import cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Hosts the step pager and the navigation drawer, and receives the entity's realization callbacks,
 * barcode scanner key input, retained per-fragment objects and the answer to the store-check order
 * dialog.
 */
public class RealizationActivity extends FragmentActivityBase implements IRealizationActivity, ActivitySfa.RealizationListener, IRetainedStore,
        ICustomerProvider, ConfirmationDialogFragment.Listener {

    /**
     * Number of pages an acquisition visit shows while the assessment page at position 1 still
     * blocks the following steps; StepsAdapter.getCount returns this value in that state.
     */
    public static final int ACQUISITION_STEPS_BEFORE_ASSESSMENT = 2;
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";
    /**
     * The EXTRA_ values are shared request codes; EXTRA_SCAN_CODE is the code passed to
     * StoreCheckStep.onActivityResult when a scanned barcode is forwarded from onKeyUp.
     */
    public static final int EXTRA_ADD_SKU_TO_ORDER = 1;
    public static final int EXTRA_TAKE_PHOTO = 0;
    public static final int EXTRA_ADD_SKU_TO_SECONDARY_PLACEMENT = 2;
    public static final int EXTRA_ADD_POS_ISSUE = 3;
    public static final int EXTRA_ADD_DISCOUNT = 6;
    public static final int EXTRA_ADD_SKU_MOVEMENT = 5;
    public static final int EXTRA_SCAN_CODE = 4;
    /**
     * Step objects in display order, rebuilt by createSteps; index i here corresponds to pager
     * position i and drawer menu item id i.
     */
    private final List<IRealizationStep> steps = new ArrayList<>();
    DrawerLayout _drawer;
    StepsAdapter mAdapter;
    ViewPager mPager;
    ActionBarDrawerToggle _toggle;
    private boolean _isReadOnly;
    private UUID activityId;
    /**
     * Index of the step last accepted by showStep, starting at 0; it picks the step that is saved
     * on leaving and the step that receives scans and activity results.
     */
    private int current_step;
    /**
     * Buffers letters and digits typed by a keyboard-style barcode scanner until Enter is released
     * in onKeyUp.
     */
    private final StringBuilder scan = new StringBuilder();
    private RealizationActivityViewModel model;
    NavigationView _navigation; // navigation (side menu)
    TextView nav_scenario;
    TextView nav_customer_name;
    TextView nav_customer_address;
    ImageView nav_user_picture;
    private LocationWrapper _locationWrapper;

    /**
     * The suppliers run only when the action executes, so the customer and activity ids come from
     * a fresh load of the activity at that moment.
     */
    private final Procedure<Void> newBusinessRequestAction = new NewBusinessRequestCreation(() -> RealizationActivity.this,
            () -> getActivitySfa().getCustomerId(), () -> getActivitySfa().getId());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The id is read before super.onCreate. A missing id leaves activityId null, and the
        // method then ends in the IllegalArgumentException of the final else branch.
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("id")) {
            activityId = (UUID) args.getSerializable("id");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realization_phone);

        // The view model is keyed to this activity id; each non-null ActivityApproach it publishes
        // is processed against this activity, and any exception is logged and shown as an
        // unknown-error dialog titled with the finish-visit text.
        model = ViewModelProviders
                .of(this, new RealizationActivityViewModel.Factory(getApplication(), activityId))
                .get(RealizationActivityViewModel.class);

        model.approach().observe(this, new Observer<ActivityApproach>() {
            @Override
            public void onChanged(@Nullable ActivityApproach approach) {
                if (approach != null) {
                    try {
                        approach.process(RealizationActivity.this);
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        InformationDialog.newInstance(getString(R.string.finish_visit), getString(R.string.unknown_error), null)
                                .show(getSupportFragmentManager(), "info");
                    }
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // navigation
        _drawer = findViewById(R.id.drawer_layout);

        // Opening or closing the drawer rebuilds the whole navigation menu, so enabled steps and
        // badge counts reflect data entered since the previous rebuild.
        _toggle = new ActionBarDrawerToggle(this, _drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                refreshLastAllowedStep();
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                refreshLastAllowedStep();
                super.onDrawerOpened(drawerView);
            }
        };
        _drawer.addDrawerListener(_toggle);

        _navigation = findViewById(R.id.nav_view);

        // The four header views come from the first header of the navigation view and are filled
        // in updateNavigationHeader.
        nav_scenario = _navigation.getHeaderView(0).findViewById(R.id.nav_scenario);
        nav_customer_name = _navigation.getHeaderView(0).findViewById(R.id.nav_customer_name);
        nav_customer_address = _navigation.getHeaderView(0).findViewById(R.id.nav_customer_address);
        nav_user_picture = _navigation.getHeaderView(0).findViewById(R.id.nav_user_picture);

        // The adapter is constructed before the activity's own createSteps runs; its constructor
        // builds the fragment list itself from the same scenario lookup, which takes the scenario
        // definition first and the plain scenario only if that is null.
        if (activityId != null) {
            _isReadOnly = getActivitySfa().isReadOnlyRealization();
            mAdapter = new StepsAdapter(getSupportFragmentManager());
            ActivitySfa activitySfa = getActivitySfa();
            Scenario scenario = activitySfa.getScenarioDefinition();

            if (scenario == null) {
                scenario = activitySfa.getScenario();
            }

            // Without any scenario the screen shows a toast and closes.
            if (scenario == null) {
                ScreenUtils.showToast(this, R.string.scenario_not_found, Toast.LENGTH_LONG);
                finish();
            }
            else {
                createSteps(scenario);
                // An empty step list puts the activity back to PLANNED and saves it before closing
                // the screen.
                if (steps.size() == 0) {
                    ScreenUtils.showToast(this, R.string.scenario_is_empty, Toast.LENGTH_LONG);
                    activitySfa.setState(cz.solmetro.sfa.entities.ActivityState.PLANNED);
                    activitySfa.save();
                    finish();
                    return;
                }

                // The menu is built only after createSteps because each step's menu item id is its
                // index in steps.
                initNavigation();

                // pager
                mPager = findViewById(R.id.pager);

                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Every page change goes through showStep with the lock check on. showStep may
                    // move the pager back, which fires this listener again for the old index; that
                    // call returns at once because the index already equals current_step.
                    public void onPageSelected(int position) {
                        showStep(position, true);
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    public void onPageScrollStateChanged(int state) {
                        // The soft keyboard is hidden only when scrolling settles on position 1.
                        if (state == ViewPager.SCROLL_STATE_IDLE && mPager.getCurrentItem() == 1) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
                        }
                    }
                });

                mPager.setAdapter(mAdapter);

                // current_step is still 0 here, so the first title shows the first step.
                updateActivityTitle(current_step);

                _locationWrapper = new LocationWrapper(this);

                // The retained store fragment is added only when none exists under its tag, so
                // after a configuration change the existing one is kept. The commit runs
                // asynchronously, so a lookup right after onCreate can still return null, which
                // getFragmentObject tolerates.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG) == null) {
                    fragmentTransaction.add(RetainedStoreFragment.newInstance(), RETAINED_FRAGMENT_TAG);
                }
                fragmentTransaction.commit();

                // When the launching intent sets this flag, a synchronization screen starts on
                // top, in the mode derived from the scenario definition's sync type id.
                if (args != null && args.containsKey("cz.solmetro.sfa.ui.activity.ActivityUtils.SyncOnActivityStarted")) {
                    boolean syncOnActivityStarted = args.getBoolean("cz.solmetro.sfa.ui.activity.ActivityUtils.SyncOnActivityStarted");
                    if (syncOnActivityStarted) {
                        UUID scenarioSyncType = activitySfa.getScenarioDefinition().getSyncTypeOnActivityStartedId();

                        Intent syncIntent = new Intent(this, SyncActivity.class);
                        syncIntent.putExtra(
                                "SynchronizationMode",
                                SyncUtils.getSynchronizationModeFromId(scenarioSyncType)
                        );
                        startActivity(syncIntent);
                    }
                }
            }
        }
        else {
            throw new IllegalArgumentException("Activity for RealizationActivity cannot be null");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // syncState runs after state restoration so the toolbar's drawer indicator matches the
        // restored drawer; the item listener and header are set up here once the views exist.
        _toggle.syncState();
        _navigation.setNavigationItemSelectedListener(this::onNavigationItemSelected);

        updateNavigationHeader();
    }

    /**
     * Builds the step objects in scenario order, skipping the van-selling step when van selling is
     * off and the journey log step for users without JOURNEY_LOG_VIEW, then appends an
     * ActivityFinishStep. StepsAdapter.createSteps applies the same filters, which keeps positions
     * aligned.
     */
    private void createSteps(Scenario scenario) {
        steps.clear();

        // create list of Steps from IRealizationStep interface
        for (ScenarioStep step : scenario.getSteps()) {
            if (step.getStepDefinition().getAndroidImplementationType().equals(SaleListFragment.class.getName())
                    && !((SfaApp) getApplication()).getSfaConfig().isVanSellingEnabled())
                continue;

            if (step.getStepDefinition().getAndroidImplementationType().equals(JourneyLogStep.class.getName())
                    && !User.getCurrent().hasPermission(CatalogContainer.Permission.JOURNEY_LOG_VIEW))
                continue;

            try {
                // The implementation type name passes through ChangedText with the two class-name
                // pairs below before ClassOf resolves it as an IRealizationStep class;
                // StepsAdapter.createSteps maps the same two names explicitly.
                Class<?> stepClass = new ClassOf<>(IRealizationStep.class,
                        new ChangedText(step.getStepDefinition().getAndroidImplementationType(),
                                new String[][] {
                                        { "cz.solmetro.sfa.ui.pos.PosIssueFromStoreStep", "cz.solmetro.sfa.ui.storeactivity.PosStoreStep" },
                                        { "cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment", "cz.solmetro.sfa.ui.activity.StoreCheckStep" }
                                }
                        )
                ).asClass();

                // Instantiation tries a (Context, step id, activity id) constructor, then a static
                // newInstance(ScenarioStep), then a static newInstance(ScenarioStep, ActivitySfa).
                // If none yields a value, stepInstance is still the Class object, which is neither
                // an IRealizationStep nor a List, so this scenario step adds nothing.
                Object stepInstance = stepClass;

                try {
                    Constructor<?> constr = stepClass.getConstructor(Context.class, UUID.class, UUID.class);
                    stepInstance = constr.newInstance(getApplicationContext(), step.getId(), getActivitySfa().getId());
                }
                catch (NoSuchMethodException e1) { // no constructor with this paramater
                    try {
                        Method m1 = stepClass.getMethod("newInstance", ScenarioStep.class);

                        try {
                            // The factory is static, hence the null receiver; it may return a
                            // single step or a List of steps.
                            stepInstance = m1.invoke(null, step);
                        }
                        catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e2) {
                            // ignore
                        }
                    }
                    catch (NoSuchMethodException noNewInstanceForStep) { // no constructor with this paramater
                        try {
                            Method m = stepClass.getMethod("newInstance", ScenarioStep.class, ActivitySfa.class);

                            try {
                                stepInstance = m.invoke(null, step, getActivitySfa());
                            }
                            catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e2) {
                                // ignore
                            }
                        }
                        catch (NoSuchMethodException e3) {
                            // ignore
                        }
                    }
                }
                catch (Exception e) {
                    LogMessage.logException(e);
                    continue;
                }

                // The condition keeps a step that is displayed when empty, or one that is not
                // empty for this activity. A List result expands one scenario step into several,
                // each element filtered the same way.
                if (stepInstance != null && stepInstance instanceof IRealizationStep) {
                    if (step.getIsDisplayedWhenEmpty() || !step.getIsDisplayedWhenEmpty()
                            && !((IRealizationStep)stepInstance).isEmpty(getActivitySfa()))
                        steps.add((IRealizationStep)stepInstance);
                }
                else if (stepInstance instanceof List) {
                    for (IRealizationStep realizationStep : (List<IRealizationStep>)stepInstance) {
                        if (step.getIsDisplayedWhenEmpty() || !step.getIsDisplayedWhenEmpty()
                                && !realizationStep.isEmpty(getActivitySfa()))
                            steps.add(realizationStep);
                    }
                }
            }
            catch (Exception e) {
                LogMessage.logException(e);
                continue;
            }
        }

        // The finish step is always last, even when every scenario step was skipped.
        steps.add(new ActivityFinishStep(getActivitySfa().getId()));
    }

    /**
     * The step title is formatted into realization_title; in read-only mode the lowercased
     * read-only text is appended after a dash. The title goes to the framework action bar when
     * there is one, otherwise to setTitle.
     */
    private void updateActivityTitle(int current_step) {
        String title = getString(R.string.realization_title, steps.get(current_step).getTitle(this));
        if (getIsReadOnly()) {
            title += " - " + getString(R.string.only_for_reading).toLowerCase(Locale.getDefault());
        }
        if (getActionBar() != null)
            getActionBar().setTitle(title);
        else
            setTitle(title);
    }


    /**
     * Validates every step against a freshly loaded activity; the LinkedHashMap keeps the results
     * in step order, keyed by the step object.
     */
    public Map<IRealizationStep, ResultCollection> finishValidation() {
        Map<IRealizationStep, ResultCollection> results = new LinkedHashMap<>();
        for (IRealizationStep step : steps)
            results.put(step, step.realizationFinishValidation(getActivitySfa()));

        return results;
    }

    @SuppressWarnings("deprecation")
    private void updateNavigationHeader() {

        // With a customer, the header shows its name and address plus the scenario name; without
        // one, the scenario name takes the name slot and the address slot shows the
        // non-business-activity text.
        if (nav_customer_name != null) {
            if (getCustomer() != null) {
                nav_customer_name.setText(getCustomer().getName());
                nav_customer_address.setText(getCustomer().getAddress());
                nav_scenario.setText(getActivitySfa().getScenarioDefinition().getName());
            }
            else {
                nav_customer_name.setText(getActivitySfa().getScenarioDefinition().getName());
                nav_customer_address.setText(getString(R.string.non_business_activity));
            }
        }

        // The picture combines the activity's icon with a state color. Building it can throw,
        // which is only logged. Tapping the picture requests aborting the realization, the same
        // path as Back and the leave item.
        if (nav_user_picture != null) {
            try {
                nav_user_picture.setImageDrawable(new EnhancedEntityStateIcon<>(
                        new ActivityIcon<RealizationActivity>(() -> RealizationActivity.this, p -> p.getActivitySfa().getIcon()),
                        new ActivityStateColor(() -> RealizationActivity.this)
                ).apply(this));
            }
            catch (Exception ex) {
                LogMessage.logException(ex);
            }

            nav_user_picture.setOnClickListener((v) -> {
                getActivitySfa().requestAbortRealization();
            });
        }
    }

    /**
     * Rebuilds the drawer menu from scratch: one item per step, with id and order equal to its
     * index in steps, then the optional photo, questionnaire and business-request items, and the
     * leave item last.
     */
    private void initNavigation() {
        boolean enableNextSteps = true;
        final Menu menu = _navigation.getMenu();

        menu.clear();

        // steps
        int menu_index = 0;
        for (IRealizationStep step : steps) {

            MenuItem menuItem = menu.add(
                    R.id.realization_navigation_group_steps,
                    menu_index,
                    menu_index,
                    step.getTitle(this)
            );

            // set icon
            menuItem.setIcon(getStepIcon(step));

            // set counter
            Integer badgeValue = step.getNumberOfMandatoryTask(getActivitySfa());

            if (badgeValue != null && badgeValue > 0) {
                LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.navigation_action_view, null);
                TextView txtView = view.findViewById(R.id.lblNumberOfItems);
                txtView.setText(Integer.toString(badgeValue));

                menuItem.setActionView(view);
            }

            // disable menu items
            if (!enableNextSteps && !(step instanceof ActivityFinishStep)) {
                menuItem.setEnabled(false);
                SpannableString spanString = new SpannableString(step.getTitle(this));
                spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
                menuItem.setTitle(spanString);
            }

            // A blocking step counts only in an editable realization, so read-only realizations
            // keep every step selectable.
            if (step.preventNextSteps(getActivitySfa()) && !getActivitySfa().isReadOnlyRealization()) {

                // Acquisition visits stop adding step items at the blocking step instead, so later
                // steps are missing from the menu rather than disabled, and the other items take
                // order values from that index on.
                if (getActivitySfa().getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT))
                    break;

                enableNextSteps = false;
            }

            menu_index++;
        }

        // loose photos - only if the activity is not read only
        if (!getActivitySfa().isReadOnlyRealization() && getActivitySfa().getScenarioDefinition().getEnableLoosePhotos()) {
            MenuItem otherItem0 = menu.add(R.id.realization_navigation_group_others, R.id.realization_navigation_item_loose_photos,
                    menu_index, getString(R.string.new_photo));

            otherItem0.setIcon(R.drawable.ic_menu_camera);
            menu_index++;
        }

        if (getActivitySfa().getCustomerId() != null && getActivitySfa().getScenarioDefinition().getEnableLooseQuestionnaires()) {
            MenuItem otherItem1 = menu.add(R.id.realization_navigation_group_others, R.id.realization_navigation_item_loose_questionnaires,
                    menu_index, getString(R.string.unassigned_questionnaires));

            otherItem1.setIcon(R.drawable.ic_speech_balloon_question);
            menu_index++;
        }

        if (getActivitySfa() != null
                && !getActivitySfa().isReadOnlyRealization()
                && getActivitySfa().getScenarioDefinition().getEnableLooseBusinessRequests()) {

            MenuItem otherItemNewBusinessRequest = menu.add(R.id.realization_navigation_group_others,
                    R.id.realization_navigation_item_add_business_request,
                    menu_index, getString(R.string.new_business_request));

            otherItemNewBusinessRequest.setIcon(R.drawable.ic_clipboard_check_edit);
            menu_index++;
        }

        MenuItem leaveItem = menu.add(R.id.realization_navigation_group_others, R.id.realization_navigation_item_leave, menu_index,
                getString(R.string.realization_leave));

        leaveItem.setIcon(R.drawable.ic_door_exit);
    }

    /**
     * Steps without their own icon get the default step icon.
     */
    private int getStepIcon(IRealizationStep step) {

        if (step.getIcon() == null) {
            return R.drawable.ic_step_default;
        } else {
            return step.getIcon();
        }

    }

    /**
     * The optional items and the leave item have their own resource ids; any other id is taken as
     * a step index and used as the pager position.
     */
    private boolean onNavigationItemSelected(MenuItem selected) {
        if (selected.getItemId() == R.id.realization_navigation_item_leave) {
            getActivitySfa().requestAbortRealization();
        } else if (selected.getItemId() == R.id.realization_navigation_item_loose_photos) {

            // If the activity already has photos, the grid screen opens for them; otherwise the
            // photo screen opens straight away for a new activity photo, with picking from a file
            // allowed only by PHOTO_CREATE_FROM_FILE in the activity's area.
            if (getActivitySfa().hasPhoto()) {
                final ActivitySfa a = getActivitySfa();

                Intent i = new Intent(this, PhotoGridActivity.class);
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId", a.getId().toString());
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType", a.getServerType());
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly", a.isReadOnlyRealization());
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId", activityId.toString());
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId", CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE.toString());
                i.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged", true);
                startActivity(i);
            } else {
                UUID selected_type = CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE;

                boolean hasReadPermission = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, getActivitySfa().getAreaId());

                Intent i = PhotoActivity.createIntent(this,
                        new ObjectIdentification(null, getActivitySfa().getId(), getActivitySfa().getServerType(), null),
                        selected_type, null, null,
                        true,
                        hasReadPermission,
                        getActivitySfa().getCustomer());

                final int REQUEST_CODE_PHOTO_ALL_IN_ONE = 0;
                // The result comes back through onActivityResult, which forwards it only to an
                // order step or a POS issue page that is current.
                startActivityForResult(i, REQUEST_CODE_PHOTO_ALL_IN_ONE);
            }

        } else if (selected.getItemId() == R.id.realization_navigation_item_loose_questionnaires) {
            Intent intent = new Intent(this, QuestionnaireListActivity.class);
            intent.putExtra("cz.solmetro.sfa.ui.questionnaire.QuestionnaireListActivity.ActivityId", getActivitySfa().getId().toString());
            startActivity(intent);
        } else if (selected.getItemId() == R.id.realization_navigation_item_add_business_request) {
            try {
                newBusinessRequestAction.execute(null);
            } catch (Exception ex) {
                LogMessage.logException(ex);
                ScreenUtils.showToast(this, R.string.unknown_error);
            }
        } else { // step selected
            // Moving the pager fires onPageSelected, so the same saving and lock rules apply as
            // for swiping.
            mPager.setCurrentItem(selected.getItemId());
        }

        // Closing the drawer also triggers onDrawerClosed, which rebuilds the menu.
        _drawer.closeDrawers();
        return true;
    }

    public Customer getCustomer() {
        return getActivitySfa().getCustomer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates for the activity run only between onResume and onPause.
        _locationWrapper.requestLocationUpdates(getActivitySfa());
    }

    @Override
    protected void onPause() {
        super.onPause();

        _locationWrapper.removeLocationUpdates();
    }

    /**
     * Finds the step by equals and moves the pager there; the page-change listener then performs
     * the actual switch. A step that is not in the list leaves the pager unchanged.
     */
    public void showStep(IRealizationStep step) {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).equals(step)) {
                mPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void showStep(int stepIndex, boolean checkNextSteps) {
        showStep(stepIndex, checkNextSteps, false);
    }

    /**
     * Accepts a move to stepIndex only if the current step can be left; it saves the current step,
     * and also its pager fragment when that is a different object. With reload false, a move to
     * the current index does nothing.
     */
    private void showStep(int stepIndex, boolean checkNextSteps, boolean reload) {
        if (current_step == stepIndex && !reload)
            return;

        IRealizationStep lastStep = steps.get(current_step);

        if (lastStep.canLeave()) {
            lastStep.save(this);
            // Steps that are their own fragment hold their input in the pager's instance.
            if (mAdapter.getItem(current_step) instanceof IRealizationStep && mAdapter.getItem(current_step) != lastStep)
                ((IRealizationStep) mAdapter.getItem(current_step)).save(this);

            IRealizationStep nextStep = steps.get(stepIndex);

            // Moving forward past a blocking step in an editable realization sends the pager back,
            // unless the target is the finish step. Example: steps [A, B, C, Finish], current 1
            // with B blocking; swiping to 2 returns to 1, swiping to 3 is allowed.
            if (stepIndex > current_step && checkNextSteps && lastStep.preventNextSteps(getActivitySfa())
                    && !_isReadOnly && !(nextStep instanceof ActivityFinishStep)) {
                showStep(lastStep);
                return;
            }

            // Leaving the finish step is limited the same way: with the first blocking step at
            // index 1, going to index 2 sends the pager back to the finish step, while going to 0
            // or 1 is allowed.
            if (lastStep instanceof ActivityFinishStep) {
                Integer firstLockStep = firstPreventNextSteps();
                if (firstLockStep != null && firstLockStep < stepIndex) {
                    showStep(lastStep);
                    return;
                }
            }

            // A step that cannot be displayed leaves current_step, title and menu unchanged.
            if (!nextStep.canDisplay())
                return;

            // Only here does current_step change; the options menu is invalidated so the new
            // step's actions are offered.
            current_step = stepIndex;
            refreshActions();
            updateActivityTitle(current_step);
        }
    }

    /**
     * Sets current_step to position 1 without the lock check and without moving the pager; only
     * the title and options menu follow.
     */
    public void setupAfterAcquisitionSuccessful() {
        showStep(1, false);
    }

    /**
     * Each call loads the activity through the DAO and registers this screen as its realization
     * listener, so the entity's realization callbacks reach this activity.
     */
    public ActivitySfa getActivitySfa() {
        ActivitySfa result = getDao(ActivitySfa.class).load(activityId);
        result.setRealizationListener(this);
        return result;
    }

    @Override
    public void onBackPressed() {
        getActivitySfa().requestAbortRealization();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener and clears activityId before destruction; the location wrapper is
        // released only if it was created.
        if (getActivitySfa() != null) {
            getActivitySfa().setRealizationListener(null);
            activityId = null;
        }
        if (_locationWrapper != null) {
            _locationWrapper.onActivityDestroy();
            _locationWrapper = null;
        }
        super.onDestroy();
    }

    /**
     * An activity explicitly marked not efficient skips validation and goes straight to the
     * confirmation dialog with no messages; a null efficiency flag is validated. Otherwise all
     * step results are merged, and any failure shows an information dialog instead of the
     * confirmation.
     */
    public void onFinishClick() {
        if (getActivitySfa().getIsEfficient() != null && !getActivitySfa().getIsEfficient()) {
            onFinishRequested(new ResultCollection());
            return;
        }

        ResultCollection result = new ResultCollection();

        for (IRealizationStep step : steps) {
            result.add(step.realizationFinishValidation(getActivitySfa()));
        }

        if (result.isSuccess())
            onFinishRequested(result);
        else
            onFinishInterrupted(result);
    }

    private void refreshActions() {
        invalidateOptionsMenu();
    }

    // forward results to the current order step
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An order step that is current as a step object receives the result; separately, a POS
        // issue page that is current in the pager receives it too.
        if (steps.get(current_step) instanceof OrderFragment)
            ((OrderFragment)steps.get(current_step)).onActivityResult(requestCode, resultCode, data);
        // the POS issue step starts its screens from here and reloads its list on their result
        if (mAdapter.getItem(mPager.getCurrentItem()) instanceof PosIssueListFragment)
            mAdapter.getItem(mPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    public void onActionsChanged() {
        refreshActions();
    }

    private void onFinishRequested(ResultCollection validationResult) {
        // The confirmation text is the validation descriptions joined by newlines, then a newline,
        // then the question. Example: two warnings give "w1\nw2\n" followed by the question; none
        // give the question alone.
        String msg = validationResult.getDescriptions("\n");

        if (msg.length() > 0)
            msg += "\n";
        msg += SfaApp.getContext().getString(R.string.really_finish_visit);

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.finish_visit).setMessage(msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The visible page is saved before finishing so its latest input is
                        // included.
                        if (mAdapter.getItem(mPager.getCurrentItem()) instanceof IRealizationStep)
                            ((IRealizationStep)mAdapter.getItem(mPager.getCurrentItem())).save(RealizationActivity.this);

                        model.finishActivityRealization();
                    }

                }).setNegativeButton(R.string.no, null).show();
    }

    private void onFinishInterrupted(ResultCollection validationResult) {
        String title = getString(R.string.cannot_finish_realization);
        String message = validationResult.getDescriptions();
        InformationDialog.newInstance(title, message, null).show(getSupportFragmentManager(), "info");
    }


    public void onAbortRequested() {
        // A started realization asks for confirmation and saves the visible page before aborting;
        // in any other state it aborts without asking.
        if (getActivitySfa().getState() == ActivityState.STARTED) {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_about_blue).setTitle(R.string.quit_visit).setMessage(R.string.really_quit_visit)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // save current step changes
                        if (mAdapter.getItem(mPager.getCurrentItem()) instanceof IRealizationStep)
                            ((IRealizationStep)mAdapter.getItem(mPager.getCurrentItem())).save(RealizationActivity.this);

                        getActivitySfa().abortRealization();
                    }).setNegativeButton(R.string.no, null).show();
        }
        else {
            getActivitySfa().abortRealization();
        }
    }

    public void onCloseRequired() {
        finish();
    }

    public void checkScenario() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSteps() { // only acquisition visits recreate their steps
        if (getActivitySfa().getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) {
            // recreate steps based on scenario
            Scenario scenario = getActivitySfa().getScenario();
            createSteps(scenario);
            mAdapter.createSteps(scenario);
            refreshLastAllowedStep();
        }
    }

    /**
     * Returns null while the retained fragment is not yet attached.
     */
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return getRetainedFragment() == null ? null : getRetainedFragment().getObject(fragmentClass);
    }

    /**
     * Requires the retained fragment to be attached already.
     */
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object obj) {
        getRetainedFragment().setObject(fragmentClass, obj);

    }

    private RetainedStoreFragment getRetainedFragment() {
        return (RetainedStoreFragment)getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    public boolean getIsReadOnly() {
        return _isReadOnly;
    }

    /**
     * Holds one Fragment per visible step in the same order as the activity's steps list.
     * instantiateItem stores the fragment the pager really uses, so getItem returns the live page
     * that holds the user's input.
     */
    public class StepsAdapter extends FragmentStatePagerAdapter {

        /**
         * Set by createSteps when the scenario belongs to an acquisition visit; never reset to
         * false.
         */
        private boolean _acquisitionActivity = false;
        /**
         * Last value returned by hideAcquisitionSteps, used to detect a change.
         */
        private boolean _previousHideResult;
        List<Fragment> steps;

        /**
         * Repeats the scenario lookup of onCreate; inside this class, createSteps and steps refer
         * to the adapter's own method and fragment list.
         */
        public StepsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            ActivitySfa activitySfa = getActivitySfa();

            Scenario scenario = activitySfa.getScenarioDefinition();

            if (scenario == null) {
                scenario = activitySfa.getScenario();
            }

            if (scenario == null) {
                ScreenUtils.showToast(RealizationActivity.this, R.string.scenario_not_found, Toast.LENGTH_LONG);
                finish();
                steps = new ArrayList<>();
            }
            else {
                createSteps(scenario);
                if (steps.size() == 0) {
                    ScreenUtils.showToast(RealizationActivity.this, R.string.scenario_is_empty, Toast.LENGTH_LONG);
                    activitySfa.setState(cz.solmetro.sfa.entities.ActivityState.PLANNED);
                    activitySfa.save();
                    finish();
                    return;
                }
            }
        }

        /**
         * For an acquisition visit whose page at position 1 is the assessment step, returns
         * whether that step blocks the following steps. The pager is notified only when the value
         * changes, so the getCount call made during that refresh does not notify again.
         */
        private boolean hideAcquisitionSteps() {
            boolean result = false;
            if (_acquisitionActivity && steps.get(ACQUISITION_STEPS_BEFORE_ASSESSMENT - 1) instanceof AcquisitionAssesmentStep)
                result = ((AcquisitionAssesmentStep)steps.get(ACQUISITION_STEPS_BEFORE_ASSESSMENT - 1))
                        .preventNextSteps(getActivitySfa());

            if (_previousHideResult != result) {
                _previousHideResult = result;
                notifyDataSetChanged();
            }

            return result;
        }

        /**
         * Builds the fragments with the same filters and instantiation order as the activity's
         * createSteps. Any failure to find a class or call a factory skips that scenario step with
         * continue.
         */
        public void createSteps(Scenario scenario) {
            steps = new ArrayList<>(10);

            if (scenario.getRelatedActivityTypeUid().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT))
                _acquisitionActivity = true;

            // create list of Steps from IRealizationStep interface
            for (ScenarioStep step : scenario.getSteps()) {

                if (step.getStepDefinition().getAndroidImplementationType().equals(SaleListFragment.class.getName())
                        && !((SfaApp)getApplication()).getSfaConfig().isVanSellingEnabled())
                    continue;

                if (step.getStepDefinition().getAndroidImplementationType().equals(JourneyLogStep.class.getName())
                        && !User.getCurrent().hasPermission(CatalogContainer.Permission.JOURNEY_LOG_VIEW))
                    continue;

                Class<?> stepClass = null;

                try {
                    // Two old names map to fixed classes; any other name is first tried with the
                    // Phone suffix, and the plain name is used only when that class is not found.
                    if (step.getStepDefinition().getAndroidImplementationType().equals("cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment"))
                        stepClass = Class.forName("cz.solmetro.sfa.ui.activity.StoreCheckStep");
                    else if (step.getStepDefinition().getAndroidImplementationType().equals("cz.solmetro.sfa.ui.pos.PosIssueFromStoreStep"))
                        stepClass = Class.forName("cz.solmetro.sfa.ui.storeactivity.PosStoreStep");
                    else
                        stepClass = Class.forName(step.getStepDefinition().getAndroidImplementationType() + "Phone");

                }
                catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }

                if (stepClass == null) {
                    try {
                        stepClass = Class.forName(step.getStepDefinition().getAndroidImplementationType());
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                }

                Object stepInstance = null;

                try {
                    Constructor<?> constr = stepClass.getConstructor(Context.class, UUID.class, UUID.class);
                    stepInstance = constr.newInstance(getApplicationContext(), step.getId(), getActivitySfa().getId());
                }
                catch (NoSuchMethodException e1) { // no constructor with this paramater
                    try {
                        Method m = stepClass.getMethod("newInstance", ScenarioStep.class);

                        try {
                            stepInstance = m.invoke(null, step);
                        }
                        catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e2) {
                            e2.printStackTrace();
                            continue;
                        }
                    }
                    catch (NoSuchMethodException noNewInstanceForStep) { // no constructor with this paramater
                        try {
                            Method m = stepClass.getMethod("newInstance", ScenarioStep.class, ActivitySfa.class);

                            try {
                                stepInstance = m.invoke(null, step, getActivitySfa());
                            }
                            catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e2) {
                                e2.printStackTrace();
                                continue;
                            }
                        }
                        catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
                catch (Exception e) {
                    LogMessage.logException(e);
                    continue;
                }


                // A step whose fragment cannot be created is replaced by a text page showing the
                // error, so a page still fills its position and stays aligned with the activity's
                // list.
                if (stepInstance != null) {
                    try {

                        if (stepInstance instanceof IRealizationStep) {
                            if (step.getIsDisplayedWhenEmpty() || !step.getIsDisplayedWhenEmpty()
                                    && !((IRealizationStep)stepInstance).isEmpty(getActivitySfa()))
                                try {
                                    steps.add((((IRealizationStep)stepInstance).createFragment()));
                                }
                                catch (Exception e) {
                                    LogMessage.logException(e);
                                    steps.add(
                                            new FragmentWithArgs(
                                                    new TextStepFragment(),
                                                    new TextStepFragment.Args(getString(R.string.unknown_error) + " (" + e.getMessage() + ")")
                                            ).asFragment()
                                    );
                                }
                        }
                        else if (stepInstance instanceof List) {
                            for (IRealizationStep realizationStep : (List<IRealizationStep>)stepInstance) {
                                if (step.getIsDisplayedWhenEmpty() || !step.getIsDisplayedWhenEmpty()
                                        && !realizationStep.isEmpty(getActivitySfa()))
                                    try {
                                        steps.add(realizationStep.createFragment());
                                    }
                                    catch (Exception e) {
                                        LogMessage.logException(e);
                                        steps.add(
                                                new FragmentWithArgs(
                                                        new TextStepFragment(),
                                                        new TextStepFragment.Args(getString(R.string.unknown_error) + " (" + e.getMessage() + ")")
                                                ).asFragment()
                                        );
                                    }
                            }
                        }

                    }
                    catch (Exception e) {
                        LogMessage.logException(e);
                    }
                }

            }

            // The finish page is appended last, like the finish step in the activity's list.
            try {
                steps.add(new ActivityFinishStep(getActivitySfa().getId()).createFragment());
            }
            catch (Exception e) {
                LogMessage.logException(e);
            }
        }

        /**
         * While the acquisition assessment blocks, only the first two pages exist; otherwise every
         * built fragment counts.
         */
        public int getCount() {

            if (hideAcquisitionSteps())
                return ACQUISITION_STEPS_BEFORE_ASSESSMENT;

            return steps.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Positions beyond the current count return null, for example position 2 while
            // acquisition steps are hidden.
            if (position >= getCount())
                return null;

            return steps.get(position);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The fragment the pager actually attaches, which can be a restored instance, replaces
            // the stored one at this position.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            steps.set(position, fragment);
            return fragment;
        }

        /**
         * Returns only the currently counted fragments, so hidden acquisition pages are left out.
         */
        public List<Fragment> getItems() {
            List<Fragment> result = new ArrayList<>(steps.size());

            for (int i = 0; i < getCount(); i++)
                result.add(steps.get(i));

            return result;
        }

    }

    @Override
    public void processEntity(SfaEntity entity) {
        if (steps.get(current_step) instanceof StoreCheckStep) {
            ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(
                    null, entity.getId(), null,
                    ((ActivityStoreCheck)entity).getStoreCheck().getName(),
                    getString(R.string.outages_detected_create_order_message),
                    getString(R.string.yes), getString(R.string.no)
            );

            fragment.show(getSupportFragmentManager(), "CreateOrderFromStoreCheckDialog");
        }
    }

    @Override
    public void refreshLastAllowedStep() {
        initNavigation();
    }


    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked. The caption defaults to a fixed English text and
        // is replaced for the location and camera request codes.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String caption = "Permission denied";
            if (requestCode == PermissionUtils.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION)
                caption = getString(R.string.permission_location_denied);
            else if (requestCode == PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
                caption = getString(R.string.permission_location_denied);
            }
            else if (requestCode == PermissionUtils.PERMISSIONS_REQUEST_CAMERA) {
                caption = getString(R.string.permission_camera_denied);
            }

            String message = getString(R.string.permission_error_message);
            InformationDialog.newInstance(caption, message, null).show(getSupportFragmentManager(), "info");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter with a buffered code dispatches it to the current step and consumes the key; Enter
        // with an empty buffer falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) // Enter
        {
            if (scan.length() > 0) {
                try {
                    // A POS issue step gets the code only in an editable realization and opens a
                    // detail for it; a store check step gets it in any mode as an EXTRA_SCAN_CODE
                    // result.
                    if (!getIsReadOnly() && steps.get(current_step) instanceof PosIssueListFragment) {
                        new SkuScanResult().onScanned(this, scan.toString(), new Procedure<Bundle>() {
                            @Override
                            public void execute(Bundle args) throws Exception {
                                ((PosIssueListFragment)steps.get(current_step)).showDetail(new ScanResultArgs(args));
                            }
                        });
                    }

                    if (steps.get(current_step) instanceof StoreCheckStep) {
                        new SkuScanResult().onScanned(this, scan.toString(), new Procedure<Bundle>() {
                            @Override
                            public void execute(Bundle args) throws Exception {
                                ((StoreCheckStep)steps.get(current_step)).onActivityResult(RealizationActivity.this, EXTRA_SCAN_CODE, RESULT_OK, args);
                            }
                        });
                    }
                }
                catch (Exception ex) {
                    // Failures are only logged; the buffer is cleared afterwards either way.
                    LogMessage.logException(ex);
                }

                // clear barcode
                scan.setLength(0);

                return true;
            }
        }
        else {
            // Other keys add their character only if it is a letter or digit, so the keys 1, 2, 3
            // then Enter dispatch "123"; anything else falls through to default handling.
            char c = (char)event.getUnicodeChar();
            if (c != 0x0 && Character.isLetterOrDigit(c)) {
                scan.append(c);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID entityUid, Integer extraId) {
        // Loads the store check by the id carried in the dialog and creates an order from it.
        if (dialog.getTag().equals("CreateOrderFromStoreCheckDialog")) {
            getDao(ActivityStoreCheck.class).load(entityUid).createOrderFromStoreCheck();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID entityUid, Integer extraId) {
        // not implemented
    }

    /**
     * Returns the index of the first step that blocks later steps, or null when none does.
     */
    private Integer firstPreventNextSteps() {
        for (IRealizationStep step : steps)
            if (step.preventNextSteps(getActivitySfa()))
                return steps.indexOf(step);

        return null;
    }
}
