/*
 * Edits the checked action price, the checked discount rate and the status of the SKU supplied by
 * the nearest IPromoActionInstanceSkuProvider parent. Both the detail activity and the detail
 * dialog host it and drive it through onSave, onCancel and onDelete. onConfigureView limits the
 * decimal places typed, and onActivityCreated fills the status spinner before binding the SKU
 * values to the controls. onSave builds user data from the controls and validates it, and writes
 * it through a unit of work only when validation succeeds. A temporary record is removed by
 * marking it deleteRequested; a stored record is deactivated on delete instead.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.DecimalDigitsInputFilter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionInstanceSkuUserData;
import cz.solmetro.sfa.entities.PromoActionStatus;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.filters.PromoActionStatusFilter;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceSkuProvider;

import java.sql.SQLException;
import java.util.List;

public class PromoActionInstanceSkuDetailFragment extends FragmentBase {

    @IView
    private TextView lblActionPriceLabel;
    @IView
    private TextView lblActionPrice;
    @IView
    private TextView lblActionPriceCheck;
    @IView
    private EditText txtActionPriceCheck;
    @IView
    private TextView lblActionPriceCheckSuffix;
    @IView
    private TextView lblDiscoutRateLabel;
    @IView
    private TextView lblDiscoutRate;
    @IView
    private TextView lblDiscoutRateCheck;
    @IView
    private EditText txtDiscoutRateCheck;
    @IView
    private TextView lblDiscoutRateCheckSuffix;
    @IView
    private TextView lblStatus;
    @IView
    private Spinner spStatus;
    private SimpleEntityAdapter<PromoActionStatus> _statusAdapter;

    public static PromoActionInstanceSkuDetailFragment newInstance() {
        return new PromoActionInstanceSkuDetailFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load data
        loadPromoActionStatuses();
        // Statuses are loaded first so the spinner already has its adapter when
        // STATUS.updateControl sets the record's current status.
        updateControls();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_sku_detail_fragment;
    }

    @Override
    public void onConfigureView(View view, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // set filters
        txtActionPriceCheck.setFilters(new InputFilter[] { //
                new DecimalDigitsInputFilter(SettingBase.getRoundingDigits_Price()) //
        });
        txtDiscoutRateCheck.setFilters(new InputFilter[] { //
                new DecimalDigitsInputFilter(SettingBase.getRoundingDigits_Discount()) //
        });
    }

    public ResultCollection onSave() {
        // The result goes back to the host, which closes or shows the errors. Validation errors
        // skip the write, and a failed write adds its error to this same result.
        PromoActionInstanceSkuUserData userData = getUserData();
        ResultCollection result = userData.validate(getActivity());
        if (result.isSuccess()) {
            updateObject(userData, result);
        }
        return result;
    }

    public void onCancel() {
        deleteIfTemporary();
    }

    public void onDelete() {
        PromoActionInstanceSku promoActionSku = getPromoActionInstanceSkuFromParent();
        // A temporary record is only marked for deletion. A stored record is deactivated and
        // saved, so its row remains.
        if (promoActionSku.isTemporary()) {
            deleteIfTemporary();
        } else {
            promoActionSku.deactivate();
            getDao(PromoActionInstanceSku.class).save(promoActionSku);
        }
    }

    private PromoActionInstanceSku getPromoActionInstanceSkuFromParent() {
        return getParent(IPromoActionInstanceSkuProvider.class, true)
                .getPromoActionInstanceSku();
    }

    private void loadPromoActionStatuses() {
        // filter active statuses valid for an item
        PromoActionStatusFilter filter = new PromoActionStatusFilter();
        // Only active statuses flagged valid for an item are offered.
        filter.state = EntityState.Active;
        filter.validForItem = true;
        // load record
        List<PromoActionStatus> statuses = getDao(PromoActionStatus.class).getByFilter(filter);
        // insert NULL element on begin of list
        statuses.add(0, null);
        // create adapter
        _statusAdapter = Utils.createSimpleEntityAdapter(getActivity(), statuses,
                PromoActionInstanceSkuBase.Properties.STATUS.getFormatter());
        spStatus.setAdapter(_statusAdapter);
    }

    private void updateControls() {
        PromoActionInstanceSku promoActionInstanceSku = getPromoActionInstanceSkuFromParent();

        PromoActionInstanceSkuBase.Properties.ACTION_PRICE.updateControlText(lblActionPriceLabel, lblActionPrice, promoActionInstanceSku.getActionPrice());
        PromoActionInstanceSkuBase.Properties.ACTION_PRICE_CHECK.updateControl(lblActionPriceCheck, txtActionPriceCheck, promoActionInstanceSku.getActionPriceCheck());
        lblActionPriceCheckSuffix.setText(SettingCore.getDefaultCurrency());

        SfaDecimal discountRate = promoActionInstanceSku.getDiscountRate();
        // The stored rate is passed on divided by 100, so a stored 15 reaches the formatter as
        // 0.15. The editable check value below is passed unchanged next to a literal % suffix.
        PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE.updateControlText(lblDiscoutRateLabel, lblDiscoutRate,
                discountRate == null ? null : discountRate.divide(100));

        SfaDecimal discountRateCheck = promoActionInstanceSku.getDiscountRateCheck();
        PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE_CHECK.updateControl(lblDiscoutRateCheck, txtDiscoutRateCheck,
                discountRateCheck);
        lblDiscoutRateCheckSuffix.setText("%");

        PromoActionInstanceSkuBase.Properties.STATUS.updateControl(lblStatus, spStatus, promoActionInstanceSku.getStatus());
    }

    /**
     * A SQLException is added to result as an error, so onSave reports a failed write to the
     * caller. The save broadcast is sent in either case.
     */
    private void updateObject(PromoActionInstanceSkuUserData userData, ResultCollection result) {
        // checkPromoActionSku turns the validated user data into a unit of work on the current
        // SKU. Saving it performs the actual write.
        UnitOfWork unitOfWork = getPromoActionInstanceSkuFromParent().checkPromoActionSku(userData);
        try {
            unitOfWork.save();
        } catch (SQLException e) {
            e.printStackTrace();
            result.addError(getString(R.string.unknown_error, e.getMessage()));
        } finally {
            // Runs in finally, so the save broadcast goes out even when the write threw.
            unitOfWork.sendSaveBroadcast();
        }
    }

    private void deleteIfTemporary() {
        PromoActionInstanceSku promoActionInstanceSku = getPromoActionInstanceSkuFromParent();
        // Stored records are left alone, so Cancel on an existing record just drops the unsaved
        // edits.
        if (promoActionInstanceSku.isTemporary()) {
            // The record is flagged and saved, not removed from the DAO.
            promoActionInstanceSku.setDeleteRequested(true);
            getDao(PromoActionInstanceSku.class).save(promoActionInstanceSku);
        }
    }

    private PromoActionInstanceSkuUserData getUserData() {
        // Passes the raw text of both fields and the selected spinner item, which may be the null
        // entry. Parsing and checking happen later, in validate.
        return new PromoActionInstanceSkuUserData.Builder() //
                .setStatus((PromoActionStatus) spStatus.getSelectedItem()) //
                .setActionPriceCheck(txtActionPriceCheck.getText().toString()) //
                .setDiscountRateCheck(txtDiscoutRateCheck.getText().toString()) //
                .build();
    }

}
