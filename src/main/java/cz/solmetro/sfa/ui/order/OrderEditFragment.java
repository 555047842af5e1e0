/*
 * Edits one sales order, which the host activity supplies through IOrderProvider. The screen has a
 * header tab of spinners, date pickers and text fields and an items tab listing the order items.
 * Most header listeners compare the new value with the order, drop a CONFIRMED or PROPOSAL order
 * back to NEW, call save() to copy the controls into the order and persist it, then call
 * updateControls() to push the order back into the controls. Changes that can affect prices (order
 * type, delivery date, distributor) go through onAttributeAffectionPricesChanged, which clears the
 * items, recalculates them or asks the user, depending on a setting. The spinner adapters are
 * built in onViewCreated, before onResume calls updateControls, which looks up positions in them.
 */
package cz.solmetro.sfa.ui.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.OrderItemCollection;
import cz.solmetro.sfa.entities.OrderReprocessItemsMode;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuSelectOrderConfig;
import cz.solmetro.sfa.entities.base.DefaultPromoAction;
import cz.solmetro.sfa.entities.base.OrderItemDefaultPromoAction;
import cz.solmetro.sfa.entities.emco.InventoryStatus;
import cz.solmetro.sfa.entities.emco.InventoryStatusesForOrder;
import cz.solmetro.sfa.filters.CustomerAssignedDistributorFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.OrderInfoTypeFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.controls.list.SkuDetailListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.formatters.CustomerDistributorNameFormatter;
import cz.solmetro.sfa.ui.listeners.IOrderProvider;
import cz.solmetro.sfa.ui.skuselect.IOnStopListener;
import cz.solmetro.sfa.ui.skuselect.SkuSelectActivity;
import cz.solmetro.sfa.ui.skuselect.SkuSelectDetailFragment;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Fragment for the order header and item list. It is also the listener for the item delete
 * confirmation, for the stop callback from the SKU detail dialog and for the reprocess-items
 * dialog.
 */
public class OrderEditFragment extends FragmentBase implements ConfirmationDialogFragment.Listener, IOnStopListener, ReprocessItemsOnOrderChangeDialog.Listener {

	/**
	 * Bundle key under which the index of the selected tab is kept across recreation.
	 */
	private static final String SELECTED_TAB = "cz.solmetro.sfa.ui.order.OrderEditFragment.SelectedTab";
	private TextView price;
	private TextView priceWithVat;
	private TextView minPrice;
	private View min_price_panel;
	private Button proposal;
	private Button confirmOrder;
	private View distributor_panel;
	private View skus_in_action_panel;
	private TextView skus_in_action_value;
	private TextView lblCreditBalance;
	private View pnlCreditBalance;
	private Button btnAddUncoveredSkus;
	private TabHost mTabHost;
	private ListView listView;
	private Spinner distributor;
	private Spinner orderType;
	private SfaDateTimePicker delivery;
	private Spinner orderInfoType;
	private OrderItemListAdapter adapter;
	private EditText comment;
	private EditText emailAddress;
	private Spinner spPaymentMode;
	private SfaDateTimePicker requestedProcessing;
	private CheckBox preOrder;
	private Spinner spInventoryStatus;
	private EditText selfAssignedOrderNumber;

	private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;
	private SimpleEntityAdapter<OrderType> orderTypeAdapter;
	private SimpleEntityAdapter<OrderInfoType> orderInfoTypeAdapter;
	private SimpleEntityAdapter<PaymentMode> paymentModeAdapter;
	private SimpleEntityAdapter<InventoryStatus> inventoryStatusAdapter;

	/**
	 * Host activity cast in onAttach. Nearly every method reads the current order through it, so
	 * the order is held by the host, not by this fragment.
	 */
	private IOrderProvider _orderActivity;
	/**
	 * Set by the distributor spinner's touch listener and cleared after each selection event. A
	 * selection made by the user therefore counts as a price-affecting change, while one made in
	 * code by updateControls does not.
	 */
	private boolean _distributorRealTouch;
	/**
	 * Lazily cached answer for canBeUncoveredItemsButtonShown. It is null until first asked, then
	 * fixed for the life of this fragment instance.
	 */
	private Boolean _canBeUncoveredItemsButtonShown;
	/**
	 * Guard for updateControls. Setting spinner selections and the checkbox there can fire the
	 * listeners below, which call updateControls again.
	 */
	private boolean preventRecursion = false;

	@Override
	public void onAttach(Context context) {
		// The host must implement IOrderProvider. Otherwise the cast fails and a
		// ClassCastException with a descriptive message is thrown, so a misconfigured host fails
		// at attach time.
		super.onAttach(context);

		try {
			_orderActivity = (IOrderProvider) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View frame = inflater.inflate(R.layout.order_fragment, container, false);

		// The tab host is optional in the layout. When it is absent, both panels are shown without
		// tabs, and the tab save/restore code below skips it.
		mTabHost = (TabHost) frame.findViewById(R.id.testtabhost1);
		if (mTabHost != null) {
			mTabHost.setup();
			// First tab shows the order settings panel and the second shows the item list. The
			// settings tab is the one selected by default.
			mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator(getString(R.string.header)).setContent(R.id.pnlOrderSettings));
			mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator(getString(R.string.items)).setContent(R.id.pnlOrderItems));
			mTabHost.setCurrentTab(0);
		}

		this.listView = (ListView) frame.findViewById(android.R.id.list);
		this.distributor = (Spinner) frame.findViewById(R.id.distributor);
		this.orderType = (Spinner) frame.findViewById(R.id.order_type);
		this.delivery = frame.findViewById(R.id.delivery);
		this.orderInfoType = (Spinner) frame.findViewById(R.id.order_info_type);
		this.price = (TextView) frame.findViewById(R.id.price);
		this.priceWithVat = (TextView) frame.findViewById(R.id.price_with_vat);
		this.minPrice = (TextView) frame.findViewById(R.id.min_price_value);
		this.min_price_panel = frame.findViewById(R.id.min_price_panel);
		this.distributor_panel = frame.findViewById(R.id.distributor_panel);
		this.spPaymentMode = (Spinner) frame.findViewById(R.id.spPaymentMode);
		this.requestedProcessing = (SfaDateTimePicker) frame.findViewById(R.id.requested_processing);
		this.preOrder = (CheckBox) frame.findViewById(R.id.pre_order);
		this.skus_in_action_panel = frame.findViewById(R.id.skus_in_action_panel);
		this.skus_in_action_value = (TextView) frame.findViewById(R.id.skus_in_action_value);
		this.lblCreditBalance = frame.findViewById(R.id.credit_balance_value);
		this.pnlCreditBalance = frame.findViewById(R.id.credit_balance_panel);

		// Payment mode change: this only acts when the picked mode differs from the order's. A
		// re-selection of the same mode does not reset the state or save.
		this.spPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (!paymentModeAdapter.getItem(position).getId().equals(_orderActivity.getOrder().getPaymentModeId())) {
					// Any edit of a CONFIRMED or PROPOSAL order returns it to NEW, so it has to be
					// confirmed again. The same rule is repeated in the other header listeners.
					if (_orderActivity.getOrder().getState().equals(OrderState.CONFIRMED) || _orderActivity.getOrder().getState().equals(OrderState.PROPOSAL))
						_orderActivity.getOrder().setState(OrderState.NEW);

					// save() reads every control, including this spinner, so the new payment mode
					// reaches the order here rather than through a direct setter.
					save();
					updateControls();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.orderInfoType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The order info type is compared by id with the order's info type uid, and only a
				// real change resets the state and saves.
				if (!orderInfoTypeAdapter.getItem(position).getId().equals(_orderActivity.getOrder().getInfoTypeUid())) {
					if (_orderActivity.getOrder().getState().equals(OrderState.CONFIRMED) || _orderActivity.getOrder().getState().equals(OrderState.PROPOSAL))
						_orderActivity.getOrder().setState(OrderState.NEW);

					save();
					updateControls();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// When the info type spinner is disabled because the order type forbids editing it,
		// tapping its panel explains why. The touch listener below covers the same case on
		// ACTION_UP and returns false, so the event still reaches the panel.
		frame.findViewById(R.id.order_info_type_panel).setOnClickListener((v) -> {
			if (!this.orderInfoType.isEnabled()) {
				ScreenUtils.showToast(getContext(), R.string.editing_order_info_type_is_not_allowed);
			}
		});

		frame.findViewById(R.id.order_info_type_panel).setOnTouchListener((v, e) -> {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (!this.orderInfoType.isEnabled()) {
					ScreenUtils.showToast(getContext(), R.string.editing_order_info_type_is_not_allowed);
				}
			}
			return false;
		});

		this.orderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				OrderType item = orderTypeAdapter.getItem(position);
				Order order = _orderActivity.getOrder();

				// An order type change may change which distributors and info types are valid. The
				// panel is shown at once, and updateControls hides it again for the direct type.
				if (!item.getId().equals(order.getTypeUid())) {
					distributor_panel.setVisibility(View.VISIBLE);

					if (order.getState().equals(OrderState.CONFIRMED) || order.getState().equals(OrderState.PROPOSAL))
						order.setState(OrderState.NEW);

					// Saving first stores the new type in the order. The two reloads that follow
					// then filter by the new type, because loadOrderInfoTypes reads the order's
					// type id.
					save();
					loadDistributors();
					loadOrderInfoTypes();

					// Uses the order type's default info type, or the first entry of the freshly
					// loaded list when the type has none.
					order.setInfoTypeId(item.getDefaultInfoTypeId() == null ? orderInfoTypeAdapter.getItem(0).getId() : item.getDefaultInfoTypeId());

					updateControls();
					// Passing true means existing items are reprocessed according to the reprocess
					// setting, because a new type can change their prices.
					onAttributeAffectionPricesChanged(order, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.comment = (EditText) frame.findViewById(R.id.comment);
		this.emailAddress = (EditText) frame.findViewById(R.id.email_address);

		frame.findViewById(R.id.add_sku).setOnClickListener((v) -> {
			Intent intent = new Intent(getActivity(), OrderSkuSelectActivity.class);
			intent.putExtra("cz.solmetro.sfa.ui.order.OrderSkuSelectActivity.OrderId", _orderActivity.getOrder().getId());
			intent.putExtra("cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.ItemViewType", SfaPreferences.getCatalogModeInSkuSelect() ? SkuSelectActivity.ItemViewType.CatalogView : SkuSelectActivity.ItemViewType.ListView);
			startActivityForResult(intent, 1);
		});

		View btnAddSkuFromCatalog = frame.findViewById(R.id.add_sku_from_catalog);
		if (btnAddSkuFromCatalog != null) {
			btnAddSkuFromCatalog.setOnClickListener((v) -> {
				Intent intent = new Intent(getActivity(), OrderSkuSelectActivity.class);
				intent.putExtra("cz.solmetro.sfa.ui.order.OrderSkuSelectActivity.OrderId", _orderActivity.getOrder().getId());
				intent.putExtra("cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.ItemViewType", SkuSelectActivity.ItemViewType.CatalogView);
				startActivityForResult(intent, 1);
			});
		}

		// The delivery picker may not be cleared. A null date from it is ignored, so the order
		// always keeps a delivery date.
		this.delivery.setNothingAllowed(false);
		this.delivery.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {

			@Override
			public void onDateChanged(View v, SfaDate date) {

				if (date == null) return;

				Order order = _orderActivity.getOrder();

				if (!order.getDeliveryDate().equals(date)) {
					if (order.getState().equals(OrderState.CONFIRMED) || order.getState().equals(OrderState.PROPOSAL))
						order.setState(OrderState.NEW);

					order.setDeliveryDate(date);
					save();

					// The delivery date can change which prices apply, so the items are
					// reprocessed after the new date has been saved.
					onAttributeAffectionPricesChanged(order, true);
				}
			}

			@Override
			public void onTimeChanged(View v, SfaTime date) {
			}
		});

		this.requestedProcessing.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {

			@Override
			public void onDateChanged(View v, SfaDate date) {

				// Clearing the requested processing date is treated as choosing today. For
				// example, an empty picker stores today's date, not null.
				if (date == null) date = SfaDate.getToday();

				if (!_orderActivity.getOrder().getRequestedProcessingDate().equals(date)) {
					if (_orderActivity.getOrder().getState().equals(OrderState.CONFIRMED) || _orderActivity.getOrder().getState().equals(OrderState.PROPOSAL))
						_orderActivity.getOrder().setState(OrderState.NEW);

					_orderActivity.getOrder().setRequestedProcessingDate(date);
					save();
					updateControls();
				}
			}

			@Override
			public void onTimeChanged(View v, SfaTime date) {
			}
		});

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Re-renders the rows on each click so that the single checked row is drawn with its
		// current look.
		listView.setOnItemClickListener((l, v, position, id) -> {
			adapter.notifyDataSetChanged();
		});

		this.confirmOrder = (Button) frame.findViewById(R.id.confirm);
		this.confirmOrder.setOnClickListener((v) -> {
			final Order order = _orderActivity.getOrder();

			// Confirmation runs its checks in order and stops at the first one that fails. First,
			// a non-direct order needs a distributor. Next, the delivery date must not be earlier
			// than the requested processing date. Last, the total without VAT must reach the
			// minimum price when one is set.
			if (order == null) return;

			// Saves the controls first, so every check below sees the values now on screen.
			save();

			if (!order.getTypeUid().equals(OrderType.DirectTypeUid) && order.getDistributor() == null) {
				ScreenUtils.showToast(getActivity(), R.string.transfer_order_distributor_required);
			} else if (order.getDeliveryDate().compareTo(order.getRequestedProcessingDate()) < 0) {
				ScreenUtils.showToast(getActivity(), R.string.delivery_date_can_not_be_lower_than_requested_processing_date, Toast.LENGTH_LONG);
			} else if (order.getMinPriceWithoutVat() != null && order.getTotalPriceWithoutVat().lessThan(order.getMinPriceWithoutVat())) {
				ScreenUtils.showToast(getActivity(), R.string.total_price_of_order_is_less_than_min_value, Toast.LENGTH_LONG);
			} else {
				// The credit limit counts as exceeded when the customer's orders without VAT, plus
				// this order, plus unpaid receipts with VAT, are more than the limit. For example,
				// a limit of 1000 with 600, 300 and 200 gives 1100, which is over the limit.
				boolean isCreditL = order.getCustomer().getCreditLimit() != null && order.getCustomer().getTotalPriceWitoutVATofAllOrders().add(order.getTotalPriceWithoutVat()).add(order.getCustomer().getTotalUnpaidPriceWithVATofAllReceipts()).moreThan(order.getCustomer().getCreditLimit());

				List<OrderItem> invalidItems = order.getItemCollection().getInvalidItems(order);
				// Invalid items and an exceeded limit do not block confirmation. They only add
				// warnings to the question, and the user may still confirm.
				if (invalidItems.size() > 0 || isCreditL) {
					StringBuilder stringBuilder = new StringBuilder();

					if (invalidItems.size() > 0) {
						stringBuilder.append(getString(R.string.really_confirm_order_with_erase));
					}

					if (isCreditL) {
						if (stringBuilder.length() > 0) stringBuilder.append("\n");
						// Shows the remaining balance, computed as in setOverallInfo. With the
						// numbers above it is 1000 − (600 + 300) − 200 = −100.
						String creditBalance = TextUtils.formatDecimal(order.getCustomer().getCreditLimit().subtract(order.getCustomer().getTotalPriceWitoutVATofAllOrders().add(order.getTotalPriceWithoutVat())).subtract(order.getCustomer().getTotalUnpaidPriceWithVATofAllReceipts()));
						stringBuilder.append(getString(R.string.insufficient_customer_credit_balance, creditBalance));
					}

					new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_about_blue).setTitle(R.string.confirm_order).setMessage(stringBuilder.toString()).setPositiveButton(R.string.yes, (dialog, which) -> {
						// Invalid items are removed only once the user agrees, and only before
						// renumbering, so the positions left behind have no gaps.
						if (invalidItems.size() > 0) {
							order.getItemCollection().removeInvalidItems(order);
						}
						reorderOrderItemPositions(order);
						// Only NEW or PROPOSAL orders become CONFIRMED. For any other state the
						// dialog does nothing, and the activity stays open.
						if (order.getState().equals(OrderState.NEW) || order.getState().equals(OrderState.PROPOSAL)) {
							order.setState(OrderState.CONFIRMED);
							SfaApp.getInstance().getDao(Order.class).save(order);
							confirmOrder.setVisibility(View.GONE);
							proposal.setVisibility(View.GONE);
							// Finishing the host closes the editor once the order is confirmed, so
							// no further edits reach the confirmed order from this screen.
							getActivity().finish();
						}
					}).setNegativeButton(R.string.no, null).show();
				} else {
					new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_about_blue).setTitle(R.string.confirm_order).setMessage(R.string.really_confirm_order).setPositiveButton(R.string.yes, (dialog, which) -> {
						reorderOrderItemPositions(order);
						if (order.getState().equals(OrderState.NEW) || order.getState().equals(OrderState.PROPOSAL)) {
							order.setState(OrderState.CONFIRMED);
							SfaApp.getInstance().getDao(Order.class).save(order);
							confirmOrder.setVisibility(View.GONE);
							proposal.setVisibility(View.GONE);
							getActivity().finish();
						}
					}).setNegativeButton(R.string.no, null).show();
				}
			}
		});

		this.proposal = (Button) frame.findViewById(R.id.proposal);
		this.proposal.setOnClickListener((v) -> {
			Order order = _orderActivity.getOrder();

			if (order == null) return;

			// The order is saved before the question, so the current control values are kept even
			// if the user answers no.
			save();

			new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_about_blue).setTitle(R.string.save_as_proposal).setMessage(R.string.really_save_as_proposal).setPositiveButton(R.string.yes, (dialog, which) -> {
				// Only a NEW order can become a proposal, and saving it closes the editor.
				if (order.getState().equals(OrderState.NEW)) {
					order.setState(OrderState.PROPOSAL);
					SfaApp.getInstance().getDao(Order.class).save(order);
					proposal.setVisibility(View.GONE);
					getActivity().finish();
				}
			}).setNegativeButton(R.string.no, null).show();
		});

		this.btnAddUncoveredSkus = frame.findViewById(R.id.btnAddUncoveredSkus);
		this.btnAddUncoveredSkus.setOnClickListener((v) -> {

			Order order = _orderActivity.getOrder();
			if (order == null) return;

			// Copies items from the last order that were not yet covered, and reports how many
			// were added with a plural string. When none were added, a separate message says so.
			int numberOfAddedItems = order.addUncoveredItemsFromLastOrder();
			if (numberOfAddedItems > 0) {
				updateControls();
				ScreenUtils.showToast(getActivity(), getResources().getQuantityString(R.plurals.number_of_items_were_added, numberOfAddedItems, numberOfAddedItems));
			} else {
				ScreenUtils.showToast(getActivity(), getResources().getString(R.string.no_items_were_added));
			}
		});

		// Marks the next selection event as user-driven. Returning false lets the spinner still
		// handle the touch.
		this.distributor.setOnTouchListener((v, e) -> {
			_distributorRealTouch = true;
			return false;
		});
		this.distributor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				final Order order = _orderActivity.getOrder();

				// For a CONFIRMED or PROPOSAL order, the distributor id before and after save() is
				// compared. Only a real change, including going from none to one, drops the order
				// to NEW and triggers price handling.
				if (order.getState().equals(OrderState.CONFIRMED) || order.getState().equals(OrderState.PROPOSAL)) {
					UUID originalDistributorId = order.getDistributorId();
					save();
					if ((originalDistributorId == null && order.getDistributorId() != null) || (originalDistributorId != null && !originalDistributorId.equals(order.getDistributorId()))) {
						order.setState(OrderState.NEW);
						SfaApp.getInstance().getDao(Order.class).save(order);

						updateControls();
						onAttributeAffectionPricesChanged(order, _distributorRealTouch);
					}
				}

				// Index 0 of the distributor list can be null (not assigned), so getSelectedItem()
				// and the resulting id may be null.
				UUID newDistributorId = null;
				if (distributor.getSelectedItem() != null) {
					newDistributorId = distributorAdapter.getItem(distributor.getSelectedItemPosition()).getId();
				}

				// Covers a NEW order, whose distributor has not yet been written by save(). In the
				// branch above save() has already run, so the ids are already equal there.
				if (!EqualUtils.areEqual(newDistributorId, order.getDistributorId())) {
					save();
					onAttributeAffectionPricesChanged(order, _distributorRealTouch);
				}
				// Reset after every event, so that a later selection made in code is not mistaken
				// for a user touch.
				_distributorRealTouch = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				save();
				_distributorRealTouch = false;
			}
		});

		// Ignores events where the checkbox already matches the order. This includes the
		// setChecked call made in updateControls.
		preOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
			Order order = _orderActivity.getOrder();

			if (order.getIsPreOrder() == isChecked) return;

			if (order.getState().equals(OrderState.CONFIRMED) || order.getState().equals(OrderState.PROPOSAL))
				order.setState(OrderState.NEW);

			order.setIsPreOrder(isChecked);
			save();
			updateControls();
		});

		this.spInventoryStatus = (Spinner) frame.findViewById(R.id.spInventoryStatus);
		this.spInventoryStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The inventory status list starts with a null entry, so the ids are compared with
				// a null-tolerant equality rather than equals().
				if (!EqualUtils.areEqual(getNullableId(inventoryStatusAdapter.getItem(position)), _orderActivity.getOrder().getInventoryStatusId())) {
					if (_orderActivity.getOrder().getState().equals(OrderState.CONFIRMED) || _orderActivity.getOrder().getState().equals(OrderState.PROPOSAL))
						_orderActivity.getOrder().setState(OrderState.NEW);

					save();
					updateControls();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.selfAssignedOrderNumber = frame.findViewById(R.id.self_assigned_order_number);

		return frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapters must exist before updateControls runs, because it looks up spinner
		// positions in them. The order type list is loaded before the info type and distributor
		// lists, which are filtered by the order's type.
		this.loadOrderTypes();
		this.loadOrderInfoTypes();
		this.loadDistributors();
		this.loadPaymentModes();
		loadInventoryStatuses();

		// Each row gets edit and SKU detail actions in one group and a remove action in another,
		// all applied to the items held by the list adapter.
		this.adapter = new OrderItemListAdapter(//
				// These data binders are set to ListAdapter, and gets in touch with items in iternal ListAdapter data list
				new ActionBarListItemControl<>(//
						new DefaultListItemControl<OrderItem>(new OrderItemListItemControl()),

						() -> listView,

						new IterableOf<>(//
								new EditListItemAction<OrderItem>(this::getActivity, item -> {
									// The header is saved before the SKU detail dialog opens, so
									// the dialog works with the current order. When the dialog
									// stops, it calls back onStopCalled here.
									save();
									SkuSelectDetailFragment.newInstance(this, new SkuSelectOrderConfig(), this._orderActivity.getOrder(), item).show(this.getFragmentManager(), ""); //
								}),

								new SkuDetailListItemAction<OrderItem>(() -> (AppCompatActivity) getActivity()) //
						),

						new IterableOf<>(//
								new RemoveListItemAction<OrderItem>(this::getActivity, item -> {
									// The item id travels with the dialog. The
									// "ConfirmationDialog" tag is what onPositiveClick checks to
									// delete the item.
									ConfirmationDialogFragment.newDeleteRecordDialogInstance(OrderEditFragment.this, item.getId(), null, item.getSku().getShortName()).show(getFragmentManager(), "ConfirmationDialog");
								}) //
						)//
				));

		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the tab chosen before recreation. The value is saved in
			// onSaveInstanceState.
			if (savedInstanceState.containsKey(SELECTED_TAB)) {
				int currentTab = savedInstanceState.getInt(SELECTED_TAB);
				if (mTabHost != null)
					mTabHost.setCurrentTab(currentTab);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		((OrderEditActivity) _orderActivity).reloadOrder();

		SfaApp.getInstance().getDao(Order.class).refresh(_orderActivity.getOrder());

		updateControls();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Every pause writes the controls back into the order and the database. Typed text such as
		// the comment and e-mail address is therefore kept without a separate listener.
		save();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the item adapter. Code that still reaches the adapter after destroy, such as
		// updateFromOutside, would then find it null.
		adapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mTabHost != null)
			outState.putInt(SELECTED_TAB, mTabHost.getCurrentTab());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				// Request code 1 is the SKU selection started by both add buttons. Whatever the
				// result code, the items are reloaded and the order totals are rebuilt from them
				// before the list is redrawn.
				_orderActivity.getOrder().resetItems();
				_orderActivity.getOrder().updateByItems();
				updateList();
				break;
		}
	}

	private void updateControls() {

		// A nested call made while controls are being set returns at once, so listener-triggered
		// refreshes do not recurse.
		if (preventRecursion) {
			return;
		}
		preventRecursion = true;

		Order order = _orderActivity.getOrder();

		if (order != null) {

			if (order.getDistributor() != null) {
				// The distributor spinner is positioned only when the order has one. Otherwise it
				// keeps its current selection.
				int pos = this.distributorAdapter.getPosition(order.getDistributor().getId());
				this.distributor.setSelection(pos);
			}

			int pos = this.orderTypeAdapter.getPosition(order.getType().getId());
			this.orderType.setSelection(pos);

			// The info type is looked up by entity. Whether it can be edited comes from the order
			// type.
			pos = this.orderInfoTypeAdapter.getPosition(order.getInfoType(), true);
			this.orderInfoType.setSelection(pos);
			this.orderInfoType.setEnabled(order.getType().getIsInfoTypeEditableOnClient());

			this.comment.setText(order.getComment());
			this.emailAddress.setText(order.getNotifyProcessedToEmailAddress());
			this.delivery.setSelectedDate(order.getDeliveryDate());
			this.requestedProcessing.setSelectedDate(order.getRequestedProcessingDate());
			this.preOrder.setChecked(order.getIsPreOrder());

			// Selects the order's payment mode, or the customer's when the order's mode is not
			// found in the adapter.
			CommonListAdapterUtils.setAlternateValueToSpinnerIfNotFound(spPaymentMode, paymentModeAdapter, order.getPaymentMode(), order.getCustomer().getPaymentMode());

			if (order.getTypeUid().equals(OrderType.DirectTypeUid)) {
				this.distributor_panel.setVisibility(View.GONE);
			} else {
				this.distributor_panel.setVisibility(View.VISIBLE);
			}

			this.btnAddUncoveredSkus.setVisibility(canBeUncoveredItemsButtonShown() ? View.VISIBLE : View.GONE);

			// Button rules: NEW shows confirm and proposal, PROPOSAL shows only confirm, and any
			// other state hides both.
			if (order.getState().equals(OrderState.NEW)) {
				this.confirmOrder.setVisibility(View.VISIBLE);
				this.proposal.setVisibility(View.VISIBLE);
			} else if (order.getState().equals(OrderState.PROPOSAL)) {
				this.confirmOrder.setVisibility(View.VISIBLE);
				this.proposal.setVisibility(View.GONE);
			} else {
				this.confirmOrder.setVisibility(View.GONE);
				this.proposal.setVisibility(View.GONE);
			}

			if (order.getState().equals(OrderState.PROPOSAL)) {
				getActivity().setTitle(R.string.order_proposal);
			} else {
				getActivity().setTitle(R.string.order);
			}

			this.spInventoryStatus.setSelection(this.inventoryStatusAdapter.getPosition(order.getInventoryStatusId()));
			// The inventory status can only be changed while the order has no items.
			this.spInventoryStatus.setEnabled(order.getItemCollection().getSize() == 0);

			this.selfAssignedOrderNumber.setText(order.getSelfAssignedOrderNumber());
		}

		// Runs even when the order is null, but updateList itself does nothing for a null order.
		updateList();

		// Cleared only at the end, so every listener fired while the controls were being set saw
		// the guard raised.
		preventRecursion = false;
	}

	private void updateList() {
		Order order = _orderActivity.getOrder();
		if (order != null) {
			OrderItemCollection itemCollection = order.getItemCollection();
			// Active items are sorted by position before binding, so the list follows item
			// positions.
			itemCollection.sortActiveItemsByPosition();
			adapter.setItems(itemCollection);

			setOverallInfo(order);
		}
	}

	private void loadPaymentModes() {
		paymentModeAdapter = CommonListAdapterUtils.loadPaymentModes(getActivity(), spPaymentMode, false);
	}

	private void loadInventoryStatuses() {
		// After the adapter is created, a null entry is inserted at the head of the list for "not
		// assigned". The list therefore mixes real statuses with one null.
		ListOf<InventoryStatus> statusList = new ListOf<>(new InventoryStatusesForOrder());

		this.inventoryStatusAdapter = Utils.createSimpleEntityAdapter(getActivity(), statusList, new DefaultNameFormatter(R.string.not_assigned));
		statusList.add(0, null);
		this.inventoryStatusAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		this.spInventoryStatus.setAdapter(this.inventoryStatusAdapter);
	}

	private void loadDistributors() {

		CustomerDistributorFilter filter = new CustomerDistributorFilter();
		filter.state = EntityState.Active;
		// Only active distributors in the order's area are candidates.
		filter.areaId = _orderActivity.getOrder().getAreaId();

		List<CustomerDistributor> distributorList = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);

		List<CustomerDistributor> setupList = new EntityCollection<>();

		// We shoud not show unassigned distributor if setup is on.
		if (Setting.getCustomerAssignedDistributorsEnabled() && CatalogContainer.OrderTypes.Transfer.equals(_orderActivity.getOrder().getType().getId())) {
			CustomerAssignedDistributorFilter assigDistFilter = new CustomerAssignedDistributorFilter();
			assigDistFilter.state = EntityState.Active;
			assigDistFilter.customerId = _orderActivity.getOrder().getCustomerId();

			for (CustomerAssignedDistributor cd : this.getDao(CustomerAssignedDistributor.class).getByFilter(assigDistFilter)) {
				// only distributors available for the order's area are used
				if (distributorList.contains(cd.getCustomerDistributor()))
					setupList.add(cd.getCustomerDistributor());
			}

			// If no valid distributor assigned, we should allow at least "Unassigned" option
			if (setupList.isEmpty()) {
				// With no qualifying assigned distributor, the single null entry lets the spinner
				// show "not assigned".
				setupList.add(0, null);
			}
		} else {
			// Otherwise every area distributor is listed, sorted, with null first as "not
			// assigned".
			setupList.addAll(distributorList);
			Collections.sort(setupList);
			setupList.add(0, null);
		}

		this.distributorAdapter = Utils.createSimpleEntityAdapter(getActivity(), setupList, new CustomerDistributorNameFormatter(R.string.not_assigned));
		this.distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		this.distributor.setAdapter(this.distributorAdapter);
	}

	private void loadOrderTypes() {

		// The order itself supplies the types it may take, which limits the choices in the type
		// spinner.
		List<OrderType> typeList = _orderActivity.getOrder().getAllowedTypes();
		this.orderTypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), typeList, new DefaultNameFormatter(R.string.not_assigned));
		this.orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		this.orderType.setAdapter(this.orderTypeAdapter);
	}

	private void loadOrderInfoTypes() {

		OrderInfoTypeFilter filter = new OrderInfoTypeFilter();
		filter.state = EntityState.Active;
		// Only active info types belonging to the order's current type are offered.
		filter.orderTypeId = _orderActivity.getOrder().getTypeId();

		EntityCollection<OrderInfoType> orderInfoList = new EntityCollection<>(OrderInfoType.getDao(), filter);

		this.orderInfoTypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), orderInfoList, new DefaultNameFormatter(R.string.not_assigned));
		this.orderInfoTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		this.orderInfoType.setAdapter(this.orderInfoTypeAdapter);
	}

	/**
	 * Copies every header control into the order and saves it through the order DAO. The type and
	 * info type spinners must have a selected item, because both are cast and dereferenced.
	 */
	public void save() {

		Order order = _orderActivity.getOrder();

		order.setType((OrderType) this.orderType.getSelectedItem());
		order.setInfoTypeId(((OrderInfoType) this.orderInfoType.getSelectedItem()).getId());

		// A direct order never keeps a distributor, whatever the hidden distributor spinner shows.
		if (order.getTypeUid().equals(OrderType.DirectTypeUid)) {
			order.setDistributorId(null);
		} else {
			order.setDistributorId(this.distributor.getSelectedItem() != null ? ((CustomerDistributor) this.distributor.getSelectedItem()).getId() : null);
		}

		order.setComment(this.comment.getText().toString());
		order.setNotifyProcessedToEmailAddress(this.emailAddress.getText().toString());
		order.setPaymentMode(((PaymentMode) spPaymentMode.getSelectedItem()));
		order.setInventoryStatusId(getNullableId((InventoryStatus) spInventoryStatus.getSelectedItem()));
		order.setSelfAssignedOrderNumber(this.selfAssignedOrderNumber.getText().toString());

		SfaApp.getInstance().getDao(Order.class).save(order);
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer requestedYear) {

		// Confirmation from a dialog tagged "ClearItemsOnSupplierChanged" removes all items and
		// rebuilds the totals.
		if ("ClearItemsOnSupplierChanged".equals(dialog.getTag())) {
			Order order = _orderActivity.getOrder();
			order.getItemCollection().removeAll();
			order.updateByItems();
			// Clears the checked row, because the checked item may no longer exist.
			listView.setItemChecked(ListView.INVALID_POSITION, true);
			updateControls();
		}

		if ("ConfirmationDialog".equals(dialog.getTag())) {
			try {
				OrderItem item;
				Order order = _orderActivity.getOrder();
				// Loads the item by the id carried in the dialog and passes it to changeItem with
				// a quantity of −1. The item is then marked for deletion and saved. A database
				// error is only printed, and the list is not refreshed in that case.
				item = this.getDao(OrderItem.class).load(id);
				order.changeItem(item.getId(), new SfaDecimal(-1), null);

				this.setOverallInfo(order);

				item.setDeleteRequested(true);
				item.save();

				listView.setItemChecked(ListView.INVALID_POSITION, true);
				updateControls();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer requestedYear) {
	}
	
	/**
	 * Sets price and credit balance information to a screen
	 */
	private void setOverallInfo(Order order) {

		// Refreshes the minimum price, the totals with and without VAT, the SKU-in-action count
		// and the credit balance. Each value is drawn red through HTML font tags when it fails its
		// rule.
		if (order != null) {

			if (order.getMinPriceWithoutVat() != null) {
				this.min_price_panel.setVisibility(View.VISIBLE);
				// Red when the total is below the minimum. For example, a total of 80 against a
				// minimum of 100 is shown red.
				boolean lessThanMinValue = order.getTotalPriceWithoutVat().lessThan(order.getMinPriceWithoutVat());

				String strMinPrice = (lessThanMinValue ? "<font color='#FF0000'>" : "") + TextUtils.formatPriceWithCurrency(order.getMinPriceWithoutVat());
				if (lessThanMinValue)
					strMinPrice += "</font>";

				minPrice.setText(Html.fromHtml(strMinPrice));
			} else {
				this.min_price_panel.setVisibility(View.GONE);
			}

			this.price.setText(TextUtils.formatPriceWithCurrency(order.getTotalPriceWithoutVat()));
			this.priceWithVat.setText(TextUtils.formatPriceWithCurrency(order.getTotalPriceWithVat()));
			if (getResources().getBoolean(R.bool.is_rumako_custom)) {
				int skus_in_action = order.getSkusInAction();
				// The count is drawn red when it is not a multiple of six. For example, 7 leaves 1
				// and shows red, while 12 leaves 0 and shows plainly. This panel exists only when
				// the custom build flag is set.
				boolean skuCountEnough = skus_in_action % 6 > 0;

				String skuCount = (skuCountEnough ? "<font color='#FF0000'>" : "") + TextUtils.formatInteger(skus_in_action);
				if (skuCountEnough)
					skuCount += "</font>";

				this.skus_in_action_panel.setVisibility(View.VISIBLE);
				this.skus_in_action_value.setText(Html.fromHtml(skuCount));
			} else {
				this.skus_in_action_panel.setVisibility(View.GONE);
			}

			if (order.getCustomer().getCreditLimit() != null) {

				// The balance is the limit minus the customer's orders and this order (both
				// without VAT), minus unpaid receipts with VAT. A negative result is drawn red.
				SfaDecimal creditBalanceSfaDecimal = order.getCustomer().getCreditLimit().subtract(order.getCustomer().getTotalPriceWitoutVATofAllOrders().add(order.getTotalPriceWithoutVat())).subtract(order.getCustomer().getTotalUnpaidPriceWithVATofAllReceipts());
				boolean lessZero = creditBalanceSfaDecimal.lessThan(SfaDecimal.ZERO);

				String strCreditBalanceDisplay = (lessZero ? "<font color='#FF0000'>" : "") + TextUtils.formatDecimal(creditBalanceSfaDecimal);
				if (lessZero)
					strCreditBalanceDisplay += "</font>";

				this.lblCreditBalance.setText(Html.fromHtml(strCreditBalanceDisplay));
				this.pnlCreditBalance.setVisibility(View.VISIBLE);
			} else {
				this.pnlCreditBalance.setVisibility(View.GONE);
			}
		}
	}

	private boolean canBeUncoveredItemsButtonShown() {

		// The setting is checked on every call. Only the previous-order lookup is cached.
		if (!Setting.allowAddingUncoveredItemsForOrder()) {
			return false;
		}

		Order order = _orderActivity.getOrder();
		if (order == null) {
			return false;
		}

		if (_canBeUncoveredItemsButtonShown == null) {
			// The button is offered only when a previously delivered order of the same type
			// exists.
			_canBeUncoveredItemsButtonShown = order.getPreviousDeliveredOrderOfTheSameType() != null;
		}

		return _canBeUncoveredItemsButtonShown;
	}

	@Override
	public void onStopCalled(Fragment from) {

		// Called when the SKU detail dialog stops, so the totals, rows and controls reflect its
		// edits.
		updateFromOutside();
	}

	private void updateFromOutside() {
		setOverallInfo(_orderActivity.getOrder());
		adapter.notifyDataSetChanged();

		updateControls();
	}

	@Override
	public void onPositiveClick(ReprocessItemsOnOrderChangeDialog dialog, OrderReprocessItemsMode action) {
		// The dialog's chosen mode is applied directly. That dialog is shown only by the boolean
		// overload when the setting is ASK.
		onAttributeAffectionPricesChanged(_orderActivity.getOrder(), action);
	}

	private void onAttributeAffectionPricesChanged(Order order, boolean reprocess) {
		// Cached customer price data is always dropped, even when nothing is reprocessed, so later
		// lookups use current order attributes.
		order.getCustomer().resetPriceData();

		// Nothing more happens when the change was not user-driven or the order has no items.
		if (!reprocess || order.getItems().size() == 0) {
			// nop if order has no items
			return;
		}

		OrderReprocessItemsMode reprocessItemsOnOrderChange = Setting.getOrderReprocessItemsOnOrderChange();

		// ASK opens a dialog, whose positive click calls the mode overload. Any other setting
		// value is applied at once.
		if (reprocessItemsOnOrderChange.equals(OrderReprocessItemsMode.ASK)) {
			ReprocessItemsOnOrderChangeDialog dialog = new ReprocessItemsOnOrderChangeDialog();
			dialog.show(getChildFragmentManager(), "Confirm");
		} else {
			onAttributeAffectionPricesChanged(order, reprocessItemsOnOrderChange);
		}
	}

	/**
	 * CLEAR removes all items, and RECALCULATE reprices each remaining item. Any other mode only
	 * rebuilds the totals, as do these two, before the controls are refreshed.
	 */
	private void onAttributeAffectionPricesChanged(Order order, OrderReprocessItemsMode resolution) {

		if (resolution.equals(OrderReprocessItemsMode.CLEAR)) {
			order.getItemCollection().removeAll();
			ScreenUtils.showToast(getContext(), R.string.order_reprocess_items_on_order_change_action_clear);
		} else if (resolution.equals(OrderReprocessItemsMode.RECALCULATE)) {
			try {
				OrderItemCollection itemCollection = order.getItemCollection();
				// Invalid items are dropped before repricing, so only items still allowed on the
				// order are recalculated.
				itemCollection.removeInvalidItems(order);

				// Collects the promotions available for the order on its price-decisive date.
				// Without an activity the list is empty.
				List<PromoAction> promoActions = order.getActivity() == null ? new ArrayList<>() : order.getActivity().getAvailablePromoActionsForOrder(//
						PromoAction.class, //
						order.getPriceDecisiveDate(), //
						null, //
						order //
				);

				for (OrderItem item : itemCollection) {
					try {
						CustomerPriceFinderData priceData = order.getPriceData(item.getSku(), item.getPackage());

						PromoAction promoAction = null;

						// In best-price mode the item gets the promotion with the lowest
						// discounted unit price. In any other mode promoAction stays null, so the
						// item's promotion is cleared.
						if (new DefaultPromoAction().value() == OrderItemDefaultPromoAction.BEST_PRICE) {
							OrderItemCalculator.OrderItemCalculatorData calculationData = OrderItemCalculator.calculatePrice(//
									item.getSku(), //
									priceData, //
									null, //
									order.getCustomer().getInvoiceRabat(), //
									item.getOrder().getTypeId().equals(OrderType.TransferTypeUid) //
							);

							for (PromoAction action : promoActions) {

								if (action.getBySku(item.getSku()) != null) {
									OrderItemCalculator.OrderItemCalculatorData iCalc = OrderItemCalculator.calculatePrice(//
											item.getSku(), //
											priceData, //
											action, //
											order.getCustomer().getInvoiceRabat(), //
											item.getOrder().getTypeId().equals(OrderType.TransferTypeUid) //
									);
									// Each promotion is first compared with the undiscounted base
									// price, then with the best discounted price found so far. For
									// example, with a base of 10 and promotions giving 9 and then
									// 8.5, the second one wins.
									if (iCalc.PricePerBasicUnitWithDiscount.lessThan(promoAction == null ? calculationData.PricePerBasicUnitWithoutDiscount : calculationData.PricePerBasicUnitWithDiscount)) {
										calculationData = iCalc;
										promoAction = action;
									}
								}
							}
						}

						item.setPromoAction(promoAction);

						item.setCustomerNumber(priceData.getCustomerNumber());
						item.setDistributorNumber(priceData.getDistributorNumber());
						// The final price is computed again with the chosen promotion and the
						// item's own invoice rabat. This is the result stored on the item.
						OrderItemCalculator.OrderItemCalculatorData orderCalculationData = OrderItemCalculator.calculatePrice(//
								item.getSku(), //
								priceData, //
								item.getPromoAction(), //
								item.getCustomerInvoiceRabat(), //
								item.getOrder().getTypeId().equals(OrderType.TransferTypeUid) //
						);

						item.setBasePricePerBasicUnit(orderCalculationData.PricePerBasicUnitWithoutDiscount);

						// The divided rate is stored as a percentage. For example, 0.15 becomes
						// 15, and the same value is used for both the standard and the actual
						// discount.
						item.setStandardDiscountRate(orderCalculationData.DiscountRateDivided.multiply(100));
						item.setDiscountRate(orderCalculationData.DiscountRateDivided.multiply(100));

						item.setPricePerBasicUnit(orderCalculationData.PricePerBasicUnitWithDiscount);
						item.recalcPrices();
						// Items are saved one at a time. If one fails, those before it stay saved,
						// and the logged exception is rethrown unchecked.
						item.save();
					} catch (Exception ex) {
						LogMessage.logException(ex);
						throw new RuntimeException(ex);
					}
				}
				ScreenUtils.showToast(getContext(), R.string.order_reprocess_items_on_order_change_action_recompute);
			} catch (Exception ex) {
				LogMessage.logException(ex);
				throw new RuntimeException(ex);
			}
		}
		// Totals are rebuilt from the items in every mode, and the screen is then refreshed.
		order.updateByItems();
		updateControls();
	}

	/**
	 * Renumbers positions from 1 without gaps. Active items come first in their old position
	 * order, then inactive ones. For example, active items at 5 and 2 become 2 and 1, and an
	 * inactive item at 3 becomes 3.
	 */
	private void reorderOrderItemPositions(Order order) {
		try {
			List<OrderItem> orderedActiveItems = new ArrayList<>();
			List<OrderItem> orderedInactiveItems = new ArrayList<>();

			for (OrderItem item : order.getItemCollection().getItems()) {
				if (item.getState() == EntityState.Active) {
					orderedActiveItems.add(item);
				}
				if (item.getState() == EntityState.Inactive) {
					orderedInactiveItems.add(item);
				}
			}

			Collections.sort(orderedActiveItems, Comparator.comparingInt(OrderItem::getPosition));
			Collections.sort(orderedInactiveItems, Comparator.comparingInt(OrderItem::getPosition));

			int newPosition = 1;
			for (OrderItem item : orderedActiveItems) {
				item.setPosition(newPosition++);
				item.save();
			}

			for (OrderItem item : orderedInactiveItems) {
				item.setPosition(newPosition++);
				item.save();
			}
		} catch (Exception ex) {
			// Errors are only logged, so confirmation goes on even if renumbering failed part way
			// through.
			LogMessage.logException(ex);
		}
	}
}
