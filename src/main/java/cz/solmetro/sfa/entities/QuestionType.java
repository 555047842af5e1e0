/*
 * Defines each kind of questionnaire answer as an enum constant that can store a raw value into a
 * QuestionResult, turn the stored result into display text, and test it against the answer
 * condition a dependent question sets on its parent. setValueTo picks one storage slot per kind:
 * the decimal slot for yes/no, confirmation and numbers, a semicolon-wrapped options string for
 * choices, the string slot for text, a blob id for photos and the datetime slot for dates. format
 * and isMatch read back that same slot, so a result must be written and read through the same
 * constant. The shared removeSeparator helper strips the outer semicolons of option strings before
 * display or comparison.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;

import java.util.Locale;

/**
 * Each constant carries a distinct single-character code returned by getValue and a string
 * resource id for its label.
 */
public enum QuestionType implements ISfaEnum
{
	YES_NO('Y', R.string.question_type_yes_no)
	{
		// Lower-case words accepted in a parent question's expected answer as meaning yes; isMatch
		// trims and lower-cases the answer text in the default locale before testing it against
		// these and falseValues.
		private String[]	trueValues	= new String[] {"1", "a", "ano", "y", "yes", "true" };
		private String[]	falseValues	= new String[] {"0", "n", "ne", "no", "false" };

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			// Only a Boolean is accepted; any other type, including null, fails with
			// IllegalArgumentException, as each constant's setter does for its own expected type.
			if (result == null || !(value instanceof Boolean))
			{
				throw new IllegalArgumentException();
			}
			boolean boolValue = (Boolean) value;
			// Yes is stored as decimal 1 and no as 0, the two values that format and isMatch test
			// for.
			result.setDecimalValue(boolValue ? SfaDecimal.ONE : SfaDecimal.ZERO);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null || result.getDecimalValue() == null)
			{
				return EMPTY_ANSWER;
			}
			// Any stored value other than exactly 1 is shown with the no label.
			return context.getString(result.getDecimalValue().equals(SfaDecimal.ONE) ? R.string.yes : R.string.no);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			boolean match = false;
			// result must be non-null because it is dereferenced here without a check; the same
			// precondition applies to every isMatch that reads the result. An unanswered question
			// never matches.
			if (result.getDecimalValue() == null)
			{
				return false;
			}
			// Equality test, not containment: the expected answer must be one whole word from a
			// list, so it matches only 1 or only 0.
			String answer = question.getParentQuestionAnswerText().trim().toLowerCase(Locale.getDefault());
			// The parent's expected answer text must be non-null, since trim is called on it.
			// Example: a stored 1 with expected answer "Yes " becomes "yes" and is tested only
			// against trueValues; a stored 0 is tested only against falseValues.
			if (result.getDecimalValue().equals(SfaDecimal.ONE) && TextUtils.containsAny(answer, trueValues))
			{
				match = true;
			}
			if (result.getDecimalValue().equals(SfaDecimal.ZERO) && TextUtils.containsAny(answer, falseValues))
			{
				match = true;
			}
			return match;
		}
	},
	DECIMAL_NUMBER('D', R.string.question_decimal_number)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof SfaDecimal))
			{
				throw new IllegalArgumentException();
			}
			result.setDecimalValue((SfaDecimal) value);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null || result.getDecimalValue() == null)
			{
				return EMPTY_ANSWER;
			}
			return TextUtils.formatDecimal(result.getDecimalValue());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			boolean match = false;
			if (result.getDecimalValue() == null)
			{
				return false;
			}
			// Both bounds are inclusive, and a null bound leaves that side open. Example: min 5
			// and no max, value 7 matches while value 4 fails the min test; with both bounds null
			// every non-null answer matches.
			if ((question.getParentQuestionAnswerNumericMin() == null || result.getDecimalValue().moreOrEqualThan(
					question.getParentQuestionAnswerNumericMin()))
					&& (question.getParentQuestionAnswerNumericMax() == null || result.getDecimalValue().lessOrEqualThan(
							question.getParentQuestionAnswerNumericMax())))
			{
				match = true;
			}
			return match;
		}
	},
	INTEGER_NUMBER('I', R.string.question_type_integer_number)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof Integer))
			{
				throw new IllegalArgumentException();
			}
			// The Integer is widened into an SfaDecimal, so integer answers share the decimal slot
			// and the range test used by DECIMAL_NUMBER.
			result.setDecimalValue(new SfaDecimal((Integer) value));
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null || result.getDecimalValue() == null)
			{
				return EMPTY_ANSWER;
			}
			// intValue yields an int, so the displayed text never has a decimal part.
			return String.valueOf(result.getDecimalValue().intValue());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			boolean match = false;
			if (result.getDecimalValue() == null)
			{
				return false;
			}
			// Same inclusive range test as DECIMAL_NUMBER, with a null bound meaning that side is
			// open.
			if ((question.getParentQuestionAnswerNumericMin() == null || result.getDecimalValue().moreOrEqualThan(
					question.getParentQuestionAnswerNumericMin()))
					&& (question.getParentQuestionAnswerNumericMax() == null || result.getDecimalValue().lessOrEqualThan(
							question.getParentQuestionAnswerNumericMax())))
			{
				match = true;
			}
			return match;
		}
	},
	ONE_OPTION('O', R.string.question_type_single_option)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof String))
			{
				throw new IllegalArgumentException();
			}
			// The single option is stored wrapped in semicolons, e.g. "B" becomes ";B;", the same
			// layout MORE_OPTIONS uses, so isMatch can search for whole entries.
			result.setOptionsValue(';' + (String) value + ';');
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null)
			{
				return EMPTY_ANSWER;
			}
			// Strips the outer semicolons, so ";B;" displays as "B"; a null stored value is
			// returned as null rather than as the empty answer.
			return removeSeparator(result.getOptionsValue());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			if (android.text.TextUtils.isEmpty(result.getOptionsValue()))
			{
				return false;
			}
			// The parent's expected answer lists the acceptable options separated by semicolons.
			// Example: expected "A;B" is rewrapped as ";A;B;", which contains a stored ";B;" so B
			// matches, while a stored ";C;" does not.
			String answer = removeSeparator(question.getParentQuestionAnswerText().trim());
			return (';' + answer + ';').contains(result.getOptionsValue());
		}
	},
	MORE_OPTIONS('M', R.string.question_type_multiple_options)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof String[]))
			{
				throw new IllegalArgumentException();
			}
			String[] options = (String[]) value;
			StringBuilder optionsBuffer = new StringBuilder();
			for (String op : options)
			{
				// The leading semicolon is added only before the first option, so ["A","B"] builds
				// ";A;B;"; an empty array leaves the stored value empty, which isMatch treats as
				// unanswered.
				if (optionsBuffer.length() == 0)
				{
					optionsBuffer.append(';');
				}
				optionsBuffer.append(op + ';');
			}
			result.setOptionsValue(optionsBuffer.toString());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null)
			{
				return EMPTY_ANSWER;
			}
			// Only the outer separators go, so ";A;B;" displays as "A;B".
			return removeSeparator(result.getOptionsValue());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			if (android.text.TextUtils.isEmpty(result.getOptionsValue()))
			{
				return false;
			}
			// The roles reverse relative to ONE_OPTION: here the expected answer is one option
			// looked up in the stored list. Example: stored ";A;B;" with expected "B" searches for
			// ";B;" and matches.
			String answer = removeSeparator(question.getParentQuestionAnswerText().trim());

			return result.getOptionsValue().contains(';' + answer + ';');
		}
	},
	TEXT('T', R.string.question_type_text)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof String))
			{
				throw new IllegalArgumentException();
			}
			result.setStringValue((String) value);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null)
			{
				return EMPTY_ANSWER;
			}
			// Returns the raw stored text, which may be null, unlike the empty answer returned
			// when result itself is null.
			return result.getStringValue();
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			if (android.text.TextUtils.isEmpty(result.getStringValue()))
			{
				return false;
			}
			// Exact, case-sensitive comparison with no trimming; an empty or null stored text
			// never matches.
			return result.getStringValue().equals(question.getParentQuestionAnswerText());
		}
	},
	PHOTO('P', R.string.question_type_photo)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof Blob))
			{
				throw new IllegalArgumentException();
			}
			// Only the blob's id is kept in the result, not the blob object.
			result.setBlobValue(((Blob) value) == null ? null : ((Blob) value).getId());
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null)
			{
				return EMPTY_ANSWER;
			}
			// A fixed "OK" marker is shown when a blob is attached; no detail of the photo appears
			// in the text.
			return result.hasBlobValue() ? "OK" : EMPTY_ANSWER;
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			// Photo answers never satisfy a parent-question condition.
			return false;
		}
	},
	DATE('C', R.string.question_type_date)
	{

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof SfaDate))
			{
				throw new IllegalArgumentException();
			}
			result.setDatetimeValue((SfaDate) value);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null || result.getDatetimeValue() == null)
			{
				return EMPTY_ANSWER;
			}
			return result.getDatetimeValue().toStringFormatted();
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			if (android.text.TextUtils.isEmpty(result.getStringValue()))
			{
				return false;
			}
			return false;
		}
	},
	CONFIRMATION('A', R.string.question_type_yes_no)
	{
		private final String[]	trueValues	= new String[] {"1", "a", "ano", "y", "yes", "true" };

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#setValueTo(cz.solmetro.sfa.entities.QuestionResult, java.lang.Object) */
		@Override
		public void setValueTo(QuestionResult result, Object value)
		{
			if (result == null || !(value instanceof Boolean))
			{
				throw new IllegalArgumentException();
			}
			boolean boolValue = (Boolean) value;
			// Unlike YES_NO, false stores null rather than 0, so an unconfirmed result looks the
			// same as an unanswered one to format and isMatch.
			result.setDecimalValue(boolValue ? SfaDecimal.ONE : null);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#format(android.content.Context,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public String format(Context context, QuestionResult result)
		{
			if (result == null || result.getDecimalValue() == null)
			{
				return EMPTY_ANSWER;
			}
			return context.getString(R.string.ok);
		}

		/* (non-Javadoc)
		 * @see cz.solmetro.sfa.entities.QuestionType#isMatch(cz.solmetro.sfa.entities.Question,
		 * cz.solmetro.sfa.entities.QuestionResult) */
		@Override
		public boolean isMatch(Question question, QuestionResult result)
		{
			// Matches whenever a confirmation was stored; the parent's expected answer text is not
			// consulted.
			return result.getDecimalValue() != null;
		}
	};

	/**
	 * Text returned by format when there is nothing to show.
	 */
	private static final String	EMPTY_ANSWER	= "";

	private char				_value;
	private int					_resourceId;

	QuestionType(char value, int resourceId)
	{
		_value = value;
		_resourceId = resourceId;
	}

	/**
	 * Turns the stored result into display text; the context is used only by constants whose text
	 * comes from string resources, i.e. YES_NO and CONFIRMATION.
	 */
	public abstract String format(Context context, QuestionResult result);

	/**
	 * True when result satisfies the answer condition that question holds for its parent question.
	 */
	public abstract boolean isMatch(Question question, QuestionResult result);

	/**
	 * Writes value into the slot of result used by this type; the value's Java type must match the
	 * constant or IllegalArgumentException is thrown.
	 */
	public abstract void setValueTo(QuestionResult result, Object value);

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.ISfaEnum#getValue() */
	@Override
	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	/**
	 * Removes at most one semicolon at each end and keeps inner ones. Example: ";A;B;" gives
	 * "A;B", a lone ";" gives an empty string, and null passes through unchanged.
	 */
	private static String removeSeparator(String s)
	{
		if (s == null)
		{
			return s;
		}
		if (s.startsWith(";"))
		{
			s = s.substring(1);
		}
		if (s.endsWith(";"))
		{
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
}
