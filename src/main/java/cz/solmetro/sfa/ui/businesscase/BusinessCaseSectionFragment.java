/*
 * Builds a master-detail screen for business cases, with a filterable list on one side and, on the
 * other, a dashboard, a filter form or the tabs of the selected case. Four suitcase values hold
 * the navigation state: the shown pane, the detail view, the selected case and the filter. The
 * nested controls read these values through suppliers and re-render when a watchdog announces a
 * change. Watchdogs also register local broadcast receivers for entity saves, and the fragment
 * unregisters all of them in onDestroy. Menu items and the back key rewrite the navigation state,
 * and onActivityResult either creates a case for a picked customer or stores a picked file as a
 * blob of the selected case.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.io.ProbablyNewBlobArticle;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.BasicFilterSelectionEditControl;
import cz.solmetro.amber.ui.base.controls.common.CleanableSfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.GroupControl;
import cz.solmetro.amber.ui.base.controls.common.GuideControl;
import cz.solmetro.amber.ui.base.controls.common.HeadingControl;
import cz.solmetro.amber.ui.base.controls.common.HierarchySelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.LoadControl;
import cz.solmetro.amber.ui.base.controls.common.MultiSelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.OneOfManyControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.StandardHeadingControl;
import cz.solmetro.amber.ui.base.controls.common.TabControl;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.DefaultOrgUnitForBusinessCase;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;
import cz.solmetro.sfa.filters.BusinessCaseTypeFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.activity.SelectCustomerActivity;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the business case section of the app: it supplies its menu id and title, handles the
 * back key to leave the detail pane, and builds its whole UI as one control tree in control().
 */
public final class BusinessCaseSectionFragment extends FragmentBase implements IMasterFragment, IBackHandler {
    /**
     * getMenuId returns this value as a string, so the section is identified as "37".
     */
    public static final int MENU_ID = 37;

    /**
     * Selects which top-level pane GuideControl shows: Master (the case list) or Detail (the
     * OneOfManyControl). The default is Master, and the value is compared by class only.
     */
    private final SuitcaseItem<CurrentGuideItem> currentGuideItem = new SuitcaseItem<>(this::suitcase, CurrentGuideItem.class, CurrentGuideItem.Master::new);
    /**
     * Selects which view the detail pane shows: Dashboard, Filter or a case's Detail tabs. The
     * default is Dashboard, and onOptionsItemSelected, the list selection handler and
     * onBackPressed switch it.
     */
    private final SuitcaseItem<CurrentDetailItem> currentDetailItem = new SuitcaseItem<>(this::suitcase, CurrentDetailItem.class, CurrentDetailItem.Dashboard::new);
    /**
     * The chosen case, as list position and business case id. It starts as the empty SelectedItem
     * (position -1, null id). Every detail tab reads the id from here through a supplier, so
     * replacing this value retargets all of them.
     */
    private final SuitcaseItem<SelectedItem> selectedItem = new SuitcaseItem<>(this::suitcase, SelectedItem.class, SelectedItem::new);
    /**
     * The list filter edited in the Filter view. Changing it rebuilds the list content (see the
     * Master watchdog), and its isChanged() decides whether the cancel-filter menu item is
     * visible.
     */
    private final SuitcaseItem<BusinessCaseCustomFilter> filter = new SuitcaseItem<>(this::suitcase, BusinessCaseCustomFilter.class, BusinessCaseCustomFilter::new);

    /**
     * The list content, keyed by class name in the bag. It is built only when the bag has no
     * entry, from the filter currently in the suitcase. The Master watchdog replaces it whenever
     * the filter announces a change.
     */
    private final BagItem<BusinessCaseSectionContent> data = new BagItem<>(this::bag, BusinessCaseSectionContent.class::getName, BusinessCaseSectionContent.class, () -> new BusinessCaseSectionContent(suitcase().value(BusinessCaseCustomFilter.class, BusinessCaseCustomFilter::new)));
    /**
     * The option lists (phases, owners, segments) that feed the filter form's pickers.
     */
    private final BagItem<BusinessCaseSectionFilterContent> filterData = new BagItem<>(this::bag, BusinessCaseSectionFilterContent.class::getName, BusinessCaseSectionFilterContent.class, BusinessCaseSectionFilterContent::new);
    /**
     * The header and phase-change contents use fixed bag keys. They receive a supplier rather than
     * an id, so they read the selected case id at load time instead of capturing the id that was
     * selected when they were built.
     */
    private final BagItem<BusinessCaseEditHeaderContent> headerData = new BagItem<>(this::bag, () -> "BusinessCaseEditHeaderContent", BusinessCaseEditHeaderContent.class, () -> new BusinessCaseEditHeaderContent(() -> this.selectedItem.value().businessCaseId()));
    private final BagItem<BusinessCaseEditPhasesContent> phasesData = new BagItem<>(this::bag, () -> "BusinessCaseEditPhasesContent", BusinessCaseEditPhasesContent.class, () -> new BusinessCaseEditPhasesContent(() -> this.selectedItem.value().businessCaseId()));
    private final BagItem<BusinessCaseEditActivitiesContent> activitiesData = new BagItem<>(this::bag, () -> "BusinessCaseEditActivitiesContent", BusinessCaseEditActivitiesContent.class, () -> new BusinessCaseEditActivitiesContent(() -> this.selectedItem.value().businessCaseId()));

    /**
     * One view id, shared by the items DataListControl and findList. findList locates the list
     * view by this value, so both must keep using the same supplier.
     */
    private final Value<Integer> listResId = () -> 5566;

    /**
     * The save receivers registered by this fragment's watchdogs; unregistered in onDestroy.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    /**
     * Returns the full control tree. Each branch picks its child by the class of a suitcase value,
     * reads its data from bag items, and reloads when its watchdog announces a change of
     * selection, of filter, or a local save broadcast for the relevant entity type.
     */
    @Override
    protected Control control() throws Exception {
        // GuideControl re-announces on each change of currentGuideItem and shows the map entry
        // whose key equals currentGuideItem.value().getClass(), either the Master list or the
        // Detail switcher.
        return new GuideControl(this::requireContext, t -> currentGuideItem.observe(v -> t.announce(), false), () -> currentGuideItem.value().getClass(), new MapOf<>(
                new MapEntry<>(CurrentGuideItem.Master.class, new ProgressControl(this::getActivity, this::bag, () -> "4a919801-f0fa-4102-bf7b-b621f10c983b", data,
                        new Watchdog() {
                            private BroadcastReceiver receiver;
                            @Override
                            public void watch(Target target) throws Exception {
                                // A filter change replaces the cached list content with one built
                                // from the new filter before announcing. Without the put, the
                                // reload would reuse the content built from the old filter.
                                filter.observe(v ->{
                                    // The new content is built from filter.value() at the moment
                                    // of the change. For example, toggling "open only" to 0 yields
                                    // content whose query carries openOnly 0 on the next load.
                                    data.put(new BusinessCaseSectionContent(filter.value()));
                                    target.announce();
                                }, false);
                                // Reloads the list whenever a BusinessCase save is broadcast
                                // locally, for example after a new case is created in
                                // onActivityResult or edited elsewhere. Exceptions from announce
                                // are logged rather than propagated out of onReceive.
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        try {
                                            target.announce();
                                        } catch (Exception ex) {
                                            LogMessage.logException(ex);
                                        }
                                    }
                                };
                                // The receiver goes to the local broadcast manager with the save
                                // filter for BusinessCase. Only the in-process UnitOfWork save
                                // intents reach it.
                                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                                        receiver,
                                        UnitOfWork.createSaveIntentFilter(BusinessCase.class)
                                );
                                // Each receiver is collected in the fragment-wide list so that
                                // onDestroy can unregister it. The per-watchdog field is
                                // overwritten on a second watch call, but the list keeps every
                                // registered receiver.
                                receivers.add(receiver);
                            }
                        },
                        new AddNewEntityControl(this::getActivity,
                                new WatchdogControl(
                                        new BusinessCaseSectionContent.Control(this::getActivity,
                                                (cz.solmetro.amber.ui.base.controls.common.DataListControl.SelectedItem selection) -> {
                                                    // The list row's cursor is already positioned on the
                                                    // tapped row, so its "id" column is the case id.
                                                    // UUID.fromString throws if that column does not
                                                    // hold a UUID string.
                                                    final Cursor cursor = selection.cursor();
                                                    // The selection is stored before the panes switch,
                                                    // so detail controls built by the switch read the
                                                    // new case id from selectedItem.
                                                    selectedItem.put(new SelectedItem(
                                                            selection.position(),
                                                            UUID.fromString(cursor.getString(cursor.getColumnIndex("id")))
                                                    ));
                                                    // Opening a case always shows its Detail tabs and
                                                    // moves the guide to the Detail pane, whichever
                                                    // detail view was showing before.
                                                    currentDetailItem.put(new CurrentDetailItem.Detail());
                                                    currentGuideItem.put(new CurrentGuideItem.Detail());
                                                    // Forces onPrepareOptionsMenu to run again, since
                                                    // the visibility of the overview and cancel-filter
                                                    // items depends on the panes just changed.
                                                    getActivity().invalidateOptionsMenu();
                                                },
                                                this.data::value
                                        ),
                                        new Watchdog() {
                                            @Override
                                            public void watch(Watchdog.Target target) throws Exception {
                                                // Re-renders the case list whenever the selection
                                                // changes, including when it is cleared by the back
                                                // key or a menu item.
                                                selectedItem.observe(v -> target.announce(), false);
                                            }
                                        }
                                ),
                        (ignore) -> {
                            // The add button opens the customer picker. Its result comes back to
                            // onActivityResult under request code 52, where a new business case is
                            // created if exactly one customer was chosen.
                            final Intent intent = new Intent(this.getActivity(), SelectCustomerActivity.class);
                            intent.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.Title", this.getString(R.string.business_case_customer_select_title));
                            intent.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.SelectionType", 1);
                            startActivityForResult(intent, 52);
                        })
                )),
                new MapEntry<>(CurrentGuideItem.Detail.class, new OneOfManyControl(this::requireContext, new Watchdog() {
                    @Override
                    public void watch(Watchdog.Target target) throws Exception {
                        // Only currentDetailItem drives this switcher. A change of selection alone
                        // does not re-announce it, so the Detail tabs rely on their own selection
                        // watchdogs.
                        currentDetailItem.observe(v -> target.announce(), false);
                    }
                }, () -> currentDetailItem.value().getClass(), new MapOf<>(
                        new MapEntry<>(CurrentDetailItem.Dashboard.class,
                                new DashboardControl(this::requireContext, this::bag, UUID.fromString("d1cf44c7-7dd5-40d2-a384-8387e7d4523e"), () -> "SELECT\n" +
                                        "\tBC.id AS id\n" +
                                        "FROM\n" +
                                        "\ttblBusinessCase BC\n" +
                                        "\tJOIN tblBusinessCaseType BCT ON BCT.id = BC.type_id\n" +
                                        "\tJOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" +
                                        "\tJOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" +
                                        "\tJOIN tblCustomer C ON C.id = BC.customer_id\n" +
                                        "WHERE\n" +
                                        "\tBC.state = 'A'\n" +
                                        "\tAND OU.is_for_current_user = 1\n"
                                )
                        ),
                        new MapEntry<>(CurrentDetailItem.Filter.class,
                                new TitledControl(this::requireContext, new ResourceText(this::requireContext, R.string.filter),
                                        new ProgressControl(this::requireContext, this::bag, () -> "302cbb46-1d27-4d5d-89f1-6bab34c81cbb", filterData,
                                                new WatchdogControl(
                                                        new DetailsControl(this::requireContext,
                                                                new GroupControl(this::requireContext, new ResourceText(this::requireContext, R.string.business_case),
                                                                        new SegmentControl(this::requireContext,
                                                                                new EditableFieldsControl(this::requireContext,
                                                                                        new StandardField(this::requireContext, R.string.business_case_open_only,
                                                                                                new BasicFilterSelectionEditControl(this::requireContext,
                                                                                                        () -> new MapOf<Integer, Text>(
                                                                                                                new MapEntry<>(1, new ResourceText(this::requireContext, cz.solmetro.amber.R.string.yes)),
                                                                                                                new MapEntry<>(0, new ResourceText(this::requireContext, cz.solmetro.amber.R.string.no))
                                                                                                                ),
                                                                                                        () -> filter.value().openOnly().value(),
                                                                                                        (v) -> {
                                                                                                            // The open-only picker offers 1 for yes and 0 for
                                                                                                            // no. Each filter field follows the same three
                                                                                                            // steps: change the field in place, announce the
                                                                                                            // filter so the list content is rebuilt and the form
                                                                                                            // re-renders, then invalidate the menu so
                                                                                                            // cancel-filter appears once isChanged() holds.
                                                                                                            filter.value().openOnly().change(v);
                                                                                                            filter.announce();
                                                                                                            getActivity().invalidateOptionsMenu();
                                                                                                                }
                                                                                                            )
                                                                                                ),
                                                                                        new StandardField(this::requireContext, R.string.current_phase,
                                                                                                new MultiSelectEditControl(this::requireContext, () -> filterData.value().phases(),
                                                                                                        () -> filter.value().phaseId().value(),
                                                                                                        (v) -> {
                                                                                                            // Stores the set of chosen phase ids. The options
                                                                                                            // come from filterData.phases(), loaded by the
                                                                                                            // surrounding ProgressControl.
                                                                                                            filter.value().phaseId().change(v);
                                                                                                            filter.announce();
                                                                                                            getActivity().invalidateOptionsMenu();
                                                                                                        })
                                                                                                ),
                                                                                        new StandardField(this::requireContext, R.string.owner,
                                                                                                new SelectEditControl(this::requireContext,
                                                                                                        () -> filterData.value().owners(),
                                                                                                        () -> filter.value().ownerId().value(),
                                                                                                        (v) -> {
                                                                                                            // A single owner id, picked from
                                                                                                            // filterData.owners().
                                                                                                            filter.value().ownerId().change(v);
                                                                                                            filter.announce();
                                                                                                            getActivity().invalidateOptionsMenu();
                                                                                                        })
                                                                                                ),
                                                                                        new StandardField(this::requireContext, R.string.closed_from,
                                                                                                new CleanableSfaDateEditControl(this::requireContext,
                                                                                                        () -> filter.value().closedFrom().value(),
                                                                                                        (v) -> {
                                                                                                            // The closed-from and closed-to dates can be cleared
                                                                                                            // by the user. The code does not check them against
                                                                                                            // each other, so a from date after the to date is
                                                                                                            // stored as given.
                                                                                                            filter.value().closedFrom().change(v);
                                                                                                            filter.announce();
                                                                                                            getActivity().invalidateOptionsMenu();
                                                                                                        })
                                                                                                ),
                                                                                        new StandardField(this::requireContext, R.string.closed_to,
                                                                                                new CleanableSfaDateEditControl(this::requireContext,
                                                                                                        () -> filter.value().closedTo().value(),
                                                                                                        (v) -> {
                                                                                                            // Same update sequence as closed-from, applied to
                                                                                                            // the upper date bound.
                                                                                                            filter.value().closedTo().change(v);
                                                                                                            filter.announce();
                                                                                                            getActivity().invalidateOptionsMenu();
                                                                                                        })
                                                                                                )
                                                                                        )
                                                                                )
                                                                        ),
                                                                        new GroupControl(this::requireContext, new ResourceText(this::requireContext, R.string.customer),
                                                                                new SegmentControl(this::requireContext,
                                                                                        new EditableFieldsControl(this::requireContext,
                                                                                                new StandardField(this::requireContext, R.string.segment,
                                                                                                        new HierarchySelectEditControl(this::requireContext,
                                                                                                                () -> filterData.value().segments(),
                                                                                                                () -> filter.value().segmentId().value(),
                                                                                                                (v) -> {
                                                                                                                    // The customer segment is picked from a hierarchy
                                                                                                                    // supplied by filterData.segments(). Only one
                                                                                                                    // segment id is stored.
                                                                                                                    filter.value().segmentId().change(v);
                                                                                                                    filter.announce();
                                                                                                                    getActivity().invalidateOptionsMenu();
                                                                                                                })
                                                                                                        )
                                                                                                )
                                                                                        )
                                                                                )
                                                                        ),
                                                                (t) -> {
                                                                    // Re-renders the filter form whenever the filter
                                                                    // announces, so reset or edited values show in every
                                                                    // field.
                                                                    filter.observe(v -> t.announce(), false);
                                                                }
                                                                )
                                                        )
                                        )
                                ),
                        new MapEntry<>(CurrentDetailItem.Detail.class,
                                new TabControl(this::requireContext,
                                        new IterableOf<HeadingControl>(
                                                new StandardHeadingControl(
                                                        new ResourceText(this::getContext, R.string.header),
                                                        new ProgressControl(
                                                                this::getActivity,
                                                                this::bag,
                                                                () -> "153424f4-db4f-46d3-b8c1-8a65220e37b8",
                                                                headerData,
                                                                new Watchdog() {
                                                                    // The header tab reloads on two triggers: a
                                                                    // BusinessCase save broadcast, or a change of
                                                                    // selection.
                                                                    private BroadcastReceiver receiver;

                                                                    @Override
                                                                    public void watch(Target target) throws Exception {
                                                                        // Same broadcast pattern as the list watchdog,
                                                                        // scoped to BusinessCase saves, so edits made in the
                                                                        // case editor refresh the header tab.
                                                                        receiver = new BroadcastReceiver() {
                                                                            @Override
                                                                            public void onReceive(Context context, Intent intent) {
                                                                                try {
                                                                                    target.announce();
                                                                                } catch (Exception ex) {
                                                                                    LogMessage.logException(ex);
                                                                                }
                                                                            }
                                                                        };
                                                                        // This watchdog and the other detail watchdogs call
                                                                        // getContext() rather than requireContext(), so
                                                                        // registration depends on the fragment being
                                                                        // attached at that point.
                                                                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                                                                                receiver,
                                                                                UnitOfWork.createSaveIntentFilter(BusinessCase.class)
                                                                        );
                                                                        // Tracked for unregistration in onDestroy, as with
                                                                        // every receiver in this tree.
                                                                        receivers.add(receiver);
                                                                        // The header content reads the case id through its
                                                                        // supplier at load time. Announcing on a selection
                                                                        // change therefore loads the newly selected case.
                                                                        selectedItem.observe(v -> {
                                                                            try {
                                                                                target.announce();
                                                                            } catch (Exception ex) {
                                                                                LogMessage.logException(ex);
                                                                            }
                                                                        }, false);
                                                                    }
                                                                },
                                                                new BusinessCaseEditHeaderContent.Control(() -> (AppCompatActivity) getActivity(), headerData::value)
                                                        )
                                                ),
                                                new StandardHeadingControl(
                                                        new ResourceText(this::getContext, R.string.items),
                                                        new LoadControl(
                                                                this::getContext,
                                                                this::bag,
                                                                () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455",
                                                                new Watchdog() {
                                                                    // The items tab reloads when a BusinessCaseItem save
                                                                    // is broadcast or the selection changes.
                                                                    private BroadcastReceiver receiver;
                                                                    @Override
                                                                    public void watch(Target target) throws Exception {
                                                                        // Fires on item saves, so the list refreshes after
                                                                        // an item is added in the item editor or inactivated
                                                                        // by the remove action.
                                                                        receiver = new BroadcastReceiver() {
                                                                            @Override
                                                                            public void onReceive(Context context, Intent intent) {
                                                                                try {
                                                                                    target.announce();
                                                                                } catch (Exception ex) {
                                                                                    LogMessage.logException(ex);
                                                                                }
                                                                            }
                                                                        };
                                                                        // Uses the BusinessCaseItem save filter, unlike the
                                                                        // header and list receivers, which listen for
                                                                        // BusinessCase saves.
                                                                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                                                                                receiver,
                                                                                UnitOfWork.createSaveIntentFilter(BusinessCaseItem.class)
                                                                        );
                                                                        // Collected for onDestroy along with the other
                                                                        // receivers.
                                                                        receivers.add(receiver);
                                                                        // The items query embeds the case id when its
                                                                        // supplier runs, so a selection change must trigger
                                                                        // a reload to requery for the new case.
                                                                        selectedItem.observe(v -> {
                                                                            try {
                                                                                target.announce();
                                                                            } catch (Exception ex) {
                                                                                LogMessage.logException(ex);
                                                                            }
                                                                        }, false);
                                                                    }
                                                                },
                                                                new AddNewEntityControl(this::getActivity,
                                                                        new DataListControl(
                                                                                this::getContext,
                                                                                this::bag,
                                                                                () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455",
                                                                                listResId,
                                                                                () -> "SELECT\n" +
                                                                                        "\tBCI.id AS item_id,\n" +
                                                                                        "\tS.id AS sku_id,\n" +
                                                                                        "\tS.name AS sku_name,\n" +
                                                                                        "\tS.code AS sku_code,\n" +
                                                                                        "\tS.primary_photo_id AS sku_primary_photo_id,\n" +
                                                                                        "\tBCI.monthly_sales_amount AS monthly_sales_amount,\n" +
                                                                                        "\tBCI.price_per_basic_unit AS price_per_basic_unit,\n" +
                                                                                        "\tBCI.nominal_revenue AS nominal_revenue\n" +
                                                                                        "FROM\n" +
                                                                                        "\ttblBusinessCaseItem BCI\n" +
                                                                                        "\tJOIN tblSku S ON S.id = BCI.sku_id\n" +
                                                                                        "WHERE\n" +
                                                                                        "\tBCI.business_case_id = '" + this.selectedItem.value().businessCaseId() + "'\n" +
                                                                                        "\tAND BCI.state = 'A'\n" +
                                                                                        "ORDER BY\n" +
                                                                                        "\tBCI.position,\n" +
                                                                                        "\tBCI.id",
                                                                                () -> {
                                                                                    // Reads the checked row from the list view. When
                                                                                    // findList finds no AbsListView under listResId it
                                                                                    // reports -1, the same value AbsListView uses for no
                                                                                    // checked item.
                                                                                    final AbsListView list = findList();
                                                                                    return list == null ? -1 : list.getCheckedItemPosition();
                                                                                },
                                                                                (selection) -> {
                                                                                    // After a selection, redrawing the adapter lets the
                                                                                    // row checked-state callback below repaint the
                                                                                    // highlight.
                                                                                    final AbsListView list = findList();
                                                                                    if (list != null) {
                                                                                        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
                                                                                    }
                                                                                },
                                                                                new StandardListItemControl<>(
                                                                                        this::requireContext,
                                                                                        new SkuPreviewListItemControl<>(
                                                                                                this::requireContext,
                                                                                                new DefaultActionBarPreparedListItemControl<>(
                                                                                                        new DetailsListItemControl<>(
                                                                                                                new MainRowListItemControl<>(
                                                                                                                        (cursor) -> cursor.getString(cursor.getColumnIndex("sku_name")),
                                                                                                                        (cursor) -> String.valueOf(cursor.getInt(cursor.getColumnIndex("monthly_sales_amount")))
                                                                                                                ),
                                                                                                                new InfoRowListItemControl<>(
                                                                                                                        (cursor) -> cursor.getString(cursor.getColumnIndex("sku_code")),
                                                                                                                        new Money<>((cursor) -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("price_per_basic_unit"))))
                                                                                                                ),
                                                                                                                new InfoRowListItemControl<>(
                                                                                                                        (cursor) -> "",
                                                                                                                        new Money<>((cursor) -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue"))))
                                                                                                                )
                                                                                                        )
                                                                                                ),
                                                                                                cursor -> cursor.isNull(cursor.getColumnIndex("sku_primary_photo_id")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("sku_primary_photo_id")))
                                                                                        ),
                                                                                        (position) -> {
                                                                                            // A row counts as checked only when the list view
                                                                                            // exists and reports it checked. Otherwise every row
                                                                                            // renders unchecked.
                                                                                            final AbsListView list = findList();
                                                                                            return list != null &&
                                                                                                    list.isItemChecked(position);
                                                                                        },
                                                                                        new IterableOf<>(new EditListItemAction<>(this::requireActivity, new ControlState.EnabledHidden<>((cursor) -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())), (cursor) -> requireActivity().startActivity(new BusinessCaseItemEditActivity.ActivityIntent(requireActivity(), selectedItem.value().businessCaseId(), UUID.fromString(cursor.getString(cursor.getColumnIndex("sku_id")))).asIntent()))),
                                                                                        new IterableOf<>(new RemoveListItemAction<>(this::requireActivity, new ControlState.EnabledHidden<>((cursor) -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())), (cursor) -> {
                                                                                            // The "item_id" column is the BusinessCaseItem id,
                                                                                            // not the SKU id. The edit action uses "sku_id"
                                                                                            // instead.
                                                                                            final UUID businessCaseItemId = UUID.fromString(cursor.getString(cursor.getColumnIndex("item_id")));
                                                                                            // The dialog title is the SKU name and the three
                                                                                            // texts are message, confirm and cancel labels. The
                                                                                            // cancel callback does nothing.
                                                                                            final Confirmation.Args args = new Confirmation.Args(
                                                                                                    cursor.getString(cursor.getColumnIndex("sku_name")),
                                                                                                    getString(R.string.delete_confirmation),
                                                                                                    getString(R.string.delete_confirmation_positive),
                                                                                                    getString(R.string.delete_confirmation_negative),
                                                                                                    (ignore) -> {
                                                                                                        // Deletion is a soft delete. The item is loaded, set
                                                                                                        // to Inactive and saved, and since the items query
                                                                                                        // lists only state 'A' rows it drops out on the next
                                                                                                        // load.
                                                                                                        final BusinessCaseItem item = SfaApp.getInstance().getDao(BusinessCaseItem.class).load(businessCaseItemId);
                                                                                                        item.setState(EntityState.Inactive);
                                                                                                        item.save();

                                                                                                        // After removal the checked position is set to -1,
                                                                                                        // so the removed row's position is no longer
                                                                                                        // reported as checked.
                                                                                                        final AbsListView list = findList();
                                                                                                        if (list != null) {
                                                                                                            list.setItemChecked(-1, true);
                                                                                                        }
                                                                                                    },
                                                                                                    (ignore) -> {});

                                                                                            // The dialog is shown through the child fragment
                                                                                            // manager, so it is tied to this fragment rather
                                                                                            // than to the activity.
                                                                                            final Confirmation dialog = new Confirmation();
                                                                                            dialog.setArguments(args.asBundle());
                                                                                            dialog.show(getChildFragmentManager(), "ConfirmationDialog");
                                                                                        }))
                                                                                )
                                                                        ),
                                                                        new ControlState.EnabledHidden2(() -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())),
                                                                        (ignore) -> startActivity(new BusinessCaseItemEditActivity.ActivityIntent(getContext(), selectedItem.value().businessCaseId()).asIntent())
                                                                )
                                                        )
                                                ),
                                                new StandardHeadingControl(
                                                        new ResourceText(this::getContext, R.string.documents),
                                                        new BusinessCaseEditDocumentsControl(
                                                                this::getActivity,
                                                                () -> this,
                                                                this::bag,
                                                                () -> selectedItem.value().businessCaseId(),
                                                                target -> selectedItem.observe(v -> {
                                                                    // The documents tab re-announces on selection
                                                                    // change. Files picked for it return through
                                                                    // onActivityResult under request code 44, which
                                                                    // attaches them to the case selected at that moment.
                                                                    try {
                                                                        target.announce();
                                                                    } catch (Exception ex) {
                                                                        LogMessage.logException(ex);
                                                                    }
                                                                }, false)

                                                        )
                                                ),
                                                new StandardHeadingControl(
                                                        new ResourceText(this::getContext, R.string.activities),
                                                        new BusinessCaseEditActivitiesControl(
                                                                this::getActivity,
                                                                () -> this,
                                                                this::bag,
                                                                () -> selectedItem.value().businessCaseId(),
                                                                target -> selectedItem.observe(v -> {
                                                                    // The activities tab follows the same
                                                                    // selection-driven reload as the documents tab.
                                                                    try {
                                                                        target.announce();
                                                                    } catch (Exception ex) {
                                                                        LogMessage.logException(ex);
                                                                    }
                                                                }, false)

                                                        )
                                                ),
                                                new StandardHeadingControl(
                                                        new ResourceText(this::getContext, R.string.phase_changes),
                                                        new ProgressControl(
                                                                this::getActivity,
                                                                this::bag,
                                                                () -> "9d1ef5bd-afda-49e5-930b-43d908f7118c",
                                                                phasesData,
                                                                new Watchdog() {
                                                                    // The phase-changes tab reloads on
                                                                    // BusinessCasePhaseChangeLog saves or on a selection
                                                                    // change.
                                                                    private BroadcastReceiver receiver;

                                                                    @Override
                                                                    public void watch(Target target) throws Exception {
                                                                        // Listens for phase change log saves, such as the
                                                                        // initial entry written when a case is created in
                                                                        // onActivityResult.
                                                                        receiver = new BroadcastReceiver() {
                                                                            @Override
                                                                            public void onReceive(Context context, Intent intent) {
                                                                                try {
                                                                                    target.announce();
                                                                                } catch (Exception ex) {
                                                                                    LogMessage.logException(ex);
                                                                                }
                                                                            }
                                                                        };
                                                                        // Scoped to BusinessCasePhaseChangeLog through
                                                                        // UnitOfWork's save filter.
                                                                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                                                                                receiver,
                                                                                UnitOfWork.createSaveIntentFilter(BusinessCasePhaseChangeLog.class)
                                                                        );
                                                                        // Unregistered in onDestroy together with the
                                                                        // others.
                                                                        receivers.add(receiver);
                                                                        // The phases content reads the case id through its
                                                                        // supplier, so this announce loads the change log of
                                                                        // the newly selected case.
                                                                        selectedItem.observe(v -> {
                                                                            try {
                                                                                target.announce();
                                                                            } catch (Exception ex) {
                                                                                LogMessage.logException(ex);
                                                                            }
                                                                        }, false);
                                                                    }
                                                                },
                                                                new BusinessCaseEditPhasesContent.Control(this::getContext, phasesData::value)
                                                        )
                                                )
                                        )
                                )
                        )
                ))
        )));
    }

    @Override
    public void filter(Object filter) {

    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void resetFilter() {

    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    @Override
    public void onTenantChanged() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Unregisters every receiver the watchdogs collected, then empties the list so a later
        // watch starts from no registrations.
        for (BroadcastReceiver receiver : receivers) {
            // Runs before super.onDestroy, while requireContext() still returns the context.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        }
        receivers.clear();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        try {
            // On a large layout the back key is never consumed here. Elsewhere it is consumed only
            // when the Detail pane is showing, so from the Master pane back falls through to the
            // caller.
            if (currentGuideItem.value().getClass().equals(CurrentGuideItem.Detail.class) && !getActivity().getResources().getBoolean(R.bool.large_layout)) {
                // Returns to the list and resets the detail view to Dashboard and the selection to
                // empty. A later return to the Detail pane therefore shows the dashboard, not the
                // last case.
                currentGuideItem.put(new CurrentGuideItem.Master());
                currentDetailItem.put(new CurrentDetailItem.Dashboard());
                selectedItem.put(new SelectedItem());
                getActivity().invalidateOptionsMenu();
                // Returning true tells the caller the back press is handled here.
                return true;
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
        // Also reached when the state lookup throws. The exception is logged and back is left to
        // the caller.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the section menu once. onPrepareOptionsMenu then adjusts the visibility of its
        // items on every invalidation.
        inflater.inflate(R.menu.business_case_section_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        try {
            // The overview item is hidden in exactly one case: a small layout showing the Detail
            // pane with a case's Detail tabs. For example, after tapping a case on a phone it
            // hides, and on a large layout it always shows.
            menu.findItem(R.id.menu_item_business_case_show_overview)
                    .setVisible(
                            getResources().getBoolean(R.bool.large_layout) ||
                                    currentGuideItem.value().getClass().equals(CurrentGuideItem.Master.class) ||
                                    !currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class)
                    );
            // Cancel-filter uses the same visibility test as overview, and additionally requires
            // the filter to differ from its defaults according to isChanged().
            menu.findItem(R.id.menu_item_business_case_filter_cancel)
                    .setVisible(
                            filter.value().isChanged() && (
                                getResources().getBoolean(R.bool.large_layout) ||
                                        currentGuideItem.value().getClass().equals(CurrentGuideItem.Master.class) ||
                                        !currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class))
                    );
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Clears the selection and shows the dashboard in the Detail pane. On a small layout this
        // also moves the view off the list.
        if (item.getItemId() == R.id.menu_item_business_case_show_overview) {
            try {
                selectedItem.put(new SelectedItem());
                currentDetailItem.put(new CurrentDetailItem.Dashboard());
                currentGuideItem.put(new CurrentGuideItem.Detail());
                getActivity().invalidateOptionsMenu();
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
            return true;
        }
        else if (item.getItemId() == R.id.menu_item_business_case_filter) {
            try {
                // Opens the filter form in the Detail pane and clears the selection, so no case
                // tab stays bound to a case while the filter is edited.
                selectedItem.put(new SelectedItem());
                currentDetailItem.put(new CurrentDetailItem.Filter());
                currentGuideItem.put(new CurrentGuideItem.Detail());
                getActivity().invalidateOptionsMenu();
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
            return true;
        }
        else if (item.getItemId() == R.id.menu_item_business_case_filter_cancel) {
            try {
                // Replaces the filter with a fresh default one and clears the selection. A case
                // Detail view falls back to the Dashboard, while a Filter or Dashboard view stays
                // as it is.
                filter.put(new BusinessCaseCustomFilter());
                selectedItem.put(new SelectedItem());
                // Only the case Detail view is reset, since the cleared selection leaves it with
                // no case to show.
                if (currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class)) {
                    currentDetailItem.put(new CurrentDetailItem.Dashboard());
                }
                getActivity().invalidateOptionsMenu();
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
            return true;
        }
        // Any other menu item goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 52: customer chosen for a new business case, 44: file chosen for the selected business case
        if (requestCode == 52) {
            // Proceeds only with an OK result that carries a "SelectedIds" extra. A cancelled
            // picker or missing extras leave everything unchanged.
            if (resultCode == getActivity().RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("SelectedIds")) {
                final List<UUID> selectedCustomerIds = (ArrayList<UUID>) data.getSerializableExtra("SelectedIds");
                // A new case is created only when exactly one customer was chosen. Zero or several
                // ids are ignored without feedback.
                if (selectedCustomerIds.size() == 1) {

                    // One timestamp is taken up front, so the created and updated times of the new
                    // case are equal.
                    final Date today = new Date();

                    BusinessCaseTypeFilter businessCaseTypeFilter = new BusinessCaseTypeFilter();
                    businessCaseTypeFilter.state = EntityState.Active;

                    // Loads all active business case types. Only the first one is used.
                    List<BusinessCaseType> types = SfaApp.getInstance().getDao(BusinessCaseType.class).getByFilter(businessCaseTypeFilter);

                    BusinessCasePhaseFilter businessCasePhaseFilter = new BusinessCasePhaseFilter();
                    businessCasePhaseFilter.state = EntityState.Active;
                    // Candidate phases must be active, of type IN_PROGRESS, and belong to one of
                    // the current user's areas. The first match becomes the starting phase.
                    businessCasePhaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
                    businessCasePhaseFilter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));

                    List<BusinessCasePhase> phases = SfaApp.getInstance().getDao(BusinessCasePhase.class).getByFilter(businessCasePhaseFilter);

                    // Both lists must be non-empty. Otherwise no entity is written and the user
                    // sees an error dialog.
                    if (types.size() > 0 && phases.size() > 0) {

                        final BusinessCase businessCase = new BusinessCase();

                        // Code, name and description start empty, for the user to fill in the
                        // editor opened at the end.
                        businessCase.setCode("");
                        businessCase.setName("");
                        businessCase.setDescription("");
                        businessCase.setState(EntityState.Active);
                        // The starting phase and its probability come from the same phase record,
                        // so the case's probability matches its phase from the start.
                        businessCase.setCurrentPhaseId(phases.get(0).getId());
                        businessCase.setProbability(phases.get(0).getProbability());
                        businessCase.setRevenueFromDate(SfaDate.getToday());
                        businessCase.setRevenueToDate(SfaDate.getToday());
                        // Revenues start at zero and both revenue dates at today. For example, a
                        // case created today has a revenue window of one day and nominal and
                        // weighted revenue of 0.
                        businessCase.setNominalRevenue(SfaDecimal.ZERO);
                        businessCase.setWeightedRevenue(SfaDecimal.ZERO);
                        businessCase.setCustomerId(selectedCustomerIds.get(0));
                        // The org unit is derived from the chosen customer by
                        // DefaultOrgUnitForBusinessCase, so the customer id must be set first.
                        businessCase.setOrgUnitId(new UncheckedValue<>(new DefaultOrgUnitForBusinessCase(businessCase.getCustomerId())).value());
                        businessCase.setCreatedById(User.getCurrentId());
                        businessCase.setCreatedDatetime(today);
                        businessCase.setUpdatedDatetime(today);
                        businessCase.setTypeId(types.get(0).getId());
                        // The case is saved before its dependents, which then take
                        // businessCase.getId() for their foreign key.
                        businessCase.save();

                        // Every new case gets an optimization record that holds only the case id
                        // here.
                        final BusinessCaseOptimization optimization = new BusinessCaseOptimization();
                        optimization.setBusinessCaseId(businessCase.getId());
                        optimization.save();

                        // Records the starting phase as the case's first phase change. It copies
                        // the case's phase and probability, is valid from today and is marked
                        // Active.
                        final BusinessCasePhaseChangeLog businessCasePhaseChangeLog = new BusinessCasePhaseChangeLog();
                        businessCasePhaseChangeLog.setCode("");
                        businessCasePhaseChangeLog.setBusinessCaseId(businessCase.getId());
                        businessCasePhaseChangeLog.setPhaseId(businessCase.getCurrentPhaseId());
                        businessCasePhaseChangeLog.setProbability(businessCase.getProbability());
                        businessCasePhaseChangeLog.setValidFrom(SfaDate.getToday());
                        // Gives the entry a fixed validTo date.
                        businessCasePhaseChangeLog.setValidTo(new SfaDate(9999, 11, 31));
                        businessCasePhaseChangeLog.setState(EntityState.Active);
                        businessCasePhaseChangeLog.save();

                        // Opens the full editor for the new case. The list itself reloads through
                        // its BusinessCase save receiver.
                        getActivity().startActivity(new BusinessCaseEditActivity.ActivityIntent(getActivity(), businessCase.getId()).asIntent());
                    } else {
                        // The warning logs the two counts, which tell whether the types or the
                        // phases are missing.
                        LogMessage.logWarning("Unable to create a new business case, data not configured correctly. " + types.size() + " types found. " + phases.size() + " phases found.");
                        final InformationDialog dialog = InformationDialog.newInstance(null, getActivity().getString(R.string.business_case), getActivity().getString(R.string.new_business_case_error), getActivity().getString(R.string.ok));
                        dialog.show(getActivity().getSupportFragmentManager(), "Error");
                    }
                }
            }
        } else if (requestCode == 44) {
            // Only an OK result is handled. The case id is read from the current selection, so the
            // file is attached to whichever case is selected when the result arrives.
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    final UUID businessCaseId = selectedItem.value().businessCaseId();
                    final BusinessCase businessCase = SfaApp.getInstance().getDao(BusinessCase.class).load(businessCaseId);

                    Uri returnUri = data.getData();
                    // Asks the content resolver for the picked document's metadata. A null cursor,
                    // or one with no rows, stores nothing.
                    Cursor returnCursor = getActivity().getContentResolver().query(returnUri, null, null, null, null, null);
                    if (returnCursor != null) {
                        try {
                            if (returnCursor.moveToFirst()) {
                                // The display name provides both the original name and the parts
                                // of the unique name.
                                final String displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                // splits the name at its last dot into base name and extension
                                final String[] displayNameParts = displayName.split("\\.(?=[^\\.]+$)");
                                // The MIME type is stored on the blob and also passed to the file
                                // writer.
                                final String contentType = returnCursor.getString(returnCursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));

                                // The blob is created for the business case and uses a fixed
                                // BlobType loaded by its id.
                                final Blob newBlob = new Blob(businessCase);
                                newBlob.setType(
                                        SfaApp.getInstance().getDao(BlobType.class).load(UUID.fromString("1854eb64-41a8-4412-955c-3714602c99f5"))
                                );
                                // A random id is assigned before the unique name is built, because
                                // the name embeds it.
                                newBlob.setId(UUID.randomUUID());

                                // For "offer.v2.pdf" the parts are "offer.v2" and "pdf", giving
                                // "offer.v2_<id>.pdf". For "notes" there is one part and the name
                                // becomes "notes_<id>", with no extension.
                                newBlob.setUniqueName(displayNameParts[0] + "_" + newBlob.getId().toString() + (displayNameParts.length > 1 ? "." + displayNameParts[1] : ""));
                                newBlob.setOriginalName(displayName);
                                newBlob.setState(EntityState.Active);
                                newBlob.setDateCreated(new Date());
                                // Marked New so that a separate sync step can pick it up. Its
                                // description starts empty.
                                newBlob.setSyncState(Blob.SyncState.New);
                                newBlob.setDescription("");
                                newBlob.setContentType(contentType);

                                // The file writer takes the unique name, the MIME type and the
                                // photo compression set for the org unit of the customer's area.
                                final ProbablyNewBlobArticle file = new ProbablyNewBlobArticle(
                                        this::requireContext,
                                        newBlob.getUniqueName(),
                                        contentType,
                                        OrgUnitSettings.getPhotoCompression(businessCase.getCustomer().getAreaId()));
                                // Copies the picked content into local storage. If this throws,
                                // the catch below logs and toasts, and the blob record is never
                                // saved.
                                file.save(getActivity().getContentResolver().openInputStream(returnUri));

                                // The Blob row is saved only after its file is written, so a
                                // stored record always has its content saved first.
                                SfaApp.getInstance().getDao(Blob.class).save(newBlob);
                            }
                        } finally {
                            // The metadata cursor is closed in every case, including when the copy
                            // or the save throws.
                            returnCursor.close();
                        }
                    }
                } catch (Exception exception) {
                    LogMessage.logException(exception);
                    // Any failure in this path, from loading the case to saving the blob, ends in
                    // the same file-load error toast.
                    ScreenUtils.showToast(getContext(), R.string.file_load_error);
                }
            }
        }
        // Called for every request code, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        // Uses the application context, so the title can be read even when the fragment is not
        // attached.
        return SfaApp.getContext().getString(R.string.business_cases);
    }

    @Nullable
    private AbsListView findList() throws Exception {
        // Looks up the list by listResId under the fragment's root view. If no view has that id,
        // or it is not an AbsListView, the result is null.
        final View listView = getView().findViewById(listResId.value());
        return listView instanceof AbsListView ? (AbsListView) listView : null;
    }

    /**
     * An immutable snapshot of the chosen row. Replacing it in the suitcase is the only way a
     * selection changes.
     */
    private static final class SelectedItem implements Serializable {
        private final int position;
        private final UUID businessCaseId;

        /**
         * The empty selection: position -1 and a null id, used at start and whenever the selection
         * is cleared.
         */
        private SelectedItem() {
            this(-1, null);
        }

        private SelectedItem(final int position, final UUID businessCaseId) {
            this.position = position;
            this.businessCaseId = businessCaseId;
        }

        public int position() throws Exception {
            return this.position;
        }

        public UUID businessCaseId() throws Exception {
            return this.businessCaseId;
        }
    }

    /**
     * Marker classes for the two top-level panes. They carry no data and are compared only by
     * class, and they are Serializable so they can be stored in the suitcase.
     */
    private interface CurrentGuideItem extends Serializable {
        final class Master implements CurrentGuideItem {}
        final class Detail implements CurrentGuideItem {}
    }

    /**
     * Marker classes for the three detail views, compared by class in OneOfManyControl,
     * onPrepareOptionsMenu and the menu handlers.
     */
    private interface CurrentDetailItem extends Serializable {
        final class Dashboard implements CurrentDetailItem {}
        final class Filter implements CurrentDetailItem {}
        final class Detail implements CurrentDetailItem {}
    }
}
