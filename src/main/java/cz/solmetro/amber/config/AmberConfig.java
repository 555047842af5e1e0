/*
 * Finds the signed-in user by matching the stored username against the login names of active
 * users. Only the id that is found is kept, and the User is reloaded from the DAO on each call.
 */
package cz.solmetro.amber.config;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.UserFilter;

import java.util.Locale;
import java.util.UUID;

public class AmberConfig {
    public static final String MANAGER_KEY = "cz.solmetro.amber.config.AmberConfig";
    /**
     * Stays null until a lookup yields a non-null id. While it is null, every getCurrentUser call
     * repeats the query.
     */
    private UUID _currentUserId;

    public User getCurrentUser() {
        if (_currentUserId == null) {
            final UserFilter filter = new UserFilter();
            filter.state = EntityState.Active;
            // Lower-casing with Locale.US keeps the match independent of the device locale. For
            // example, "ADMIN" becomes "admin" even under Turkish casing rules.
            filter.loginName = SfaPreferences.getUsername().toLowerCase(Locale.US);
            filter.limitRows = 1L;
            final User user = new EntityCollection<>(Application.getInstance().getDao(User.class), filter).singleOrNull();
            _currentUserId = EntityUtils.getNullableId(user);
        }
        // Loading by id each time returns current user data, not the instance found at the first
        // lookup.
        return Application.getInstance().getDao(User.class).load(_currentUserId);
    }
}
