/*
 * ORMLite entity for tblOrderInfoType: a name, state, code and text position, the order type it
 * belongs to, and settings for who is emailed about an order (customer, distributor, creator,
 * users holding a permission, a list of addresses), whether the order attachment is attached, and
 * optional template and report definition ids. It extends SfaEntity rather than CodeTableBase, so
 * it declares its own name, state and code columns. updateFromJson sets the id and hands every
 * parsed value to updateProperties, which is the one place all fields are assigned; getters expose
 * them, getOrderType resolves the order type through the DAO, and the static getDao reaches the
 * DAO without an instance.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrderInfoType.TABLE_NAME)
public class OrderInfoType extends SfaEntity implements Serializable, INameProvider
{
	private static final long serialVersionUID = -147101485268499466L;

	/**
	 * Table and column names are public so the annotations below and queries elsewhere share one
	 * spelling.
	 */
	public static final String TABLE_NAME = "tblOrderInfoType";
	
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_SEND_TO_CUSTOMER_EMAIL = "send_to_customer_email";
	public static final String FIELD_NAME_SEND_TO_DISTRIBUTOR_EMAIL = "send_to_distributor_email";
	public static final String FIELD_NAME_SEND_TO_CREATOR_EMAIL = "send_to_creator_email";
	public static final String FIELD_NAME_SEND_TO_USERS_WITH_PERMISSION_ID = "send_to_users_with_permission_id";
	public static final String FIELD_NAME_SEND_TO_THESE_EMAIL_ADDRESSES = "send_to_these_email_addresses";
	public static final String FIELD_NAME_ORDER_TYPE_ID = "order_type_id";
	public static final String FIELD_NAME_ATTACH_ORDER_ATTACHMENT_TO_EMAIL = "attach_order_attachment_to_email";
	public static final String FIELD_NAME_NOTIFICATION_TEMPLATE_ID = "notification_template_id";
	public static final String FIELD_NAME_ATTACHMENT_REPORT_DEFINITION_ID = "attachment_report_definition_id";
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;
	
	/**
	 * Stored through SfaEnumType rather than the default enum persister.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
	
	/**
	 * Held as a String, so any ordering by this column is text ordering, where "10" sorts before
	 * "9".
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
	private String _position;

	/**
	 * Each of the three flags is a required column; JSON reads them with nullable false.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SEND_TO_CUSTOMER_EMAIL)
	private boolean _sendToCustomerEmail;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SEND_TO_DISTRIBUTOR_EMAIL)
	private boolean _sendToDistributorEmail;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SEND_TO_CREATOR_EMAIL)
	private boolean _sendToCreatorEmail;
	
	/**
	 * Only this field and the template and report definition ids are nullable columns, and only
	 * their JSON reads pass nullable true.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_SEND_TO_USERS_WITH_PERMISSION_ID)
	private UUID _sendToUsersWithPermissionId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SEND_TO_THESE_EMAIL_ADDRESSES)
	private String _sendToTheseEmailAddresses;
	
	/**
	 * Required; getOrderType loads the OrderType by this id.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_ORDER_TYPE_ID)
	private UUID _orderTypeId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_ATTACH_ORDER_ATTACHMENT_TO_EMAIL)
	private boolean _attachOrderAttachmentToEmail;
	
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_NOTIFICATION_TEMPLATE_ID)
	private UUID _notificationTemplateId;
	
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_ATTACHMENT_REPORT_DEFINITION_ID)
	private UUID _attachmentReportDefinitionId;
	
	/**
	 * ORMLite creates instances through a no-argument constructor when it reads rows.
	 */
	public OrderInfoType()
	{
		
	}
	
	////INAMEPROVIDER
	
	@Override
	public String getName()
	{
		return _name;
	}
	
	////UTILS
	
	//STATE
	public EntityState getState()
	{
		return _state;
	}
	//--STATE
	
	//CODE
	public String getCode()
	{
		return _code;
	}
	//--CODE
	
	//POSITION
	public String getPosition()
	{
		return _position;
	}
	//--POSITION
	
	//SEND_TO_CUSTOMER_EMAIL
	public boolean getSendToCustomerEmail()
	{
		return _sendToCustomerEmail;
	}
	//--SEND_TO_CUSTOMER_EMAIL
	
	//SEND_TO_DISTRIBUTOR_EMAIL
	public boolean getSendToDistributorEmail()
	{
		return _sendToDistributorEmail;
	}
	//--SEND_TO_DISTRIBUTOR_EMAIL
	
	//SEND_TO_CREATOR_EMAIL
	public boolean getSendToCreatorEmail()
	{
		return _sendToCreatorEmail;
	}
	//--SEND_TO_CREATOR_EMAIL
	
	//SEND_TO_USERS_WITH_PERMISSION_ID
	public UUID getSendToUsersWithPermissionId()
	{
		return _sendToUsersWithPermissionId;
	}
	//--SEND_TO_USERS_WITH_PERMISSION_ID
	
	//SEND_TO_THESE_EMAIL_ADDRESSES
	public String getSendToTheseEmailAddresses()
	{
		return _sendToTheseEmailAddresses;
	}
	//--SEND_TO_THESE_EMAIL_ADDRESSES
	
	//ORDER_TYPE_ID
	public UUID getOrderTypeId()
	{
		return _orderTypeId;
	}
	
	public OrderType getOrderType()
	{
		// Runs a DAO load on every call; nothing is cached.
		return getDao(OrderType.class).load(_orderTypeId);
	}
	//--ORDER_TYPE_ID
	
	//ATTACH_ORDER_ATTACHMENT_TO_EMAIL
	public boolean getAttachOrderAttachmentToEmail()
	{
		return _attachOrderAttachmentToEmail;
	}
	//--ATTACH_ORDER_ATTACHMENT_TO_EMAIL
	
	//NOTIFICATION_TEMPLATE_ID
	public UUID getNotificationTemplateId()
	{
		return _notificationTemplateId;
	}
	//--NOTIFICATION_TEMPLATE_ID
	
	//ATTACHMENT_REPORT_DEFINITION_ID
	public UUID getAttachmentReportDefinitionId()
	{
		return _attachmentReportDefinitionId;
	}
	//--ATTACHMENT_REPORT_DEFINITION_ID
	
	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException
	{
		// A missing "Id" throws JSONException from getString, and a badly formed value throws
		// IllegalArgumentException from UUID.fromString, before any other field changes.
		setId(UUID.fromString(json.getString("Id")));
				
		// Name is read with json.getString, which throws when the key is absent, while the rest go
		// through JsonUtility; every argument is evaluated before updateProperties runs, so a
		// failing read leaves all fields unchanged.
		updateProperties(json.getString("Name"), JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetString(json, "Code"), JsonUtility.GetString(json, "Position"),
				JsonUtility.GetBoolean(json, "SendToCustomerEmail", false), JsonUtility.GetBoolean(json, "SendToDistributorEmail", false),
				JsonUtility.GetBoolean(json, "SendToCreatorEmail", false),
				JsonUtility.GetUUID(json, "SendToUsersWithPermissionId", true),
				JsonUtility.GetString(json, "SendToTheseEmailAddresses"), JsonUtility.GetUUID(json, "OrderTypeId", false),
				JsonUtility.GetBoolean(json, "AttachOrderAttachmentToEmail", false),
				JsonUtility.GetUUID(json, "NotificationTemplateId", true),
				JsonUtility.GetUUID(json, "AttachmentReportDefinitionId", true));
	}
	
	/**
	 * Assigns all thirteen fields in one step with no checks, so callers can also fill an instance
	 * without JSON; nulls passed for non-null columns are only caught when the row is written.
	 */
	public void updateProperties(final String name, final EntityState state,
			final String code, final String position,
			final boolean sendToCustomerEmail, final boolean sendToDistributorEmail, final boolean sendToCreatorEmail,
			final UUID sendToUsersWithPermissionId, final String sendToTheseEmailAddresses,
			final UUID orderTypeId, final boolean attachOrderAttachmentToEmail,
			final UUID notificationTemplateId, final UUID attachmentReportDefinitionId)
	{
		_name = name;
		_state = state;
		_code = code;
		_position = position;
		_sendToCustomerEmail = sendToCustomerEmail;
		_sendToDistributorEmail = sendToDistributorEmail;
		_sendToCreatorEmail = sendToCreatorEmail;
		_sendToUsersWithPermissionId = sendToUsersWithPermissionId;
		_sendToTheseEmailAddresses = sendToTheseEmailAddresses;
		_orderTypeId = orderTypeId;
		_attachOrderAttachmentToEmail = attachOrderAttachmentToEmail;
		_notificationTemplateId = notificationTemplateId;
		_attachmentReportDefinitionId = attachmentReportDefinitionId;
	}
	
	/**
	 * Static shortcut to the DAO from the Application singleton, usable where no instance exists.
	 */
	public static ISfaDao<OrderInfoType> getDao()
	{
		return Application.getInstance().getDao(OrderInfoType.class);
	}
}
