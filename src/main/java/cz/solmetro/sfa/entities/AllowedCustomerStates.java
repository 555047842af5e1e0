/*
 * Iterable of customer states read from a string-list setting. Each value is upper-cased, and
 * values that CustomerState.valueOf rejects are logged and dropped. The remaining values are
 * mapped to enum constants.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingStringValues;
import cz.solmetro.amber.iterable.Filtered;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.amber.iterable.Mapped;

public final class AllowedCustomerStates extends IterableWrap<CustomerState> {

	public AllowedCustomerStates() {

		super(
			new Mapped<>(
				CustomerState::valueOf,
				new Filtered<>(
					new IsValidState(),
					new Mapped<>(
						String::toUpperCase,
						new SettingStringValues( "1dd9ec47-0f32-47f7-9033-8c2cf7a3aa2b" )
					)
				)
			)
		);

	}

    /**
     * Filter predicate that tries valueOf so the outer Mapped step gets only parsable names; any
     * exception counts as invalid and returns false.
     */
    private static final class IsValidState implements Function<String, Boolean> {

		@Override
		public Boolean apply(String state) throws Exception {

			try {

				CustomerState.valueOf(state);
				return true;
	
			} catch (Exception ex) {
	
				LogMessage.logWarning(
					"Cannot parse setting 1dd9ec47-0f32-47f7-9033-8c2cf7a3aa2b, value " + state
				);

				return false;

			}

		}

	}

}
