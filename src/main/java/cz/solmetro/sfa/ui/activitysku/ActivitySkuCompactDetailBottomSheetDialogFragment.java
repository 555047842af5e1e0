/*
 * Shows a compact bottom-sheet summary of one store-check SKU line: the SKU name in its catalog
 * colour, EAN, customer number, photo, current shelf state, up to three past states with dates,
 * and a count of problem shelf states from other realized activities. newInstance packs display
 * values and a serializable ActivitySkuMessenger into the fragment's argument Bundle. onCreateView
 * inflates the layout, findViews binds the widgets and reads the read-only flag, then updateData
 * reloads the ActivitySku through the DAO by the messenger's id and fills every widget. The
 * product button opens product detail as a dialog on tablets and as DetailActivity otherwise.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.formatters.ActivitySkuJournalListingCheckFormatter;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivitySkuCompactDetailBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Argument Bundle keys; newInstance writes each one and findViews/updateData read them back.
     */
    private final static String EXTRAS_SKU_NAME = "cz.solmetro.ActivitySkuDetailFragment.sku_name";
    private final static String EXTRAS_SKU_CUSTOMER_CODE = "cz.solmetro.ActivitySkuDetailFragment.sku_customer_code";
    private final static String EXTRAS_SKU_IN_STOCK = "cz.solmetro.sfa.ui.order.ActivitySkuDetailFragment.inStock";
    private static final String EXTRAS_VIEW_ID = "cz.solmetro.ActivitySkuDetailFragment.view_id";
    private final static String EXTRAS_IS_READ_ONLY = "cz.solmetro.ActivitySkuDetailFragment.is_read_only";
    private final static String EXTRAS_MESSENGER = "cz.solmetro.ActivitySkuDetailFragment.messenger";

    private TextView title;
    private TextView lblCustomerCode;
    private TextView lblEan;
    private ImageView skuImage;
    private TextView state;
    /**
     * Three slots each, filled by position from the SKU's history in updateData.
     */
    private List<TextView> states;
    private List<TextView> dates;
    private TextView lblInfo;
    private ImageButton btnProduct;

    /**
     * Set from the messenger in updateData; it is the primary key used to reload the ActivitySku.
     */
    private UUID messengerId;

    /**
     * Stays false unless the arguments carry the read-only key.
     */
    private boolean _isReadOnly;
    private SimpleEntityAdapter<ShelfStateType> typeAdapter;

    public static ActivitySkuCompactDetailBottomSheetDialogFragment newInstance(
            Fragment targetFragment,
            ActivitySfa activityForCoverage,
            ActivitySkuData data,
            ActivityStoreCheck activityStoreCheck, int viewId,
            ActivityStoreCheckEditMode editMode) throws Exception {

        if (targetFragment == null)
            throw new IllegalArgumentException();
        if (activityForCoverage == null)
            throw new IllegalArgumentException();

        // Dereferences activityStoreCheck, so a null argument fails here before any arguments are
        // built.
        activityStoreCheck.getStoreCheck();

        // Without an order item for the coverage activity, the amount stays zero and the unit
        // falls back to the SKU's basic unit name, e.g. no order item gives 0 in the basic unit.
        SfaDecimal imageAmount = SfaDecimal.ZERO;
        String imageUnitName;

        OrderItem orderItem = data.getOrderItem(activityForCoverage, false);
        if (orderItem != null) {
            imageAmount = orderItem.getAmount();
            imageUnitName = orderItem.getUnit().getName();
        } else {
            imageUnitName = data.skuBasicUnitName;
        }
        // The last argument is true only when the order SKU and its basic unit both exist and that
        // unit allows decimal amounts; any missing link yields false.
        ActivitySkuMessenger messenger = new ActivitySkuMessenger(
                data.id,
                data.priceCheck,
                false,
                data.shelfStateId,
                data.faces,
                imageAmount,
                imageUnitName,
                data.stockAmount,
                data.shelfShare,
                data.isShelfShareFulfilled, data.isExposed,
                data.isInMenu,
                data.shelfPosition, data.pricePromoCheck, data.salesVolume,
                data.comment, data.getSkuForOrder() != null
                && data.getSkuForOrder().getBasicUnit() != null
                && data.getSkuForOrder().getBasicUnit()
                .getIsDecimalAmountAllowed());

        Bundle args = new Bundle();

        args.putString(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_NAME, data.skuName);
        // Passed empty; the visible customer number comes from the activity's catalog map in
        // updateData.
        args.putString(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_CUSTOMER_CODE, "");
        // Stock is zero when there is no SKU for ordering; otherwise getOnStockCount is asked with
        // a null argument.
        args.putSerializable(
                ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_IN_STOCK,
                data.getSkuForOrder() == null ? SfaDecimal.ZERO : data.getSkuForOrder().getOnStockCount(null));
        args.putInt(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_VIEW_ID, viewId);
        // Read-only is the inverse of the edit mode's editability.
        args.putBoolean(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_IS_READ_ONLY, !editMode.isEditable());
        args.putSerializable(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_MESSENGER, messenger);

        ActivitySkuCompactDetailBottomSheetDialogFragment fragment = new ActivitySkuCompactDetailBottomSheetDialogFragment();
        fragment.setArguments(args);
        // Registers the caller as target fragment with request code 0.
        fragment.setTargetFragment(targetFragment, 0);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.activity_sku_compact_detail_fragment, null);
        findViews(view);

        // Must follow findViews, because updateData writes to the widget fields that findViews
        // assigns.
        updateData();

        return view;
    }

    private void findViews(View root) {
        title = root.findViewById(R.id.title);
        btnProduct = root.findViewById(R.id.btnProduct);
        skuImage = root.findViewById(R.id.sku_image);
        lblEan = root.findViewById(R.id.lblEan);
        lblCustomerCode = root.findViewById(R.id.lblCustomerCode);
        state = root.findViewById(R.id.state);
        states = Arrays.asList(root.findViewById(R.id.state1), root.findViewById(R.id.state2),
                root.findViewById(R.id.state3));

        dates = Arrays.asList(root.findViewById(R.id.date1), root.findViewById(R.id.date2),
                root.findViewById(R.id.date3));
        lblInfo = root.findViewById(R.id.lblInfo);


        // newInstance always stores this key, but the check keeps the default false for arguments
        // built elsewhere.
        if (getArguments().containsKey(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_IS_READ_ONLY))
            _isReadOnly = getArguments().getBoolean(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_IS_READ_ONLY);
    }

    private void updateData() {

        String skuName = getArguments().getString(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_NAME);

        String skuCustomerCode = getArguments().getString(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_CUSTOMER_CODE);
        SfaDecimal inStock = (SfaDecimal) getArguments()
                .getSerializable(ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_SKU_IN_STOCK);

        ActivitySkuMessenger messenger = (ActivitySkuMessenger) getArguments().getSerializable(
                ActivitySkuCompactDetailBottomSheetDialogFragment.EXTRAS_MESSENGER);
        messengerId = messenger.id;

        // All displayed data except name and stock is taken from this freshly loaded entity, not
        // from the messenger.
        ActivitySku activitySku = SfaApp.getInstance().getDao(ActivitySku.class).load(messengerId);
        ActivityStoreCheck activityStoreCheck = activitySku.getActivityStoreCheck();
        Sku sku = activitySku.getSku();

        // Black is used when the catalog has no colour for this SKU, the colour string is empty,
        // or parsing fails.
        int color = Color.BLACK;

        title.setText(skuName);
        if (activityStoreCheck.getActivity().getSkuColorsByCatalog().containsKey(sku.getId())
                && !activityStoreCheck.getActivity().getSkuColorsByCatalog().get(sku.getId()).isEmpty()) {
            String strColor = activityStoreCheck.getActivity().getSkuColorsByCatalog().get(sku.getId());
            try {
                // Color.parseColor accepts forms such as "#FF0000" and throws on unrecognised
                // strings, which lands in the catch.
                color = Color.parseColor(strColor);
            } catch (Exception ex) {
                Log.e("Color parser", "ActivitySkuCompactDetailBottomSheetDialogFragment updateData() can't parse color: " + strColor);
                color = Color.BLACK;
            }
        }
        title.setTextColor(color);

        // Shows the first package with a non-empty EAN; when none has one, the label keeps its
        // layout text.
        for (SkuPackage skuPackage : sku.getPackages()) {
            if (!skuPackage.getEAN().isEmpty()) {
                lblEan.setText(skuPackage.getEAN());
                break;
            }
        }

        // The customer number is shown only when the catalog map has a non-empty entry for this
        // SKU.
        if (activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().containsKey(sku.getId())
                && !activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(sku.getId()).isEmpty()) {
            lblCustomerCode.setText(activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(sku.getId()));
        }

        // The listener captures sku, so it opens the detail for the SKU loaded above.
        btnProduct.setOnClickListener(v -> {
            if (TabletUtils.isTablet(getActivity())) {
                ProductDetailDialog dialog = ProductDetailDialog.newInstance(this, sku.getId());
                dialog.show(getFragmentManager(), "detail");
            } else {
                Bundle data = new Bundle();
                data.putSerializable("id", sku.getId());
                data.putSerializable("detail", ProductsDetailFragmentProvider.class);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        });

        // A silver-tinted placeholder is set first and replaced only when a photo blob exists and
        // decodes to a bitmap, sampled for about 196 by 196 pixels.
        Drawable drawable = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        drawable.setTint(getContext().getResources().getColor(R.color.silver));
        skuImage.setImageDrawable(drawable);
        if (sku.getPrimaryPhotoUid() != null) {
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
            Bitmap bitmap = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if (bitmap != null) {
                skuImage.setImageBitmap(bitmap);
            }
        }

        // The current state is formatted as if it were a history entry dated today, so it renders
        // with the same marker as the past entries.
        ShelfStateType activitySkuShelfState = activitySku.getShelfState();
        if (activitySkuShelfState != null) {
            ActivitySkuHistory skuHistory = new ActivitySkuHistory(SfaDate.getToday().toLong(),
                    activitySkuShelfState.isPresent(),
                    activitySkuShelfState.getId());
            state.setText(new SpannableString(
                    Html.fromHtml(new ActivitySkuJournalListingCheckFormatter().format(skuHistory) + " "
                            + activitySkuShelfState.getName())));

        }
        // Entry i fills states[i] and dates[i]; an unknown shelf state id shows the not_filled
        // string instead of a name.
        for (int i = 0; i < activitySku.getHistory().size(); i++) {
            ShelfStateType shelfState = SfaApp.getInstance().getDao(ShelfStateType.class)
                    .load(activitySku.getHistory().get(i).shelf_state_id);

            states.get(i).setText(new SpannableString(Html.fromHtml(
                    new ActivitySkuJournalListingCheckFormatter().format(activitySku.getHistory().get(i)) + " "
                            + (shelfState == null ? getString(R.string.not_filled) : shelfState.getName()))

            ));
            // The "d. M." pattern prints day and month without padding, e.g. 5 March becomes "5.
            // 3.".
            dates.get(i).setText(new SimpleDateFormat("d. M.", Locale.getDefault())
                    .format(activitySku.getHistory().get(i).activity_date));
        }

        // Collects earlier checks of this SKU at the same customer, one row per activity with its
        // date, presence flag and shelf state.
        SelectCommand selectCommand = new SelectCommand();
        selectCommand.addColumn("tblActivitySfa", "realization_date", "Date");
        selectCommand.addColumn("tblActivitySku", "is_present", "Present");
        selectCommand.addColumn("tblActivitySku", "shelf_state_id", "ShelfStateId");
        selectCommand.addJoin("tblActivitySfa");
        // The SKU filter sits in the join condition, so only this SKU's line is attached to each
        // activity.
        selectCommand.addLeftJoin("tblActivitySku", "activity_id", "tblActivitySfa", "id",
                "AND (tblActivitySku.sku_id = '" + sku.getId() + "')");
        selectCommand.addLeftJoin("tblActivityStoreCheck", "id", "tblActivitySku", "activity_store_check_id");
        selectCommand.addLeftJoin("tblShelfStateType", "id", "tblActivitySku", "shelf_state_id");
        // Limits rows to realized activities of the same customer, excluding the current activity,
        // with active SKU lines belonging to the same store check.
        selectCommand.addWhere("tblActivitySfa", "customer_id", WhereClause.Operator.EQUAL,
                activityStoreCheck.getActivity().getCustomerId());
        selectCommand.addWhere("tblActivitySfa", "state", WhereClause.Operator.EQUAL,
                Character.valueOf(ActivityState.REALIZED.getValue()));
        selectCommand.addWhere("tblActivitySfa", "id", WhereClause.Operator.NOT_EQUAL, activitySku.getActivity().getId());
        selectCommand.addWhere("tblActivitySku", "state", WhereClause.Operator.EQUAL,
                Character.valueOf(EntityState.Active.getValue()));
        selectCommand.addWhere("tblActivityStoreCheck", "store_check_id", WhereClause.Operator.EQUAL,
                activityStoreCheck.getStoreCheckId());
        // Raw condition that keeps only activities whose scenario has an active step matching one
        // of three fixed step definitions.
        selectCommand.addWhere("(scenario_definition_id IN (SELECT id FROM tblScenario WHERE id IN (SELECT scenario_id FROM tblScenarioStep WHERE state = 'A' AND step_definition_id IN (SELECT id FROM tblScenarioStepDefinition WHERE id = '3a49ccb0-c101-4a8a-949f-2cd0dd6d9719' OR id = '958756a3-4974-4a94-afbd-0c765c77bdc8' OR id = 'ade459a4-ccb3-421d-9024-e5b7acc71345' ) )))");

        // last 30 days up to the activity's realization date
        selectCommand.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL,
                activitySku.getActivity().getRealizationDate().addDays(-30));
        // Upper bound is inclusive, so a realization date of 31 March covers 1 March through 31
        // March.
        selectCommand.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.LESS_THAN_OR_EQUAL,
                activitySku.getActivity().getRealizationDate());
        // Filtering on the left-joined shelf state table drops rows without a shelf state as well
        // as non-problem states.
        selectCommand.addWhere("tblShelfStateType", "problem", WhereClause.Operator.EQUAL, 1);

        List<ActivitySkuHistory> skuHistories = new ArrayList<>();

        SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();

        String query = selectCommand.createQuery();
        Log.d("ActivitySkuHistory", query);
        // No bind arguments are passed because every filter value is already embedded in the query
        // text.
        Cursor c = db.rawQuery(query, new String[0]);
        // On an empty result isAfterLast is already true, so the loop is skipped and the count is
        // zero.
        c.moveToFirst();

        int fieldIndexDate = c.getColumnIndex("Date");
        int fieldIndexPresent = c.getColumnIndex("Present");
        int fieldIndexShelfStateId = c.getColumnIndex("ShelfStateId");

        while (!c.isAfterLast()) {
            // A null presence flag or shelf state id is kept as null; presence is true for any
            // positive stored value.
            skuHistories.add(new ActivitySkuHistory(c.getLong(fieldIndexDate),
                    c.isNull(fieldIndexPresent) ? null : c.getInt(fieldIndexPresent) > 0,
                    c.isNull(fieldIndexShelfStateId) ? null : UUID.fromString(c.getString(fieldIndexShelfStateId))));
            c.moveToNext();
        }
        // Closed before the label update, since only the collected list is needed from here on.
        c.close();

        // Only the row count reaches the UI, e.g. four matching rows show as 4 followed by the
        // fixed text.
        lblInfo.setText(String.format("%s OOS za 30 dní", skuHistories.size()));
    }
}
