/*
 * Renders one row per SKU of a store check, and lets the user mark each SKU as present or absent
 * on the shelf. setItems must run before any row is drawn: it stores the store check, the item
 * collection, the read-only flag and the set of SKU ids in valid promo actions, and getView reads
 * all of these. For each row, getView loads the Sku and its shelf state types through the app DAOs
 * and wires the present and absent icons. A tap filters active result shelf state types by
 * presence and store check, then applies a single match at once or opens SingleSelectDialog when
 * there is not exactly one. The dialog finds this adapter again through its target fragment,
 * re-runs the same filter, saves the chosen state or restores the presence flag, and refreshes the
 * list.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.ui.formatters.ActivitySkuDataJournalStateFormatter;
import cz.solmetro.sfa.ui.formatters.ActivitySkuJournalListingCheckFormatter;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class ActivitySkuEvaluativeListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Stays null until setItems; getCount treats null as an empty list, so no rows are drawn
     * before then.
     */
    private ActivitySkuDataCollection items;

    private List<ShelfStateType> shelfStateTypes;

    /**
     * Supplies the activity whose catalog colours, customer numbers, read-only flag and promo
     * actions decide how each row looks.
     */
    private ActivityStoreCheck activityStoreCheck;

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Bundle key under which getTypeSelectionDialog stores the item's UUID; the dialog reads it
     * back in onCreateDialog, onClick and onCancel.
     */
    private static final String EXTRAS_SELECTION = "cz.solmetro.sfa.ui.SingleSelectDialog.Selection";
    private ActivitySkuDataJournalStateFormatter historyFormatter;
    /**
     * When true, getView sets no click listeners on the present and absent icons, so the rows
     * cannot change the shelf state.
     */
    private boolean isReadOnly;
    /**
     * Ids of SKUs listed by any customer promo action that is valid on the realization date;
     * rebuilt on every setItems call.
     */
    private HashSet<UUID> skusInAction;
    private Fragment targetFragment;
    /**
     * Worked out once at construction; showDetail does nothing unless it is true.
     */
    private boolean isTablet;

    /**
     * The fragment is used for the tablet check here, and later as the dialog target, the source
     * of context and activity for questionnaires, and the fragment manager for the detail sheet.
     */
    public ActivitySkuEvaluativeListAdapter(Context context, Fragment targetFragment, List<ShelfStateType> shelfStateTypes)
    {
        inflater = LayoutInflater.from(context);
        historyFormatter = new ActivitySkuDataJournalStateFormatter();

        this.targetFragment = targetFragment;
        this.context = context;
        this.shelfStateTypes = shelfStateTypes;
        this.isTablet = TabletUtils.isTablet(targetFragment.getActivity());
    }

    public int getCount() {
        if(items == null) {
            return 0;
        }
        return items.getSize();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so it does not follow an item if the collection is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.activity_sku_evaluative_list_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.action = convertView.findViewById(R.id.action);

            viewHolder.skuName = (TextView) convertView.findViewById(R.id.sku_name);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.stateName = (TextView) convertView.findViewById(R.id.state_name);
            viewHolder.code = (TextView)convertView.findViewById(R.id.code);
            viewHolder.price = (TextView)convertView.findViewById(R.id.price);
            viewHolder.mandatory = (ListIcon) convertView.findViewById(R.id.mandatory);
            viewHolder.skuImage = (ImageView)convertView.findViewById(R.id.sku_image);
            viewHolder.customerCode = (TextView)convertView.findViewById(R.id.customer_number);
            viewHolder.states = convertView.findViewById(R.id.states);

            viewHolder.imgStatePresent = (ImageView) convertView.findViewById(R.id.imgStatePresent);
            viewHolder.imgStateAbsent = (ImageView) convertView.findViewById(R.id.imgStateAbsent);
            viewHolder.imgQuestionnaire = (ImageView) convertView.findViewById(R.id.imgQuestionnaire);
            viewHolder.pnlQuestionnaire = convertView.findViewById(R.id.pnlQuestionnaire);
            viewHolder.pnlQuestionnaireMessage = convertView.findViewById(R.id.pnlQuestionnaireMessage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ActivitySkuData item = items.get(position);

        // The Sku is loaded from the DAO on every bind and is used below without a null check, so
        // each item's skuId must resolve to a stored Sku.
        final Sku sku = SfaApp.getInstance().
                getDao(Sku.class).load(item.skuId);

        // Alternates the backgrounds: position 0 uses the even selector, position 1 the odd one,
        // and so on.
        convertView.setBackgroundResource(position % 2 == 0 ?
                R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        // isCheckedCompletely is a nullable Boolean; null counts as not checked, so a mandatory
        // item with null or false shows the red marker.
        if(item.isMandatory() &&
                !(item.isCheckedCompletely() != null && item.isCheckedCompletely())) {
            viewHolder.mandatory.setColor(R.color.red01);
            viewHolder.mandatory.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mandatory.setVisibility(View.GONE);
        }

        viewHolder.skuName.setText(item.skuName);
        int c;

        // The name colour comes from the catalog map keyed by SKU id. A missing entry, an empty
        // entry or a string that Color.parseColor rejects all fall back to black.
        if (activityStoreCheck.getActivity().getSkuColorsByCatalog().containsKey(item.skuId) &&
                !activityStoreCheck.getActivity().getSkuColorsByCatalog().get(item.skuId).isEmpty()) {

            String color = activityStoreCheck.getActivity().getSkuColorsByCatalog().get(item.skuId);
            try {
                //Use Color.parseColor to parse the String
                c = Color.parseColor(color);
            } catch (Exception e) {
                //Default to black if the color is invalid
                Log.e("Color parser", "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment can't parse color: " + color);
                c = Color.BLACK;
            }
        }else
            c = Color.BLACK;
        viewHolder.skuName.setTextColor(c);

        // The original state decides whether the states view is shown; the current state decides
        // the label, the journal text and the icons.
        final ShelfStateType originalShelfStateType = SfaApp.getInstance().getDao(ShelfStateType.class).load(item.originalShelfStateId);
        final ShelfStateType currentShelfStateType = SfaApp.getInstance().getDao(ShelfStateType.class).load(item.shelfStateId);

        viewHolder.stateName.setText(currentShelfStateType == null ? "" : currentShelfStateType.getName());
        if (currentShelfStateType != null)
        {
            // Wraps the current state in a history entry dated today so that the journal formatter
            // can be reused. Its output is HTML, so it goes through Html.fromHtml.
            ActivitySkuHistory activitySkuHistory = new ActivitySkuHistory(SfaDate.getToday().toLong(), currentShelfStateType.isPresent(), currentShelfStateType.getId());
            viewHolder.state.setText(new SpannableString(Html.fromHtml(new ActivitySkuJournalListingCheckFormatter().format(activitySkuHistory))));
        }
        else {
            viewHolder.state.setText("");
        }
        // Visible only when an original state was loaded and it is a not-present state; a missing
        // original state hides it.
        viewHolder.states.setVisibility(originalShelfStateType == null || originalShelfStateType.isPresent() ? View.GONE : View.VISIBLE);
        View action = viewHolder.action;

        // Shows the first package that has a non-empty EAN. If no package has one, the code view
        // is left empty.
        viewHolder.code.setText("");
        for (SkuPackage pckg : sku.getPackages()) {
            if (!pckg.getEAN().isEmpty()) {
                viewHolder.code.setText(pckg.getEAN());
                break;
            }
        }

        // The customer number is only set when the catalog has a non-empty value; otherwise the
        // view is cleared.
        if (activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().containsKey(sku.getId()) &&
                !activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(sku.getId()).isEmpty())
            viewHolder.customerCode.setText((CharSequence) activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(sku.getId()));
        else
            viewHolder.customerCode.setText("");

        // The silver box placeholder is set first, so a recycled row never keeps another SKU's
        // photo. It is replaced only when the blob exists and decodes, sampled toward 196 by 196
        // pixels.
        Drawable img = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        img.setTint(convertView.getResources().getColor(R.color.silver));
        viewHolder.skuImage.setImageDrawable(img);

        if(sku.getPrimaryPhotoUid() != null) {
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
            Bitmap bmp= blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if(bmp != null) {
                viewHolder.skuImage.setImageBitmap(bmp);
            }
        }

        // Marks the row when its SKU takes part in a valid promo action, using the set built in
        // setItems.
        action.setVisibility(skusInAction.contains(sku.getId()) ? View.VISIBLE : View.GONE);



        // INVISIBLE keeps the panel's space in the layout, so rows stay aligned whether or not a
        // questionnaire is attached; the message is removed entirely.
        viewHolder.pnlQuestionnaire.setVisibility(View.INVISIBLE);
        viewHolder.pnlQuestionnaireMessage.setVisibility(View.GONE);
            if (currentShelfStateType != null) {
                // For a result state, the matching icon is fully opaque and the other is dimmed.
                // For example, a present state gives alpha 255 to the present icon and 50 to the
                // absent icon.
                if (currentShelfStateType.isResult()) {

                    viewHolder.imgStatePresent.setAlpha(currentShelfStateType.isPresent() ? 255 : 50);
                    viewHolder.imgStateAbsent.setAlpha(!currentShelfStateType.isPresent() ? 255 : 50);
                    if (currentShelfStateType.getQuestionnaireId() != null){
                        viewHolder.pnlQuestionnaire.setVisibility(View.VISIBLE);
                        // The context and activity are passed as suppliers, so they are read from
                        // the fragment when the icon is tapped, not when the row is bound.
                        viewHolder.imgQuestionnaire.setOnClickListener(view -> {
                            new DefaultCheckedProcedure(new StartActivityQuestionnaireActivity( () -> targetFragment.getContext(),
                                    item.getActivity().getId(),
                                    currentShelfStateType.getQuestionnaireId(),
                                    SfaApp.getInstance().getServerType(StoreCheck.class),
                                    item.getActivityStoreCheck().getStoreCheck().getId(),
                                    item.skuId
                            ), () -> targetFragment.getActivity()).execute(null);

                        });
                        Questionnaire questionnaire = SfaApp.getInstance().getDao(Questionnaire.class).load(currentShelfStateType.getQuestionnaireId());
                        ActivityQuestionnaire activityQuestionnaire = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(item.activityQuestionnaireId);
                        // A missing ActivityQuestionnaire counts as not completed. The tint is
                        // green when completed, red when the questionnaire is mandatory and blue
                        // otherwise, and the prompt message stays visible until completion.
                        boolean completed = activityQuestionnaire != null &&  activityQuestionnaire.getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED);
                        viewHolder.imgQuestionnaire.setColorFilter(ContextCompat.getColor(context, (completed) ? R.color.green02  : (questionnaire.isMandatory()) ? R.color.red01 :  R.color.blue02));

                        viewHolder.pnlQuestionnaireMessage.setVisibility((completed) ? View.GONE  : View.VISIBLE);

                    }


                } else {
                    // A state that is not a result, like a missing state, dims both icons equally
                    // and restores their green and red tints.
                    viewHolder.imgStatePresent.setAlpha(50);
                    viewHolder.imgStateAbsent.setAlpha(50);
                    viewHolder.imgStatePresent.setColorFilter(ContextCompat.getColor(context, R.color.green02));
                    viewHolder.imgStateAbsent.setColorFilter(ContextCompat.getColor(context, R.color.red01));
                }
            } else {
                viewHolder.imgStatePresent.setAlpha(50);
                viewHolder.imgStateAbsent.setAlpha(50);
                viewHolder.imgStatePresent.setColorFilter(ContextCompat.getColor(context, R.color.green02));
                viewHolder.imgStateAbsent.setColorFilter(ContextCompat.getColor(context, R.color.red01));
            }

        // isPresent is set before getShelfStateType is called because the filter reads it. Exactly
        // one matching type is saved at once and the list is redrawn; zero or several matches open
        // the selection dialog instead.
        viewHolder.imgStatePresent.setOnClickListener(isReadOnly ? null : (view) ->
        {
            if (position != -1)
            {
                item.setIsPresent(true);

                ShelfStateType shelfState = getShelfStateType(item);
                if (shelfState != null)
                {
                    item.setShelfState(shelfState);
                    item.save();
                    notifyDataSetChanged();
                }
                else
                {
                    SingleSelectDialog dlg = getTypeSelectionDialog(targetFragment, item.id);
                    dlg.show(targetFragment.getParentFragmentManager(), "SingleOptionDialog");
                }
            }
        });

        // Mirrors the present handler with isPresent false. After the state is applied or the
        // dialog is opened, it also tries to show the detail sheet, which happens only on tablets.
        viewHolder.imgStateAbsent.setOnClickListener(isReadOnly ? null : (view) ->
        {
            if (position != -1)
            {
                item.setIsPresent(false);
                ShelfStateType shelfState = getShelfStateType(item);
                if (shelfState != null)
                {
                    item.setShelfState(shelfState);
                    item.save();
                    notifyDataSetChanged();
                }
                else
                {
                    SingleSelectDialog dlg = getTypeSelectionDialog(targetFragment, item.id);
                    dlg.show(targetFragment.getParentFragmentManager(), "SingleOptionDialog");
                }
                showDetail(view, item);
            }
        });

        // The position is stored as the name view's tag, so a listener on that view can map it
        // back to an item.
        viewHolder.skuName.setTag(position);


        return convertView;
    }

    /**
     * Static, so the framework can recreate it. It keeps no adapter reference and gets one through
     * the target fragment, which must be an ActivitySkuEvaluativeListFragment, since each callback
     * casts to that class.
     */
    public static class SingleSelectDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            UUID selection = (UUID)getArguments().getSerializable(EXTRAS_SELECTION);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_state);

            fillItems(builder, selection);

            return builder.create();
        }

        /**
         * Lists the types as "code - name". selectedPosition is the index of the item's current
         * state, or -1 for no check. For example, with types [A, B, C] and the item on B, it is 1.
         * No matching types changes the title instead.
         */
        private void fillItems(AlertDialog.Builder builder, UUID selection) {
            ActivitySkuEvaluativeListAdapter adapter
                    = ((ActivitySkuEvaluativeListFragment)getTargetFragment()).getAdapter();

            ActivitySkuData item = adapter.getById(selection);
            ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
            filter.state = (EntityState.Active);
            filter.isPresent = item.isPresent;
            filter.isResult = true;
            filter.storeCheckId = item.getActivityStoreCheck().getStoreCheckId();

            List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);

            int selectedPosition = -1;
            if(types.size() == 0) {
                builder.setTitle(R.string.availability_type_not_set);
            }
            List<String> typeNames = new ArrayList<String>();
            int i = -1;
            for(ShelfStateType type : types) {
                typeNames.add(type.getCode() + " - " + type.getName());
                i++;
                if(type.getId().equals(item.shelfStateId)) {
                    selectedPosition = i;
                }
            }

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_list_item_checked,
                    android.R.id.text1,
                    typeNames);

            // Passing this as the listener means a tap on a row calls onClick at once, with no
            // confirm button.
            builder.setSingleChoiceItems(arrayAdapter, selectedPosition, this);
        }

        /**
         * Re-runs the same filter as fillItems and indexes the result by the tapped position, so
         * it relies on the DAO returning the types in the same order both times.
         */
        public void onClick(DialogInterface dialog, int position) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            ListView listView = alertDialog.getListView();
            listView.getAdapter();
            dialog.dismiss();

            UUID selection = (UUID)getArguments().getSerializable(EXTRAS_SELECTION);
            ActivitySkuEvaluativeListAdapter adapter
                    = ((ActivitySkuEvaluativeListFragment)getTargetFragment()).getAdapter();
            ActivitySkuData item = adapter.getById(selection);
            // The item can be missing if the adapter's collection was replaced while the dialog
            // was open; the tap is then ignored.
            if (item == null) return;
            ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
            filter.state = (EntityState.Active);
            filter.isPresent = item.isPresent;
            filter.isResult = true;
            filter.storeCheckId = item.getActivityStoreCheck().getStoreCheckId();

            List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);

            ShelfStateType shelfState = types.get(position);

            item.setShelfState(shelfState);

            ShelfStateType originalShelfState = shelfState;
            // isPresent is taken from the chosen type, so the flag always matches the state that
            // is saved.
            item.setIsPresent(originalShelfState.isPresent());

            item.save();

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        /**
         * The tap that opened the dialog has already changed isPresent. Cancelling reverts it to
         * the presence of the stored shelf state, or to null when no state is stored, then saves
         * and redraws.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            ListView listView = alertDialog.getListView();
            listView.getAdapter();
            dialog.dismiss();

            UUID selection = (UUID)getArguments().getSerializable(EXTRAS_SELECTION);
            ActivitySkuEvaluativeListAdapter adapter
                    = ((ActivitySkuEvaluativeListFragment)getTargetFragment()).getAdapter();
            ActivitySkuData item = adapter.getById(selection);
            if (item == null) return;

            // Restore the presence flag from the currently stored shelf state
            ShelfStateType originalShelfState = null;
            if (item.shelfStateId != null)
            {
                List<UUID> ids = new ArrayList<UUID>();
                ids.add(item.shelfStateId);
                List<ShelfStateType> shelfStateTypes = SfaApp.getInstance().getDao(ShelfStateType.class).getByIds(ids);
                // Assumes the stored id still resolves to a type, so the list has at least one
                // element.
                originalShelfState = shelfStateTypes.get(0);
            }

            item.setIsPresent(originalShelfState == null ? null : originalShelfState.isPresent());

            item.save();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the list binds rows. Any failure in the promo action lookup is logged
     * and rethrown as a RuntimeException, leaving skusInAction only partly filled.
     */
    public void setItems(ActivityStoreCheck activityStoreCheck, ActivitySkuDataCollection items) throws SQLException {

        this.activityStoreCheck = activityStoreCheck;
        this.items = items;
        this.isReadOnly = activityStoreCheck.getActivity().isReadOnlyRealization();
        skusInAction = new HashSet<UUID>();
        List<PromoAction> promoActions = null;
        try {
            // Only promo actions valid on the activity's realization date count; their SKU ids are
            // merged into one set, so duplicates across actions collapse.
            promoActions = activityStoreCheck.getActivity().getValidCustomerPromoActions(PromoAction.class, activityStoreCheck.getActivity().getRealizationDate(), null);
            for (PromoAction promoAction : promoActions)
                for (UUID skuId : promoAction.getPromoActionSkusIds()) {
                    skusInAction.add(skuId);
                }
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Delegates to the collection's own lookup; returns null while no items are set.
     */
    public ActivitySkuData getById(UUID skuId) {
        if(items == null) {
            return null;
        }
        return items.getById(skuId);
    }

    /**
     * Linear scan comparing skuId that returns the first match's index, or -1. For example, with
     * SKUs [X, Y] and Y requested, it returns 1.
     */
    public int getPositionOf(UUID skuId)
    {
        int index = 0;
        for (ActivitySkuData activitySku : items)
        {
            if (activitySku.skuId.equals(skuId))
            {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The item UUID travels in the arguments and the target fragment is set with request code 0.
     * The dialog later casts the target to the list fragment, so the target passed in must be of
     * that type.
     */
    public SingleSelectDialog getTypeSelectionDialog(Fragment target, UUID uuid) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_SELECTION, uuid);
        SingleSelectDialog dialog = new SingleSelectDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    /**
     * Returns the type only when exactly one active result type matches the item's presence and
     * store check. Zero or two or more matches give null, and callers then ask the user to choose.
     */
    private ShelfStateType getShelfStateType(ActivitySkuData item)
    {
        ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
        filter.state = EntityState.Active;
        filter.isPresent = item.isPresent;
        filter.isResult = true;
        filter.storeCheckId = item.getActivityStoreCheck().getStoreCheckId();

        List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
        if (types.size() == 1)
        {
            ShelfStateType shelfStateType = types.get(0);
            return shelfStateType;
        }
        else
        {
            return null;
        }
    }

    /**
     * Runs only on tablets. If building the bottom sheet throws, the error is printed and nothing
     * is shown; otherwise the sheet replaces the content of the container in the target fragment's
     * parent manager.
     */
    private void showDetail(View view, ActivitySkuData obj) {
        if (isTablet)
        {
            ActivitySkuCompactDetailBottomSheetDialogFragment bottomSheet = null;
            try
            {
                bottomSheet = ActivitySkuCompactDetailBottomSheetDialogFragment.newInstance(targetFragment, activityStoreCheck.getActivity(), obj, obj.getActivityStoreCheck(), view.getId(), ActivityStoreCheckEditMode.getEditMode(obj.getActivityStoreCheck().getActivity(), obj.getActivityStoreCheck()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (bottomSheet == null)
                return;

            FragmentManager fragmentManager = targetFragment.getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container_view, bottomSheet);
            transaction.commit();
        }
    }

    /**
     * Caches the row's child views, found once when the row is inflated, so that recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        TextView skuName; TextView state; TextView stateName; TextView code; TextView customerCode; TextView price; ListIcon mandatory; ImageView skuImage;
        View action;
        ImageView imgStatePresent;
        ImageView imgStateAbsent;
        ImageView imgQuestionnaire;

        View pnlQuestionnaire;
        View pnlQuestionnaireMessage;

        View states;
    }
}
