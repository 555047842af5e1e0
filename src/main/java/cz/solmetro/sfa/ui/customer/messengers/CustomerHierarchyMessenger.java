/*
 * Immutable, serializable pairing of an entity id with the ids of a customer hierarchy and a node
 * within it, for passing through Bundle arguments.
 */
package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;
import java.util.UUID;

public class CustomerHierarchyMessenger implements Serializable {

	private static final long serialVersionUID = 909682080644033824L;

	public final UUID id;
	public final UUID customerHierarchy; 
	public final UUID customerHierarchyNode;
	
	public CustomerHierarchyMessenger(UUID id, UUID customerHierarchy, UUID customerHierarchyNode) {
		super();
		this.id = id;
		this.customerHierarchy = customerHierarchy;
		this.customerHierarchyNode = customerHierarchyNode;
	}
}
