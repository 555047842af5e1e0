/*
 * Collects email contacts, dropping any without an address. CustomerContact entries get their name
 * from a PersonNameFormatter.
 */
package cz.solmetro.sfa.entities;

import android.text.TextUtils;

import cz.solmetro.amber.formatters.PersonNameFormatter;

import java.util.ArrayList;
import java.util.List;

public class EmailContactCollection {

    private List<EmailContact> _list;
    private PersonNameFormatter<CustomerContact> _nameFormatter;

    public EmailContactCollection() {
        _list = new ArrayList<>();
        _nameFormatter = new PersonNameFormatter<>();
    }

    /**
     * Returns the internal list itself, so changes made through it alter this collection.
     */
    public List<EmailContact> getList() {
        return _list;
    }

    public int size() {
        return _list.size();
    }

    public void addIfPossible(String name, String email) {
        // TextUtils.isEmpty is true for both null and "", so both are skipped; a null name is
        // still accepted.
        if(!TextUtils.isEmpty(email)) {
            _list.add(new EmailContact(name, email));
        }
    }

    public void addIfPossible(CustomerContact contact) {
        addIfPossible(_nameFormatter.format(null, contact),
                contact.getEmail());
    }
}
