/*
 * Hosts the contact detail screen. The caller builds an Intent through IntentBuilder, which
 * carries the contact's UUID. On first creation the activity reads that UUID back and places a
 * ContactDetailFragment for it into the layout's container.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class ContactDetailActivity extends FragmentActivityBase {
    /**
     * IntentBuilder.build stores the contact UUID under this key and initializeLayout reads it
     * back, so both sides must use this same constant.
     */
    public final static String EXTRA_CONTACT_ID = "cz.solmetro.sfa.ui.vanselling.sale.ContactDetailActivity.ContactId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment itself, so adding a
        // new one here would create a duplicate.
        if (savedInstanceState == null) {
            initializeLayout();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.entity_detail_activity;
    }

    private void initializeLayout() {
        UUID ctoId = (UUID)getIntent().getSerializableExtra(EXTRA_CONTACT_ID);
        ContactDetailFragment fragment = ContactDetailFragment.newInstance(ctoId);
        getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
    }

    public static class IntentBuilder{
        private UUID _contactId;
        private Context _context;

        public IntentBuilder setContext(Context context){
            _context = context;
            return this;
        }

        public IntentBuilder setContactId(UUID contactId){
            _contactId = contactId;
            return this;
        }

        /**
         * setContext must be called before build, because the Intent's target component is
         * resolved against _context. If setContactId is skipped, the extra is stored as null.
         */
        public Intent build(){
            Intent intent = new Intent(_context, ContactDetailActivity.class);
            intent.putExtra(EXTRA_CONTACT_ID, _contactId);
            return intent;
        }
    }
}
