/*
 * Maps the numeric state codes a Pegas device reports to enum constants, each carrying string
 * resource ids for a name and a description. Callers turn a raw code into a constant through
 * getByCode, which checks every constant in declaration order and rejects codes that have no
 * constant.
 */
package cz.solmetro.amber.printing.printer.pegas;

import cz.solmetro.amber.printing.R;

public enum PegasState {
	/**
	 * Every constant except S113 and S114 points both its name and its description at the shared
	 * _none_ resource, so only those two have their own text.
	 */
	S0(0, R.string._none_, R.string._none_),
	S1(1, R.string._none_, R.string._none_),
	S2(2, R.string._none_, R.string._none_),
	S3(3, R.string._none_, R.string._none_),
	S4(4, R.string._none_, R.string._none_),
	S10(10, R.string._none_, R.string._none_),
	S20(20, R.string._none_, R.string._none_),
	S32(32, R.string._none_, R.string._none_),
	S33(33, R.string._none_, R.string._none_),
	S34(34, R.string._none_, R.string._none_),
	S70(70, R.string._none_, R.string._none_),
	S100(100, R.string._none_, R.string._none_),
	S101(101, R.string._none_, R.string._none_),
	S102(102, R.string._none_, R.string._none_),
	S103(103, R.string._none_, R.string._none_),
	S104(104, R.string._none_, R.string._none_),
	S105(105, R.string._none_, R.string._none_),
	S106(106, R.string._none_, R.string._none_),
	S107(107, R.string._none_, R.string._none_),
	S108(108, R.string._none_, R.string._none_),
	S109(109, R.string._none_, R.string._none_),
	S113(113, R.string.pegas_state_s113_name, R.string.pegas_state_s113_desc),
	S114(114, R.string.pegas_state_s114_name, R.string.pegas_state_s114_desc),
	S120(120, R.string._none_, R.string._none_),
	S121(121, R.string._none_, R.string._none_),
	S122(122, R.string._none_, R.string._none_),
	S123(123, R.string._none_, R.string._none_),
	S124(124, R.string._none_, R.string._none_);
	
	private final int _code;
	private final int _nameResId;
	private final int _descriptionResId;
	
	private PegasState(int code, int nameResId, int descriptionResId) {
		_code = code;
		_nameResId = nameResId;
		_descriptionResId = descriptionResId;
	}
	
	public int getCode() {
		return _code;
	}

	public int getNameResId() {
		return _nameResId;
	}

	public int getDescriptionResId() {
		return _descriptionResId;
	}
	
	/**
	 * Linear search over values(): code 113 returns S113, while a code such as 5, which falls
	 * between S4 and S10 and has no constant, throws IllegalArgumentException instead of returning
	 * null.
	 */
	public static PegasState getByCode(int code) {
		for (PegasState state : values()) {
			if (state.getCode() == code) return state;
		}
		
		throw new IllegalArgumentException("Invalid PegasState code: " + code);
	}

}
