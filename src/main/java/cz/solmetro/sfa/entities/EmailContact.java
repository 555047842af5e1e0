/*
 * Name and email pair, set only in the constructor and exposed read-only.
 */
package cz.solmetro.sfa.entities;

public class EmailContact {

    private String _name;
    private String _email;

    public EmailContact(String name, String email) {
        _name = name;
        _email = email;
    }

    public String getName() {
        return _name;
    }

    public String getEmail() {
        return _email;
    }
}
