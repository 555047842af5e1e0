/*
 * Models a filter on customers by their answers to questionnaire questions, with a display label,
 * a clause and an emptiness flag. All matches everything: its clause reports itself undefined and
 * writes nothing into the select. Selected pairs a question id with a SpecificFilter, which
 * supplies the result column and the SQL literal for the wanted answer. clauses() splices both
 * into a subquery that keeps customers whose latest completed answer to that question equals the
 * literal. Each SpecificFilter formats its value for its column, for example decimals with four
 * places or option ids between semicolons.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.ISelectGenerator;
import cz.solmetro.amber.dao.queryclauses.InRawFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public interface CustomerQuestionResultFilter extends Serializable {
    String asString() throws Exception;

    IClause clauses() throws Exception;

    boolean isEmpty() throws Exception;

    final class All implements CustomerQuestionResultFilter {
        @Override
        public String asString() throws Exception {
            return SfaApp.getInstance().getString(R.string.filter_all);
        }

        @Override
        public IClause clauses() throws Exception {
            // This anonymous clause is never defined and does nothing when asked to write into a
            // select generator, so choosing All adds no condition.
            return new IClause() {
                @Override
                public boolean isDefined() {
                    return false;
                }

                @Override
                public <RESULT> void receive(ISelectGenerator<RESULT> selectGenerator) throws SQLException {
                    // ничего не делать
                }
            };
        }

        @Override
        public boolean isEmpty() throws Exception {
            return true;
        }
    }

    /**
     * Each implementation returns the tblQuestionResult column holding its answer type and the
     * text placed after "QR.column =" in Selected's SQL, so any quoting must be part of the value.
     */
    interface SpecificFilter extends Serializable {
        String answerValue() throws Exception;

        String answerColumn() throws Exception;

        final class BoolFilter implements SpecificFilter {

            private final boolean value;

            public BoolFilter(boolean value) {
                this.value = value;
            }

            @Override
            public String answerValue() throws Exception {
                // true becomes '1.0000' and false becomes '0.0000', both quoted decimals with four
                // places.
                return "'"+ (value ? "1.0000" : "0.0000") +"'";
            }

            @Override
            public String answerColumn() throws Exception {
                return "decimal_value";
            }
        }

        final class ConfirmationFilter implements SpecificFilter {

            public ConfirmationFilter() {
            }

            @Override
            public String answerValue() throws Exception {
                // Returned without quotes, unlike the other decimal literals.
                return "1.0000";
            }

            @Override
            public String answerColumn() throws Exception {
                return "decimal_value";
            }
        }

        class OneOptionFilter implements SpecificFilter {
            private final String value;

            public OneOptionFilter(String answerIds) {
                this.value = answerIds;
            }

            @Override
            public String answerValue() throws Exception {
                // Wraps a single option id in semicolons and quotes, so abc becomes ';abc;'.
                return String.format("';%s;'", value);
            }

            @Override
            public String answerColumn() throws Exception {
                return "options_value";
            }
        }

        class MoreOptionFilter implements SpecificFilter {
            private final List<String> values;

            public MoreOptionFilter(List<String> answerIds) {
                this.values = answerIds;
            }

            @Override
            public String answerValue() throws Exception {
                // Starts with one semicolon and appends each id followed by another, so [a, b]
                // yields ';a;b;' and an empty list yields ';'. Because Selected compares with =,
                // the stored string must list the same ids in the same order.
                StringBuilder stringBuilder = new StringBuilder(";");
                for (String v:this.values) {
                    stringBuilder.append(String.format("%s;",v).toString());
                }
                return String.format("'%s'",stringBuilder.toString());
            }

            @Override
            public String answerColumn() throws Exception {
                return "options_value";
            }
        }


        class IntegerFilter implements SpecificFilter {
            private final int value;

            public IntegerFilter(int answer) {
                this.value = answer;
            }

            @Override
            public String answerValue() throws Exception {
                // 5 becomes '5.0000', and -3 becomes '-3.0000'.
                return String.format("'%s.0000'", value);
            }

            @Override
            public String answerColumn() throws Exception {
                return "decimal_value";
            }
        }


        class DecimalFilter implements SpecificFilter {
            private final SfaDecimal value;

            public DecimalFilter(SfaDecimal answer) {
                this.value = answer;
            }

            @Override
            public String answerValue() throws Exception {
                // Quotes the string form that String.format produces for the SfaDecimal.
                return String.format("'%s'",value);
            }

            @Override
            public String answerColumn() throws Exception {
                return "decimal_value";
            }
        }

        class TextFilter implements SpecificFilter {
            private final String value;

            public TextFilter(String answer) {
                this.value = answer;
            }

            @Override
            public String answerValue() throws Exception {
                // Single quotes are doubled before the value is quoted, so It's becomes 'It''s'. A
                // null answer formats as the text 'null'.
                return String.format("'%s'", value == null ? null : value.replace("'", "''"));
            }

            @Override
            public String answerColumn() throws Exception {
                return "string_value";
            }
        }

        class DateFilter implements SpecificFilter {
            private final SfaDate value;

            public DateFilter(SfaDate answer) {
                this.value = answer;
            }

            @Override
            public String answerValue() throws Exception {
                // Returns the date's long form unquoted, and it is compared directly against
                // datetime_value.
                return String.format("%s", value.toLong());
            }

            @Override
            public String answerColumn() throws Exception {
                return "datetime_value";
            }
        }
    }

    final class Selected implements CustomerQuestionResultFilter {

        private final UUID questionId;
        private final String name;
        private final SpecificFilter specific;

        /**
         * name is only the label returned by asString and plays no part in the query.
         */
        public Selected(UUID questionId, String name, SpecificFilter specific) {
            this.questionId = questionId;
            this.name = name;
            this.specific = specific;
        }

        @Override
        public String asString() throws Exception {
            return name;
        }

        @Override
        public IClause clauses() throws Exception {
            // For each customer, the inner query takes the latest completion date among completed
            // questionnaires ('C') that have a non-null answer to this question. Joining back on
            // customer, date and question keeps only those latest results, and the outer WHERE
            // keeps those whose answer equals the literal. The resulting customer ids restrict the
            // id column. For example, a TextFilter for yes ends the query with QR.string_value =
            // 'yes'.
            return new ClauseCollection(new IClause[]{
                    new InRawFilter("id", new TextOf(
                            String.format(
                                    "SELECT AQ.customer_uid AS customer_id\n" +
                                            "FROM tblActivityQuestionnaire AQ\n" +
                                            "\tJOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id\n" +
                                            "\tJOIN (\n" +
                                            "\t\tSELECT\n" +
                                            "\t\t\tAQ.customer_uid,\n" +
                                            "\t\t\tQR.question_uid,\n" +
                                            "\t\t\tMAX(AQ.completion_date) AS date\n" +
                                            "\t\tFROM tblActivityQuestionnaire AQ\n" +
                                            "\t\t\tJOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id\n" +
                                            "\t\tWHERE\n" +
                                            "\t\t\tQR.question_uid = '%s'\n" +
                                            "\t\t\tAND AQ.completion_state = 'C'\n" +
                                            "\t\t\tAND QR.%s IS NOT NULL\n" +
                                            "\t\tGROUP BY customer_uid\n" +
                                            "\t) SUBQUERY ON SUBQUERY.customer_uid = AQ.customer_uid AND SUBQUERY.date = AQ.completion_date AND SUBQUERY.question_uid = QR.question_uid\n" +
                                            "WHERE\n" +
                                            "\tQR.%s = %s",
                                    questionId,
                                    specific.answerColumn(),
                                    specific.answerColumn(),
                                    specific.answerValue()
                            )
                    ))
            });
        }

        @Override
        public boolean isEmpty() throws Exception {
            // A Selected filter always counts as set, whatever its answer value.
            return false;
        }
    }
}
