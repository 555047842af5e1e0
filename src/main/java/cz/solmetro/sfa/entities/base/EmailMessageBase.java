/*
 * Defines a persisted, uploadable e-mail message record with sixteen ORMLite columns in
 * tblEmailMessage and a lazily loaded attachment list. Values read from a JSON object go through
 * updateFromJson, which sets the id first and then hands every parsed value to updateProperties
 * for plain assignment. Local edits go through the setters, each of which reports the old and new
 * value to requestUpload, and finishUpload delegates to setNotChanged. getJsonData wraps the
 * current values in a Json snapshot. Three nested enums give the body type, importance and state,
 * each as a char code plus a label string resource.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmailMessageBase extends UploadableEntity implements IJsonProvider, INameProvider
{
	private static final long serialVersionUID = 2511225873963926952L;
	
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblEmailMessage";
		
		public static final String CUSTOMER_ID = "customer_id";
		public static final String ACTIVITY_ID = "activity_id";
		public static final String FROM_ADDRESS = "from_address";
		public static final String SENDER_ADDRESS = "sender_address";
		public static final String TO_ADDRESS = "to_address";
		public static final String CC_ADDRESS = "cc_address";
		public static final String BCC_ADDRESS = "bcc_address";
		public static final String SUBJECT = "subject";
		public static final String BODY = "body";
		public static final String BODY_TYPE = "body_type";
		public static final String CODE = "code";
		public static final String CREATED_DATETIME = "created_datetime";
		public static final String RECEIVED_DATETIME = "received_datetime";
		public static final String SENT_DATETIME = "sent_datetime";
		public static final String IMPORTANCE = "importance";
		public static final String STATE = "state";
	}
	
	/**
	 * Read-only snapshot of the column values, built by getJsonData. The constructor copies each
	 * field reference once. Setters replace references rather than mutating them, so later setter
	 * calls leave an existing snapshot unchanged. The super call fills the members inherited from
	 * SfaEntity.Json.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final UUID customerId;
		public final UUID activityId;
		public final String fromAddress;
		public final String senderAddress;
		public final String toAddress;
		public final String ccAddress;
		public final String bccAddress;
		public final String subject;
		public final String body;
		public final BodyType bodyType;
		public final String code;
		public final SfaDate createdDatetime;
		public final SfaDate receivedDatetime;
		public final SfaDate sentDatetime;
		public final EmailMessageImportance importance;
		public final EmailMessageState state;
		
		public Json(EmailMessageBase entity)
		{
			super(entity);

			customerId = entity._customerId;
			activityId = entity._activityId;
			fromAddress = entity._fromAddress;
			senderAddress = entity._senderAddress;
			toAddress = entity._toAddress;
			ccAddress = entity._ccAddress;
			bccAddress = entity._bccAddress;
			subject = entity._subject;
			body = entity._body;
			bodyType = entity._bodyType;
			code = entity._code;
			createdDatetime = entity._createdDatetime;
			receivedDatetime = entity._receivedDatetime;
			sentDatetime = entity._sentDatetime;
			importance = entity._importance;
			state = entity._state;			
		}

	};	
	
	/**
	 * Property descriptors, each labelled by a string resource, that the matching setter passes as
	 * the first argument of requestUpload. There is none for the activity. SUBJECT and CODE are
	 * built with an extra number, 1000 and 250, which the other string properties do not take.
	 */
	public static class Properties
	{
		public static final EntityObjectProperty<Customer> CUSTOMER =
				new EntityObjectProperty<>(R.string.customer, new DefaultNameFormatter());
		
		public static final StringProperty FROM_ADDRESS =
				new StringProperty(R.string.email_message_from_address);

		public static final StringProperty SENDER_ADDRESS =
				new StringProperty(R.string.email_message_sender_address);

		public static final StringProperty TO_ADDRESS =
				new StringProperty(R.string.email_message_to_address);

		public static final StringProperty CC_ADDRESS =
				new StringProperty(R.string.email_message_cc_address);

		public static final StringProperty BCC_ADDRESS =
				new StringProperty(R.string.email_message_bcc_address);

		public static final StringProperty SUBJECT =
				new StringProperty(R.string.email_message_subject, 1000);

		public static final StringProperty BODY =
				new StringProperty(R.string.email_message_body);
		
		public static final EntityObjectProperty<BodyType> BODY_TYPE =
				new EntityObjectProperty<>(R.string.email_message_body_type, new DefaultContextNameFormatter());
		
		public static final StringProperty CODE =
				new StringProperty(R.string.code, 250);

		public static final DateProperty CREATED_DATETIME =
				new DateProperty(R.string.created_date);
		
		public static final DateProperty RECEIVED_DATETIME =
				new DateProperty(R.string.email_message_received_datetime);
		
		public static final DateProperty SENT_DATETIME =
				new DateProperty(R.string.email_message_sent_datetime);
		
		public static final EntityObjectProperty<EmailMessageImportance> IMPORTANCE =
				new EntityObjectProperty<>(R.string.email_message_importance, new DefaultContextNameFormatter());
		
		public static final EntityObjectProperty<EmailMessageState> STATE =
				new EntityObjectProperty<>(R.string.state, new DefaultContextNameFormatter());
	};
	
	/**
	 * Customer and activity links are stored only as ids. The getters resolve them through the DAO
	 * on each call and do not cache the result.
	 */
	@DatabaseField(columnName=Fields.CUSTOMER_ID, canBeNull = true)
	private UUID _customerId;

	@DatabaseField(columnName=Fields.ACTIVITY_ID, canBeNull = true)
	private UUID _activityId;

	/**
	 * From, sender and to addresses are the non-null string columns. Cc, bcc, subject, body and
	 * code may be null.
	 */
	@DatabaseField(columnName=Fields.FROM_ADDRESS, canBeNull = false)
	private String _fromAddress;

	@DatabaseField(columnName=Fields.SENDER_ADDRESS, canBeNull = false)
	private String _senderAddress;

	@DatabaseField(columnName=Fields.TO_ADDRESS, canBeNull = false)
	private String _toAddress;

	@DatabaseField(columnName=Fields.CC_ADDRESS, canBeNull = true)
	private String _ccAddress;

	@DatabaseField(columnName=Fields.BCC_ADDRESS, canBeNull = true)
	private String _bccAddress;

	@DatabaseField(columnName=Fields.SUBJECT, canBeNull = true)
	private String _subject;

	@DatabaseField(columnName=Fields.BODY, canBeNull = true)
	private String _body;
	
	/**
	 * Enum columns use SfaEnumType as their persister and date columns use SfaDateType. Body type,
	 * created time and state are non-null. Importance and the received and sent times may be null.
	 */
	@DatabaseField(columnName=Fields.BODY_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private BodyType _bodyType;
	
	@DatabaseField(columnName=Fields.CODE, canBeNull = true)
	private String _code;
	
	@DatabaseField(columnName=Fields.CREATED_DATETIME, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate _createdDatetime;
	
	@DatabaseField(columnName=Fields.RECEIVED_DATETIME, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _receivedDatetime;
	
	@DatabaseField(columnName=Fields.SENT_DATETIME, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _sentDatetime;

	@DatabaseField(columnName=Fields.IMPORTANCE, canBeNull = true, persisterClass = SfaEnumType.class)
	private EmailMessageImportance _importance;

	@DatabaseField(columnName=Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EmailMessageState _state;

	/**
	 * Not a database column and not part of the Json snapshot. It stays null until the first
	 * getAttachments call.
	 */
	private List<Blob> _attachments = null;
	
	
	public UUID getCustomerId()
	{
		return _customerId;
	}
	
	public Customer getCustomer()
	{
		// A message with no customer passes a null id to load.
		return getDao(Customer.class).load(_customerId);
	}
	
	public void setCustomer(Customer customer)
	{
		// Java evaluates arguments left to right. The second argument is therefore the previous
		// id, and the third is the new id after the assignment has happened. Every setter in the
		// class uses this old-then-new pattern.
		requestUpload(Properties.CUSTOMER, _customerId, _customerId = getNullableId(customer));
	}

	public UUID getActivityId()
	{
		return _activityId;
	}
	
	public ActivitySfa getActivity()
	{
		return getDao(ActivitySfa.class).load(_activityId);
	}
	
	public void setActivity(ActivitySfa activity)
	{
		// Properties defines no activity descriptor, so this call uses the requestUpload overload
		// that takes only the old and new values.
		requestUpload(_activityId, _activityId = getNullableId(activity));
	}

	public String getFromAddress()
	{
		return _fromAddress;
	}
	
	public void setFromAddress(String address)
	{
		requestUpload(Properties.FROM_ADDRESS, _fromAddress, _fromAddress = address);
	}

	public String getSenderAddress()
	{
		return _senderAddress;
	}
	
	public void setSenderAddress(String address)
	{
		requestUpload(Properties.SENDER_ADDRESS, _senderAddress, _senderAddress = address);
	}

	public String getToAddress()
	{
		return _toAddress;
	}
	
	public void setToAddress(String address)
	{
		requestUpload(Properties.TO_ADDRESS, _toAddress, _toAddress = address);
	}

	public String getCcAddress()
	{
		return _ccAddress;
	}
	
	public void setCcAddress(String address)
	{
		requestUpload(Properties.CC_ADDRESS, _ccAddress, _ccAddress = address);
	}

	public String getBccAddress()
	{
		return _bccAddress;
	}
	
	public void setBccAddress(String address)
	{
		requestUpload(Properties.BCC_ADDRESS, _bccAddress, _bccAddress = address);
	}

	public String getSubject()
	{
		return _subject;
	}
	
	public void setSubject(String subject)
	{
		requestUpload(Properties.SUBJECT, _subject, _subject = subject);
	}

	public String getBody()
	{
		return _body;
	}
	
	public void setBody(String body)
	{
		requestUpload(Properties.BODY, _body, _body = body);
	}

	public BodyType getBodyType()
	{
		return _bodyType;
	}
	
	public void setBodyType(BodyType bodyType)
	{
		requestUpload(Properties.BODY_TYPE, _bodyType, _bodyType = bodyType);
	}

	public String getCode()
	{
		return _code;
	}
	
	public void setCode(String code)
	{
		requestUpload(Properties.CODE, _code, _code = code);
	}

	public SfaDate getCreatedDatetime()
	{
		return _createdDatetime;
	}
	
	public void setCreatedDatetime(SfaDate createdDatetime)
	{
		requestUpload(Properties.CREATED_DATETIME, _createdDatetime, _createdDatetime = createdDatetime);
	}

	public SfaDate getReceivedDatetime()
	{
		return _receivedDatetime;
	}
	
	public void setReceivedDatetime(SfaDate receivedDatetime)
	{
		requestUpload(Properties.RECEIVED_DATETIME, _receivedDatetime, _receivedDatetime = receivedDatetime);
	}

	public SfaDate getSentDatetime()
	{
		return _sentDatetime;
	}
	
	public void setSentDatetime(SfaDate sentDatetime)
	{
		requestUpload(Properties.SENT_DATETIME, _sentDatetime, _sentDatetime = sentDatetime);
	}

	public EmailMessageImportance getImportance()
	{
		return _importance;
	}
	
	public void setImportance(EmailMessageImportance importance)
	{
		requestUpload(Properties.IMPORTANCE, _importance, _importance = importance);
	}

	public EmailMessageState getState()
	{
		return _state;
	}
	
	public void setState(EmailMessageState state)
	{
		requestUpload(Properties.STATE, _state, _state = state);
	}
	
	public List<Blob> getAttachments()
	{
		// Queries all Blob rows whose parentId equals this message's id, but only while the cache
		// is null. Any non-null result, including an empty list, is kept and returned on later
		// calls. Nothing in this class resets it, so the first result stays even after setId or
		// updateFromJson.
		if (_attachments == null)
		{
			BlobFilter filter = new BlobFilter();
			filter.parentId = getId();
			_attachments = getDao(Blob.class).getByFilter(filter);
		}

		return _attachments;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// The id is set before the other values. The boolean passed to each GetUUID, GetEnum and
		// GetSfaDate call matches the canBeNull setting of the corresponding column. For example,
		// it is false for BodyType, CreatedDatetime and State and true for CustomerId,
		// ReceivedDatetime and Importance.
		setId(JsonUtility.GetUUID(json,  "Id",  false));
		
		// JSON keys are the PascalCase forms of the property names, such as CustomerId for column
		// customer_id. The argument order must follow updateProperties' parameter list exactly. It
		// has seven String parameters in a row, and swapping two of them would still compile.
		updateProperties(
				JsonUtility.GetUUID(json, "CustomerId", true),
				JsonUtility.GetUUID(json, "ActivityId", true),
				JsonUtility.GetString(json, "FromAddress"),
				JsonUtility.GetString(json, "SenderAddress"),
				JsonUtility.GetString(json, "ToAddress"),
				JsonUtility.GetString(json, "CcAddress"),
				JsonUtility.GetString(json, "BccAddress"),
				JsonUtility.GetString(json, "Subject"),
				JsonUtility.GetString(json, "Body"),
				JsonUtility.GetEnum(json, "BodyType", false, BodyType.class),
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetSfaDate(json, "CreatedDatetime", false),
				JsonUtility.GetSfaDate(json, "ReceivedDatetime", true),
				JsonUtility.GetSfaDate(json, "SentDatetime", true),
				JsonUtility.GetEnum(json, "Importance", true, EmailMessageImportance.class),
				JsonUtility.GetEnum(json, "State", false, EmailMessageState.class));
	}
	
	/**
	 * Assigns all sixteen fields directly and never calls requestUpload, unlike the setters.
	 * Changes applied here therefore do not pass through that path. Each argument overwrites its
	 * field, null included.
	 */
	public void updateProperties(
			UUID customerId,
			UUID activityId,
			String fromAddress,
			String senderAddress,
			String toAddress,
			String ccAddress,
			String bccAddress,
			String subject,
			String body,
			BodyType bodyType,
			String code,
			SfaDate createdDatetime,
			SfaDate receivedDatetime,
			SfaDate sentDatetime,
			EmailMessageImportance importance,
			EmailMessageState state)
	{
		_customerId = customerId;
		_activityId = activityId;
		_fromAddress = fromAddress;
		_senderAddress = senderAddress;
		_toAddress = toAddress;
		_ccAddress = ccAddress;
		_bccAddress = bccAddress;
		_subject = subject;
		_body = body;
		_bodyType = bodyType;
		_code = code;
		_createdDatetime = createdDatetime;
		_receivedDatetime = receivedDatetime;
		_sentDatetime = sentDatetime;
		_importance = importance;
		_state = state;
	}
	
	@Override
	public void finishUpload()
	{
		// Called once an upload is complete; it only delegates to the inherited setNotChanged.
		setNotChanged();
	}
	
	@Override
	public Object getJsonData()
	{
		// Each call builds a new snapshot from the values current at that moment.
		return new Json(this);
	}

	@Override
	public String getName()
	{
		// The subject serves as the display name. It is null whenever the subject is, because that
		// column allows null.
		return _subject;
	}
	
	
	
	/**
	 * getValue supplies the char code required by ISfaEnum, and getName resolves the label
	 * resource. Codes are distinct within this enum, and NOT_SET uses '-' as in the other two
	 * enums.
	 */
	public enum BodyType implements ISfaEnum, IContextNameProvider
	{
		NOT_SET('-', R.string.not_set),
		TEXT('T', R.string.email_message_body_type_text),
		HTML('H', R.string.email_message_body_type_html);
		
		private char _value;
		private int _resourceId;
		
		private BodyType(char value, int resourceId)
		{
			_value = value;
			_resourceId = resourceId;
		}
		
		@Override
		public char getValue()
		{
			return _value;
		}
		
		@Override
		public String getName(Context context)
		{
			// A Context is needed because the label is looked up from resources at call time, not
			// stored in the enum.
			return context.getString(_resourceId);
		}
	};
	
	
	/**
	 * Codes '-', 'N', 'H' and 'L' are distinct within this enum. 'H' also appears in BodyType, but
	 * each field is declared with a single enum type.
	 */
	public enum EmailMessageImportance implements ISfaEnum, IContextNameProvider
	{
		NOT_SET('-', R.string.not_set),
		NORMAL('N', R.string.email_message_importance_normal),
		HIGH('H', R.string.email_message_importance_high),
		LOW('L', R.string.email_message_importance_low);
		
		private char _value;
		private int _resourceId;
		
		private EmailMessageImportance(char value, int resourceId)
		{
			_value = value;
			_resourceId = resourceId;
		}
		
		@Override
		public char getValue()
		{
			return _value;
		}
		
		@Override
		public String getName(Context context)
		{
			return context.getString(_resourceId);
		}
	};
	
	
	/**
	 * Six states with distinct codes '-', 'N', 'T', 'S', 'R' and 'C'. The state column is declared
	 * non-null, and its JSON parse passes false.
	 */
	public enum EmailMessageState implements ISfaEnum, IContextNameProvider
	{
		NOT_SET('-', R.string.not_set),
		NEW('N', R.string.email_message_state_new),
		TO_SEND('T', R.string.email_message_state_to_send),
		SENT('S', R.string.email_message_state_sent),
		RECEIVED('R', R.string.email_message_state_received),
		CANCELED('C', R.string.email_message_state_canceled);
		
		private char _value;
		private int _resourceId;
		
		private EmailMessageState(char value, int resourceId)
		{
			_value = value;
			_resourceId = resourceId;
		}
		
		@Override
		public char getValue()
		{
			return _value;
		}
		
		@Override
		public String getName(Context context)
		{
			return context.getString(_resourceId);
		}
	};
	
}
