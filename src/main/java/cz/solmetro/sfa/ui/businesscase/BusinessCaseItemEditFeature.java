/*
 * Builds the business-case item editing screen as a master/detail layout: a list of SKUs for one
 * business case, and a detail pane that shows either a filter form or the detail of one item. The
 * public constructor binds suitcase-backed state (guide page, detail page, custom filter, selected
 * row) and bag-backed loaded content into a params object. Two private constructors then choose an
 * on-load procedure and assemble the features. Controls change state by putting new values into
 * suitcase items, and watchdogs observing those items re-announce the controls that depend on
 * them. On small layouts the back button returns from detail to master before it finishes the
 * activity.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.procedure.TernaryProcedure;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.AppBarOptionMenu;
import cz.solmetro.amber.ui.base.controls.common.AppBarTitle;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.GroupControl;
import cz.solmetro.amber.ui.base.controls.common.GuideControl;
import cz.solmetro.amber.ui.base.controls.common.HierarchySelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.MultiSelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.OneOfManyControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.StandardUserAction;
import cz.solmetro.amber.ui.base.controls.common.TextEditControl;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.common.YesNoFilterSelectionEditControl;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.amber.ui.base.feature.MultiFeature;
import cz.solmetro.amber.ui.base.feature.OnBackPressedFeature;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessCaseItem;

import java.io.Serializable;
import java.util.UUID;

/**
 * Holds no fields of its own. All screen state lives in the suitcase and bag that are passed in,
 * and the wrapped MultiFeature combines back-press handling with the layout.
 */
public class BusinessCaseItemEditFeature extends FeatureWrap {

	/**
	 * Each SuitcaseItem pairs a suitcase key class with a default factory, so the first read gives
	 * Master, the Filter page, a new filter and an empty selection. The list and detail bag items
	 * are created lazily from the business case id and from the filter or selected SKU that is in
	 * the suitcase at that moment. The filter content is keyed by its class name.
	 */
	public BusinessCaseItemEditFeature(Value<ControlActivityBase> activity,
									   Value<Suitcase> suitcase,
									   Value<Bag> bag,
									   Value<UUID> businessCaseId,
									   Value<UUID> skuId) {
		this(
			new BusinessCaseItemEditFeatureParams(
				activity,
				new SuitcaseItem<>(
					suitcase,
					CurrentGuideItem.class,
					CurrentGuideItem.Master::new),
				new SuitcaseItem<>(
					suitcase,
					CurrentDetailItem.class,
					CurrentDetailItem.Filter::new),
				new SuitcaseItem<>(
					suitcase,
					BusinessCaseItemCustomFilter.class,
					BusinessCaseItemCustomFilter::new),
				new SuitcaseItem<>(
					suitcase,
					SelectedItem.class,
					SelectedItem::new),
				new BagItem<>(
					bag,
					() -> "BusinessCaseItemEditSkuListContent",
					BusinessCaseItemEditSkuListContent.class,
					() -> new BusinessCaseItemEditSkuListContent(
						businessCaseId.value(),
						suitcase.value().value(BusinessCaseItemCustomFilter.class, BusinessCaseItemCustomFilter::new))),
				new BagItem<>(
					bag,
					BusinessCaseItemEditFilterContent.class::getName,
					BusinessCaseItemEditFilterContent.class,
					BusinessCaseItemEditFilterContent::new),
				new BagItem<>(
					bag,
					() -> "BusinessCaseItemEditItemDetailContent",
					BusinessCaseItemEditItemDetailContent.class,
					() -> new BusinessCaseItemEditItemDetailContent(
						businessCaseId.value(),
						suitcase.value().value(SelectedItem.class, SelectedItem::new).skuId)),
				suitcase,
				bag,
				businessCaseId
			),
			skuId
		);
	}

	/**
	 * Chooses the on-load procedure. With a SKU id, the list opens with that SKU selected in the
	 * detail pane. Without one, the procedure is taken from the application's Chest under
	 * OnLoadedActionChestSource, and the default does nothing. The null check runs when the
	 * ternary executes, not here, and the application must implement Chest for the cast to
	 * succeed.
	 */
	private BusinessCaseItemEditFeature(BusinessCaseItemEditFeatureParams params, Value<UUID> skuId) {
		this(
			params,
			new TernaryProcedure<>(
				() -> skuId.value() != null,
				new SelectSkuInList(skuId),
				new ChestProcedure<>(
					() -> ((Chest)params.activity().value().getApplication()),
					OnLoadedActionChestSource.class,
					v -> (param) -> {
					})));
	}

	private BusinessCaseItemEditFeature(BusinessCaseItemEditFeatureParams params,
										Procedure<BusinessCaseItemEditFeatureParams> procedure) {
		super(new MultiFeature(createFeatures(params, procedure)));
	}

	/**
	 * Returns the back-press feature and the layout feature. Every control reads state through
	 * params suppliers, so it always renders the current suitcase and bag values rather than
	 * values captured at construction.
	 */
	private static Feature[] createFeatures(BusinessCaseItemEditFeatureParams params,
											Procedure<BusinessCaseItemEditFeatureParams> procedure) {
		return new Feature[] {
			new OnBackPressedFeature(
				params.activity()::value,
				(Procedure<Void>)(v) -> {
					// On a small layout with the detail shown, back resets the screen to master
					// with the Filter page and an empty selection instead of leaving. On a large
					// layout, or already on master, back finishes the activity.
					if (params.currentGuideItem().value().getClass().equals(CurrentGuideItem.Detail.class) &&
						!params.activity().value().getResources().getBoolean(R.bool.large_layout)) {
						params.currentGuideItem().put(new CurrentGuideItem.Master());
						params.currentDetailItem().put(new CurrentDetailItem.Filter());
						params.selectedItem().put(new SelectedItem());
					} else {
						params.activity().value().finish();
					}
				}
			),
			new LayoutFeature(
				params.activity()::value,
				new AppBarControl(
					params.activity()::value,
					new IterableOf<>(
						new AppBarTitle(
							params.activity()::value,
							R.string.business_case_items
						),
						new AppBarOptionMenu(
							params.activity()::value,
							new IterableOf<>(
								new StandardUserAction(
									params.activity()::value,
									R.string.filter,
									R.drawable.ic_magnifying_glass,
									() -> params.activity().value().getResources().getBoolean(R.bool.large_layout) ||
										  params.currentGuideItem().value().getClass().equals(CurrentGuideItem.Master.class) ||
										  !params.currentDetailItem().value().getClass().equals(CurrentDetailItem.Item.class),
									() -> true,
									() -> true,
									(Procedure<Void>)(v) -> {
										// Selecting the filter action also clears the selection,
										// so the list's selected position returns to -1 while the
										// form is open.
										params.currentGuideItem().put(new CurrentGuideItem.Detail());
										params.currentDetailItem().put(new CurrentDetailItem.Filter());
										params.selectedItem().put(new SelectedItem());
									}
								),
								new StandardUserAction(
									params.activity()::value,
									R.string.clear_filter,
									R.drawable.ic_magnifying_glass_cancel,
									() -> params.filter().value().isChanged() && (
										params.activity().value().getResources().getBoolean(R.bool.large_layout) ||
										params.currentGuideItem().value().getClass().equals(CurrentGuideItem.Master.class) ||
										!params.currentDetailItem().value().getClass().equals(CurrentDetailItem.Item.class)),
									() -> true,
									() -> true,
									(Procedure<Void>)(v) -> {
										// Putting a fresh filter triggers the filter observer in
										// the master list watchdog, which rebuilds the list
										// content without any criteria.
										params.filter().put(new BusinessCaseItemCustomFilter());
										params.currentDetailItem().put(new CurrentDetailItem.Filter());
										params.selectedItem().put(new SelectedItem());
									}
								)),
							(Watchdog)(target) -> {
								// The menu's visibility conditions depend on the guide page, the
								// detail page and whether the filter is changed, so a change to
								// any of the three re-announces the menu.
								params.currentGuideItem().observe((v) -> target.announce(), false);
								params.currentDetailItem().observe(v -> target.announce(), false);
								params.filter().observe(v -> target.announce(), false);
							})
					),
					new GuideControl(
						params.activity()::value,
						(Watchdog) (target) -> params.currentGuideItem().observe((v) -> target.announce(), false),
						() -> params.currentGuideItem().value().getClass(),
						new MapOf<>(
							new MapEntry<>(CurrentGuideItem.Master.class,
								new ProgressControl(
									params.activity()::value,
									params.bag(),
									() -> "e366088b-e2d0-469c-baa2-cd0588224e95",
									params.listData(),
									new Watchdog() {
										// Kept so that a repeated watch call can unregister the
										// previous receiver before it registers a new one, which
										// prevents duplicate refreshes.
										private BroadcastReceiver receiver;

										@Override
										public void watch(Target target) throws Exception {
											// Each filter change replaces the list content with
											// one built from the business case id and the new
											// filter, then announces so the progress control
											// reloads it.
											params.filter().observe((v) -> {
												params.listData().put(new BusinessCaseItemEditSkuListContent(
													params.businessCaseId().value(),
													params.filter().value()));
												target.announce();
											}, false);
											final ControlActivityBase activity = params.activity().value();
											if (receiver != null) {
												LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
											}
											receiver = new BroadcastReceiver() {
												@Override
												public void onReceive(Context context, Intent intent) {
													// onReceive cannot throw a checked exception, so any
													// failure in announce is logged instead.
													try {
														target.announce();
													} catch (Exception e) {
														LogMessage.logException(e);
													}
												}
											};
											// Listens for local save broadcasts of
											// BusinessCaseItem entities, so the list refreshes
											// after items are saved elsewhere in the app.
											LocalBroadcastManager.getInstance(params.activity().value()).registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCaseItem.class));
											// Also unregisters the receiver when the activity is
											// destroyed, so the receiver does not outlive the
											// activity.
											BusinessCaseEditFeature.unregisterOnDestroy(activity, receiver);
										}
									},
									// Runs the on-load action only once per stored suitcase
									(Procedure<Void>)(v) -> {
										// A missing flag counts as false. The flag is stored
										// before the procedure runs, so a procedure that throws is
										// not retried on the next load. SelectSkuInList reads
										// listData here to find the SKU's row position.
										if (!params.suitcase().value().value(OnLoadActionProcessed.class, () -> new OnLoadActionProcessed(false)).value()) {
											params.suitcase().value().put(OnLoadActionProcessed.class, new OnLoadActionProcessed(true));
											procedure.execute(params);
										}
									},
									new WatchdogControl(
										new BusinessCaseItemEditSkuListContent.Control(
											params.activity()::value,
											() -> params.selectedItem().value().position(),
											(Procedure<DataListControl.SelectedItem>)(item) -> {
												// The row's SKU id comes from the cursor's SkuId
												// column, so the list query must expose that column.
												// A null or malformed value makes UUID.fromString
												// throw. The selection is stored before the pages
												// switch.
												Cursor cursor = item.cursor();
												params.selectedItem().put(new SelectedItem(item.position(), UUID.fromString(cursor.getString(cursor.getColumnIndex("SkuId")))));
												params.currentDetailItem().put(new CurrentDetailItem.Item());
												params.currentGuideItem().put(new CurrentGuideItem.Detail());
											},
											params.listData()),
										(Watchdog) (target) -> params.selectedItem().observe(
											new Procedure<Void>() {
												@Override
												public void execute(Void v) throws Exception {
													// The previous detail content is cleared before it
													// is replaced with content for the newly selected
													// SKU. A reset selection (-1, null) therefore yields
													// detail content built with a null SKU id.
													params.detailData().value().clear();
													params.detailData().put(new BusinessCaseItemEditItemDetailContent(
														params.businessCaseId().value(),
														params.selectedItem().value().skuId()));
													target.announce();
												}
											}, false))
								)
							),
							new MapEntry<>(CurrentGuideItem.Detail.class,
								new OneOfManyControl(
									params.activity()::value,
									(Watchdog) (target) -> params.currentDetailItem().observe((v) -> target.announce(), false),
									() -> params.currentDetailItem().value().getClass(),
									new MapOf<>(
										new MapEntry<>(CurrentDetailItem.Filter.class,
											new TitledControl(
												params.activity()::value,
												new ResourceText(params.activity()::value, R.string.filter),
												new ProgressControl(
													params.activity()::value,
													params.bag(),
													() -> "c425984d-2107-49ad-acee-c8df959aebbd",
													params.filterData(),
													new WatchdogControl(
														new DetailsControl(
															params.activity()::value,
															new GroupControl(
																params.activity()::value,
																new ResourceText(
																	params.activity()::value,
																	R.string.sku),
																new SegmentControl(
																	params.activity()::value,
																	new EditableFieldsControl(
																		params.activity()::value, new StandardField(
																		params.activity()::value,
																		R.string.name,
																		new TextEditControl(
																			params.activity()::value,
																			() -> params.filter().value().name().value(),
																			(value) -> {
																				// Each text edit changes the existing filter in
																				// place instead of putting a new one, so the filter
																				// is announced explicitly to make its observers
																				// reload the list and refresh the menu.
																				params.filter().value().name().change(value);
																				params.filter().announce();
																			}
																		)),
																		new StandardField(
																			params.activity()::value,
																			R.string.code_ean,
																			new TextEditControl(
																				params.activity()::value,
																				() -> params.filter().value().code().value(),
																				(value) -> {
																					// The code/EAN text follows the same
																					// change-then-announce pattern as the name field.
																					params.filter().value().code().change(value);
																					params.filter().announce();
																				}
																			)),
																		new StandardField(
																			params.activity()::value,
																			R.string.products_filter_level,
																			new HierarchySelectEditControl(
																				params.activity()::value,
																				() -> params.filterData().value().hierarchies(),
																				() -> params.filter().value().hierarchyId().value(),
																				(value) -> {
																					// The options for this selector and for the
																					// category, brand, tag and price selectors come from
																					// the loaded filter content. Only the chosen id is
																					// written to the filter.
																					params.filter().value().hierarchyId().change(value);
																					params.filter().announce();
																				}
																			)),
																		new StandardField(
																			params.activity()::value,
																			R.string.category,
																			new HierarchySelectEditControl(
																				params.activity()::value,
																				() -> params.filterData().value().categories(),
																				() -> params.filter().value().categoryId().value(),
																				(value) -> {
																					params.filter().value().categoryId().change(value);
																					params.filter().announce();
																				}
																			)),
																		new StandardField(
																			params.activity()::value,
																			R.string.products_filter_brand,
																			new HierarchySelectEditControl(
																				params.activity()::value,
																				() -> params.filterData().value().brands(),
																				() -> params.filter().value().brandId().value(),
																				(value) -> {
																					params.filter().value().brandId().change(value);
																					params.filter().announce();
																				}
																			)),
																		new StandardField(
																			params.activity()::value,
																			R.string.entity_tag,
																			new MultiSelectEditControl(
																				params.activity()::value,
																				() -> params.filterData().value().tags(),
																				() -> params.filter().value().tagIds().value(),
																				(value) -> {
																					// Tags allow several selections, so the filter
																					// stores the whole chosen set of ids in one change.
																					params.filter().value().tagIds().change(value);
																					params.filter().announce();
																				}
																			)),
																		new StandardField(
																			params.activity()::value,
																			R.string.price,
																			new SelectEditControl(
																				params.activity()::value,
																				() -> params.filterData().value().prices(),
																				() -> params.filter().value().priceId().value(),
																				(value) -> {
																					params.filter().value().priceId().change(value);
																					params.filter().announce();
																				}
																			))
																	)
																)),
															new GroupControl(
																params.activity()::value,
																new ResourceText(
																	params.activity()::value,
																	R.string.business_case_item),
																new SegmentControl(
																	params.activity()::value,
																	new EditableFieldsControl(
																		params.activity()::value,
																		new StandardField(
																			params.activity()::value,
																			R.string.business_case_included,
																			new YesNoFilterSelectionEditControl(
																				params.activity()::value,
																				() -> params.filter().value().included().value(),
																				(value) -> {
																					// The included criterion belongs to the
																					// business-case-item group, separate from the SKU
																					// attributes above, but it is stored in the same
																					// filter object.
																					params.filter().value().included().change(value);
																					params.filter().announce();
																				}
																			))
																	)))),
														(Watchdog) (target) -> params.filter().observe((v) -> target.announce(), false)
													)))),
										new MapEntry<>(CurrentDetailItem.Item.class,
											new ProgressControl(
												params.activity()::value,
												params.bag(),
												() -> "3b49eb0b-8c6b-44df-b1a7-49b3122d2647",
												params.detailData(),
												(Watchdog) (target) -> params.selectedItem().observe((v) -> target.announce(), false),
												new BusinessCaseItemEditItemDetailContent.Control(
													params.activity()::value,
													params.detailData())))))
							)))
				))
		};
	}

	/**
	 * Defers the choice of procedure to a Chest. The chest is asked for the procedure under the
	 * key class each time execute runs, with def as the fallback, so a registration made after
	 * construction still takes effect.
	 */
	public static class ChestProcedure<ARG1, ARG2> implements Procedure<ARG1> {
		private final Value<Chest> chest;
		private final Class<? extends Chest.Source<Procedure<ARG1>, ARG2>> key;
		private final Chest.Source<Procedure<ARG1>, ARG2> def;

		public ChestProcedure(
			Value<Chest> chest,
			Class<? extends Chest.Source<Procedure<ARG1>, ARG2>> key,
			Chest.Source<Procedure<ARG1>, ARG2> def) {
			this.chest = chest;
			this.key = key;
			this.def = def;
		}

		@Override
		public void execute(ARG1 argument) throws Exception {
			// The third take argument is the ARG2 handed to the source. It is null here, which
			// matches the Void parameter used by OnLoadedActionChestSource.
			chest.value().take(key, def, null).execute(argument);
		}
	}

	/**
	 * Selects a given SKU on load: it stores the SKU's row position, looked up in the current list
	 * content, together with the id, then opens the item detail page.
	 */
	private static class SelectSkuInList implements Procedure<BusinessCaseItemEditFeatureParams> {
		private final Value<UUID> skuId;

		public SelectSkuInList(Value<UUID> skuId) {
			this.skuId = skuId;
		}

		@Override
		public void execute(BusinessCaseItemEditFeatureParams params) throws Exception {
			// listData is read directly, so the list content must be available before this runs.
			// That is why it is invoked from the master list's progress control.
			params.selectedItem().put(
				new SelectedItem(
					params.listData().value().positionBySkuId(skuId.value()),
					skuId.value()));
			params.currentDetailItem().put(new CurrentDetailItem.Item());
			params.currentGuideItem().put(new CurrentGuideItem.Detail());
		}
	}

	/**
	 * One-time flag stored in the suitcase under its own class. It is Serializable like the other
	 * suitcase values, so it persists with them.
	 */
	private static final class OnLoadActionProcessed implements Serializable {
		private final boolean value;

		public OnLoadActionProcessed(boolean value) {
			this.value = value;
		}

		public boolean value() {
			return value;
		}
	}

	/**
	 * Key type for the Chest lookup. A procedure registered under this interface runs on load when
	 * no SKU id is supplied.
	 */
	public interface OnLoadedActionChestSource extends Chest.Source<Procedure<BusinessCaseItemEditFeatureParams>, Void> {
	}

	/**
	 * Which guide page is shown is given only by the concrete class, which the code compares with
	 * getClass().equals. The implementations therefore carry no state.
	 */
	public interface CurrentGuideItem extends Serializable {
		final class Master implements CurrentGuideItem {
		}

		final class Detail implements CurrentGuideItem {
		}
	}

	/**
	 * Which content the detail pane shows, the filter form or the selected item's detail, is
	 * likewise encoded by the class alone.
	 */
	public interface CurrentDetailItem extends Serializable {
		final class Filter implements CurrentDetailItem {
		}

		final class Item implements CurrentDetailItem {
		}
	}

	/**
	 * The selected list row, which the list control reads to mark its selection and from which
	 * detail content is built.
	 */
	public static final class SelectedItem implements Serializable {
		private final int position;
		private final UUID skuId;

		/**
		 * Position -1 with a null SKU id means nothing is selected. This is the default value and
		 * the value used whenever the selection is reset.
		 */
		public SelectedItem() {
			this(-1, null);
		}

		public SelectedItem(int position, UUID skuId) {
			this.position = position;
			this.skuId = skuId;
		}

		public int position() throws Exception {
			return position;
		}

		public UUID skuId() throws Exception {
			return skuId;
		}
	}
}
