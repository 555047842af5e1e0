/*
 * Receives the id of a contact picked in the contact list.
 */
package cz.solmetro.sfa.ui.contacts;

import java.util.UUID;

public interface IContactListListener {
  void onContactSelected(UUID contactId);
}
