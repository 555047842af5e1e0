/*
 * Core module that, on init, registers a DAO for each base entity class with the application's DAO
 * manager, registers the JSON transformers for UUID, SfaDate, ISfaEnum and SfaDecimal values with
 * the sync manager, and places the default server selection source in the application's chest. It
 * also supplies one config object, an AmberConfig. The registration helpers come from Module, and
 * ModuleManager calls init on each loaded module in dependency order.
 */
package cz.solmetro.amber.module;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.config.AmberConfig;
import cz.solmetro.amber.dao.LogMessageDao;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.dao.TenantDao;
import cz.solmetro.amber.dashboard.entities.Dashboard;
import cz.solmetro.amber.dashboard.entities.DashboardDataSource;
import cz.solmetro.amber.dashboard.entities.DashboardItem;
import cz.solmetro.amber.dashboard.entities.DashboardItemVisualization;
import cz.solmetro.amber.dashboard.entities.DashboardLocation;
import cz.solmetro.amber.dashboard.entities.DashboardStyle;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobRelation;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.CalendarDay;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.ComputedGroup;
import cz.solmetro.amber.entities.ComputedGroupMember;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.DefaultServerSelection;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.OrgUnitSettingType;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SequenceGeneratorData;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.json.SfaDateTransformer;
import cz.solmetro.amber.json.SfaDecimalTransformer;
import cz.solmetro.amber.json.SfaEnumTransformer;
import cz.solmetro.amber.json.UUIDTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AmberModule extends Module {
	public AmberModule(Application app) {
		super(app);
	}
	
	@Override
	public void init() {
		Log.i("AmberModule", "Initialize module Amber");
		// DAOs must be registered first: the SequenceGeneratorData DAO fetched a few lines below
		// is the one registered here.
		registerDaos();
				
		registerJsonTransformers();
		// Enables advanced logging on save for the SequenceGeneratorData DAO only; every other DAO
		// is left as registered.
		Application.getInstance().getDao(SequenceGeneratorData.class).enableAdvancedLogOnSave();
		
		// Stores a factory under the ServerSelection.Source key; the lambda ignores its parameter
		// and builds a new DefaultServerSelection with a fresh CustomServerInstance each time it
		// is called.
		insertItemToChest(ServerSelection.Source.class, (ignore) -> new DefaultServerSelection(app(), new CustomServerInstance()));
	}
	
	/**
	 * Registers one DAO per entity class, all generic SfaDao instances except LogMessage and
	 * Tenant. Most calls use the overload without a load name, which passes null on.
	 */
	private void registerDaos() {
		registerDao(Country.class, new SfaDao<>(Country.class));
		registerDao(CalendarDay.class, new SfaDao<>(CalendarDay.class));
		registerDao(Blob.class, new SfaDao<>(Blob.class));
		registerDao(BlobRelation.class, new SfaDao<>(BlobRelation.class));
		// BlobSubType and BlobType are the only entities here given an explicit load name string;
		// all others reach the DAO manager with a null load name.
		registerDao(BlobSubType.class, "Entities;BlobSubType", new SfaDao<>(BlobSubType.class));
		registerDao(BlobType.class, "Entities;BlobType", new SfaDao<>(BlobType.class));
		registerDao(ComputedGroup.class, new SfaDao<ComputedGroup>(ComputedGroup.class));
		registerDao(ComputedGroupMember.class, new SfaDao<>(ComputedGroupMember.class));

		// LogMessage and Tenant get dedicated DAO classes instead of the generic SfaDao.
		registerDao(LogMessage.class, new LogMessageDao());
		registerDao(OrgUnitSetting.class, new SfaDao<>(OrgUnitSetting.class));
		registerDao(OrgUnitSettingType.class, new SfaDao<>(OrgUnitSettingType.class));		
		registerDao(OrgUnitSetMember.class, new SfaDao<>(OrgUnitSetMember.class));
		registerDao(SettingCore.class, new SfaDao<>(SettingCore.class));
		registerDao(Tenant.class, new TenantDao());
		registerDao(User.class, new SfaDao<>(User.class));
		registerDao(Chair.class, new SfaDao<>(Chair.class));
		registerDao(OrgUnit.class, new SfaDao<>(OrgUnit.class));
		registerDao(SequenceGeneratorData.class, new SfaDao<>(SequenceGeneratorData.class));
		registerDao(SchedulingTriggerPlanItem.class, new SfaDao<>(SchedulingTriggerPlanItem.class));
		registerDao(PermissionAssignment.class, new SfaDao<>(PermissionAssignment.class));

		// Dashboard entities use the same generic SfaDao as the base entities above.
		registerDao(DashboardLocation.class, new SfaDao<>(DashboardLocation.class));
		registerDao(DashboardStyle.class, new SfaDao<>(DashboardStyle.class));
		registerDao(Dashboard.class, new SfaDao<>(Dashboard.class));
		registerDao(DashboardDataSource.class, new SfaDao<>(DashboardDataSource.class));
		registerDao(DashboardItemVisualization.class, new SfaDao<>(DashboardItemVisualization.class));
		registerDao(DashboardItem.class, new SfaDao<>(DashboardItem.class));
	}
	
	/**
	 * Each call pairs a transformer with its one target type in a JsonTransformer and hands it to
	 * the sync manager through Module.registerJsonTransformer.
	 */
	private void registerJsonTransformers() {
		registerJsonTransformer(new UUIDTransformer(), UUID.class);
		registerJsonTransformer(new SfaDateTransformer(), SfaDate.class);
		registerJsonTransformer(new SfaEnumTransformer(), ISfaEnum.class);
		registerJsonTransformer(new SfaDecimalTransformer(), SfaDecimal.class);
	}
	
	@Override
	public Map<String, Object> createConfigs() {
		Map<String, Object> result = new HashMap<>();
		
		result.put(AmberConfig.class.getName(), new AmberConfig());
		
		return result;
	}
}
