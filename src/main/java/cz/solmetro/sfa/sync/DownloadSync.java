/*
 * Sets up the download phase of a tenant's data sync as one block of steps. Most steps receive a
 * local entity class and a server-side name. The constructor fills the block straight away.
 * registerSteps adds an EntityDownloadStep for each entity, some with a SyncColumnMap that pairs
 * server column names with local ones. After those come a row check over customers, an anonymous
 * step that copies a location tracking flag into preferences, and last whatever steps each
 * application module contributes. The two static class fields are read during construction and
 * decide which classes the promo action steps use.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dashboard.entities.Dashboard;
import cz.solmetro.amber.dashboard.entities.DashboardDataSource;
import cz.solmetro.amber.dashboard.entities.DashboardItem;
import cz.solmetro.amber.dashboard.entities.DashboardItemVisualization;
import cz.solmetro.amber.dashboard.entities.DashboardLocation;
import cz.solmetro.amber.dashboard.entities.DashboardStyle;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.CalendarDay;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.ComputedGroup;
import cz.solmetro.amber.entities.ComputedGroupMember;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.OrgUnitSettingType;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SequenceGeneratorData;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.module.Module;
import cz.solmetro.amber.sync.SyncColumnMap;
import cz.solmetro.amber.sync.items.blocks.DownloadBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.EntityDownloadStep;
import cz.solmetro.amber.sync.items.steps.EntityRowIsAllowedStep;
import cz.solmetro.amber.sync.items.steps.TenantBaseStep;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.common.SfaPreferences;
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
import cz.solmetro.sfa.entities.CustomerStoreSize;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.EmailMessage;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.FinancialDocumentItemType;
import cz.solmetro.sfa.entities.FinancialStatement;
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
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckShelfStateType;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.UserSFA;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.entities.emco.CustomerDiscountGroup;
import cz.solmetro.sfa.entities.emco.InventoryStatus;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The step list built at construction holds everything specific to this block. DownloadBlock
 * supplies getContext and registerStep. getName is the only inherited method overridden here.
 */
public class DownloadSync extends DownloadBlock
{
	/**
	 * Entity class handed to the step registered under the server name "PromoAction".
	 * registerSteps reads this field inside the constructor, so assigning a subclass of
	 * PromoAction affects only DownloadSync instances created after the assignment. Blocks already
	 * built keep the class they were given. The server name stays "PromoAction" whichever class is
	 * set.
	 */
	public static Class<? extends PromoAction> promoActionClass = PromoAction.class;

	/**
	 * Same mechanism as promoActionClass, for the "PromoActionSku" step. It is read once per new
	 * instance, during construction. Changing it later does not alter blocks that already exist.
	 */
	public static Class<? extends PromoActionSku> promoActionSkuClass = PromoActionSku.class;

	/**
	 * Hands the parent group and tenant to DownloadBlock, then registers every step for that same
	 * tenant. The block is complete as soon as construction returns, and its promo action steps
	 * use whatever the static class fields hold at that moment.
	 */
	public DownloadSync( SyncGroup parent, ITenant tenant )
	{
		super( parent, tenant );
		// Runs after super because it calls the inherited getContext and registerStep, which work
		// on state the superclass constructor has set up. It is the only caller of registerSteps
		// in this class.
		registerSteps( tenant);
	}

	@Override
	public String getName( Context context )
	{
		// Block label taken from string resources through the given Context, so it follows that
		// context's locale rather than the one captured during registration.
		return context.getString( R.string.download_data );
	}

	/**
	 * Each call follows one pattern: new step(this block as parent, entity class, server name,
	 * display label, optional column map, tenant), then a trailing int as the second argument of
	 * registerStep. Most steps pass 1; a few pass 2, 3 or 5. Labels repeat: six dashboard steps
	 * share one, seven stock steps share another. A label therefore does not tell steps apart; the
	 * server name does, and no server name is used twice.
	 */
	private void registerSteps( ITenant tenant)
	{
		// The context is fetched once and serves only to resolve label strings for the steps
		// below. The anonymous step further down resolves its own label from the Context passed to
		// its getName.
		Context context = getContext();

		/* Settings */
		registerStep( new EntityDownloadStep<SettingCore>( this, SettingCore.class, "Setting", context.getString( R.string.settings ), tenant ), 1 );
		// The server name "SequenceGenerator" is not the class name SequenceGeneratorData. The
		// third argument, not the class, supplies the name, so the two can differ: ActivitySfa is
		// registered as "Activity", and OrgUnit also as "Area". This step shares the settings
		// label with the step before it.
		registerStep( new EntityDownloadStep<SequenceGeneratorData>( this, SequenceGeneratorData.class, "SequenceGenerator", context.getString( R.string.settings ), tenant ), 1 );

		/* ciselniky */
		registerStep( new EntityDownloadStep<User>( this, User.class, "User", context.getString( R.string.users ), tenant ), 1 );
		// From here to the Customer step, the lookup entities are registered one after another.
		// Apart from the few map-taking steps, they rely on the step's default column handling.
		registerStep( new EntityDownloadStep<CustomerAccessibility>( this, CustomerAccessibility.class, "CustomerAccessibility", context.getString( R.string.customer_accessibilities ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Country>( this, Country.class, "Country", context.getString( R.string.countries ), tenant ), 1 );
		registerStep( new EntityDownloadStep<District>( this, District.class, "District", context.getString( R.string.districts ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Bank>( this, Bank.class, "Bank", context.getString( R.string.banks ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BlobType>( this, BlobType.class, "BlobType", context.getString( R.string.blob_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BlobSubType>( this, BlobSubType.class, "BlobSubType", context.getString( R.string.blob_sub_types ), tenant ), 1 );
		// Blob is registered after BlobType and BlobSubType, keeping the type lists ahead of the
		// items that reference them in registration sequence.
		registerStep( new EntityDownloadStep<Blob>( this, Blob.class, "Blob", context.getString( R.string.blobs ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuType>( this, SkuType.class, "SkuType", context.getString( R.string.sku_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuCategory>( this, SkuCategory.class, "SkuCategory", context.getString( R.string.sku_categories ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuBrand>( this, SkuBrand.class, "SkuBrand", context.getString( R.string.sku_brands ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuPackageUnit>( this, SkuPackageUnit.class, "SkuPackageUnit", context.getString( R.string.sku_package_units ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuPackage>( this, SkuPackage.class, "SkuPackage", context.getString( R.string.sku_packages ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuHierarchyLevel>( this, SkuHierarchyLevel.class, "SkuHierarchyLevel", context.getString( R.string.sku_hierarchy_levels ), tenant ), 1 );
		// Sku passes 5 where nearly every other step passes 1. The same 5 appears for
		// ProductScopeDefinition, CustomerScopeDefinition, SalesSku, SalesSkuType and
		// SkuCatalogueItem. SkuOptimization, next, is the only step passing 3.
		registerStep( new EntityDownloadStep<Sku>( this, Sku.class, "Sku", context.getString( R.string.skus ), tenant ), 5 );
		registerStep( new EntityDownloadStep<SkuOptimization>( this, SkuOptimization.class, "SkuOptimization", context.getString( R.string.sku_optimizations ), tenant ), 3 );
		registerStep( new EntityDownloadStep<ProductScopeDefinition>( this, ProductScopeDefinition.class, "ProductScopeDefinition", context.getString( R.string.product_scope_definitions ), tenant ), 5 );
		registerStep( new EntityDownloadStep<CalendarDay>( this, CalendarDay.class, "CalendarDay", context.getString( R.string.calendar ), tenant ), 1 );
		// This step and the next five, through DashboardItem, all carry the dashboard_dashboards
		// label. They differ only in entity class and server name.
		registerStep( new EntityDownloadStep<DashboardLocation>( this, DashboardLocation.class, "DashboardLocation", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );
		registerStep( new EntityDownloadStep<DashboardStyle>( this, DashboardStyle.class, "DashboardStyle", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Dashboard>( this, Dashboard.class, "Dashboard", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );
		registerStep( new EntityDownloadStep<DashboardDataSource>( this, DashboardDataSource.class, "DashboardDataSource", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );
		registerStep( new EntityDownloadStep<DashboardItemVisualization>( this, DashboardItemVisualization.class, "DashboardItemVisualization", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );
		registerStep( new EntityDownloadStep<DashboardItem>( this, DashboardItem.class, "DashboardItem", context.getString( R.string.dashboard_dashboards ), tenant ), 1 );

		registerStep( new EntityDownloadStep<EntityTag>( this, EntityTag.class, "EntityTag", context.getString( R.string.entity_tag ), tenant ), 1 );

		// First column map. getMap takes two name pairs, here SkuId with sku_id and EntityTagId
		// with tag_id. The local name is spelled out, not derived: CustomerEntityTag later pairs
		// EntityTagId with entity_tag_id instead. The variable m is reassigned for later steps.
		// Reassigning it never changes a map object already passed to a constructed step.
		SyncColumnMap m = SyncColumnMap.getMap( "SkuId", "sku_id", "EntityTagId", "tag_id" );
		registerStep( new EntityDownloadStep<SkuEntityTag>( this, SkuEntityTag.class, "SkuEntityTag", context.getString( R.string.sku_entity_tags ), m, tenant ), 1 );
		// OrgUnitSetMember pairs EntitySetId and OrgUnitId with their snake-case local names. It
		// is labelled with the areas string rather than a label of its own.
		m = SyncColumnMap.getMap( "EntitySetId", "entity_set_id", "OrgUnitId", "org_unit_id" );
		registerStep( new EntityDownloadStep<OrgUnitSetMember>( this, OrgUnitSetMember.class, "OrgUnitSetMember", context.getString( R.string.areas ), m, tenant ), 1 );

		registerStep( new EntityDownloadStep<ComputedGroup>( this, ComputedGroup.class, "ComputedGroup", context.getString( R.string.computed_groups ), tenant ), 1 );
		// ComputedGroupMember is registered right after ComputedGroup. Its map pairs GroupId and
		// MemberId. Both steps share the computed_groups label.
		m = SyncColumnMap.getMap( "GroupId", "group_id", "MemberId", "member_id" );
		registerStep( new EntityDownloadStep<ComputedGroupMember>( this, ComputedGroupMember.class, "ComputedGroupMember", context.getString( R.string.computed_groups ), m, tenant ), 1 );

		registerStep( new EntityDownloadStep<PaymentMode>( this, PaymentMode.class, "PaymentMode", context.getString( R.string.payment_modes ), tenant ), 1 );
		registerStep( new EntityDownloadStep<DuePeriod>( this, DuePeriod.class, "DuePeriod", context.getString( R.string.due_periods ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SecondaryPlacementStatus>( this, SecondaryPlacementStatus.class, "SecondaryPlacementStatus", context.getString( R.string.secondary_placement_status ), tenant ), 1 );

		// This map is built here but consumed only by CustomerArea two steps further on. The
		// OrgUnitSettingType and OrgUnitSetting steps in between take no map. Any map-taking step
		// inserted between must not assign m, or CustomerArea would receive that step's map
		// instead.
		m = SyncColumnMap.getMap( "CustomerId", "customer_uid", "AreaId", "area_uid" );

		registerStep( new EntityDownloadStep<OrgUnitSettingType>( this, OrgUnitSettingType.class, "OrgUnitSettingType", context.getString( R.string.settings ), tenant ), 1 );
		// OrgUnitSetting follows OrgUnitSettingType. Both use the same settings label as the
		// Setting and SequenceGenerator steps.
		registerStep( new EntityDownloadStep<OrgUnitSetting>( this, OrgUnitSetting.class, "OrgUnitSetting", context.getString( R.string.settings ), tenant ), 1 );

		// Receives the CustomerId/AreaId map assigned to m before the OrgUnitSetting steps. The
		// local names there end in _uid rather than _id.
		registerStep( new EntityDownloadStep<CustomerArea>( this, CustomerArea.class, "CustomerArea", context.getString( R.string.customer_area ), m, tenant ), 1 );
		registerStep( new EntityDownloadStep<PosIssueReason>( this, PosIssueReason.class, "PosIssueReason", context.getString( R.string.pos_issue_reasons ), tenant ), 1 );

		registerStep( new EntityDownloadStep<CustomerType>( this, CustomerType.class, "CustomerType", context.getString( R.string.customer_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerStoreSize>( this, CustomerStoreSize.class, "CustomerStoreSize", context.getString( R.string.customer_store_sizes ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerSegment>( this, CustomerSegment.class, "CustomerSegment", context.getString( R.string.segments ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerNetwork>( this, CustomerNetwork.class, "CustomerNetwork", context.getString( R.string.networks ), tenant ), 1 );

		// The _uid suffix here matches CustomerArea, SecondaryPlacementSku, CustomerPos and
		// SecondaryPlacementInstanceSku. Other maps use _id. Each map lists its own local names,
		// so nothing forces one style.
		m = SyncColumnMap.getMap( "CustomerNetworkId", "customer_network_uid", "CustomerSegmentId", "customer_segment_uid" );
		registerStep( new EntityDownloadStep<CustomerNetworkCustomerSegment>( this, CustomerNetworkCustomerSegment.class, "CustomerNetworkCustomerSegment", context.getString( R.string.customer_network_customer_segments ), m, tenant ), 1 );

		registerStep( new EntityDownloadStep<CustomerChain>( this, CustomerChain.class, "CustomerChain", context.getString( R.string.chains ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerDistributor>( this, CustomerDistributor.class, "CustomerDistributor", context.getString( R.string.distributors ), tenant ), 1 );
		// CustomerAssignedDistributor reuses the distributors label of the preceding
		// CustomerDistributor step.
		registerStep( new EntityDownloadStep<CustomerAssignedDistributor>( this, CustomerAssignedDistributor.class, "CustomerAssignedDistributor", context.getString( R.string.distributors ), tenant ), 1 );

		registerStep( new EntityDownloadStep<CustomerRelation>( this, CustomerRelation.class, "CustomerRelation", context.getString( R.string.customer_detail_relation ), tenant ), 1 );

		registerStep( new EntityDownloadStep<ContactType>( this, ContactType.class, "ContactType", context.getString( R.string.contact_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerVolumeCategory>( this, CustomerVolumeCategory.class, "CustomerVolumeCategory", context.getString( R.string.volume_categories ), tenant ), 1 );
		// CustomerDiscountGroup and, two lines down, InventoryStatus come from the emco entity
		// subpackage but are registered alongside the shared lookups with default column handling.
		registerStep( new EntityDownloadStep<CustomerDiscountGroup>( this, CustomerDiscountGroup.class, "CustomerDiscountGroup", context.getString( R.string.customer_discount_groups ), tenant ), 1 );

		registerStep( new EntityDownloadStep<InventoryStatus>( this, InventoryStatus.class, "InventoryStatus", context.getString( R.string.inventory_status ), tenant ), 1 );

		/* Zakaznici */
		registerStep( new EntityDownloadStep<Customer>( this, Customer.class, "Customer", context.getString( R.string.customers ), tenant ), 1 );
		// The customer contact, optimisation and service period steps are registered directly
		// after the Customer step.
		registerStep( new EntityDownloadStep<CustomerContact>( this, CustomerContact.class, "CustomerContact", context.getString( R.string.customer_contacts ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerOptimization>( this, CustomerOptimization.class, "CustomerOptimization", context.getString( R.string.customer_otimization ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ServicePeriod>( this, ServicePeriod.class, "ServicePeriod", context.getString( R.string.service_periods ), tenant ), 1 );

		registerStep( new EntityDownloadStep<CustomerSeason>( this, CustomerSeason.class, "CustomerSeason", context.getString( R.string.customer_seasons ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PromotionMode>( this, PromotionMode.class, "PromotionMode", context.getString( R.string.promotion_modes ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PromoActionType>( this, PromoActionType.class, "PromoActionType", context.getString( R.string.promo_action_types ), tenant ), 1 );
		// The diamond infers the step's type argument from promoActionClass. Whichever PromoAction
		// subclass that field holds at construction time is what the step is built with.
		registerStep( new EntityDownloadStep<>( this, promoActionClass, "PromoAction", context.getString( R.string.promo_actions ), tenant ), 1 );
		// Same inference for promoActionSkuClass, so the SKU step follows that field independently
		// of the promo action field.
		registerStep( new EntityDownloadStep<>( this, promoActionSkuClass, "PromoActionSku", context.getString( R.string.promo_action_skus ), tenant ), 1 );

		// Map for PromoActionCustomerDistributor pairing PromoActionId and CustomerDistributorId
		// with _id local names. The step reuses the promo_actions label.
		m = SyncColumnMap.getMap( "PromoActionId", "promo_action_id", "CustomerDistributorId", "customer_distributor_id" );
		registerStep( new EntityDownloadStep<PromoActionCustomerDistributor>( this, PromoActionCustomerDistributor.class, "PromoActionCustomerDistributor", context.getString( R.string.promo_actions ), m, tenant ), 1 );
		registerStep( new EntityDownloadStep<PromoActionGift>( this, PromoActionGift.class, "PromoActionGift", context.getString( R.string.promo_action_gifts ), tenant ), 1 );

		// The three steps from here, CustomerScopeDefinition, SalesSku and SalesSkuType, all pass
		// 5 as the trailing argument.
		registerStep( new EntityDownloadStep<CustomerScopeDefinition>( this, CustomerScopeDefinition.class, "CustomerScopeDefinition", context.getString( R.string.customer_scope_definitions ), tenant ), 5 );
		registerStep( new EntityDownloadStep<SalesSku>( this, SalesSku.class, "SalesSku", context.getString( R.string.sales_skus ), tenant ), 5 );
		registerStep( new EntityDownloadStep<SalesSkuType>( this, SalesSkuType.class, "SalesSkuType", context.getString( R.string.sales_sku_types ), tenant ), 5 );

		/* secondary placements */
		registerStep( new EntityDownloadStep<SecondaryPlacementCategory>( this, SecondaryPlacementCategory.class, "SecondaryPlacementCategory", context.getString( R.string.secondary_placement_categories ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SecondaryPlacementSize>( this, SecondaryPlacementSize.class, "SecondaryPlacementSize", context.getString( R.string.secondary_placement_sizes ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SecondaryPlacementLocation>( this, SecondaryPlacementLocation.class, "SecondaryPlacementLocation", context.getString( R.string.secondary_placement_locations ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SecondaryPlacement>( this, SecondaryPlacement.class, "SecondaryPlacement", context.getString( R.string.secondary_placements ), tenant ), 1 );
		// Pairs SecondaryPlacementId and SkuId with _uid local names. It is built just before
		// SecondaryPlacementSku, the only step that takes it.
		m = SyncColumnMap.getMap("SecondaryPlacementId", "secondary_placement_uid", "SkuId", "sku_uid");
		registerStep( new EntityDownloadStep<SecondaryPlacementSku>( this, SecondaryPlacementSku.class, "SecondaryPlacementSku", context.getString( R.string.secondary_placement_skus ), m, tenant ), 1);

		/* upsell/downsell/cross-sell */
		registerStep( new EntityDownloadStep<BusinessTarget>(this, BusinessTarget.class, "BusinessTarget", context.getString(R.string.business_targets), tenant ), 1 );

		registerStep( new EntityDownloadStep<SkuCatalogue>(this, SkuCatalogue.class, "SkuCatalogue", context.getString(R.string.sku_catalogues), tenant), 1 );
		// SkuCatalogueItem passes 5, unlike SkuCatalogue before it and the distributor link after
		// it, which pass 1.
		registerStep( new EntityDownloadStep<SkuCatalogueItem>(this, SkuCatalogueItem.class, "SkuCatalogueItem", context.getString(R.string.sku_catalogue_items), tenant), 5 );
		m = SyncColumnMap.getMap("SkuCatalogueId", "sku_catalogue_id", "CustomerDistributorId", "customer_distributor_id");
		registerStep( new EntityDownloadStep<SkuCatalogueCustomerDistributor>(this, SkuCatalogueCustomerDistributor.class, "SkuCatalogueCustomerDistributor", context.getString(R.string.sku_catalogue_customer_distributors), m, tenant), 1 );

		// A fresh map is needed here. Calling add on the current m would also add these entries to
		// the map object already handed to SkuCatalogueCustomerDistributor. Unlike getMap, add
		// takes a Java type per column: UUID for both ids, primitive boolean for IsParticularItem,
		// String for SerialNumber.
		m = new SyncColumnMap();
		m.add( "CustomerId", "customer_uid", UUID.class );
		m.add( "SkuId", "sku_uid", UUID.class );
		m.add( "IsParticularItem", "is_particular_item", boolean.class );
		m.add( "SerialNumber", "serial_number", String.class );
		// CustomerPos is the only step taking the typed map built just above.
		registerStep(new EntityDownloadStep<CustomerPos>(this, CustomerPos.class, "CustomerPos", context.getString(R.string.customer_pos), m, tenant), 1 );
		registerStep(new EntityDownloadStep<PosIssue>(this, PosIssue.class, "PosIssue", context.getString(R.string.pos_issues), tenant), 1);

		// A separate variable leaves m pointing at the CustomerPos map. m2 is used for this single
		// step only.
		SyncColumnMap m2 = SyncColumnMap.getMap("SecondaryPlacementInstanceId", "secondary_placement_instance_uid", "SkuId", "sku_uid");
		registerStep( new EntityDownloadStep<SecondaryPlacementInstanceSku>( this, SecondaryPlacementInstanceSku.class, "SecondaryPlacementInstanceSku", context.getString( R.string.secondary_placement_instance_skus ), m2, tenant ), 1);
		
		// The only EntityRowIsAllowedStep here. It is typed on Customer under the server name
		// "CustomerSyncRangeHolder" with no column map, and it is the only step passing 2. It is
		// registered after the customer, POS and placement steps above it.
		registerStep( new EntityRowIsAllowedStep<Customer>( this, Customer.class, "CustomerSyncRangeHolder", context.getString( R.string.customer_validations ), tenant ), 2 );

		// Compensation entities are registered as account, discount reason, discount, then account
		// item. Each has its own label and default column handling.
		registerStep(new EntityDownloadStep<CustomerCompensationAccount>(this, CustomerCompensationAccount.class, "CustomerCompensationAccount", context.getString(R.string.customer_compensation_accounts), tenant), 1);
		registerStep(new EntityDownloadStep<CustomerCompensationDiscountReason>(this, CustomerCompensationDiscountReason.class, "CustomerCompensationDiscountReason", context.getString(R.string.customer_compensation_discounts_reasons), tenant), 1);
		registerStep(new EntityDownloadStep<CustomerCompensationDiscount>(this, CustomerCompensationDiscount.class, "CustomerCompensationDiscount", context.getString(R.string.customer_compensation_discounts), tenant), 1);
		registerStep(new EntityDownloadStep<CustomerCompensationAccountItem>(this, CustomerCompensationAccountItem.class, "CustomerCompensationAccountItem", context.getString(R.string.customer_compensation_accounts_items), tenant), 1);

		registerStep( new EntityDownloadStep<MerchandisingService>( this, MerchandisingService.class, "MerchandisingService", context.getString( R.string.merchandising_service ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Merchandiser>( this, Merchandiser.class, "Merchandiser", context.getString( R.string.merchandisers ), tenant ), 1 );
		// CustomerMerchandiser is registered after both MerchandisingService and Merchandiser.
		registerStep( new EntityDownloadStep<CustomerMerchandiser>( this, CustomerMerchandiser.class, "CustomerMerchandiser", context.getString( R.string.customers_merchandisers ), tenant ), 1 );

		registerStep( new EntityDownloadStep<InefficiencyReason>( this, InefficiencyReason.class, "InefficiencyReason", context.getString( R.string.inefficiency_reasons ), tenant ), 1 );
		registerStep( new EntityDownloadStep<StoreCheck>( this, StoreCheck.class, "StoreCheck", context.getString( R.string.monitorings ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityCancelationReason>( this, ActivityCancelationReason.class, "ActivityCancelationReason", context.getString( R.string.activity_cancelation_reasons ), tenant ), 1 );
		registerStep( new EntityDownloadStep<AcquisitionResultReason>( this, AcquisitionResultReason.class, "AcquisitionResultReason", context.getString( R.string.acquisition_result_reasons ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityType>( this, ActivityType.class, "ActivityType", context.getString( R.string.activity_types ), tenant ), 1 );

		registerStep( new EntityDownloadStep<ScenarioStepDefinition>( this, ScenarioStepDefinition.class, "ScenarioStepDefinition", context.getString( R.string.scenario_step_definitions ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Scenario>( this, Scenario.class, "Scenario", context.getString( R.string.scenarios ), tenant ), 1 );
		// ScenarioStep follows ScenarioStepDefinition and Scenario in registration sequence.
		registerStep( new EntityDownloadStep<ScenarioStep>( this, ScenarioStep.class, "ScenarioStep", context.getString( R.string.scenario_steps ), tenant ), 1 );

		registerStep( new EntityDownloadStep<BlobIcon>( this, BlobIcon.class, "BlobIcon", context.getString( R.string.icons ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ShelfStateType>( this, ShelfStateType.class, "ShelfStateType", context.getString( R.string.shelf_state_types ), tenant ), 1 );

		registerStep( new EntityDownloadStep<OrderType>( this, OrderType.class, "OrderType", context.getString( R.string.order_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<OrderInfoType>( this, OrderInfoType.class, "OrderInfoType", context.getString( R.string.order_info_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<TripTemplate>( this, TripTemplate.class, "TripTemplate", context.getString( R.string.trip_templates ), tenant ), 1 );
		registerStep( new EntityDownloadStep<TripTemplateItem>( this, TripTemplateItem.class, "TripTemplateItem", context.getString( R.string.trip_template_items ), tenant ), 1 );
		registerStep( new EntityDownloadStep<UserDayInfo>( this, UserDayInfo.class, "UserDayInfo", context.getString( R.string.user_day_infos ), tenant ), 1 );
		// Class ActivitySfa is registered under the server name "Activity". The activity
		// recurrence, store check and SKU steps follow immediately.
		registerStep( new EntityDownloadStep<ActivitySfa>( this, ActivitySfa.class, "Activity", context.getString( R.string.activities ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityRecurrency>( this, ActivityRecurrency.class, "ActivityRecurrency", context.getString( R.string.activity_recurrency ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityStoreCheck>( this, ActivityStoreCheck.class, "ActivityStoreCheck", context.getString( R.string.activity_store_check ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivitySku>( this, ActivitySku.class, "ActivitySku", context.getString( R.string.activity_skus ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Order>( this, Order.class, "Order", context.getString( R.string.orders ), tenant ), 1 );
		registerStep( new EntityDownloadStep<OrderItem>( this, OrderItem.class, "OrderItem", context.getString( R.string.order_items ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityBusinessTarget>( this, ActivityBusinessTarget.class, "ActivityBusinessTarget", context.getString( R.string.activity_business_targets ), tenant ), 1 );
		// SecondaryPlacementInstance is registered here, while its SKU link step,
		// SecondaryPlacementInstanceSku, was registered earlier, before the customer row check.
		registerStep( new EntityDownloadStep<SecondaryPlacementInstance>( this, SecondaryPlacementInstance.class, "SecondaryPlacementInstance", context.getString( R.string.secondary_placement_instances ), tenant ), 1 );
		// This step and the next six, through SkuMovementItem, all share the sku_stores label.
		registerStep( new EntityDownloadStep<SkuStoreItemPurpose>( this, SkuStoreItemPurpose.class, "SkuStoreItemPurpose", context.getString( R.string.sku_stores ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuStoreType>( this, SkuStoreType.class, "SkuStoreType", context.getString( R.string.sku_stores ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuStore>( this, SkuStore.class, "SkuStore", context.getString( R.string.sku_stores ), tenant ), 1 );
		// SkuStoreItem gets a map from the helper method instead of m, so m still refers to the
		// CustomerPos map until the discrepancy reason map is assigned.
		registerStep( new EntityDownloadStep<SkuStoreItem>( this, SkuStoreItem.class, "SkuStoreItem", context.getString( R.string.sku_stores ), getColumnMapForSkuStoreItem(), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuMovementReason>( this, SkuMovementReason.class, "SkuMovementReason", context.getString( R.string.sku_stores ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuMovement>( this, SkuMovement.class, "SkuMovement", context.getString( R.string.sku_stores ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuMovementItem>( this, SkuMovementItem.class, "SkuMovementItem", context.getString( R.string.sku_stores ), tenant ), 1 );
		// PromoActionStatus and the two following instance steps share the promo_action_instances
		// label.
		registerStep( new EntityDownloadStep<PromoActionStatus>( this, PromoActionStatus.class, "PromoActionStatus", context.getString( R.string.promo_action_instances ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PromoActionInstance>( this, PromoActionInstance.class, "PromoActionInstance", context.getString( R.string.promo_action_instances ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PromoActionInstanceSku>( this, PromoActionInstanceSku.class, "PromoActionInstanceSku", context.getString( R.string.promo_action_instances ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PresentationType>( this, PresentationType.class, "PresentationType", context.getString( R.string.presentation_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Presentation>( this, Presentation.class, "Presentation", context.getString( R.string.presentations ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PresentationItem>( this, PresentationItem.class, "PresentationItem", context.getString( R.string.presentation_items ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Questionnaire>( this, Questionnaire.class, "Questionnaire", context.getString( R.string.questionnairies ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Question>( this, Question.class, "Question", context.getString( R.string.questions ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityQuestionnaire>( this, ActivityQuestionnaire.class, "ActivityQuestionnaire", context.getString( R.string.activity_questionnairies ), tenant ), 1 );
		registerStep( new EntityDownloadStep<QuestionResult>( this, QuestionResult.class, "QuestionResult", context.getString( R.string.question_results ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessRequestCategory>( this, BusinessRequestCategory.class, "BusinessRequestCategory", context.getString( R.string.business_request_categories ), tenant ), 1 );
		// BusinessRequestResolutionInfo carries the business_request_categories label of the step
		// above, not a label of its own.
		registerStep( new EntityDownloadStep<BusinessRequestResolutionInfo>( this, BusinessRequestResolutionInfo.class, "BusinessRequestResolutionInfo", context.getString( R.string.business_request_categories ), tenant ), 1 );
		registerStep( new EntityDownloadStep<EmailMessage>( this, EmailMessage.class, "EmailMessage", context.getString( R.string.email_messages ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerComplaintType>( this, CustomerComplaintType.class, "CustomerComplaintType", context.getString( R.string.customer_complaint_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Chair>( this, Chair.class, "Chair", context.getString( R.string.chairs ), tenant ), 1 );
		// OrgUnit is registered twice, under "OrgUnit" and then under "Area". Both fill the same
		// entity class and show the same label. Removing either drops one of the two server
		// sources for that class.
		registerStep( new EntityDownloadStep<OrgUnit>( this, OrgUnit.class, "OrgUnit", context.getString( R.string.org_units ), tenant ), 1 );
		registerStep( new EntityDownloadStep<OrgUnit>( this, OrgUnit.class, "Area", context.getString( R.string.org_units ), tenant ), 1 );
		// UserSFA reuses the users label of the earlier User step. The two steps use different
		// entity classes.
		registerStep( new EntityDownloadStep<UserSFA>( this, UserSFA.class, "UserSFA", context.getString( R.string.users ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessRequest>( this, BusinessRequest.class, "BusinessRequest", context.getString( R.string.business_requests ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessRequestTrace>( this, BusinessRequestTrace.class, "BusinessRequestTrace", context.getString( R.string.business_requests_traces ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerComplaint>( this, CustomerComplaint.class, "CustomerComplaint", context.getString( R.string.complaints ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CustomerComplaintItem>( this, CustomerComplaintItem.class, "CustomerComplaintItem", context.getString( R.string.complaints ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SkuCasing>( this, SkuCasing.class, "SkuCasing", context.getString( R.string.casings ), tenant ), 1 );
		// CashRegisterType, CashRegister and CashRegisterOptimization all use the cash_registers
		// label.
		registerStep( new EntityDownloadStep<CashRegisterType>( this, CashRegisterType.class, "CashRegisterType", context.getString( R.string.cash_registers ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CashRegister>( this, CashRegister.class, "CashRegister", context.getString( R.string.cash_registers ), tenant ), 1 );
		registerStep( new EntityDownloadStep<CashRegisterOptimization>( this, CashRegisterOptimization.class, "CashRegisterOptimization", context.getString( R.string.cash_registers ), tenant ), 1 );

		registerStep( new EntityDownloadStep<FinancialDocumentItemType>( this, FinancialDocumentItemType.class, "FinancialDocumentItemType", context.getString( R.string.financial_document_item_types ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SalePaymentType>( this, SalePaymentType.class, "SalePaymentType", context.getString( R.string.sale_types ), tenant ),1 );
		// Sale and SaleItem share the sales label, and Receipt and ReceiptItem below share
		// receipts.
		registerStep( new EntityDownloadStep<Sale>( this, Sale.class, "Sale", context.getString( R.string.sales ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SaleItem>( this, SaleItem.class, "SaleItem", context.getString( R.string.sales ), tenant ), 1 );
		registerStep( new EntityDownloadStep<Receipt>( this, Receipt.class, "Receipt", context.getString( R.string.receipts ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ReceiptItem>( this, ReceiptItem.class, "ReceiptItem", context.getString( R.string.receipts ), tenant ), 1 );
		registerStep( new EntityDownloadStep<FinancialStatement>( this, FinancialStatement.class, "FinancialStatement", context.getString( R.string.financial_statements ), tenant ), 1 );
		registerStep( new EntityDownloadStep<PrintReport>( this, PrintReport.class, "PrintReport", context.getString( R.string.print_reports ), tenant ), 1 );

		registerStep( new EntityDownloadStep<InventoryDiscrepancyReason>( this, InventoryDiscrepancyReason.class, "InventoryDiscrepancyReason", context.getString( R.string.discrepancy_reasons ), tenant ), 1);
		// m is reassigned here after serving CustomerPos. It pairs InventoryId and
		// DiscrepancyReasonId with _id local names for InventoryAssignedDiscrepancyReason only.
		m = SyncColumnMap.getMap( "InventoryId", "inventory_id", "DiscrepancyReasonId", "discrepancy_reason_id" );
		registerStep( new EntityDownloadStep<InventoryAssignedDiscrepancyReason>( this, InventoryAssignedDiscrepancyReason.class, "InventoryAssignedDiscrepancyReason", context.getString( R.string.discrepancy_reasons ), m, tenant ), 1);

		registerStep( new EntityDownloadStep<Inventory>( this, Inventory.class, "Inventory", context.getString( R.string.inventories ), tenant ), 1 );
		// ActivityInventoryItem is registered before ActivityInventory, its label counterpart on
		// the next line.
		registerStep( new EntityDownloadStep<ActivityInventoryItem>( this, ActivityInventoryItem.class, "ActivityInventoryItem", context.getString( R.string.activity_inventories_items ), tenant ), 1 );
		registerStep( new EntityDownloadStep<ActivityInventory>( this, ActivityInventory.class, "ActivityInventory", context.getString( R.string.activity_inventories ), tenant ), 1 );

		registerStep( new EntityDownloadStep<SchedulingTriggerPlanItem>( this, SchedulingTriggerPlanItem.class, "SchedulingTriggerPlanItem", context.getString( R.string.scheduling_trigger_plan_item ), tenant ), 1 );
		registerStep( new EntityDownloadStep<SchedulingTriggerSfaTrace>( this, SchedulingTriggerSfaTrace.class, "SchedulingTriggerSfaTrace", context.getString( R.string.scheduling_trigger_sfa_trace ), tenant ), 1 );

		// The only map built with getMapL, and the only one with a single pair, Id with server_id.
		// PermissionAssignment is the only step receiving it.
		m = SyncColumnMap.getMapL( "Id", "server_id" );
		registerStep(new EntityDownloadStep<PermissionAssignment>( this, PermissionAssignment.class, "PermissionAssignment", context.getString(R.string.permissions), m, tenant ), 1 );

		registerStep(new EntityDownloadStep<SkuRelation>( this, SkuRelation.class, "SkuRelation", context.getString(R.string.sku_relation), tenant ), 1 );
		registerStep(new EntityDownloadStep<SkuSubstitution>( this, SkuSubstitution.class, "SkuSubstitution", context.getString(R.string.sku_substitution), tenant ), 1 );

		registerStep(new EntityDownloadStep<CustomerHierarchyNodeType>( this, CustomerHierarchyNodeType.class, "CustomerHierarchyNodeType", context.getString(R.string.customer_hierarchy), tenant ), 1 );
		// CustomerHierarchyNode follows its node type and precedes CustomerHierarchy. All three
		// use the customer_hierarchy label.
		registerStep( new EntityDownloadStep<CustomerHierarchyNode>( this, CustomerHierarchyNode.class, "CustomerHierarchyNode", context.getString( R.string.customer_hierarchy ), tenant ), 1 );		

		registerStep( new EntityDownloadStep<CustomerHierarchy>( this, CustomerHierarchy.class, "CustomerHierarchy", context.getString( R.string.customer_hierarchy ), tenant ), 1 );

		// Pairs EntityTagId with entity_tag_id, whereas the SkuEntityTag map paired the same
		// server name with tag_id.
		m = SyncColumnMap.getMap( "CustomerId", "customer_id", "EntityTagId", "entity_tag_id");
		registerStep(new EntityDownloadStep<CustomerEntityTag>( this, CustomerEntityTag.class, "CustomerEntityTag", context.getString( R.string.customer_entity_tags ), m, tenant ), 1);

		// Both sides of each pair are identical, so the local names keep the server's casing. This
		// is the only map that does so. The step shares the shelf_state_types label with the
		// ShelfStateType step.
		m = SyncColumnMap.getMap("ShelfStateTypeId", "ShelfStateTypeId", "StoreCheckId", "StoreCheckId");
		registerStep( new EntityDownloadStep<StoreCheckShelfStateType>( this, StoreCheckShelfStateType.class, "StoreCheckShelfStateType", context.getString( R.string.shelf_state_types ), m, tenant ), 1 );

		registerStep( new EntityDownloadStep<Vehicle>( this, Vehicle.class, "Vehicle", context.getString( R.string.vehicles ), tenant ), 1 );

		registerStep( new EntityDownloadStep<JourneyLog>( this, JourneyLog.class, "JourneyLog", context.getString( R.string.journey_logs ), tenant ), 1 );

		registerStep( new EntityDownloadStep<NumericRangeType>( this, NumericRangeType.class, "NumericRangeType", context.getString( R.string.numeric_ranges ), tenant ), 1 );
		// NumericRange follows NumericRangeType. Both use the numeric_ranges label.
		registerStep( new EntityDownloadStep<NumericRange>( this, NumericRange.class, "NumericRange", context.getString( R.string.numeric_ranges ), tenant ), 1 );

		// Seven business case steps, ending with ActivityBusinessCase, all share the
		// business_cases label. They are registered in type, phase, case, optimisation, item,
		// change log, activity link sequence.
		registerStep( new EntityDownloadStep<BusinessCaseType>( this, BusinessCaseType.class, "BusinessCaseType", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessCasePhase>( this, BusinessCasePhase.class, "BusinessCasePhase", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessCase>( this, BusinessCase.class, "BusinessCase", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessCaseOptimization>( this, BusinessCaseOptimization.class, "BusinessCaseOptimization", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessCaseItem>( this, BusinessCaseItem.class, "BusinessCaseItem", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep( new EntityDownloadStep<BusinessCasePhaseChangeLog>( this, BusinessCasePhaseChangeLog.class, "BusinessCasePhaseChangeLog", context.getString( R.string.business_cases ), tenant ), 1 );
		registerStep(new EntityDownloadStep<ActivityBusinessCase>(this, ActivityBusinessCase.class, "ActivityBusinessCase", context.getString(R.string.business_cases), tenant), 1);

		/* location tracking flag from the CustomProperties table */
		registerStep( new TenantBaseStep(this, tenant)
		{
			// Reads the "CustomProperties" table directly through the server service rather than
			// through an EntityDownloadStep, and stores one flag from it in SfaPreferences. No
			// entity rows are written by this step.
			@Override
			protected void executeForTenant() throws Exception
			{
				// The session id comes from the sync manager for this step's tenant. The row
				// version sent is SettingCore's last sync row version only when
				// getIncludeLastRowVersion() is true; otherwise 0L is sent whatever value is
				// stored. The step passes itself as the last argument.
				JSONObject reply = getServerService().getTableData( getSyncManager().getSessionId(getTenant()), getTenant(), "CustomProperties", 1, getSyncManager().getIncludeLastRowVersion() ? SettingCore.getLastSyncRowVersion(getTenant()) : 0L, this );
				// org.json throws JSONException if "Rows" is missing or not an array. The
				// exception propagates out of executeForTenant, which declares throws Exception.
				JSONArray data = reply.getJSONArray( "Rows" );
				if ( null != data && data.length() > 0 )
				{
					// Only the first row is read. getBoolean accepts a JSON boolean or the strings
					// "true"/"false" in any case, and throws for anything else. With an empty Rows
					// array, the preference keeps its previous value.
					SfaPreferences.setLocationTrackingAllowed( data.getJSONObject( 0 ).getBoolean( "LocationTrackingAllowed" ) );
				}
			}
			
			@Override
			public String getName( Context context )
			{
				// Reuses the settings label, so this step shows the same text as the Setting and
				// OrgUnitSetting steps.
				return context.getString( R.string.settings );
			}
		}, 1 );

		// Runs last, so module steps are registered after every step above, including the custom
		// properties step. Each module receives this block and the same tenant. With no modules,
		// nothing is added.
		for ( Module module : Application.getInstance().getModules() )
			module.registerDownloadSteps( this, tenant );

	}
	
	/**
	 * Builds a new map on every call, so the map given to SkuStoreItem is never shared with
	 * another step. It lists five server names with local names and Java types. IsParticularItem
	 * is typed Boolean.class here, where the CustomerPos map uses boolean.class.
	 */
	private SyncColumnMap getColumnMapForSkuStoreItem()
	{
		SyncColumnMap m = new SyncColumnMap();
		m.add( "IsParticularItem", "is_particular_item", Boolean.class );
		// The server name is written "ParticularItemID", ending in ID rather than Id, and is
		// passed exactly as written.
		m.add( "ParticularItemID", "particular_item_id", UUID.class );
		m.add( "SkuStoreId", "sku_store_id", UUID.class );
		m.add( "SkuId", "sku_id", UUID.class );
		m.add( "PurposeId", "purpose_id", UUID.class );

		return m;
	}
}
