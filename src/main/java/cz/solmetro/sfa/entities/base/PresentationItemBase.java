/*
 * Holds the stored columns of a presentation item: type, position, comment, state and owning
 * presentation. updateFromJson sets the id from sync JSON and hands every other value to
 * updateProperties. The content blob is not a column. getContentBlob finds it lazily by searching
 * for active blobs whose parent is this item, caches the first match's id and loads that blob.
 * updateProperties clears the cache, so the next call searches again. positionComparator orders
 * items by ascending position.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationItemType;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PresentationItemBase extends SfaEntity implements Serializable {
	private static final long serialVersionUID = 661752575640518034L;

	public static final String TABLE_NAME = "tblPresentationItem";
	public static final String FIELD_NAME_PRESENTATION_ID = "presentation_id";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_TYPE = "type";
	public static final String FIELD_NAME_POSITION = "position";

	/**
	 * Compares the boxed Integer positions, so both items must have a position set; for example,
	 * positions 3 and 1 sort the item at 1 first.
	 */
	public static final Comparator<PresentationItem> positionComparator = new Comparator<PresentationItem>() {
		public int compare(PresentationItem item1, PresentationItem item2) {
			return item1.getPosition().compareTo(item2.getPosition());
		}
	};

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class)
	private PresentationItemType _type;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
	private Integer _position;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
	private String _comment;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	/**
	 * Not a database column. It caches the blob id found by getContentBlob, and null means "not
	 * searched yet or nothing found".
	 */
	private UUID _contentBlobId;

	public PresentationItemType getType() {
		return _type;
	}

	public Integer getPosition() {
		return _position;
	}

	public String getComment() {
		return _comment;
	}

	public EntityState getState() {
		return _state;
	}

    /**
     * Searches only while no id is cached. When no active blob exists, the id stays null and the
     * search runs again on the next call.
     */
    public Blob getContentBlob() {
		if (_contentBlobId == null) {
			// find the blob
			BlobFilter blobFilter = new BlobFilter();
			// The blob must have this item's id as its parent and be in the Active state; blobs in
			// other states are ignored.
			blobFilter.parentId = getId();
			blobFilter.state = EntityState.Active;
			List blobList = getDao(Blob.class).getByFilter(blobFilter);
			// Takes the first blob in the order the DAO returns them. Extra active blobs do not
			// change the result; they only trigger a warning.
			if (blobList.size() > 0) {
				_contentBlobId = ((Blob) blobList.get(0)).getId();
				if (blobList.size() > 1){
					LogMessage.logWarning("More tan one active blob found for presentation item " + getId().toString());
				}
			}
		}
		
		// The blob itself is loaded on every call; only its id is cached.
		Blob result = SfaApp.getInstance().getDao(Blob.class).load(_contentBlobId);
		return result; 
	}

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PRESENTATION_ID)
	private UUID _presentationId;

	public UUID getPresentationId() {
		return _presentationId;
	}

	public Presentation getPresentation() {
		return getDao(Presentation.class).load(_presentationId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,SQLException, SfaException {
		// A missing "Id" key throws JSONException, and a malformed value throws
		// IllegalArgumentException from UUID.fromString.
		setId(UUID.fromString(json.getString("Id")));
		// Passed as the nullable argument to each JsonUtility reader below, for Type, State and
		// PresentationId.
		Boolean nullable = false; 
		updateProperties(
				 JsonUtility.GetEnum(json,"Type",nullable,PresentationItemType.class), 
				json.getInt("Position"), 
				json.getString("Comment"),
				JsonUtility.GetEnum(json,"State",nullable,EntityState.class), 
				JsonUtility.GetUUID(json,"PresentationId",nullable));
	}
	
	public void updateProperties(PresentationItemType type, Integer position,
			String comment, EntityState state, UUID presentationId) {
		_type = type;
		_position = position;
		_comment = comment;
		_state = state;
		// Dropping the cached id makes the next getContentBlob search by parent id again, instead
		// of reusing a blob found before this update.
		_contentBlobId = null;
		_presentationId = presentationId;
	}
}
