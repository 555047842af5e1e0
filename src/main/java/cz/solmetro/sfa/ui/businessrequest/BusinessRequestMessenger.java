/*
 * Declares a dialog fragment that holds an id, name, description and code in private fields and
 * adds no methods to its base class.
 */
package cz.solmetro.sfa.ui.businessrequest;

import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.util.UUID;

public class BusinessRequestMessenger extends DialogFragmentBase {
    private UUID uid;
    private String name;
    private String description;
    private String code;
}
