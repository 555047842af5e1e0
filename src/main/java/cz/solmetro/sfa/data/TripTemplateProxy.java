/*
 * Presents the copies of one trip template kept in each tenant's database, all sharing one id, as
 * a single object. Reads such as name, state and area come from the first copy, while setters,
 * save, refresh and requestUpload go to every copy. getTripTemplates loads active templates in
 * owned areas from each tenant and merges them by id. ensureAllTenants then fills in a copy for
 * any tenant still missing, either loaded by that id or cloned from the first copy. Getters that
 * read the first copy need at least one copy to exist.
 */
package cz.solmetro.sfa.data;

import android.util.Log;

import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.filters.ActivityRecurrencyFilter;
import cz.solmetro.sfa.filters.TripTemplateFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TripTemplateProxy implements INameProvider {

	/**
	 * Orders by name with the default-locale Collator, so accents and case sort as in the device
	 * language rather than by character code.
	 */
	public static Comparator<TripTemplateProxy> nameComparator = new Comparator<TripTemplateProxy>() {

		@Override
		public int compare(TripTemplateProxy lhs, TripTemplateProxy rhs) {
			return Collator.getInstance().compare(lhs.getName(), rhs.getName());
		}
	};

	/**
	 * Builds a new template with one fresh TripTemplate per tenant, each bound to that tenant's
	 * database; the random UUID is generated once before the loop so every copy gets the same id.
	 */
	public TripTemplateProxy() {
		super();
		_templates = new ArrayList<TripTemplate>();
		List<ITenant> tenants = SfaApp.getAllTenants();
		UUID uuid = UUID.randomUUID();
		for (ITenant tripTemplate : tenants) {
			TripTemplate t = new TripTemplate();
			t.setId(uuid);
			t.setDb(DbAdapter.getInstance().getDb(tripTemplate));
			_templates.add(t);
		}
	}

	public TripTemplateProxy(TripTemplate t) {

		_templates = new ArrayList<TripTemplate>();
		_templates.add(t);
	}

	/**
	 * Falls back to a fresh random id when no copy exists, which then matches no stored template.
	 */
	private UUID getUid() {

		if (_templates == null || _templates.size() == 0) {
			return UUID.randomUUID();
		}

		return _templates.get(0).getId();
	}

	private List<TripTemplate> _templates = null;

	public static List<TripTemplateProxy> getTripTemplates() {
		List<TripTemplateProxy> result = new ArrayList<TripTemplateProxy>();

		// Keyed by template id so copies of the same template from different tenants end up in one
		// proxy; only the first copy seen is stored, and later copies with that id are picked up
		// again by ensureAllTenants.
		Map<UUID, TripTemplateProxy> templates = new HashMap<>();

		List<ITenant> tenants = SfaApp.getAllTenants();

		for (ITenant tenant : tenants) {

			TripTemplateFilter filter = new TripTemplateFilter();

			filter.state = EntityState.Active;
			// Limits the query to templates whose org unit is among the ids of OwnedAreas.
			filter.OrgUnitIds = new IterableAsList<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));

			Iterable<TripTemplate> collection = SfaApp.getInstance().getDao(TripTemplate.class).getByFilter(filter, tenant);
			for (TripTemplate tripTemplate : collection) {
				TripTemplateProxy template = templates.get(tripTemplate.getId());
				if (template == null) {
					template = new TripTemplateProxy(tripTemplate);
				}
				templates.put(tripTemplate.getId(), template);
			}
		}

		for (TripTemplateProxy t : templates.values()) {
			t.ensureAllTenants(tenants);
			result.add(t);

		}

		Collections.sort(result, nameComparator);

		return result;
	}

	/**
	 * For each tenant without a copy, matched by tenant id, it first loads a template with the
	 * shared id from that tenant. If none exists, it adds a copy of the first template with the
	 * same id bound to that tenant's database. Example: with tenants A and B and a template found
	 * only in A, B gets either its own stored row with that id or a clone of A's.
	 */
	private void ensureAllTenants(List<ITenant> tenants) {

		for (ITenant tenant : tenants) {

			boolean found = false;

			for (TripTemplate tt : _templates) {
				if (tt.getTenant().getId().equals(tenant.getId())) {
					found = true;
					break;
				}
			}

			if (!found) {

				// query by UID with tenants should load the right proxy ...
				TripTemplate t = SfaApp.getInstance().getDao(TripTemplate.class).load(getUid(), tenant);

				if (t == null) {
					if (_templates == null || _templates.size() == 0) {
						t = new TripTemplate();
					} else {
						t = new TripTemplate(_templates.get(0));
					}

					t.setId(_templates.get(0).getId());

					t.setDb(DbAdapter.getInstance().getDb(tenant));
					_templates.add(t);
				} else {
					_templates.add(t);
				}
			}
		}
	}

	/**
	 * Ignores this instance: returns a new proxy with one copy per tenant, all carrying the given
	 * name, not yet saved.
	 */
	public TripTemplateProxy create(String name) {
		TripTemplateProxy template = new TripTemplateProxy();
		template.setName(name);
		return template;
	}

	/**
	 * Returns the copy whose tenant id matches, or null; every copy must have a tenant here,
	 * unlike getTripTemplate, which skips copies without one.
	 */
	public TripTemplate get(ITenant tenant) {

		for (TripTemplate tripTemplate : _templates) {
			if (tripTemplate.getTenant().getId().equals(tenant.getId())) {
				return tripTemplate;
			}
		}

		return null;
	}

	public UUID GetFirstId() {
		if (_templates.size() == 0) {
			return null;
		} else {
			return _templates.get(0).getId();
		}
	}

	@Override
	public String getName() {
		return _templates.get(0).getName();
	}

	public void setName(String name) {
		for (TripTemplate t : _templates) {
			t.setName(name);
		}
	}

	public EntityState getState() {
		return _templates.get(0).getState();
	}

	public void setState(EntityState state) {
		for (TripTemplate t : _templates) {
			t.setState(state);
		}
	}

	public OrgUnit getArea() {

		return _templates.get(0).getArea();
	}

	public Date getUpdatedDatetime() {
		return _templates.get(0).getUpdatedDatetime();
	}

	public UUID getUpdatedById() {
		return _templates.get(0).getUpdatedById();
	}

	/**
	 * Saves each copy through the DAO; every copy must have a tenant, since its tenant name is
	 * logged first.
	 */
	public void save() {
		if (_templates != null) {
			for (TripTemplate t : _templates) {
				Log.i("TripTemplate", "TripTemplateProxy.save(" + t.getTenant().getName() + "/" + t.getId().toString() + ")");
				SfaApp.getInstance().getDao(TripTemplate.class).save(t);
			}
		}
	}

	public TripTemplate getTripTemplate(ITenant tenant) {
		for (TripTemplate tripTemplate : _templates) {
			if (tripTemplate.getTenant() != null) {
				if (tenant.getId().equals(tripTemplate.getTenant().getId())) {
					return tripTemplate;
				}
			}

		}
		return null;
	}

	public void requestUpload() {

		for (TripTemplate tripTemplate : _templates) {
			tripTemplate.requestUpload();
		}

	}

	/**
	 * Merges the items of all tenant copies into one new list ordered by position; adding to the
	 * returned list changes no template.
	 */
	public List<TripTemplateItem> getItems() {

		List<TripTemplateItem> result = new ArrayList<>();

		for (TripTemplate tripTemplate : _templates) {
			result.addAll(tripTemplate.getItems());
		}

		Collections.sort(result, TripTemplateItem.positionComparator);

		return result;
	}

	public Object getDataState() {
		// use first template
		return _templates.get(0).getDataState();
	}

	public void refresh() {
		for (TripTemplate tripTemplate : _templates) {
			SfaApp.getInstance().getDao(TripTemplate.class).refresh(tripTemplate);
		}
	}

	public void refreshItems() {
		for (TripTemplate tripTemplate : _templates) {
			tripTemplate.refreshItems();
		}
	}

	/**
	 * Looks for a recurrency based on the id of the copy for the first tenant from
	 * SfaApp.getAllTenants and wraps the first match in a proxy; returns null when none matches.
	 */
	public ActivityRecurrencyProxy tryLoadActivityRecurrency() {

		TripTemplate template = get(SfaApp.getAllTenants().get(0));

		ActivityRecurrencyFilter filter = new ActivityRecurrencyFilter();
		filter.BasedOnTripTemplateId = template.getId();

		List<ActivityRecurrency> result = SfaApp.getInstance().getDao(ActivityRecurrency.class).getByFilter(filter);

		ActivityRecurrencyProxy activityRecurrencyProxy = null;

		if (result.size() > 0) {
			ActivityRecurrency activityRecurrency = result.get(0);

			activityRecurrencyProxy = new ActivityRecurrencyProxy(activityRecurrency, SfaApp.getInstance().getDao(ActivityRecurrency.class));
		}

		return activityRecurrencyProxy;
	}

    /**
     * Adds the item to the copy of the item's own tenant, into the list returned by that copy's
     * getItems.
     */
    public void addItem(TripTemplateItem item) {
        List<TripTemplateItem> itemCollection = getTripTemplate(item.getTenant()).getItems();
        itemCollection.add(item);
    }
}
