/*
 * Lets the user edit one complaint item, identified by the complaint and SKU ids from the
 * arguments, through an amount field, a package unit spinner, a price per unit and a comment, and
 * writes each edit back to the stored item. onActivityCreated fills the views while the refreshing
 * flag is raised and only then attaches listeners. Each listener calls updateItem to save and then
 * updatePriceControls to redisplay the price and total. The item is never held in a field;
 * complaintItem re-queries it every time, so the views always follow the last saved state.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.filters.CustomerComplaintItemFilter;
import cz.solmetro.sfa.filters.SkuPackageFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ComplaintSkuDetailFragment extends FragmentBase {

    /**
     * Built in onCreate from the fragment arguments and read for skuId and customerComplaintId
     * everywhere after.
     */
    private ComplaintSkuDetailArgs args;

    @IView private TextView lblSkuName;
    @IView private EditText txtAmount;
    @IView private Spinner spUnit;
    @IView private TextView lblPricePerUnit;
    @IView private EditText txtPricePerUnit;
    @IView private TextView lblTotalPrice;
    @IView private EditText txtComment;

    /**
     * True while this code itself sets view contents, so the watchers and the spinner listener
     * ignore those changes instead of saving them and rewriting the views again.
     */
    private boolean refreshing;
    /**
     * Set only by loadPackages, when the SKU has no allowed package, so it is already known by the
     * check after the views are filled.
     */
    private boolean readOnly;

    @Override
    protected int getLayoutResId() {
        return R.layout.complaint_sku_detail_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        args = new ComplaintSkuDetailArgs(getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null when no item exists yet for this SKU; defaults are shown and nothing is stored
        // until updateItem has a nonzero amount or a comment.
        CustomerComplaintItem item = complaintItem();

        Sku sku = getDao(Sku.class).load(args.skuId());

        refreshing = true;

        lblSkuName.setText(sku.getName());
        txtAmount.setText(item == null ? "0" : TextUtils.formatDecimal(item.getAmount(), 2));
        loadPackages(sku, item == null ? null : item.getUnitId());
        // With calculation type "R" the user types the price into txtPricePerUnit; with any other
        // value the price is only shown in lblPricePerUnit and updateItem computes it.
        if (Setting.getComplaintsPriceCalculationType().equals("R")) {
            lblPricePerUnit.setVisibility(View.GONE);
            txtPricePerUnit.setVisibility(View.VISIBLE);
        }else {
            lblPricePerUnit.setVisibility(View.VISIBLE);
            txtPricePerUnit.setVisibility(View.GONE);
        }
        updatePriceControls();

        txtComment.setText(item == null ? "" : item.getComment());

        refreshing = false;

        // Runs after the views are filled, so the stored values stay visible while input is
        // disabled.
        if (readOnly) {
            txtAmount.setEnabled(false);
            spUnit.setEnabled(false);
            txtPricePerUnit.setEnabled(false);
            txtComment.setEnabled(false);
            ScreenUtils.showToast(this.getActivity(), getString(R.string.no_sku_package_unit_found_item_is_not_editable));
        }

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (refreshing) return;

                updateItem(false);

                // updatePriceControls rewrites txtPricePerUnit, so the flag is raised to stop that
                // rewrite from re-entering these watchers.
                refreshing = true;
                updatePriceControls();
                refreshing = false;
            }
        });

        txtPricePerUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (refreshing) return;

                // While the text ends with a point (for example "12.") the user is mid-number, so
                // nothing is saved and the field is not rewritten under them.
                if (s.toString().endsWith(".")) return;

                updateItem(false);

                refreshing = true;
                updatePriceControls();
                refreshing = false;
            }
        });

        spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (refreshing) return;

                // loadPackages stores the preselected index in the tag; the first callback for
                // that same position comes from that preselection and is skipped, and the tag is
                // cleared so a later pick of the same position is handled.
                Object loadedPos = spUnit.getTag();
                spUnit.setTag(null);
                if (loadedPos != null && (int)loadedPos == pos) return;

                // True forces the price to be recalculated even in "R" mode, because the typed
                // price belonged to the previous unit.
                updateItem(true);

                refreshing = true;
                updatePriceControls();
                refreshing = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The comment is saved only when the field loses focus, not on each keystroke.
        txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateItem(false);
                }
            }
        });
    }

    /**
     * Builds the item from the current views, derives basic-unit amount, per-basic-unit price and
     * total, saves it and updates the parent complaint; any exception is caught and logged, not
     * passed to the calling listener.
     */
    private void updateItem(boolean unitChanged) {
        try {
            final Sku sku = getDao(Sku.class).load(args.skuId());

            String strAmount = txtAmount.getText().toString();
            // Empty text counts as zero; spaces and non-breaking spaces are stripped and a comma
            // becomes a point, so "1 234,5" parses as 1234.5.
            strAmount = strAmount.equals("") ? "0" : strAmount;
            SfaDecimal amount = new SfaDecimal(strAmount.replace("\u00A0", "").replace(" ", "").replace(',', '.'));

            String strPricePerUnit = txtPricePerUnit.getText().toString();
            strPricePerUnit = strPricePerUnit.equals("") ? "0" : strPricePerUnit;
            SfaDecimal pricePerUnit = new SfaDecimal(strPricePerUnit.replace("\u00A0", "").replace(" ", "").replace(',', '.'));

            if (!Setting.getComplaintsPriceCalculationType().equals("R") || unitChanged) {
                CustomerComplaint cc = getDao(CustomerComplaint.class).load(args.customerComplaintId());
                // Price per basic unit without discount, rounded to the price digits setting,
                // times the basic units in the selected package; with type "P" the customer's
                // price data for today and the selected unit is used, otherwise null is passed.
                // Example: 2.50 per piece in a package of 12 gives 30.00.
                pricePerUnit = OrderItemCalculator.calculatePrice(sku, Setting.getComplaintsPriceCalculationType().equals("P") ? cc.getCustomer().getPriceData(SfaDate.getToday(), null, sku, ((SkuPackage) spUnit.getSelectedItem()).getUnit(), null) : null, null, SfaDecimal.ZERO, false).PricePerBasicUnitWithoutDiscount.setScale(SettingBase.getRoundingDigits_Price()).multiply(getPackageBasicUnitPieces(sku, (SkuPackage) spUnit.getSelectedItem()));
            }

            SfaDecimal packageBasicUnitPieces = getPackageBasicUnitPieces(sku, (SkuPackage) spUnit.getSelectedItem());
            String comment = txtComment.getText().toString();

            CustomerComplaintItem item = complaintItem();

            if (item == null) {
                // With no stored item, a zero amount and an empty comment mean there is nothing to
                // keep, so no empty record is created.
                if (amount.equals(SfaDecimal.ZERO) && comment.equals("")) return;

                item = new CustomerComplaintItem();
                item.setCustomerComplaintId(args.customerComplaintId());
                item.setSkuId(args.skuId());
            }

            item.setAmount(amount);
            item.setUnitId(((SkuPackage) spUnit.getSelectedItem()).getUnitUid());
            item.setAmountOfBasicUnits(amount.multiply(packageBasicUnitPieces));
            item.setPricePerUnit(pricePerUnit);
            item.setPricePerBasicUnit(pricePerUnit.divide(packageBasicUnitPieces));
            item.setTotalPrice(pricePerUnit.multiply(amount));
            // A zero amount keeps the item but marks it Inactive.
            item.setState(amount.equals(SfaDecimal.ZERO) ? EntityState.Inactive : EntityState.Active);
            item.setComment(comment);

            // The item is saved first, then its discounts are updated, then the parent complaint
            // is updated from its items.
            item.save();
            item.updateDiscounts(false);

            item.getCustomerComplaint().updateByItems();
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
    }

    /**
     * Shows the stored item's price, or with no item a preview computed the same way as in
     * updateItem; the total stays zero until an item exists.
     */
    private void updatePriceControls() {
        if (readOnly) txtPricePerUnit.setEnabled(false);

        CustomerComplaintItem item = complaintItem();

        final Sku sku = getDao(Sku.class).load(args.skuId());
        CustomerComplaint cc = getDao(CustomerComplaint.class).load(args.customerComplaintId());
        if (item == null) {
            // An empty spinner, as when no package is allowed, gives a preview price of zero.
            SfaDecimal previewPrice = spUnit.getSelectedItem() == null ? SfaDecimal.ZERO : OrderItemCalculator.calculatePrice(sku, Setting.getComplaintsPriceCalculationType().equals("P") ? cc.getCustomer().getPriceData(SfaDate.getToday(), null, sku, ((SkuPackage) spUnit.getSelectedItem()).getUnit(), null) : null, null, SfaDecimal.ZERO, false).PricePerBasicUnitWithoutDiscount.setScale(SettingBase.getRoundingDigits_Price()).multiply(getPackageBasicUnitPieces(sku, (SkuPackage) spUnit.getSelectedItem()));
            lblPricePerUnit.setText(TextUtils.formatPriceWithCurrency(previewPrice));
            txtPricePerUnit.setText(TextUtils.formatDecimal(previewPrice));
        } else {
            lblPricePerUnit.setText(TextUtils.formatPriceWithCurrency(item.getPricePerUnit()));
            txtPricePerUnit.setText(TextUtils.formatDecimal(item.getPricePerUnit()));
        }
        // Replacing the text while the user is typing would move the cursor, so it is put back at
        // the end for further keystrokes to append.
        if (txtPricePerUnit.hasFocus()) {
            txtPricePerUnit.setSelection(txtPricePerUnit.getText().toString().length());
        }
        lblTotalPrice.setText(TextUtils.formatPriceWithCurrency(item == null ? SfaDecimal.ZERO : item.getTotalPrice()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.complaint_sku_detail_menu, menu);
    }

    /**
     * On small layouts the SKU detail opens in DetailActivity with the products detail provider;
     * on large layouts it opens as a dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_item_show_detail:
                if (!getResources().getBoolean(R.bool.large_layout)) {
                    // This local bundle shadows the args field, hence this.args on the next line.
                    Bundle args = new Bundle();
                    args.putSerializable("id", this.args.skuId());
                    args.putSerializable("detail", ProductsDetailFragmentProvider.class);
                    Intent detailIntent = new Intent(this.getContext(), DetailActivity.class);
                    detailIntent.putExtras(args);
                    startActivity(detailIntent);
                } else {
                    ProductDetailDialog.newInstance(null, args.skuId()).show(getFragmentManager(),
                            "detail");
                }

                return true;
        }

        return result;
    }

    /**
     * Fills the spinner with active packages of the SKU whose unit lies in the hierarchy from the
     * minimal sale unit upward, preselects the one matching selectedUnitId or else the basic unit,
     * and sets readOnly when none qualifies.
     */
    private void loadPackages(Sku sku, UUID selectedUnitId) {
        List<SkuPackage> allowedPackages = new ArrayList<>();

        SkuPackageFilter filter = new SkuPackageFilter();
        filter.skuUid = sku.getId();
        filter.state = EntityState.Active;
        filter.sorting = SkuPackageFilter.getDefaultSorting();
        List<SkuPackageUnit> minimalHierarchy = SfaCommonUtils.getSkuPackageHierarchyFromBottomToTop(sku.getMinSaleUnitSafe(), true);

        List<SkuPackage> packages = SfaApp.getInstance().getDao(SkuPackage.class).getByFilter(filter);
        // Sorted by basic unit count ascending, so for example piece (1), box (6), carton (24)
        // appear in that order.
        packages.sort((p1, p2) -> p1.getBasicUnitCount().compareTo(p2.getBasicUnitCount()));
        for (SkuPackage sp : packages) {
            if (minimalHierarchy.contains(sp.getUnit())) {
                allowedPackages.add(sp);
            }
        }

        SimpleEntityAdapter<SkuPackage> adapter = Utils.createSimpleEntityAdapter(getContext(), allowedPackages, new NullableStringFormatterBase<SkuPackage>() {
            @Override
            public String getString(Context context, SkuPackage value) {
                // The count is appended only when above one, so a box of 6 reads "Box (6)" and a
                // single piece shows just its unit name.
                return value.getBasicUnitCount() != null && value.getBasicUnitCount().moreThan(SfaDecimal.ONE) ? value.getUnit().getName() + " (" + value.getBasicUnitCount() + ")" : value.getUnit().getName();
            }
        });
        spUnit.setAdapter(adapter);

        if (selectedUnitId == null) {
            selectedUnitId = sku.getBasicUnitUid();
        }

        // The tag lets the spinner listener skip the selection event this triggers; if several
        // packages share the unit, the last one found stays selected.
        for (SkuPackage sp : allowedPackages) {
            if (sp.getUnitUid().equals(selectedUnitId)) {
                int index = adapter.getPosition(sp.getId());
                spUnit.setTag(index);
                spUnit.setSelection(index);
            }
        }

        if (allowedPackages.size() == 0) {
            readOnly = true;
        }
    }

    /**
     * Returns the first item matching both the complaint id and SKU id, or null when none is
     * stored.
     */
    private CustomerComplaintItem complaintItem() {
        CustomerComplaintItemFilter filter = new CustomerComplaintItemFilter();
        filter.complaintId = args.customerComplaintId();
        filter.skuId = args.skuId();
        List<CustomerComplaintItem> items = getDao(CustomerComplaintItem.class).getByFilter(filter);

        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Zero with no package, one when EqualUtils matches the SKU's basic unit uid with the package
     * id, otherwise the package's own count, falling back to the sub-unit count between the
     * package unit and the basic unit when that is null.
     */
    private SfaDecimal getPackageBasicUnitPieces(final Sku sku, final SkuPackage skuPackage) {
        if (skuPackage == null) {
            return SfaDecimal.ZERO;
        }

        if (EqualUtils.areEqual(sku.getBasicUnitUid(), skuPackage.getId()))
            return SfaDecimal.ONE;

        SfaDecimal pieces = SfaCommonUtils.getPackageBasicUnitPieces(skuPackage);

        if (pieces == null) {
            pieces = SfaCommonUtils.getSubUnitsCount(skuPackage.getUnitUid(), sku.getBasicUnitUid(), sku.getId());
        }

        return pieces;
    }
}
