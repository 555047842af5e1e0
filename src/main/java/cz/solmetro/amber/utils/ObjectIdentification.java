/*
 * Immutable key that identifies an object by any mix of a list position, a UUID and two string
 * tags, any of which may be null. It travels between components as a Parcelable. writeToParcel and
 * CREATOR must keep the same order: the position as a boxed value, the id as its string form, then
 * both tags. The nested Builder either collects fields for create or makes a single-key instance
 * through byPosition, byId or byTag, which ignore the fields already collected.
 */
package cz.solmetro.amber.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ObjectIdentification implements Parcelable
{
	private final Integer _position;
	private final UUID _id;
	private final String _tag;
	private final String _tag2;
	
	public ObjectIdentification(Integer position, UUID id, String tag, String tag2)
	{
		_position = position;
		_id = id;
		_tag = tag;
		_tag2 = tag2;
	}

	public Integer getPosition()
	{
		return _position;
	}

	public UUID getId()
	{
		return _id;
	}

	public String getTag()
	{
		return _tag;
	}

	public String getTag2()
	{
		return _tag2;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// writeValue is used instead of writeInt so that a null position survives the round trip.
		out.writeValue(_position);
		// A null id is written as a null string, so createFromParcel can turn it back into null
		// instead of parsing it.
		out.writeString(_id == null ? null : _id.toString());
		out.writeString(_tag);
		out.writeString(_tag2);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<ObjectIdentification> CREATOR = new Parcelable.Creator<ObjectIdentification>()
	{
		@Override
		public ObjectIdentification createFromParcel(Parcel in)
		{
			// Reads fields in exactly the order writeToParcel wrote them; readValue needs a class
			// loader to rebuild the boxed Integer.
			final Integer position = (Integer) in.readValue(Integer.class.getClassLoader());
			final String id = in.readString();
			final String tag = in.readString();
			final String tag2 = in.readString();
			// UUID.fromString reverses the toString written above.
			return new ObjectIdentification(position, (id == null ? null : UUID.fromString(id)), tag, tag2);
		}
		
		@Override
		public ObjectIdentification[] newArray(int size)
		{
			return new ObjectIdentification[size];
		}
	};
	
	public static class Builder
	{
		private Integer _position;
		private UUID _id;
		private String _tag;
		private String _tag2;

		public Builder setPosition(Integer position)
		{
			_position = position;
			return this;
		}

		public Builder setId(UUID id)
		{
			_id = id;
			return this;
		}

		public Builder setTag(String tag)
		{
			_tag = tag;
			return this;
		}

		public Builder setTag2(String tag2)
		{
			_tag2 = tag2;
			return this;
		}

		public ObjectIdentification create()
		{
			return new ObjectIdentification(_position, _id, _tag, _tag2);
		}

		/**
		 * Ignores the builder's fields and sets only the position.
		 */
		public ObjectIdentification byPosition(Integer position)
		{
			return new ObjectIdentification(position, null, null, null);
		}

		public ObjectIdentification byId(UUID id)
		{
			return new ObjectIdentification(null, id, null, null);
		}

		public ObjectIdentification byTag(String tag)
		{
			return new ObjectIdentification(null, null, tag, null);
		}
	}
}
