/*
 * Builds the editing screen for one business case: an app bar holding five headed sections
 * (header, items, documents, activities and phase changes), arranged by VariousControl1 either as
 * tabs or as the header beside the rest. The header and phase sections get their content from bag
 * items through ProgressControl. The items section runs a cursor query over the case's active
 * items through LoadControl and DataListControl, with edit, remove and add actions. Three
 * watchdogs each register a local broadcast receiver for saves of one entity class and announce
 * their target so that section reloads. unregisterOnDestroy ties each receiver to the activity's
 * lifecycle. The documents and activities sections use idle watchdogs.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.iterable.FirstOf;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.iterable.Skipped;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.ControlByScreenSize;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.HeadingControl;
import cz.solmetro.amber.ui.base.controls.common.LoadControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.StandardHeadingControl;
import cz.solmetro.amber.ui.base.controls.common.TabControl;
import cz.solmetro.amber.ui.base.controls.common.TabPagerAdapter;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.ui.InnerBorderControl;
import cz.solmetro.sfa.ui.OuterBorderControl;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.util.UUID;

/**
 * A FeatureWrap whose whole behaviour is the LayoutFeature composed in the private constructor;
 * the class adds only the static lifecycle helper and the nested layout controls.
 */
public class BusinessCaseEditFeature extends FeatureWrap {

    /**
     * Creates one bag item per section content, each keyed by a fixed name in the shared bag and
     * built lazily from the business case id. It also creates a fresh ControlId, which becomes the
     * view id of the items list.
     */
    public BusinessCaseEditFeature(Value<ControlActivityBase> activity, Value<Bag> bag, Value<UUID> businessCaseId) {

        this(activity,
                bag,
                businessCaseId,
                new BagItem<>(bag, () -> "BusinessCaseEditHeaderContent", BusinessCaseEditHeaderContent.class, () -> new BusinessCaseEditHeaderContent(businessCaseId)),
                new BagItem<>(bag, () -> "BusinessCaseEditDocumentsContent", BusinessCaseEditDocumentsContent.class, () -> new BusinessCaseEditDocumentsContent(businessCaseId)),
                new BagItem<>(bag, () -> "BusinessCaseEditPhasesContent", BusinessCaseEditPhasesContent.class, () -> new BusinessCaseEditPhasesContent(businessCaseId)),
                new BagItem<>(bag, () -> "BusinessCaseEditActivitiesContent", BusinessCaseEditActivitiesContent.class, () -> new BusinessCaseEditActivitiesContent(businessCaseId)),
                new ControlId());

    }

    /**
     * The header and phase bag items are each passed twice, once to their ProgressControl and once
     * as the supplier of their content control, so both work on the same bagged instance.
     * listViewId is shared by the data list and by every lambda that later looks the list view up
     * again.
     */
    private BusinessCaseEditFeature(
            Value<ControlActivityBase> activity,
            Value<Bag> bag,
            Value<UUID> businessCaseId,
            BagItem<BusinessCaseEditHeaderContent> headerItem,
            BagItem<BusinessCaseEditDocumentsContent> documentsItem,
            BagItem<BusinessCaseEditPhasesContent> phasesItem,
            BagItem<BusinessCaseEditActivitiesContent> activitiesItem,
            Value<Integer> listViewId
    ) {

        // Sections are passed to VariousControl1 in display order. On large screens the first one
        // (the header) stands alone and the other four go into tabs.
        super(new LayoutFeature(activity::value, new AppBarControl(
                activity, R.string.business_case, new VariousControl1(activity::value,
                new StandardHeadingControl(new ResourceText(activity::value, R.string.header), new ProgressControl(
                        activity::value, bag, () -> "153424f4-db4f-46d3-b8c1-8a65220e37b8", headerItem, new Watchdog() {

                    // Kept in a field so the same instance that is registered can later be handed
                    // to unregisterOnDestroy.
                    private BroadcastReceiver receiver;

                    @Override
                    public void watch(Target target) throws Exception {

                        // Each BusinessCase save broadcast announces the target so the header
                        // section reloads. onReceive cannot throw checked exceptions, so failures
                        // are logged and the receiver stays registered.
                        receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {

                                try {
                                    target.announce();

                                } catch (Exception e) {
                                    LogMessage.logException(e);
                                }
                            }
                        };

                        // Registration goes through LocalBroadcastManager using the save filter
                        // that UnitOfWork builds for BusinessCase; the following call removes it
                        // again when the activity is destroyed.
                        LocalBroadcastManager.getInstance(activity.value())
                                .registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCase.class));
                        unregisterOnDestroy(activity.value(), receiver);
                    }

                }, new BusinessCaseEditHeaderContent.Control(activity::value, headerItem::value))),
                new StandardHeadingControl(new ResourceText(activity::value, R.string.items), new LoadControl(activity::value, bag, () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455", new Watchdog() {

                    // Same pattern as the header watchdog, but this receiver reloads the items
                    // section.
                    private BroadcastReceiver receiver;

                    @Override
                    public void watch(Watchdog.Target target) throws Exception {

                        // Reacts to saves of BusinessCaseItem, which covers both edits and the
                        // Inactive state set by the remove action below.
                        receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(final Context context, Intent intent) {

                                try {
                                    target.announce();

                                } catch (Exception e) {
                                    LogMessage.logException(e);
                                }
                            }
                        };

                        // Without the paired unregister call, the receiver would stay registered
                        // with the broadcast manager after the activity is gone.
                        LocalBroadcastManager.getInstance(activity.value())
                                .registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCaseItem.class));
                        unregisterOnDestroy(activity.value(), receiver);
                    }

                }, new AddNewEntityControl(
                        activity::value,
                        new DataListControl(activity::value, bag, () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455", listViewId, () -> "SELECT\n" +
                                "	BCI.id AS item_id,\n" +
                                "	S.id AS sku_id,\n" +
                                "	S.name AS sku_name,\n" +
                                "	S.code AS sku_code,\n" +
                                "	S.primary_photo_id AS sku_primary_photo_id,\n" +
                                "	BCI.monthly_sales_amount AS monthly_sales_amount,\n" +
                                "	BCI.price_per_basic_unit AS price_per_basic_unit,\n" +
                                "	BCI.nominal_revenue AS nominal_revenue\n" +
                                "FROM\n" +
                                "	tblBusinessCaseItem BCI\n" +
                                "	JOIN tblSku S ON S.id = BCI.sku_id\n" +
                                "WHERE\n" +
                                "	BCI.business_case_id = '" + businessCaseId.value() + "'\n" +
                                "	AND BCI.state = 'A'\n" +
                                "ORDER BY\n" +
                                "	BCI.position,\n" +
                                "	BCI.id",
                                () -> {

                            // Supplies the selected row to the data list. It returns
                            // INVALID_POSITION when no view with listViewId exists or it is not an
                            // AbsListView, so callers never get a stale index from another view
                            // type.
                            final View view = activity.value().findViewById(listViewId.value());
                            return view instanceof AbsListView
                                    ? ((AbsListView) view).getCheckedItemPosition() : AbsListView.INVALID_POSITION;

                        }, item -> {

                            // Forces every row to rebind, for example to redraw checked state.
                            // Both casts assume the list view exists and is backed by a
                            // BaseAdapter.
                            final AbsListView listView = activity.value().findViewById(listViewId.value());
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                        }, new StandardListItemControl<>(
                                activity::value,
                                new SkuPreviewListItemControl<>(activity::value, new DefaultActionBarPreparedListItemControl<>(new DetailsListItemControl<>(
                                        new MainRowListItemControl<Cursor>(cursor -> cursor.getString(cursor.getColumnIndex("sku_name")), cursor -> String.valueOf(cursor.getInt(cursor.getColumnIndex("monthly_sales_amount")))),
                                        new InfoRowListItemControl<Cursor>(cursor -> cursor.getString(cursor.getColumnIndex("sku_code")),
                                                new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("price_per_basic_unit"))))),
                                        new InfoRowListItemControl<Cursor>(cursor -> "",
                                                new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue")))))
                                )), cursor -> cursor.isNull(cursor.getColumnIndex("sku_primary_photo_id")) ? null : UUID.fromString(cursor
                                        .getString(cursor.getColumnIndex("sku_primary_photo_id")))),
                                position -> {

                                    // Row selection is read live from the list view's checked
                                    // state rather than stored here, so it follows whatever
                                    // setItemChecked last set.
                                    final AbsListView listView = activity.value().findViewById(listViewId.value());
                                    return listView.isItemChecked(position);
                                },
                                new IterableOf<>(new EditListItemAction<Cursor>(activity::value, new ControlState.EnabledHidden<>(cursor -> new
                                        IsBusinessCaseEditable().apply(businessCaseId.value())), cursor -> {

                                    // Opens the item editor keyed by the business case id and the
                                    // row's sku_id, not the item id. The action's enabled or
                                    // hidden state is recomputed per row from
                                    // IsBusinessCaseEditable for the whole case.
                                    activity.value().startActivity(
                                            new BusinessCaseItemEditActivity.ActivityIntent(activity.value(), businessCaseId.value(),
                                                    UUID.fromString(cursor.getString(cursor.getColumnIndex("sku_id")))).asIntent()
                                    );

                                })),
                                new IterableOf<>(new RemoveListItemAction<Cursor>(activity::value, new ControlState.EnabledHidden<>(cursor -> new
                                        IsBusinessCaseEditable().apply(businessCaseId.value())), cursor -> {

                                    // The item id is read now because the confirmation callback
                                    // runs later, when this cursor may already point at another
                                    // row or be closed.
                                    final UUID businessCaseItemId = UUID.fromString(cursor.getString(cursor.getColumnIndex("item_id")));

                                    // The dialog title is the SKU name and its texts come from
                                    // resources. The positive callback deactivates the item; the
                                    // negative callback does nothing, so cancelling leaves data
                                    // and selection unchanged.
                                    Confirmation.Args confirmationArgs = new Confirmation.Args(cursor.getString(cursor.getColumnIndex("sku_name")),
                                            activity.value().getString(R.string.delete_confirmation),
                                            activity.value().getString(R.string.delete_confirmation_positive),
                                            activity.value().getString(R.string.delete_confirmation_negative),
                                            v -> {

                                                // Removal marks the item Inactive and saves it
                                                // instead of deleting it. The list query keeps only
                                                // rows with state 'A', so the item drops out on the
                                                // next load.
                                                BusinessCaseItem businessCaseItem = SfaApp.getInstance().getDao(BusinessCaseItem.class)
                                                        .load(businessCaseItemId);
                                                businessCaseItem.setState(EntityState.Inactive);
                                                businessCaseItem.save();

                                                // Checking INVALID_POSITION clears the selection, so
                                                // no position keeps pointing at the row that was
                                                // just removed.
                                                final AbsListView listView = activity.value().findViewById(listViewId.value());
                                                listView.setItemChecked(AbsListView.INVALID_POSITION, true);

                                            },
                                            v -> {

                                            });

                                    // The Confirmation fragment gets its arguments as a Bundle and
                                    // is shown through the activity's support fragment manager
                                    // under a fixed tag.
                                    final Confirmation confirmationDialog = new Confirmation();
                                    confirmationDialog.setArguments(confirmationArgs.asBundle());
                                    confirmationDialog.show(activity.value().getSupportFragmentManager(), "ConfirmationDialog");
                                }))
                        )
                ), new ControlState.EnabledHidden2(() -> new IsBusinessCaseEditable().apply(businessCaseId.value())),
                        v -> activity.value().startActivity(new BusinessCaseItemEditActivity.ActivityIntent(activity.value(),
                                businessCaseId.value()).asIntent())
                ))),
                new StandardHeadingControl(new ResourceText(activity::value, R.string.documents),
                        new BusinessCaseEditDocumentsControl(activity::value, null, bag, businessCaseId, new Watchdog.Idle())),
                new StandardHeadingControl(new ResourceText(activity::value, R.string.activities),
                        new BusinessCaseEditActivitiesControl(activity::value, null, bag, businessCaseId, new Watchdog.Idle())),
                new StandardHeadingControl(new ResourceText(activity::value, R.string.phase_changes),
                        new ProgressControl(
                                activity::value, bag, () -> "9d1ef5bd-afda-49e5-930b-43d908f7118c", phasesItem, new Watchdog() {

                            // Phase-change watchdog: same receiver pattern, driving the
                            // phase-changes ProgressControl.
                            private BroadcastReceiver receiver;

                            @Override
                            public void watch(Target target) throws Exception {

                                // Fires on BusinessCasePhaseChangeLog saves, so a new phase log
                                // entry reloads the phase list through the announced target.
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {

                                        try {
                                            target.announce();

                                        } catch (Exception e) {
                                            LogMessage.logException(e);
                                        }
                                    }
                                };

                                // Registered and scheduled for unregistration together, like the
                                // other two watchdogs.
                                LocalBroadcastManager.getInstance(activity.value())
                                        .registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCasePhaseChangeLog.class));
                                unregisterOnDestroy(activity.value(), receiver);
                            }

                        }, new BusinessCaseEditPhasesContent.Control(activity::value, phasesItem::value))
                )
        ))));
    }



    /**
     * Adds a lifecycle observer that unregisters the receiver from LocalBroadcastManager on
     * ON_DESTROY and then removes itself. Lifecycle observers must be added on the main thread.
     * Every watch call adds a new receiver together with its own observer.
     */
    static void unregisterOnDestroy(FragmentActivity activity, BroadcastReceiver receiver) {

        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

                if (event == Lifecycle.Event.ON_DESTROY) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
                    // Removing the observer drops its reference to the receiver once cleanup is
                    // done, and any later events are ignored.
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }



    // Small screens show all sections as tabs; large screens show the first section beside the remaining ones in tabs.
    private static final class VariousControl1 extends ControlWrap {

        /**
         * Varargs convenience; wraps the sections in an IterableOf and delegates.
         */
        public VariousControl1(Value<Context> context, HeadingControl... content) {

            this(context, new IterableOf<>(content));
        }


        public VariousControl1(Value<Context> context, Iterable<HeadingControl> content) {

            // On the small variant one TabControl holds every section. On the large variant the
            // first section (FirstOf with 1), wrapped in inner border and outfit, sits beside a
            // TabControl of the rest (Skipped with 1). With five sections that gives header plus
            // four tabs. The content iterable is walked more than once, so it must be re-iterable.
            super(new ControlByScreenSize(context, new TabControl(context, content),
                    new OuterBorderControl(context, new MultipleControl(context, new Joined<Control>(
                            new FirstOf<>(1, new Mapped<>(control -> new InnerBorderControl(context, new OutfitControl(context, control)), content)),
                            new IterableOf<Control>(new InnerBorderControl(context,
                                    new OutfitControl(context, new TabControl(context, new Skipped<>(1, content)))))
                    )))));
        }
    }



    /**
     * Lays child controls side by side with equal widths and forwards each lifecycle call to every
     * child, in iteration order.
     */
    private static final class MultipleControl implements Control {

        private final Value<Context> context;

        private final Iterable<Control> content;

        private final Value<View> view;


        public MultipleControl(Value<Context> context, Control... content) {

            this(context, new IterableOf<>(content));
        }


        public MultipleControl(Value<Context> context, Iterable<Control> content) {

            this.context = context;
            this.content = content;

            // Cached builds the layout only once. Without it, a second view() call would add child
            // views that already have a parent, which Android rejects with an
            // IllegalStateException.
            this.view = new Cached<>(() -> {

                LinearLayout layout = new LinearLayout(this.context.value());
                layout.setOrientation(LinearLayout.HORIZONTAL);

                // Width 0 with weight 1 splits the row equally: two children each get half, three
                // get a third.
                for (Control control : this.content)
                    layout.addView(control.view(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                return layout;
            });
        }


        @Override
        public void init() throws Exception {

            // Initialises children in the same order they are laid out; update and clear below
            // follow that order too.
            for (Control control : content)
                control.init();
        }


        @Override
        public View view() throws Exception {

            // Returns the cached layout, so every caller gets the same view instance.
            return view.value();
        }


        @Override
        public void update() throws Exception {

            for (Control control : content)
                control.update();
        }


        @Override
        public void clear() throws Exception {

            for (Control control : content)
                control.clear();
        }
    }



    /**
     * Alternative arrangement driven by VariousControlInternal: tab titles come from each heading,
     * and each section is bordered only on the large-screen variant.
     */
    private static final class VariousControl extends ControlWrap {

        public VariousControl(Value<FragmentActivity> context, HeadingControl... content) {

            this(context, new IterableOf<>(content));
        }


        public VariousControl(Value<FragmentActivity> context, Iterable<HeadingControl> content) {

            // Titles and bodies are two Mapped views over the same headings, so tab i gets title
            // i. Each body picks per screen size between the bare control and its bordered,
            // outfitted version.
            this(context::value, new VariousControlInternal(context,
                    new Mapped<>(control -> control.heading(), content),
                    new Mapped<>(control -> new ControlByScreenSize(context::value, control,
                        new InnerBorderControl(context::value, new OutfitControl(context::value, control))), content)

            ));
        }


        private VariousControl(Value<Context> context, Control content) {

            // The whole arrangement gets an outer border only on the large-screen variant.
            super(new ControlByScreenSize(context, content,
                    new OuterBorderControl(context, content)));
        }
    }



    /**
     * Unlike MultipleControl, view() inflates a new layout on every call. The inflated layout
     * decides the mode: with a pager it shows tabs, without one it shows children side by side.
     */
    private static final class VariousControlInternal implements Control {

        private final Value<FragmentActivity> activity;

        private final Iterable<Text> titles;

        private final Iterable<Control> content;


        private VariousControlInternal(Value<FragmentActivity> activity, Iterable<Text> titles, Iterable<Control> content) {

            this.activity = activity;
            this.titles = titles;
            this.content = content;
        }


        @Override
        public void init() throws Exception {

            for (Control control : content)
                control.init();
        }


        @Override
        public View view() throws Exception {

            // Inflated with a null root, so the layout parameters in its root XML element are not
            // applied until a parent adds it.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(activity.value()).inflate(R.layout.various_control, null);
            ViewPager viewPager = (ViewPager) layout.findViewById(R.id.pager);

            // The pager's presence is the only switch between tabbed and side-by-side display.
            if (viewPager != null) {

                // ListOf turns titles and content into indexed lists, so the adapter pairs page i
                // with title i; both iterables must yield the same count.
                viewPager.setAdapter(new TabPagerAdapter(activity.value(), new ListOf<>(titles), new ListOf<>(content)));
                TabLayout tabLayout = (TabLayout) layout.findViewById(R.id.tab_layout);
                // The tab layout is not null-checked; it is assumed present whenever the pager is.
                tabLayout.setupWithViewPager(viewPager);

            } else {

                // Same equal-weight split as MultipleControl; each child view must not already
                // have a parent.
                for (Control control : content)
                    layout.addView(control.view(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }

            return layout;
        }


        @Override
        public void update() throws Exception {

            // Update and clear go to every child even when only one tab is visible.
            for (Control control : content)
                control.update();
        }


        @Override
        public void clear() throws Exception {

            for (Control control : content)
                control.clear();
        }
    }

}
