/*
 * Plugs the SFA feature into the application's module framework by handing the host a list of
 * prerequisite modules, a config map and an init routine. When init runs, four private steps run
 * in a fixed sequence. First an intent-factory source goes into the chest. Then a data-access
 * object is registered for every SFA entity class. Next six sale-action singletons are appended to
 * the static SaleAction.values collection. Last, a password kept under the old preference is moved
 * to the current one. The class holds no fields of its own, so all state it touches lives in the
 * inherited registries, SaleAction.values and SfaPreferences.
 */
package cz.solmetro.sfa;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.IntentFactory;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.module.AmberModule;
import cz.solmetro.amber.printing.module.PrintingModule;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.dao.ActivityQuestionnaireDao;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.dao.CustomerSkuDao;
import cz.solmetro.sfa.dao.SalesSkuDao;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivityCancelationReason;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.Bank;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestTrace;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CashRegisterOptimization;
import cz.solmetro.sfa.entities.CashRegisterType;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAccessibility;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerCompensationAccount;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerCompensationDiscountReason;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerNetworkCustomerSegment;
import cz.solmetro.sfa.entities.CustomerOptimization;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.CustomerSeason;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.CustomerStoreSize;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.EmailMessage;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.FinancialDocumentItemType;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FiscalJournal;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.InventoryAssignedDiscrepancyReason;
import cz.solmetro.sfa.entities.InventoryDiscrepancyReason;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.entities.MerchandisingService;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.NumericRangeType;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.PrintReport;
import cz.solmetro.sfa.entities.ProductScopeDefinition;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionCustomerChain;
import cz.solmetro.sfa.entities.PromoActionCustomerDistributor;
import cz.solmetro.sfa.entities.PromoActionGift;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionStatus;
import cz.solmetro.sfa.entities.PromoActionType;
import cz.solmetro.sfa.entities.PromotionMode;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleAction;
import cz.solmetro.sfa.entities.SaleActionCancel;
import cz.solmetro.sfa.entities.SaleActionFinishCancel;
import cz.solmetro.sfa.entities.SaleActionFinishConfirmation;
import cz.solmetro.sfa.entities.SaleActionPrintCancel;
import cz.solmetro.sfa.entities.SaleActionPrintConfirmation;
import cz.solmetro.sfa.entities.SaleActionPrintCopy;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SalePaymentType;
import cz.solmetro.sfa.entities.SalesSku;
import cz.solmetro.sfa.entities.SalesSkuType;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementCategory;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementLocation;
import cz.solmetro.sfa.entities.SecondaryPlacementSize;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.entities.SecondaryPlacementStatus;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCasing;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueCustomerDistributor;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuEntityTag;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.entities.SkuRelation;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.entities.SkuStoreType;
import cz.solmetro.sfa.entities.SkuSubstitution;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.Stopwatch;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckShelfStateType;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.UserSFA;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.entities.emco.CustomerDiscountGroup;
import cz.solmetro.sfa.entities.emco.InventoryStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Module for SFA feature
 */
public class SfaModule extends cz.solmetro.amber.module.Module {

	/**
	 * The Application is only forwarded to the superclass constructor. The module does nothing
	 * else at construction, so every registration waits until init is called.
	 */
	public SfaModule(Application context) {
		super(context);
	}

	/**
	 * Names the modules this one relies on, AmberModule and PrintingModule, as class objects
	 * rather than instances. A new array is built on each call, so a caller that changes the
	 * returned array affects nothing here.
	 */
	@Override
	public Class<?>[] dependencies() {
		return new Class<?>[] {
				AmberModule.class,
				PrintingModule.class
		};
	}

	/**
	 * Runs every setup step of the module in one pass. As far as this class shows, no step reads
	 * anything an earlier step writes. The order is still fixed by these four calls: chest, DAOs,
	 * sale actions, then password migration.
	 */
	@Override
	public void init() {
		// Logs under the tag "SfaModule" at info level, so each initialization leaves one line in
		// the Android log.
		Log.i("SfaModule", "Initialize module Sfa");
		fillChest();
		registerDaos();
		registerSaleActions();
		// Runs on every init. On a start where the old password preference is already empty it
		// changes nothing.
		hashPassword();
	}

	// Fill intent factory in chest by app intent factory.
	private void fillChest() {

		// The entry is keyed by the IntentFactory.Source interface class, so whoever reads the
		// chest with that key gets this anonymous source, and through it the SFA intent factory.
		insertItemToChest(IntentFactory.Source.class,
				new IntentFactory.Source() {
					@Override
					public IntentFactory build(Void aVoid) {
						// A new SfaIntentFactory is built on each call to build. The Void argument
						// is ignored, so callers get a fresh factory every time rather than a
						// shared one.
						return new SfaIntentFactory();
					}
				});
	}

	/**
	 * Registers one DAO per entity class with the inherited registerDao. Most classes get a
	 * generic SfaDao typed to that class. A few get a dedicated DAO subclass. Some calls also pass
	 * a string key between the class and the DAO. The calls run in the order written, and that is
	 * the order the registry receives them. A new entity needs its own line here before any DAO
	 * for it can be registered through this module.
	 */
	private void registerDaos() {
		// Setting is registered first and sits apart from the block marked as the SFA module set.
		// It uses the two-argument form with no string key.
		registerDao(Setting.class, new SfaDao<>(Setting.class));

		// -- Sfa module
		registerDao(PaymentMode.class, new SfaDao<>(PaymentMode.class));
		registerDao(DuePeriod.class, new SfaDao<>(DuePeriod.class));
		registerDao(CustomerAccessibility.class, new SfaDao<>(CustomerAccessibility.class));
		registerDao(AcquisitionResultReason.class, new SfaDao<>(AcquisitionResultReason.class));
		registerDao(ActivityCancelationReason.class, new SfaDao<>(ActivityCancelationReason.class));
		registerDao(District.class, new SfaDao<>(District.class));
		registerDao(Bank.class, new SfaDao<>(Bank.class));
		registerDao(PosIssueReason.class, new SfaDao<>(PosIssueReason.class));
		registerDao(PosIssue.class, new SfaDao<>(PosIssue.class));
		registerDao(SkuType.class, new SfaDao<>(SkuType.class));
		// This is the first call using the three-argument form. The string key is a literal
		// written out by hand and is not built from the class, so renaming or moving SkuBrand
		// leaves the key as it is.
		registerDao(SkuBrand.class, "SFA;SkuBrand", new SfaDao<>(SkuBrand.class));
		registerDao(SkuCategory.class, "SFA;SkuCategory", new SfaDao<>(SkuCategory.class));
		registerDao(SkuPackageUnit.class, new SfaDao<>(SkuPackageUnit.class));
		registerDao(SkuPackage.class, new SfaDao<>(SkuPackage.class));
		registerDao(SkuHierarchyLevel.class, new SfaDao<>(SkuHierarchyLevel.class));
		registerDao(Sku.class, "SFA;Sku", new SfaDao<>(Sku.class));
		registerDao(SkuOptimization.class, new SfaDao<>(SkuOptimization.class));
		registerDao(EntityTag.class, "SFA;EntityTag", new SfaDao<>(EntityTag.class));
		registerDao(SkuEntityTag.class, "SFA;SkuEntityTag", new SfaDao<>(SkuEntityTag.class));
		registerDao(CustomerArea.class, new SfaDao<>(CustomerArea.class));
		registerDao(CustomerType.class, new SfaDao<>(CustomerType.class));
		registerDao(CustomerStoreSize.class, new SfaDao<>(CustomerStoreSize.class));
		registerDao(CustomerSegment.class, new SfaDao<>(CustomerSegment.class));
		registerDao(CustomerRelation.class, new SfaDao<>(CustomerRelation.class));
		registerDao(CustomerNetwork.class, new SfaDao<>(CustomerNetwork.class));
		registerDao(CustomerNetworkCustomerSegment.class, new SfaDao<>(CustomerNetworkCustomerSegment.class));
		registerDao(CustomerChain.class, new SfaDao<>(CustomerChain.class));
		registerDao(CustomerDistributor.class, new SfaDao<>(CustomerDistributor.class));
		// CustomerSku gets its own CustomerSkuDao instead of the generic SfaDao. Any behaviour
		// specific to this entity comes from that subclass, not from the registration.
		registerDao(CustomerSku.class, new CustomerSkuDao());
		registerDao(PromoActionType.class, new SfaDao<>(PromoActionType.class));
		registerDao(PromoAction.class, "SFA;PromoAction", new SfaDao<>(PromoAction.class));
		registerDao(PromotionMode.class, new SfaDao<>(PromotionMode.class));
		registerDao(PromoActionSku.class, new SfaDao<>(PromoActionSku.class));
		registerDao(PromoActionCustomerDistributor.class, new SfaDao<>(PromoActionCustomerDistributor.class));
		registerDao(PromoActionCustomerChain.class, new SfaDao<>(PromoActionCustomerChain.class));
		// Customer is registered with both a string key and the dedicated CustomerDao. It is one
		// of the few entities that get both a key and a custom DAO class.
		registerDao(Customer.class, "SFA;Customer", new CustomerDao());
		registerDao(CustomerOptimization.class, new SfaDao<>(CustomerOptimization.class));
		registerDao(ServicePeriod.class, new SfaDao<>(ServicePeriod.class));
		registerDao(CustomerSeason.class, new SfaDao<>(CustomerSeason.class));
		registerDao(ShelfStateType.class, new SfaDao<>(ShelfStateType.class));
		registerDao(ActivityType.class, new SfaDao<>(ActivityType.class));
		registerDao(ActivityRecurrency.class, new SfaDao<>(ActivityRecurrency.class));
		// The string key for ActivitySfa is "SFA;Activity". It does not repeat the class name, so
		// search by key rather than by class name when tracing this entity.
		registerDao(ActivitySfa.class, "SFA;Activity", new SfaDao<>(ActivitySfa.class));
		registerDao(OrderType.class, new SfaDao<>(OrderType.class));
		registerDao(OrderInfoType.class, new SfaDao<>(OrderInfoType.class));
		registerDao(Order.class, new SfaDao<>(Order.class));
		registerDao(OrderItem.class, new SfaDao<>(OrderItem.class));
		registerDao(ActivityStoreCheck.class, "SFA;ActivityStoreCheck", new SfaDao<>(ActivityStoreCheck.class));
		registerDao(ActivitySku.class, new SfaDao<>(ActivitySku.class));
		registerDao(Questionnaire.class, "SFA;Questionnaire", new SfaDao<>(Questionnaire.class));
		registerDao(Question.class, "SFA;Question", new SfaDao<>(Question.class));
		registerDao(QuestionResult.class, "SFA;QuestionResult", new SfaDao<>(QuestionResult.class));
		registerDao(SecondaryPlacementStatus.class, new SfaDao<>(SecondaryPlacementStatus.class));
		registerDao(SecondaryPlacementCategory.class, new SfaDao<>(SecondaryPlacementCategory.class));
		registerDao(SecondaryPlacementSize.class, new SfaDao<>(SecondaryPlacementSize.class));
		registerDao(SecondaryPlacementLocation.class, new SfaDao<>(SecondaryPlacementLocation.class));
		registerDao(SecondaryPlacement.class, "SFA;SecondaryPlacement", new SfaDao<>(SecondaryPlacement.class));
		registerDao(SecondaryPlacementSku.class, new SfaDao<>(SecondaryPlacementSku.class));
		registerDao(ProductScopeDefinition.class, new SfaDao<>(ProductScopeDefinition.class));
		registerDao(CustomerScopeDefinition.class, new SfaDao<>(CustomerScopeDefinition.class));
		registerDao(PresentationType.class, new SfaDao<>(PresentationType.class));
		registerDao(PresentationItem.class, new SfaDao<>(PresentationItem.class));
		registerDao(Presentation.class, "SFA;Presentation", new SfaDao<>(Presentation.class));
		registerDao(SalesSkuType.class, new SfaDao<>(SalesSkuType.class));
		// SalesSku is backed by SalesSkuDao rather than SfaDao. It is one of four entities here
		// that get a dedicated DAO class, along with CustomerSku, Customer and
		// ActivityQuestionnaire.
		registerDao(SalesSku.class, new SalesSkuDao());
		registerDao(TripTemplate.class, new SfaDao<>(TripTemplate.class));
		registerDao(TripTemplateItem.class, new SfaDao<>(TripTemplateItem.class));
		registerDao(UserDayInfo.class, new SfaDao<>(UserDayInfo.class));
		registerDao(BusinessTarget.class, "SFA;BusinessTarget", new SfaDao<>(BusinessTarget.class));
		registerDao(ActivityBusinessTarget.class, "SFA;ActivityBusinessTarget", new SfaDao<>(ActivityBusinessTarget.class));
		registerDao(ContactType.class, new SfaDao<>(ContactType.class));
		registerDao(CustomerContact.class, new SfaDao<>(CustomerContact.class));
		// ActivityQuestionnaire uses ActivityQuestionnaireDao, which is constructed with no class
		// argument, unlike the generic SfaDao calls that pass the entity class in.
		registerDao(ActivityQuestionnaire.class, new ActivityQuestionnaireDao());
		registerDao(Scenario.class, "SFA;Scenario", new SfaDao<>(Scenario.class));
		registerDao(ScenarioStepDefinition.class, new SfaDao<>(ScenarioStepDefinition.class));
		registerDao(ScenarioStep.class, new SfaDao<>(ScenarioStep.class));
		registerDao(SkuCatalogue.class, "SFA;SkuCatalogue", new SfaDao<>(SkuCatalogue.class));
		registerDao(SkuCatalogueItem.class, new SfaDao<>(SkuCatalogueItem.class));
		registerDao(SkuCatalogueCustomerDistributor.class, new SfaDao<>(SkuCatalogueCustomerDistributor.class));
		registerDao(CustomerPos.class, new SfaDao<>(CustomerPos.class));
		registerDao(SecondaryPlacementInstance.class, "SFA;SecondaryPlacementInstance", new SfaDao<>(SecondaryPlacementInstance.class));
		registerDao(SecondaryPlacementInstanceSku.class, new SfaDao<>(SecondaryPlacementInstanceSku.class));
		registerDao(StoreCheck.class, "SFA;StoreCheck", new SfaDao<>(StoreCheck.class));
		registerDao(SkuStoreItemPurpose.class, new SfaDao<>(SkuStoreItemPurpose.class));
		registerDao(SkuStoreType.class, new SfaDao<>(SkuStoreType.class));
		registerDao(SkuStore.class, new SfaDao<>(SkuStore.class));
		registerDao(SkuStoreItem.class, "SFA;SkuStoreItem", new SfaDao<>(SkuStoreItem.class));
		registerDao(SkuMovementReason.class, new SfaDao<>(SkuMovementReason.class));
		registerDao(SkuMovement.class, new SfaDao<>(SkuMovement.class));
		registerDao(SkuMovementItem.class, new SfaDao<>(SkuMovementItem.class));
		registerDao(InefficiencyReason.class, new SfaDao<>(InefficiencyReason.class));
		registerDao(PromoActionInstance.class, "SFA;PromoActionInstance", new SfaDao<>(PromoActionInstance.class));
		registerDao(PromoActionInstanceSku.class, new SfaDao<>(PromoActionInstanceSku.class));
		registerDao(PromoActionStatus.class, new SfaDao<>(PromoActionStatus.class));
		registerDao(CustomerCompensationAccount.class, new SfaDao<>(CustomerCompensationAccount.class));
		registerDao(CustomerCompensationDiscountReason.class, new SfaDao<>(CustomerCompensationDiscountReason.class));
		registerDao(CustomerCompensationDiscount.class, new SfaDao<>(CustomerCompensationDiscount.class));
		registerDao(CustomerCompensationAccountItem.class, new SfaDao<>(CustomerCompensationAccountItem.class));
		registerDao(MerchandisingService.class, new SfaDao<>(MerchandisingService.class));
		registerDao(Merchandiser.class, new SfaDao<>(Merchandiser.class));
		registerDao(CustomerMerchandiser.class, new SfaDao<>(CustomerMerchandiser.class));
		registerDao(BusinessRequestCategory.class, new SfaDao<>(BusinessRequestCategory.class));
		registerDao(BusinessRequestResolutionInfo.class, new SfaDao<>(BusinessRequestResolutionInfo.class));
		registerDao(EmailMessage.class, "SFA;EmailMessage", new SfaDao<>(EmailMessage.class));
		registerDao(CustomerComplaintType.class, new SfaDao<>(CustomerComplaintType.class));
		registerDao(BusinessRequest.class, "SFA;BusinessRequest", new SfaDao<>(BusinessRequest.class));
		registerDao(BusinessRequestTrace.class, new SfaDao<>(BusinessRequestTrace.class));
		registerDao(CustomerComplaint.class, "SFA;CustomerComplaint", new SfaDao<>(CustomerComplaint.class));
		registerDao(CustomerComplaintItem.class, "SFA;CustomerComplaintItem", new SfaDao<>(CustomerComplaintItem.class));
		registerDao(InventoryDiscrepancyReason.class, "SFA;InventoryDiscrepancyReason", new SfaDao<>(InventoryDiscrepancyReason.class));
		registerDao(InventoryAssignedDiscrepancyReason.class, "SFA;InventoryAssignedDiscrepancyReason", new SfaDao<>(InventoryAssignedDiscrepancyReason.class));
		registerDao(ActivityInventoryItem.class, "SFA;ActivityInventoryItem", new SfaDao<>(ActivityInventoryItem.class));
        // From ActivityInventory down to SchedulingTriggerSfaTrace, nearly every call passes a
        // string key. Most key strings are the class name after the "SFA;" prefix.
        registerDao(ActivityInventory.class, "SFA;ActivityInventory", new SfaDao<>(ActivityInventory.class));
        registerDao(SkuCasing.class, "SFA;SkuCasing", new SfaDao<>(SkuCasing.class));
        registerDao(CashRegisterType.class, "SFA;CashRegisterType", new SfaDao<>(CashRegisterType.class));
        registerDao(CashRegister.class, "SFA;CashRegister", new SfaDao<>(CashRegister.class));
        registerDao(CashRegisterOptimization.class, "SFA;CashRegisterOptimization", new SfaDao<>(CashRegisterOptimization.class));
        registerDao(FinancialDocumentItemType.class, "SFA;FinancialDocumentItemType", new SfaDao<>(FinancialDocumentItemType.class));
        registerDao(SalePaymentType.class, "SFA;SaleType", new SfaDao<>(SalePaymentType.class));
        registerDao(Sale.class, "SFA;Sale", new SfaDao<>(Sale.class));
        registerDao(Receipt.class, "SFA;Receipt", new SfaDao<>(Receipt.class));
        registerDao(FinancialStatement.class, "SFA;FinancialStatement", new SfaDao<>(FinancialStatement.class));
        registerDao(FiscalJournal.class, "SFA;FiscalJournal", new SfaDao<>(FiscalJournal.class));
        registerDao(PrintReport.class, "SFA;PrintReport", new SfaDao<>(PrintReport.class));
        registerDao(SaleItem.class, "SFA;SaleItem", new SfaDao<>(SaleItem.class));
        registerDao(ReceiptItem.class, "SFA;ReceiptItem", new SfaDao<>(ReceiptItem.class));
        registerDao(SchedulingTriggerSfaTrace.class, new SfaDao<>(SchedulingTriggerSfaTrace.class));
		registerDao(Inventory.class, "SFA;Inventory", new SfaDao<>(Inventory.class));
		registerDao(DeviceLocation.class, new SfaDao<>(DeviceLocation.class));
		registerDao(SkuRelation.class, "SFA:SkuRelation", new SfaDao<>(SkuRelation.class));
		registerDao(SkuSubstitution.class, "SFA:SkuSubstitution", new SfaDao<>(SkuSubstitution.class));
		registerDao(PromoActionGift.class, "SFA;PromoActionGift", new SfaDao<>(PromoActionGift.class));
		registerDao(CustomerHierarchyNodeType.class, "SFA;CustomerHierarchyNodeType", new SfaDao<>(CustomerHierarchyNodeType.class));
		registerDao(CustomerHierarchyNode.class, "SFA;CustomerHierarchyNode", new SfaDao<>(CustomerHierarchyNode.class));
		registerDao(CustomerHierarchy.class, "SFA;CustomerHierarchy", new SfaDao<>(CustomerHierarchy.class));
		registerDao(CustomerEntityTag.class, "SFA;CustomerEntityTag", new SfaDao<>(CustomerEntityTag.class));
		registerDao(CustomerAssignedDistributor.class, "SFA;CustomerAssignedDistributor", new SfaDao<>(CustomerAssignedDistributor.class));
		registerDao(BlobIcon.class, "SFA;BlobIcon", new SfaDao<>(BlobIcon.class));
		registerDao(StoreCheckShelfStateType.class, "SFA;StoreCheckShelfStateType", new SfaDao<>(StoreCheckShelfStateType.class));
		registerDao(Vehicle.class, "SFA;Vehicle", new SfaDao<>(Vehicle.class));
		registerDao(JourneyLog.class, "SFA;JourneyLog", new SfaDao<>(JourneyLog.class));
		registerDao(Stopwatch.class, "SFA;Stopwatch", new SfaDao<>(Stopwatch.class));
		registerDao(CustomerVolumeCategory.class, "SFA;CustomerVolumeCategory", new SfaDao<>(CustomerVolumeCategory.class));
		registerDao(NumericRangeType.class, "SFA;NumericRangeType", new SfaDao<>(NumericRangeType.class));
		registerDao(NumericRange.class, "SFA;NumericRange", new SfaDao<>(NumericRange.class));
		registerDao(BusinessCaseType.class, "SFA;BusinessCaseType", new SfaDao<>(BusinessCaseType.class));
		registerDao(BusinessCasePhase.class, "SFA;BusinessCasePhase", new SfaDao<>(BusinessCasePhase.class));
		registerDao(BusinessCase.class, "SFA;BusinessCase", new SfaDao<>(BusinessCase.class));
		registerDao(BusinessCaseOptimization.class, "SFA;BusinessCaseOptimization", new SfaDao<>(BusinessCaseOptimization.class));
		registerDao(BusinessCaseItem.class, "SFA;BusinessCaseItem", new SfaDao<>(BusinessCaseItem.class));
		registerDao(BusinessCasePhaseChangeLog.class, "SFA;BusinessCasePhaseChangeLog", new SfaDao<>(BusinessCasePhaseChangeLog.class));
		registerDao(ActivityBusinessCase.class, "SFA;ActivityBusinessCase", new SfaDao<>(ActivityBusinessCase.class));
		registerDao(UserSFA.class, "SFA;UserSFA", new SfaDao<>(UserSFA.class));
		// The two entities from the emco sub-package are registered last. Their string keys use
		// the "customEmco;" prefix instead of "SFA;", and both still use the generic SfaDao.
		registerDao(CustomerDiscountGroup.class, "customEmco;CustomerDiscountGroup" , new SfaDao<>(CustomerDiscountGroup.class));
		registerDao(InventoryStatus.class, "customEmco;InventoryStatus" , new SfaDao<>(InventoryStatus.class));
	}

	/**
	 * Builds a new map on each call with exactly one entry, a fresh SfaConfig. Each caller gets
	 * its own map and its own config instance.
	 */
	@Override
	public Map<String, Object> createConfigs() {
		Map<String, Object> configs = new HashMap<>();
		// The key is a string literal equal to SfaConfig's fully qualified name, not
		// SfaConfig.class.getName(). If the class is moved or renamed, this key must be edited by
		// hand to stay equal.
		configs.put("cz.solmetro.sfa.config.SfaConfig", new SfaConfig());
		return configs;
	}

	/**
	 * Adds the module's sale actions to SaleAction.values, a static collection owned by SaleAction
	 * rather than by this module. The additions are therefore visible to any code that reads that
	 * collection after init. Each added value is the INSTANCE singleton of its class, not a new
	 * object.
	 */
	private void registerSaleActions(){
		// The six singletons go in the order written: print copy, finish confirmation, print
		// confirmation, cancel, finish cancel, print cancel. Whatever order values keeps for its
		// elements starts from this sequence.
		SaleAction.values.add(SaleActionPrintCopy.INSTANCE);
		SaleAction.values.add(SaleActionFinishConfirmation.INSTANCE);
		SaleAction.values.add(SaleActionPrintConfirmation.INSTANCE);
		SaleAction.values.add(SaleActionCancel.INSTANCE);
		SaleAction.values.add(SaleActionFinishCancel.INSTANCE);
		SaleAction.values.add(SaleActionPrintCancel.INSTANCE);
	}

	// Moves a stored legacy password into the current password preference and clears the legacy one.
	private void hashPassword(){
		// Only a non-empty old password triggers the move. An empty string counts as already
		// migrated, so after one successful run later inits skip the body.
		if (!SfaPreferences.getOldPassword().isEmpty()) {
			// The new preference is written before the old one is cleared. If execution stops
			// between the two writes, the old value is still present and the copy simply repeats
			// on the next init.
			SfaPreferences.setPassword(SfaPreferences.getOldPassword());
			// Setting the old preference to the empty string, rather than removing it, is what
			// makes the check on the line above fail on later runs.
			SfaPreferences.setOldPassword("");
		}
	}
}
