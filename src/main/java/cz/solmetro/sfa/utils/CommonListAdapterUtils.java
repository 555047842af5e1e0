/*
 * Helpers that fill Android spinners and multi-spinners from active entities read through SfaApp's
 * DAOs, convert between entity lists and their UUID lists, and pick spinner selections. The load
 * methods attach the adapter to the spinner and return it, so callers can later pass it to
 * setSelectedSpinnerItem or setAlternateValueToSpinnerIfNotFound. A spinner's tag serves as shared
 * state: setSelectedSpinnerItem can store the selected position there, and areSelectedTagsSame
 * compares against it to tell whether a selection actually changed.
 */
package cz.solmetro.sfa.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.filters.EntityTagFilter;
import cz.solmetro.sfa.filters.PaymentModeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommonListAdapterUtils {
    /**
     * A null list gives null; an empty list gives null only when nullIfEmpty is set, otherwise an
     * empty list. Ids keep the list's order, one per entity.
     */
    public static <T extends SfaEntity> ArrayList<UUID> getIdsFromEntity(List<T> entityList, boolean nullIfEmpty) {
        if (entityList == null)
            return null;

        if (nullIfEmpty && entityList.size() == 0)
            return null;

        ArrayList<UUID> ids = new ArrayList<>();
        for (T entity : entityList) {
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * Loads each id through the DAO in order, so the result has one entry per id, duplicates
     * included; a null id list gives null.
     */
    public static <T extends SfaEntity> List<T> getEntityFromIds(List<UUID> ids, ISfaDao<T> dao) {
        if (ids == null)
            return null;

        List<T> entityList = new ArrayList<>();
        for (UUID id : ids) {
            entityList.add(dao.load(id));
        }
        return entityList;
    }

    public static <T extends INameProvider> void updateSelectedItems(MultiSpinner multiSpinner, List<T> itemList) {
        if (itemList != null) {
            multiSpinner.setSelected(itemList);
        } else {
            multiSpinner.setSelected((List<T>) null);
        }
    }

    /**
     * Returns true when the tag already equals selectedIndex, letting a selection listener skip a
     * repeated event; otherwise it can record the new index so the next call with the same index
     * returns true.
     */
    public static boolean areSelectedTagsSame(Spinner spinner, int selectedIndex, boolean updateSelectedTag) {
        if (EqualUtils.areEqual(spinner.getTag(), selectedIndex)) {
            return true;
        } else {
            if (updateSelectedTag) {
                spinner.setTag(selectedIndex);
            }
            return false;
        }
    }

    public static <T extends SfaEntity> void setSelectedSpinnerItem(Spinner spinner, ArrayAdapter<T> adapter, T item,
                                                                    boolean ensureItemExists, boolean updateSelectedTag) {
        // A null item selects position 0, which is where the load methods put their null entry
        // when includeNull is set.
        if (item != null) {
            int i = adapter.getPosition(item);
            // With ensureItemExists, a missing item is appended to the adapter and its new
            // position looked up, so it becomes selectable; without it, the -1 from getPosition is
            // passed to setSelection as is.
            if (ensureItemExists && i == -1) {
                adapter.add(item);
                i = adapter.getPosition(item);
            }
            spinner.setSelection(i);
        } else {
            spinner.setSelection(0);
        }
        if (updateSelectedTag) {
            // Stores the position the spinner actually reports, so areSelectedTagsSame sees it as
            // the current selection.
            spinner.setTag(spinner.getSelectedItemPosition());
        }
    }

    public static SimpleEntityAdapter<EntityTag> loadEntityTags(Context context, Spinner spinner, boolean includeNull) {
        EntityTagFilter filter = new EntityTagFilter();
        filter.State = EntityState.Active;
        filter.Sorting = EntityTagFilter.getSortByName();
        List<EntityTag> entityTags = SfaApp.getInstance().getDao(EntityTag.class).getByFilter(filter);

        // Inserting null at index 0 puts the unassigned entry first, ahead of the name-sorted
        // tags.
        if (includeNull)
            entityTags.add(0, null);

        SimpleEntityAdapter<EntityTag> entityAdapter = Utils.createSimpleEntityAdapter(context, entityTags, new DefaultNameFormatter(R.string.not_assigned));
        spinner.setAdapter(entityAdapter);
        return entityAdapter;
    }

    public static void loadEntityTags(Context context, UUID entityTagTypeId, MultiSpinner multiSpinner, MultiSpinner.MultiSpinnerListener multiSpinnerListener) {
        EntityTagFilter filter = new EntityTagFilter();
        filter.State = EntityState.Active;
        filter.TagTypeId = entityTagTypeId;
        filter.Sorting = EntityTagFilter.getSortByName();
        List<EntityTag> entityTags = SfaApp.getInstance().getDao(EntityTag.class).getByFilter(filter);

        multiSpinner.setItems(entityTags, context.getString(R.string.not_assigned), multiSpinnerListener);
    }

    public static SimpleObjectAdapter<YesNoState> loadYesNoStates(Context context, Spinner spinner, boolean includeNull) {
        return loadYesNoStates(context, spinner, includeNull, true, true);
    }

    public static SimpleObjectAdapter<YesNoState> loadYesNoStates(Context context, Spinner spinner, boolean includeNull, boolean includeYes, boolean includeNo) {
        List<YesNoState> states = new ArrayList<>();
        if (includeYes)
            states.add(YesNoState.Yes);

        if (includeNo)
            states.add(YesNoState.No);

        // The null entry goes first even though Yes and No were added before it; with all flags
        // set the order is null, Yes, No.
        if (includeNull)
            states.add(0, null);

        SimpleObjectAdapter<YesNoState> simpleObjectAdapter =
                Utils.createSimpleObjectAdapter(context, states, new DefaultContextNameFormatter(R.string.filter_all));
        spinner.setAdapter(simpleObjectAdapter);
        return simpleObjectAdapter;
    }

    public static SimpleEntityAdapter<PaymentMode> loadPaymentModes(Context context, Spinner spinner, boolean includeNull) {
        PaymentModeFilter filter = new PaymentModeFilter();
        filter.State = EntityState.Active;
        filter.Sorting = PaymentModeFilter.getSortByPriorityName();
        List<PaymentMode> paymentModes = SfaApp.getInstance().getDao(PaymentMode.class).getByFilter(filter);

        if (includeNull)
            paymentModes.add(0, null);

        SimpleEntityAdapter<PaymentMode> simpleEntityAdapter =
                Utils.createSimpleEntityAdapter(context, paymentModes, new DefaultNameFormatter(R.string.not_assigned));
        spinner.setAdapter(simpleEntityAdapter);
        return simpleEntityAdapter;
    }

    public static <T> void setAlternateValueToSpinnerIfNotFound(Spinner spinner, ArrayAdapter<T> adapter, T mainVal, T alternateVal) {
        // Falls back to alternateVal when mainVal is null or not in the adapter; if alternateVal
        // is absent too, getPosition gives -1.
        T valueToSet = mainVal != null && adapter.getPosition(mainVal) != -1 ? mainVal : alternateVal;
        spinner.setSelection(adapter.getPosition(valueToSet));
    }
}
