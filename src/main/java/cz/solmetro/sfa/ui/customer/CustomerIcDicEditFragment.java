/*
 * Edits a customer's IC and DIC values and the VAT-payer flag inside the SimpleFragmentBase
 * lifecycle of layout, view lookup, control setup, filling and finishing. Each step that needs the
 * customer loads it again by the id that CustomerArgs reads from the arguments. Typing an IC keeps
 * the AresButton fed with the current text. onFinish validates and then saves. The nested dialog
 * hands the fragment its own arguments, so the title and the fields refer to the same customer.
 */
package cz.solmetro.sfa.ui.customer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.SimpleActivityBase;
import cz.solmetro.sfa.ui.ares.AresButton;

public class CustomerIcDicEditFragment extends SimpleActivityBase.SimpleFragmentBase {

    private LinearLayout pnlIc;
    private TextView lblIc;
    private EditText txtIc;
    private LinearLayout pnlDic;
    private TextView lblDic;
    private EditText txtDic;
    private AresButton btnAres;
    private CheckBox chbIsVATPayer;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_ic_dic_edit_fagment;
    }

    @Override
    protected void findViews(View content) {
        lblIc = (TextView) content.findViewById(R.id.lblIc);
        txtIc = (EditText) content.findViewById(R.id.txtIc);
        lblDic = (TextView) content.findViewById(R.id.lblDic);
        txtDic = (EditText) content.findViewById(R.id.txtDic);
        pnlDic = (LinearLayout) content.findViewById(R.id.pnlDic);
        pnlIc = (LinearLayout) content.findViewById(R.id.pnlIc);
        btnAres = (AresButton) content.findViewById(R.id.btnAres);
        chbIsVATPayer = (CheckBox) content.findViewById(R.id.chbIsVATPayer);
    }

    @Override
    protected void initControls() {
        // Each edit pushes the whole current IC text to the AresButton, so a lookup it starts uses
        // what is typed now.
        txtIc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnAres.setIco(txtIc.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void updateControls() {
        // CustomerAttribute fills each panel, label and field set from the loaded customer.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        CustomerAttribute.IC.updateControl(pnlIc, lblIc, txtIc, customer);
        CustomerAttribute.DIC.updateControl(pnlDic, lblDic, txtDic, customer);
        chbIsVATPayer.setChecked(customer.getIsVATPayer());
    }

    @Override
    public ResultCollection onFinish() {
        return saveWithValidation();
    }

    /**
     * save runs only when validation succeeds. The result is returned in both cases so the caller
     * can act on any messages.
     */
    private ResultCollection saveWithValidation() {
        ResultCollection result = validate();
        if (result.isSuccess()) {
            this.save();
        }
        return result;
    }

    /**
     * Returns a new ResultCollection to which no results are added.
     */
    private ResultCollection validate() {
        ResultCollection result = new ResultCollection();
        return result;
    }

    private void save() {
        // Reloads the customer and writes the checkbox state and the raw text of both fields
        // through CustomerAttribute; an empty field passes an empty string.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        customer.setIsVATPayer(chbIsVATPayer.isChecked());
        CustomerAttribute.IC.updateValue(customer, txtIc.getText().toString());
        CustomerAttribute.DIC.updateValue(customer, txtDic.getText().toString());
    }


    /**
     * The dialog title is the customer's name. The fragment receives this dialog's arguments
     * Bundle, so it reads the same customer id.
     */
    public static class CustomerIcDicEditDialog extends SimpleActivityBase.SimpleDialogBase {

        @Override
        protected String getDialogTitle() {
            return getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId()).getName();
        }

        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(final Fragment targetFragment) {
            CustomerIcDicEditFragment result = new CustomerIcDicEditFragment();
            result.setArguments(getArguments());
            return result;
        }
    }

}
