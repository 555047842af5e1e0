/*
 * Serializable carrier of an id and the chain, network, relation, segment and volume category ids
 * it belongs to.
 */
package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;
import java.util.UUID;

public class InclusionMessenger implements Serializable {

	private static final long serialVersionUID = -7569952196432753542L;
	
	public final UUID id;
	public final UUID chainId; 
	public final UUID networkId;
	public final UUID relationId;
	public final UUID segmentId;
	public final UUID volumeCategoryId;
	/**
	 * The only mutable field, and it is not set by the constructor, so it stays null until
	 * assigned after construction.
	 */
	public UUID discountGroupId;
	
	public InclusionMessenger(UUID id, UUID chainId, UUID networkId, UUID relationId, UUID segmentId,
			UUID volumeCategoryId) {
		super();
		this.id = id;
		this.chainId = chainId;
		this.networkId = networkId;
		this.relationId = relationId;
		this.segmentId = segmentId;
		this.volumeCategoryId = volumeCategoryId;
	}
}
