/*
 * Binds per-SKU store-check records to compact list rows showing the SKU name (coloured from the
 * activity's catalog colours), a history line, the code or first non-empty EAN, a photo or
 * placeholder, a promo marker and up to seven shelf-state bubbles. setItems has to run before rows
 * are drawn, because getView reads the store check, the read-only flag and the promo SKU set that
 * it fills. Tapping a bubble saves the new shelf state, redraws the list, opens a detail sheet on
 * tablets and calls updateSettingOrderPanel on the owning fragment. That last call casts the
 * fragment to ActivitySkuCompactListFragment.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.formatters.ActivitySkuDataJournalStateFormatter;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class ActivitySkuCompactListAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * Null until setItems is called; getCount treats that as an empty list.
     */
    private ActivitySkuDataCollection items;
    private ActivitySkuDataJournalStateFormatter historyFormatter;
    private Context context;
    /**
     * Set by setItems; getView reads its activity for catalog colours and for the detail sheet.
     */
    private ActivityStoreCheck activityStoreCheck;

    /**
     * The order of this list decides which bubble slot each state takes; only the first seven get
     * a slot.
     */
    private List<ShelfStateType> shelfStateTypes;
    private Fragment fragment;
    /**
     * Read once in the constructor from the fragment's activity, so later configuration changes do
     * not update it.
     */
    private boolean isTablet;
    /**
     * When true, bubbles get a null click listener, so shelf states cannot be changed from the
     * list.
     */
    private boolean isReadOnly;
    /**
     * Rebuilt from scratch by each setItems call, so SKUs dropped from promo actions lose their
     * marker.
     */
    private HashSet<UUID> skusInAction;

    /**
     * The constructor does not set items or the store check; rows can only be bound after
     * setItems.
     */
    public ActivitySkuCompactListAdapter(Context context, Fragment fragment,
                                         List<ShelfStateType> shelfStateTypes
                                         ) {
        this.inflater = LayoutInflater.from(context);
        this.historyFormatter = new ActivitySkuDataJournalStateFormatter();
        this.context = context;
        this.shelfStateTypes = shelfStateTypes;
        this.fragment = fragment;
        isTablet = TabletUtils.isTablet(fragment.getActivity());
    }

    @Override
    public int getCount() {
        // Returning 0 while items is null keeps the list from calling getView before setItems.
        return items == null ? 0 : items.getSize();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Each row is inflated and looked up once; the holder is stored as the view's tag and
        // reused when the row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_sku_compact_list_item, parent, false);
            holder = new ViewHolder();
            holder.action = convertView.findViewById(R.id.action);
            holder.skuName = (TextView) convertView.findViewById(R.id.sku_name);
            holder.history = (TextView) convertView.findViewById(R.id.history);

            holder.code = (TextView) convertView.findViewById(R.id.code);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.mandatory = (ListIcon) convertView.findViewById(R.id.mandatory);
            holder.skuImage = (ImageView) convertView.findViewById(R.id.sku_image);
            holder.imgState0 = convertView.findViewById(R.id.imgState0);
            holder.txtState0 = convertView.findViewById(R.id.txtState0);
            holder.imgState1 = convertView.findViewById(R.id.imgState1);
            holder.txtState1 = convertView.findViewById(R.id.txtState1);
            holder.imgState2 = convertView.findViewById(R.id.imgState2);
            holder.txtState2 = convertView.findViewById(R.id.txtState2);
            holder.imgState3 = convertView.findViewById(R.id.imgState3);
            holder.txtState3 = convertView.findViewById(R.id.txtState3);
            holder.imgState4 = convertView.findViewById(R.id.imgState4);
            holder.txtState4 = convertView.findViewById(R.id.txtState4);
            holder.imgState5 = convertView.findViewById(R.id.imgState5);
            holder.txtState5 = convertView.findViewById(R.id.txtState5);
            holder.imgState6 = convertView.findViewById(R.id.imgState6);
            holder.txtState6 = convertView.findViewById(R.id.txtState6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both lists are indexed by slot, so the state loop can pair image i with label i.
        final List<ImageView> stateImages = Arrays.asList(
                holder.imgState0,
                holder.imgState1,
                holder.imgState2,
                holder.imgState3,
                holder.imgState4,
                holder.imgState5,
                holder.imgState6);

        final List<TextView> stateLabels = Arrays.asList(
                holder.txtState0,
                holder.txtState1,
                holder.txtState2,
                holder.txtState3,
                holder.txtState4,
                holder.txtState5,
                holder.txtState6);

        // posX is copied into a final local so the click lambda can capture it.
        final int posX = position;
        final ActivitySkuData data = items.get(position);
        // The full Sku is loaded from the DAO on every bind, because its packages and primary
        // photo are needed below.
        final Sku sku = SfaApp.getInstance().getDao(Sku.class).load(data.skuId);
        // Backgrounds alternate by parity: row 0 gets the even selector and row 1 the odd one.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        // The red marker appears only for mandatory SKUs that are not confirmed as fully checked.
        // A null result counts as unchecked, so mandatory plus null shows the icon, while
        // mandatory plus true hides it.
        if (data.isMandatory() && (data.isCheckedCompletely() == null || data.isCheckedCompletely() == false)) {
            holder.mandatory.setColor(R.color.red01);
            holder.mandatory.setVisibility(View.VISIBLE);
        } else {
            holder.mandatory.setVisibility(View.GONE);
        }

        holder.skuName.setText(data.skuName);
        // Black is the default. The catalog colour applies only when the SKU has a non-empty
        // entry, and a string that Color.parseColor rejects is logged and falls back to black.
        int color = Color.BLACK;
        if (activityStoreCheck.getActivity().getSkuColorsByCatalog().containsKey(data.skuId)
                && !activityStoreCheck.getActivity().getSkuColorsByCatalog().get(data.skuId).isEmpty()) {
            String colorStr = activityStoreCheck.getActivity().getSkuColorsByCatalog().get(data.skuId);
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception colorParseEx) {
                Log.e("Color parser", "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment can't parse color: " + colorStr);
                color = Color.BLACK;
            }
        }
        holder.skuName.setTextColor(color);

        // The formatter output is parsed as HTML, so its tags become styled spans in the history
        // line.
        holder.history.setText(new SpannableString(Html.fromHtml(historyFormatter.format(this.context, data))));

        // The SKU code is shown first and then replaced by the EAN of the first package, in
        // getPackages order, whose EAN is non-empty.
        holder.code.setText(data.skuCode);

        for (SkuPackage sp : sku.getPackages()) {
            if (!sp.getEAN().isEmpty()) {
                holder.code.setText(sp.getEAN());
                break;
            }
        }

        // The tinted placeholder is set on every bind, so a recycled row never keeps the previous
        // SKU's photo. A decoded photo then replaces it.
        Drawable skuPhotoPlaceholder = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        skuPhotoPlaceholder.setTint(convertView.getResources().getColor(R.color.silver));
        holder.skuImage.setImageDrawable(skuPhotoPlaceholder);

        if(sku.getPrimaryPhotoUid() != null) {
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
            // A missing blob or a failed decode leaves the placeholder in place; 196 by 196 is the
            // target size passed for sampling.
            Bitmap bitmap = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if (bitmap != null) {
                holder.skuImage.setImageBitmap(bitmap);
            }
        }

        // The promo marker depends only on whether this SKU's id was collected into skusInAction
        // by setItems.
        if (this.skusInAction.contains(sku.getId())) {
            holder.action.setVisibility(View.VISIBLE);
        } else {
            holder.action.setVisibility(View.GONE);
        }

        // The bound is the smaller of the type count and the seven slots. With nine types, seven
        // bubbles are filled; with four, slots 0 to 3 are made visible and the rest are not
        // touched by this loop.
        for (int i = 0; i < Math.min(shelfStateTypes.size(), stateImages.size()); i++) {
            ShelfStateType shelfStateType = shelfStateTypes.get(i);

            stateImages.get(i).setVisibility(View.VISIBLE);
            stateLabels.get(i).setVisibility(View.VISIBLE);

            // If the type's colour string is missing or invalid, the bubble falls back to green
            // for a "present" state and red otherwise.
            try {
                stateImages.get(i).setColorFilter(Color.parseColor(shelfStateType.getColor()));
            } catch (Exception e) {
                if (shelfStateType.isPresent()) {
                    stateImages.get(i).setColorFilter(ContextCompat.getColor(context, R.color.green03));
                } else {
                    stateImages.get(i).setColorFilter(ContextCompat.getColor(context, R.color.red01));
                }
            }

            // the current shelf state is fully opaque, the others are faded
            stateImages.get(i).setAlpha(shelfStateType.getId().equals(data.originalShelfStateId) ? 255 : 50);

            // shelf state label
            stateLabels.get(i).setText(shelfStateType.getCode().isEmpty() ? "?" : shelfStateType.getCode().substring(0, 1));

            // set listener on state bubble
            stateImages.get(i).setOnClickListener(isReadOnly ? null : view -> {
                if (posX != -1) {
                    // The chosen state is stored and saved first. notifyDataSetChanged then
                    // rebinds the rows, so the tapped bubble becomes the opaque one.
                    data.setOriginalShelfState(shelfStateType);
                    data.save();
                    this.notifyDataSetChanged();

                    if (isTablet) {
                        // the detail is shown only on tablets
                        ActivitySkuCompactDetailBottomSheetDialogFragment fgSkuDetailDialog = null;
                        // The edit mode is derived from the row's own store check and its
                        // activity, not from the adapter's activityStoreCheck field.
                        try {
                            fgSkuDetailDialog = ActivitySkuCompactDetailBottomSheetDialogFragment.newInstance(this.fragment, this.activityStoreCheck.getActivity(), data, data.getActivityStoreCheck(), view.getId(),
                                    ActivityStoreCheckEditMode.getEditMode(data.getActivityStoreCheck().getActivity(), data.getActivityStoreCheck()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If newInstance threw, the dialog is still null here and no detail is
                        // shown.
                        if (fgSkuDetailDialog != null) {
                            // The sheet replaces whatever sits in fragment_container_view through
                            // the parent fragment's manager, so only one detail is shown at a
                            // time.
                            this.fragment.getParentFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container_view, fgSkuDetailDialog)
                                    .commit();
                        }
                    }

                    ((ActivitySkuCompactListFragment) this.fragment).updateSettingOrderPanel();
                }
            });
        }

        // The row's position is stored as a tag on the name view; nothing in this adapter reads it
        // back.
        holder.skuName.setTag(position);
        return convertView;
    }

    /**
     * A linear scan that returns the index of the first item with a matching skuId, or -1. For
     * example, a SKU held by the third item gives 2. Unlike getById, it does not check items for
     * null.
     */
    public int getPositionOf(UUID skuId) {
        int i = 0;
        for (ActivitySkuData item : items) {
            if (item.skuId.equals(skuId)) {
                return i;
            }
            i++;
        }

        return -1;
    }


    /**
     * The store check and items are assigned before the promo lookup. If the lookup fails, the
     * exception is logged and rethrown, leaving those fields replaced and skusInAction possibly
     * only partly filled.
     */
    public void setItems(ActivityStoreCheck activityStoreCheck, ActivitySkuDataCollection items) throws SQLException {
        this.activityStoreCheck = activityStoreCheck;
        this.items = items;
        isReadOnly = this.activityStoreCheck.getActivity().isReadOnlyRealization();
        this.skusInAction = new HashSet<>();

        try {
            // Only customer promo actions valid on the activity's realization date count. A SKU
            // listed in several actions is stored once, because skusInAction is a set.
            Collection<PromoAction> customerPromoActions = activityStoreCheck.getActivity().getValidCustomerPromoActions(PromoAction.class, activityStoreCheck.getActivity().getRealizationDate(), null);
            for(PromoAction customerPromoAction : customerPromoActions) {
                for(UUID skuId : customerPromoAction.getPromoActionSkusIds()) {
                    this.skusInAction.add(skuId);
                }
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returns null before setItems has been called; otherwise the lookup is delegated to the
     * collection.
     */
    public ActivitySkuData getById(UUID skuId) {
        if (this.items == null) {
            return null;
        }
        return this.items.getById(skuId);
    }

    /**
     * The body is empty; bubble clicks are handled by the lambdas set in getView.
     */
    @Override
    public void onClick(View view) {
    }


    /**
     * Caches a row's views. The seven image and label pairs are the shelf-state slots, and action
     * is the promo marker.
     */
    private static class ViewHolder {
        TextView skuName;
        TextView history;
        TextView code;
        TextView price;
        ListIcon mandatory;
        ImageView skuImage;

        ImageView imgState0;
        TextView txtState0;

        ImageView imgState1;
        TextView txtState1;

        ImageView imgState2;
        TextView txtState2;

        ImageView imgState3;
        TextView txtState3;

        ImageView imgState4;
        TextView txtState4;

        ImageView imgState5;
        TextView txtState5;

        ImageView imgState6;
        TextView txtState6;

        View action;
    }

}
