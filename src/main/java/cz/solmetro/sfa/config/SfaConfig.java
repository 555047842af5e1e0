/*
 * Holds app-wide configuration: public static switches, a replaceable invoice print template
 * provider, and per-instance values that are resolved lazily on first request. The current cash
 * register is looked up once among the active registers owned by the current user, and its id is
 * cached. isVanSellingEnabled depends on that lookup. The activity list item layout is read from
 * an org unit setting on first call and cached for later calls.
 */
package cz.solmetro.sfa.config;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.filters.CashRegisterFilter;
import cz.solmetro.sfa.printing.vanselling.InvoicePrintTemplate;
import cz.solmetro.sfa.ui.activity.ActivityListItemLayout;

import java.util.UUID;

public class SfaConfig
{
	public static final String MANAGER_KEY = "cz.solmetro.sfa.config.SfaConfig";

	private ActivityListItemLayout activityListItemLayout;

	public interface InvoicePrintTemplateProvider
	{
		public IPrintTemplate getInvoicePrintTemplate(UUID id);
	}

	// pokladna se dohledava jen jednou
	private boolean _cashRegisterLoaded;

	/**
	 * Id of the register found by the one-time lookup. It stays null when the user owns no active
	 * register or more than one.
	 */
	private UUID _currentCashRegisterId;

	public CashRegister getCurrentCashRegister()
	{
		// With no current user there is no owner to filter by, so null is returned and the lookup
		// is not marked done. A later call retries once a user is set.
		if (SfaApp.getInstance().getAmberConfig().getCurrentUser() == null)
		{
			return null;
		}
		if (!_cashRegisterLoaded)
		{
			CashRegisterFilter cashRegisterFilter = new CashRegisterFilter();
			cashRegisterFilter.ownerId = SfaApp.getInstance().getAmberConfig().getCurrentUser().getId();
			cashRegisterFilter.state = EntityState.Active;

			EntityCollection<CashRegister> cashRegisters = new EntityCollection<>(CashRegister.class, cashRegisterFilter);
			// With more than one active register, none is chosen: a warning is logged and the id
			// stays null.
			if (cashRegisters.size() > 1)
			{
				LogMessage.logWarning("Nalezena v\u00edce ne\u017e jedna pokladna pro u\u017eivatele");
			} else
			{
				_currentCashRegisterId = EntityUtils.getNullableId(cashRegisters.singleOrNull());
			}

			// The flag is set after both branches, so zero, one or several results all end the
			// search. The id is then reused on every later call of this instance, even if the
			// current user changes.
			_cashRegisterLoaded = true;
		}

		// Only the id is cached; the register itself is loaded through the DAO on every call.
		return SfaApp.getInstance().getDao(CashRegister.class).load(_currentCashRegisterId);
	}

	public boolean isVanSellingEnabled()
	{
		// True only when the DAO returns a register for the cached id.
		return getCurrentCashRegister() != null;
	}

	public static boolean allowBasePriceDuringPromo = true;

	public static boolean canFinishActivityWithoutAllBusinessTargetFilled = true;

	public static boolean canFinishActivityWithoutAllTasksFilled = true;

	public static boolean requireCheckOfRequiredActivitySkus = true;

	/**
	 * Nastavuje, zda se po nahrani materialu automaticky spusti synchronizace.
	 */
	public static boolean isAutoStartSyncAfterMaterialLoadingRequired = false;

	public static boolean allowFinishRealizationWithUnconfirmedOrders = false;

	public static int activityRealizationLimitedLimit = 10;

	public static boolean allowStoreManipulation = true;

	public static boolean doAutosyncOnStoreManipulation = true;

	public static boolean createCustomersAsActive = true;

	/**
	 * Nastaveni pouzito k urceni metody inicializacii aktivity.
	 */
	public static boolean initActivitySkuFromLastVisit = true;
	/**
	 * Nastaveni pouzito k urceni inicializacii pozadovanych sku aktivity.
	 */
	public static boolean initRequiredActivitySkuWithoutLastVisitAsNotFound = true;

	public static boolean enforce24hTimeFormat = false;

	/**
	 * Nastaveni pouzito ke zobrazeni AI modulu
	 */
	public static boolean enabledAIModule = false;

	/**
	 * The default provider builds a new InvoicePrintTemplate for each invoice id. Because it is a
	 * public static field, it can be reassigned to supply a different template.
	 */
	public static InvoicePrintTemplateProvider invoicePrintTemplateProvider = new InvoicePrintTemplateProvider()
	{
		@Override
		public IPrintTemplate getInvoicePrintTemplate(UUID invoiceId)
		{
			return new InvoicePrintTemplate(invoiceId);
		}
	};

	/**
	 *
	 * @return list item layout setting info
	 */
	public ActivityListItemLayout getActivityListItemLayout()
	{
		// The setting is resolved only while the cached value is null, so if getFromString returns
		// null the lookup repeats on the next call.
		if (activityListItemLayout == null)
		{
			OrgUnitSetting stt = OrgUnitSettings.getSetting(CatalogContainer.OrgUnitSettingTypes.ACTIVITY_LIST_ITEM_LAYOUT, null);
			// A missing setting and a setting with no string value are treated alike: both fall
			// back to NO_ICONS_LAST_VISIT.
			if (stt == null || stt.getValueString() == null)
			{
				// pro vsechny ty, co to nemaji nastavene
				LogMessage.logWarning("OrgUnitSettings: ActivityListItemLayout - no valid setting found");
				activityListItemLayout = ActivityListItemLayout.NO_ICONS_LAST_VISIT;
			} else
			{
				activityListItemLayout = ActivityListItemLayout.getFromString(stt.getValueString());
			}
		}

		return activityListItemLayout;
	}

}
