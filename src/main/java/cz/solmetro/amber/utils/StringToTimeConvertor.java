/*
 * Turns typed digits into an SfaTime, splitting them into hours and minutes by the length of the
 * text; any part that does not parse as a number counts as 0, and textTime must not be null.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.SfaTime;

/**
 * Parses string representation of time and converts it to {@link SfaTime}.
 */
public final class StringToTimeConvertor {

    private StringToTimeConvertor() { }

    /**
     * Convert string to time.
     *
     * @param textTime
     * @return
     */
    public static SfaTime convert(String textTime) {
        int hours = 0, minutes = 0;
        if (textTime.length() == 0) { //empty text
            hours = 0;
            minutes = 0;
        } else if (textTime.length() <= 2) {
            //1 or 2 digits
            int all = tryParse(textTime);
            // One or two digits: below 24 it is whole hours ("7" gives 7:00), otherwise tens digit
            // as hour and units digit as minutes ("35" gives 3:05).
            if (all < 24) {
                hours = all;
                minutes = 0;
            } else {
                hours = all / 10;
                minutes = all % 10;
            }
        } else if (textTime.length() == 3) {
            //exactly 3 digits
            int hh = tryParse(textTime.substring(0, 2));
            // Valid two-digit hour: a last digit below 6 becomes tens of minutes ("123" gives
            // 12:30, "187" gives 18:07).
            if (hh < 24) {
                hours = hh;
                minutes = tryParse(textTime.substring(2, 3));
                if (minutes < 6) {
                    minutes *= 10;
                }
            } else {
                // One-digit hour with two-digit minutes ("345" gives 3:45), or the last digit when
                // those exceed 59 ("389" gives 3:09).
                hours = tryParse(textTime.substring(0, 1));
                minutes = tryParse(textTime.substring(1, 3));
                if (minutes > 59) {
                    minutes = tryParse(textTime.substring(2, 3));
                    if (minutes < 6) {
                        minutes *= 10;
                    }
                }
            }
        } else if (textTime.length() > 3) {
            //more than 3 digits
            int hh = tryParse(textTime.substring(0, 2));
            // Four or more digits: hour from the first two digits or, above 23, the first one;
            // minutes from the last two, or the last digit as tens when over 59 ("1275" gives
            // 12:50); middle digits are ignored.
            if (hh > 23) {
                hh = tryParse(textTime.substring(0, 1));
            }
            hours = hh;
            minutes = tryParse(textTime.substring(textTime.length() - 2, textTime.length()));
            if (minutes > 59) {
                minutes = tryParse(textTime.substring(textTime.length() - 1, textTime.length()));
                if (minutes < 6) {
                    minutes *= 10;
                }
            }
        }
        return new SfaTime(hours, minutes);
    }

    private static int tryParse(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
