/*
 * Hosts a receipt detail screen. It reads a receipt UUID from its launching intent and places a
 * ReceiptDetailFragment built from that id into the container panel. The nested builder creates an
 * intent that carries the id under EXTRA_RECEIPT_ID, so launching through it keeps the extra key
 * consistent with what onCreate reads.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class ReceiptDetailActivity extends FragmentActivityBase {
    public final static String EXTRA_RECEIPT_ID = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptDetailActivity.ReceiptId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a restore, the fragment manager
        // re-creates the existing fragment, and adding again would stack a second copy.
        if(savedInstanceState == null) {
            initializeLayout();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.receipt_detail_activity;
    }

    private void initializeLayout() {
        Intent intent = getIntent();
        // A missing extra yields null, which is passed on to the fragment as its receipt id.
        UUID receiptId = (UUID) intent.getSerializableExtra(EXTRA_RECEIPT_ID);
        ReceiptDetailFragment fragment = ReceiptDetailFragment.newInstance(receiptId);
        getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
    }

    public static class IntentBuilder {
        private Context _context;
        private UUID _receiptId;
        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setReceiptId(UUID receiptId) {
            _receiptId = receiptId;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(_context, ReceiptDetailActivity.class);
            intent.putExtra(EXTRA_RECEIPT_ID, _receiptId);
            return intent;
        }
    }
}
