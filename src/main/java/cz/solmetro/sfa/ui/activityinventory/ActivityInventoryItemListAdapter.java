/*
 * Binds activity-inventory items to list rows, showing each item's SKU details, registered and
 * declared amounts, a match icon, and optional photo and questionnaire controls. `setItems` sorts
 * the list by name and refreshes the view. `getView` inflates one of two row layouts, depending on
 * the editable flag, and caches its child views in a `ViewHolder` kept in the row's tag. Photo
 * taps are passed to the registered `Listener` along with the row position. Questionnaire taps
 * start `StartActivityQuestionnaireActivity` directly.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

import java.util.Collections;
import java.util.List;

public class ActivityInventoryItemListAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so a recycled row is not searched again with findViewById;
     * stored in the row's tag.
     */
    private static class ViewHolder {
        TextView lblSkuName;
        TextView lblSkuCode;
        TextView lblSkuPurpose;
        TextView lblSkuCategory;
        TextView lblSkuBrand;
        TextView lblInventoryNumber;
        TextView lblRegistredAmount;
        TextView lblDeclaredAmount;
        TextView lblNonComplianceReason;
        ImageView imgAccordance;
        ImageView imgPhoto;
        ImageView imgQuestionnaire;
        TextView lblDescription;
        View pnlPhoto;
        View sepPhoto;
        View sepQuestionnaire;
        View pnlQuestionnaires;
    }

    private final Context context;
    private List<ActivityInventoryItem> _items;
    private LayoutInflater _inflater;
    /**
     * Read only when a new row is inflated, so it must be set before the list first asks for
     * views; rows already built keep their layout.
     */
    private boolean _editable = false;
    /**
     * May stay null; photo taps are then ignored.
     */
    private ActivityInventoryItemListAdapter.Listener _listener = null;

    public ActivityInventoryItemListAdapter(final Context context) {
        super();
        this.context = context;
        this._inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An adapter with no items yet reports zero rows.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever `setItems` reorders the list.
        return position;
    }

    public void setItems(List<ActivityInventoryItem> items) {
        _items = items;

        // Collections.sort reorders the given list in place, so the caller's list also ends up
        // sorted by name.
        Collections.sort(_items, ActivityInventoryItem.nameComparator);

        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {

        _editable = editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ActivityInventoryItemListAdapter.ViewHolder holder;
        // A row is built and its holder filled only when there is no row to recycle; otherwise the
        // holder is taken from the tag set below.
        if (view == null) {
            if (_editable == true) {
                view = _inflater.inflate(R.layout.activity_inventory_item_list_item, parent, false);
            } else {
                view = _inflater.inflate(R.layout.activity_inventory_item_list_item_not_editable, parent, false);
            }

            holder = new ActivityInventoryItemListAdapter.ViewHolder();
            holder.lblSkuName = (TextView) view.findViewById(R.id.lblSkuName);
            holder.lblSkuCode = (TextView) view.findViewById(R.id.lblSkuCode);
            holder.lblSkuPurpose = (TextView) view.findViewById(R.id.lblSkuPurpose);
            holder.lblSkuCategory = (TextView) view.findViewById(R.id.lblSkuCategory);
            holder.lblSkuBrand = (TextView) view.findViewById(R.id.lblSkuBrand);
            holder.lblInventoryNumber = (TextView) view.findViewById(R.id.lblInventoryNumber);
            holder.lblRegistredAmount = (TextView) view.findViewById(R.id.lblRegistredAmount);
            holder.lblDeclaredAmount = (TextView) view.findViewById(R.id.lblDeclaredAmount);
            holder.lblNonComplianceReason = (TextView) view.findViewById(R.id.lblNonComplianceReason);
            holder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);
            holder.imgAccordance = (ImageView) view.findViewById(R.id.imgAccordance);
            holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
            holder.imgQuestionnaire = (ImageView) view.findViewById(R.id.imgQuestionnaire);
            holder.pnlPhoto = view.findViewById(R.id.pnlPhoto);
            holder.sepPhoto = view.findViewById(R.id.sepPhoto);
            holder.pnlQuestionnaires = view.findViewById(R.id.pnlQuestionnaires);
            holder.sepQuestionnaire = view.findViewById(R.id.sepQuestionnaire);

            view.setTag(holder);
        } else {
            holder = (ActivityInventoryItemListAdapter.ViewHolder) view.getTag();
        }

        // Even positions get the even selector and odd ones the odd selector, so rows 0, 2, 4
        // share one background.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        ActivityInventoryItem item = _items.get(position);
        Sku sku = item.getSku();

        holder.lblSkuName.setText(sku.getName());
        // The serial number follows the code only when it is non-empty, e.g. code 123 and serial
        // "A7" give "123 / A7", while an empty serial gives just "123".
        holder.lblSkuCode.setText(String.valueOf(sku.getCode()) + (item.getSerialNumber().isEmpty() ? "" : (" / " + item.getSerialNumber())));
        holder.lblSkuPurpose.setText(item.getPurpose().getName());
        holder.lblSkuCategory.setText(sku.getCategory() == null ? "" : sku.getCategory().getName());
        holder.lblSkuBrand.setText(sku.getBrand() == null ? "" : sku.getBrand().getName());
        holder.lblInventoryNumber.setText(item.getInventoryNumber());
        holder.lblRegistredAmount.setText(TextUtils.formatDecimal(item.getStoreAmount()));
        // A null inventory amount means nothing has been declared yet, shown as "-".
        holder.lblDeclaredAmount.setText(item.getInventoryAmount() == null ? "-" : TextUtils.formatDecimal(item.getInventoryAmount()));
        holder.lblNonComplianceReason.setText(item.getDiscrepancyReason() == null ? "" : item.getDiscrepancyReason().getName());
        holder.lblDescription.setText(item.getDescription());

        // The icon reflects three states: no declared amount (unchecked), declared equal to
        // registered by equals (checked), or any other declared value (red cross).
        if (item.getInventoryAmount() == null) {
            holder.imgAccordance.setImageResource(R.drawable.green_unchecked_checkbox);
        } else if (item.getInventoryAmount().equals(item.getStoreAmount())) {
            holder.imgAccordance.setImageResource(R.drawable.green_checked_checkbox);
        } else {
            holder.imgAccordance.setImageResource(R.drawable.red_crossed_checkbox);
        }

        CollectAttributeSetting photoSetting = item.getActivityInventory().getInventory().getCollectItemPhoto();
        // These views can be missing from the inflated layout, in which case findViewById returned
        // null; the checks let either layout omit them.
        if (holder.pnlPhoto != null && holder.sepPhoto != null && photoSetting.equals(CollectAttributeSetting.DISIABLED)) {
            holder.pnlPhoto.setVisibility(View.GONE);
            holder.sepPhoto.setVisibility(View.GONE);
        }


        if (holder.imgPhoto != null) {
            if (!photoSetting.equals(CollectAttributeSetting.DISIABLED)) {
                // The position is stored in the tag at each bind, so a recycled view reports the
                // row it currently shows when tapped.
                holder.imgPhoto.setTag(position);
                holder.imgPhoto.setImageResource(item.getImageResource());
                holder.imgPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (_listener == null) {
                            return;
                        }
                        _listener.onCameraClick(ActivityInventoryItemListAdapter.this, (Integer) v.getTag());
                    }

                });
            } else {
                holder.imgPhoto.setVisibility(View.GONE);
            }
        }

        //**** Kwestionariusze ****//
        Inventory inventory = item.getActivityInventory().getInventory();
        // The questionnaire controls appear only when the inventory has a questionnaire that
        // `canBeAnswered` for this activity and inventory; otherwise all of them are hidden.
        Questionnaire questionnaire = inventory.getQuestionnaire();
        ActivityQuestionnaire activityQuestionnaire = item.getActivityQuestionnaire();
        if (questionnaire != null && questionnaire.canBeAnswered(item.getActivityInventory().getActivity(), inventory)) {
            holder.imgQuestionnaire.setVisibility(View.VISIBLE);
            if (holder.sepQuestionnaire != null) {
                holder.sepQuestionnaire.setVisibility(View.VISIBLE);
            }
            if (holder.pnlQuestionnaires != null) {
                holder.pnlQuestionnaires.setVisibility(View.VISIBLE);
            }

            // A completed answer wins over mandatory: green if completed, else red if mandatory,
            // else blue.
            if (activityQuestionnaire != null && activityQuestionnaire.getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED)) {
                holder.imgQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_green);
            } else if (questionnaire.isMandatory()) {
                holder.imgQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
            } else {
                holder.imgQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
            }

            // The click starts the questionnaire for this activity, the inventory's questionnaire
            // id, the item's server type, the item id and its SKU id. Any exception is only
            // logged, so a failed start leaves the list unchanged.
            holder.imgQuestionnaire.setOnClickListener((View v) -> {
                try {
                    new StartActivityQuestionnaireActivity(
                            () -> context,
                            item.getActivityInventory().getActivity().getId(),
                            item.getActivityInventory().getInventory().getQuestionnaireId(),
                            SfaApp.getInstance().getServerType(ActivityInventoryItem.class),
                            item.getId(),
                            item.getSkuId()
                    ).execute(null);
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                }
            });
        } else {
            holder.imgQuestionnaire.setVisibility(View.GONE);
            if (holder.sepQuestionnaire != null) {
                holder.sepQuestionnaire.setVisibility(View.GONE);
            }
            if (holder.pnlQuestionnaires != null) {
                holder.pnlQuestionnaires.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setListener(ActivityInventoryItemListAdapter.Listener listener) {
        _listener = listener;
    }

    public interface Listener {
        /**
         * Receives the adapter and the tapped row position, which the receiver resolves through
         * `getItem`.
         */
        void onCameraClick(ActivityInventoryItemListAdapter adapter, int position);
    }
}
