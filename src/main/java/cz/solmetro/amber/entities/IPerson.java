/*
 * Declares first-name and last-name accessors. Default is a simple immutable holder that returns
 * the two strings it was built with.
 */
package cz.solmetro.amber.entities;

public interface IPerson {

	String getFirstName();

	String getLastName();

	public static class Default implements IPerson {

		private final String _firstName;
		private final String _lastName;

		public Default(String firstName, String lastName) {
			this._firstName = firstName;
			this._lastName = lastName;
		}

		@Override
		public String getFirstName() {
			return _firstName;
		}

		@Override
		public String getLastName() {
			return _lastName;
		}
	}
}
