/*
 * Builds the full upload block: registerSteps, called from the constructor, registers entity
 * upload steps in four batches. Each batch has its own list, which every step in it receives, and
 * each batch ends with a SendUploadStep that gets the same list. In order, the batches cover
 * customer master data, then days, trips, activities, orders, sales, receipts, complaints and
 * business cases, then stock movements, compensation accounts, inventories and POS issues, and
 * last blobs, locations, stopwatch and journey logs plus steps added by each module. The Receipt
 * and SkuMovement steps get private list modifiers that sort the lists handed to them.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobRelation;
import cz.solmetro.amber.entities.SequenceGeneratorData;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.module.Module;
import cz.solmetro.amber.sync.items.blocks.TenantBaseBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.EntityUploadStep;
import cz.solmetro.amber.sync.items.steps.EntityUploadStep.UploadListModificator;
import cz.solmetro.amber.sync.items.steps.SendUploadStep;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestTrace;
import cz.solmetro.sfa.entities.CashRegisterOptimization;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerCompensationAccount;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerSeason;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FiscalJournal;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.Stopwatch;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UploadSync extends TenantBaseBlock {

	public UploadSync(SyncGroup group, ITenant tenant) {
		super(group, tenant);
		registerSteps(tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sending_data);
	}

	private void registerSteps(ITenant tenant) {
		Context context = getContext();
		// First batch: SequenceGeneratorData and customer-related entities. Each of its steps
		// receives this same list instance, which links the eight entity steps to the
		// SendUploadStep that closes the batch.
		List<UploadableEntity> syncDates = new ArrayList<UploadableEntity>();

		registerStep(new EntityUploadStep<SequenceGeneratorData>(this, syncDates, SequenceGeneratorData.class, context.getString(R.string.settings), tenant), 1);
		registerStep(new EntityUploadStep<Customer>(this, syncDates, Customer.class, context.getString(R.string.customers), tenant), 1);
		registerStep(new EntityUploadStep<SkuStore>(this, syncDates, SkuStore.class, context.getString(R.string.sku_stores), tenant), 1);
		registerStep(new EntityUploadStep<CustomerContact>(this, syncDates, CustomerContact.class, context.getString(R.string.customer_contacts), tenant), 1);
		registerStep(new EntityUploadStep<CustomerSeason>(this, syncDates, CustomerSeason.class, context.getString(R.string.customer_seasons), tenant), 1);
		registerStep(new EntityUploadStep<ServicePeriod>(this, syncDates, ServicePeriod.class, context.getString(R.string.service_periods), tenant), 1);
		registerStep(new EntityUploadStep<CustomerAssignedDistributor>(this, syncDates, CustomerAssignedDistributor.class, context.getString(R.string.distributors), tenant), 1);
		registerStep(new EntityUploadStep<CustomerHierarchyNode>(this, syncDates, CustomerHierarchyNode.class, context.getString(R.string.customer_hierarchy), tenant), 1);
		// Registered after all eight entity steps of the batch and given their list; in this file
		// the integer passed to registerStep is 1, 2, 4 or 5, and the base block decides what it
		// means.
		registerStep(new SendUploadStep(this, syncDates, tenant), 4);

		// A fresh list starts the second batch, so its send step shares a list only with the steps
		// registered between here and that send step. Item types such as OrderItem, SaleItem and
		// ReceiptItem are registered after their header types.
		List<UploadableEntity> syncDates2 = new ArrayList<UploadableEntity>();

		registerStep(new EntityUploadStep<UserDayInfo>(this, syncDates2, UserDayInfo.class, context.getString(R.string.days), tenant), 1);
		registerStep(new EntityUploadStep<TripTemplate>(this, syncDates2, TripTemplate.class, context.getString(R.string.trip_templates), tenant), 1);
		registerStep(new EntityUploadStep<TripTemplateItem>(this, syncDates2, TripTemplateItem.class, context.getString(R.string.trip_template_items), tenant), 2);
		registerStep(new EntityUploadStep<ActivitySfa>(this, syncDates2, ActivitySfa.class, context.getString(R.string.activities), tenant), 1);
		registerStep(new EntityUploadStep<ActivityBusinessTarget>(this, syncDates2, ActivityBusinessTarget.class, context.getString(R.string.activity_business_targets), tenant), 1);
		registerStep(new EntityUploadStep<ActivityStoreCheck>(this, syncDates2, ActivityStoreCheck.class, context.getString(R.string.activity_store_check), tenant), 1);
		registerStep(new EntityUploadStep<Order>(this, syncDates2, Order.class, context.getString(R.string.orders), tenant), 1);
		registerStep(new EntityUploadStep<OrderItem>(this, syncDates2, OrderItem.class, context.getString(R.string.order_items), tenant), 2);
		registerStep(new EntityUploadStep<SecondaryPlacement>(this, syncDates2, SecondaryPlacement.class, context.getString(R.string.secondary_placements), tenant), 1);
		registerStep(new EntityUploadStep<SecondaryPlacementInstance>(this, syncDates2, SecondaryPlacementInstance.class, context.getString(R.string.secondary_placement_instances), tenant), 1);
		registerStep(new EntityUploadStep<PromoActionInstance>(this, syncDates2, PromoActionInstance.class, context.getString(R.string.promo_action_instances), tenant), 1);
		registerStep(new EntityUploadStep<ActivityRecurrency>(this, syncDates2, ActivityRecurrency.class, context.getString(R.string.activity_recurrency), tenant), 1);
		registerStep(new EntityUploadStep<BusinessRequest>(this, syncDates2, BusinessRequest.class, context.getString(R.string.business_requests), tenant), 1);
		registerStep(new EntityUploadStep<BusinessRequestTrace>(this, syncDates2, BusinessRequestTrace.class, context.getString(R.string.business_requests_traces), tenant), 1);
		registerStep(new EntityUploadStep<ActivityQuestionnaire>(this, syncDates2, ActivityQuestionnaire.class, context.getString(R.string.activity_questionnairies), tenant), 1);
		registerStep(new EntityUploadStep<QuestionResult>(this, syncDates2, QuestionResult.class, context.getString(R.string.question_results), tenant), 2);
		registerStep(new EntityUploadStep<ActivitySku>(this, syncDates2, ActivitySku.class, context.getString(R.string.activity_skus), tenant), 2);
		registerStep(new EntityUploadStep<SchedulingTriggerSfaTrace>(this, syncDates2, SchedulingTriggerSfaTrace.class,
				context.getString(R.string.scheduling_trigger_sfa_trace), tenant), 1);
		registerStep(new EntityUploadStep<CashRegisterOptimization>(this, syncDates2, CashRegisterOptimization.class,
				context.getString(R.string.cash_register), tenant), 1);
		registerStep(new EntityUploadStep<FinancialStatement>(this, syncDates2, FinancialStatement.class,
				context.getString(R.string.financial_statements), tenant), 1);
		registerStep(new EntityUploadStep<Sale>(this, syncDates2, Sale.class,
				context.getString(R.string.sales), tenant), 1);
		registerStep(new EntityUploadStep<SaleItem>(this, syncDates2, SaleItem.class,
				context.getString(R.string.sales), tenant), 1);
		// Only this step and the SkuMovement step pass a list modifier; ReceiptListModifier orders
		// receipts by the upload order of their kind.
		registerStep(new EntityUploadStep<Receipt>(this, syncDates2, Receipt.class,
				context.getString(R.string.receipts), tenant, new ReceiptListModifier()), 1);
		registerStep(new EntityUploadStep<ReceiptItem>(this, syncDates2, ReceiptItem.class,
				context.getString(R.string.receipts), tenant), 1);
		registerStep(new EntityUploadStep<FiscalJournal>(this, syncDates2, FiscalJournal.class,
				context.getString(R.string.fiscal_journals), tenant), 1);
		registerStep(new EntityUploadStep<CustomerComplaint>(this, syncDates2, CustomerComplaint.class,
				context.getString(R.string.complaints), tenant), 1);
		registerStep(new EntityUploadStep<CustomerComplaintItem>(this, syncDates2, CustomerComplaintItem.class,
				context.getString(R.string.complaints), tenant), 1);
		registerStep(new EntityUploadStep<BusinessCase>(this, syncDates2, BusinessCase.class,
				context.getString(R.string.business_cases), tenant), 1);
		registerStep(new EntityUploadStep<BusinessCaseOptimization>(this, syncDates2, BusinessCaseOptimization.class,
				context.getString(R.string.business_cases), tenant), 1);
		registerStep(new EntityUploadStep<BusinessCaseItem>(this, syncDates2, BusinessCaseItem.class,
				context.getString(R.string.business_cases), tenant), 1);
		registerStep(new EntityUploadStep<BusinessCasePhaseChangeLog>(this, syncDates2, BusinessCasePhaseChangeLog.class,
				context.getString(R.string.business_cases), tenant), 1);
		registerStep(new EntityUploadStep<ActivityBusinessCase>(this, syncDates2, ActivityBusinessCase.class,
				context.getString(R.string.business_cases), tenant), 1);
		registerStep(new SendUploadStep(this, syncDates2, tenant), 5);

		// Third batch, again with its own list: stock movements, compensation discounts and
		// accounts, inventories and POS issues.
		List<UploadableEntity> syncDates3 = new ArrayList<UploadableEntity>();

		// SkuMovementListModifier orders movements by finish time and puts undated movements last.
		registerStep(new EntityUploadStep<SkuMovement>(this, syncDates3, SkuMovement.class,
				context.getString(R.string.pos_movements), tenant, new SkuMovementListModifier()), 1);
		registerStep(new EntityUploadStep<CustomerCompensationDiscount>(this, syncDates3, CustomerCompensationDiscount.class,
				context.getString(R.string.customer_compensation_discounts), tenant), 1);
		registerStep(new EntityUploadStep<CustomerCompensationAccount>(this, syncDates3, CustomerCompensationAccount.class,
				context.getString(R.string.customer_compensation_accounts), tenant), 1);
		registerStep(new EntityUploadStep<CustomerCompensationAccountItem>(this, syncDates3, CustomerCompensationAccountItem.class,
				context.getString(R.string.customer_compensation_accounts_items), tenant), 1);
		registerStep(new EntityUploadStep<ActivityInventory>(this, syncDates3, ActivityInventory.class,
				context.getString(R.string.activity_inventories), tenant), 1);
		registerStep(new EntityUploadStep<ActivityInventoryItem>(this, syncDates3, ActivityInventoryItem.class,
				context.getString(R.string.activity_inventories_items), tenant), 1);
		registerStep(new EntityUploadStep<PosIssue>(this, syncDates3, PosIssue.class,
				context.getString(R.string.pos_issues), tenant), 2);
		registerStep(new SendUploadStep(this, syncDates3, tenant), 4);

		// Fourth batch: besides its fixed entity steps, it takes steps contributed by modules and
		// a DeleteLocationRecordsStep, all registered before its SendUploadStep.
		List<UploadableEntity> syncDates4 = new ArrayList<UploadableEntity>();

		registerStep(new EntityUploadStep<Blob>(this, syncDates4, Blob.class,
				context.getString(R.string.blobs), tenant), 1);
		registerStep(new EntityUploadStep<BlobRelation>(this, syncDates4, BlobRelation.class,
				context.getString(R.string.blobs), tenant), 1);
		registerStep(new EntityUploadStep<DeviceLocation>(this, syncDates4, DeviceLocation.class,
				context.getString(R.string.location_tracking_data), tenant), 1);
		registerStep(new EntityUploadStep<Stopwatch>(this, syncDates4, Stopwatch.class,
				context.getString(R.string.stopwatch), tenant), 1);
		registerStep(new EntityUploadStep<JourneyLog>(this, syncDates4, JourneyLog.class,
				context.getString(R.string.journey_logs), tenant), 1);
		// Each module receives this block, the fourth batch's list and the tenant, so any steps it
		// registers come after JourneyLog and before DeleteLocationRecordsStep and the final send;
		// an empty module array adds nothing.
		Module[] modules = Application.getInstance().getModules();
		for (Module module : modules) {
			module.registerUploadSteps(this, syncDates4, tenant);
		}
		// This step receives no list, so it is not one of the steps sharing syncDates4; it is
		// still registered ahead of the batch's send step.
		registerStep(new DeleteLocationRecordsStep(this, tenant), 1);
		registerStep(new SendUploadStep(this, syncDates4, tenant), 4);

	}

	/**
	 * Sorts SkuMovement lists in place with Collections.sort, which is stable, so movements that
	 * compare equal keep their incoming order.
	 */
	private class SkuMovementListModifier implements UploadListModificator<SkuMovement> {

		@Override
		public void modifyList(List<SkuMovement> list) {
			sortList(list);
		}

		private void sortList(List<SkuMovement> movements) {
			Collections.sort(movements, new Comparator<SkuMovement>() {
				@Override
				public int compare(SkuMovement movement1, SkuMovement movement2) {
					Date date1 = movement1.getFinishDateTime();
					Date date2 = movement2.getFinishDateTime();
					if (date1 == null && date2 == null) {
						return 0;
					}
					if (date1 != null && date2 == null) {
						return -1;
					} else if (date1 == null) {
						return 1;
					} else {
						return movement1.getFinishDateTime().compareTo(movement2.getFinishDateTime());
					}
				}
			});
		}
	}

	/**
	 * Sorts receipts in place, ascending by the sync upload order of each receipt's kind; receipts
	 * of the same kind keep their relative order because the sort is stable.
	 */
	private class ReceiptListModifier implements UploadListModificator<Receipt> {

		@Override
		public void modifyList(List<Receipt> list) {
			sortList(list);
		}

		private void sortList(List<Receipt> receipts) {
			Collections.sort(receipts, new Comparator<Receipt>() {
				@Override
				public int compare(Receipt receipt1, Receipt receipt2) {
					// Example: kinds with upload orders 2, 1 and 2 sort to 1, 2, 2.
					return Double.compare(receipt1.getKind().getSyncUploadOrder(), receipt2.getKind().getSyncUploadOrder());
				}
			});
		}
	}
}
