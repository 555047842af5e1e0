/*
 * Returns the ids of photo blobs tied to a secondary placement instance, newest first, through one
 * SQL query run by ListOutcome. The first half of the union takes blobs whose parent is the
 * instance itself. The second half takes blobs attached to question results of type 'P' in
 * questionnaires linked to the instance with completion state 'C'. Both halves keep only blobs
 * with state 'A', and UNION drops duplicate id and date pairs before the outer ORDER BY sorts by
 * creation date descending.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;

import java.util.List;
import java.util.UUID;

public class SecondaryPlacementInstancePhotos implements Function<SecondaryPlacementInstance, List<UUID>> {

    @Override
    public List<UUID> apply(SecondaryPlacementInstance instance) throws Exception {

        Text query = () -> {
            // The instance id is concatenated into both WHERE clauses, so both halves filter on
            // the same instance.
            return "SELECT tbl.id AS BlobId\n" +
                   "FROM (\n" +
                   "\tSELECT B.id, B.date_created\n" +
                   "\tFROM\n" +
                   "\t\ttblSecondaryPlacementInstance SPI\n" +
                   "\t\tJOIN tblBlob B ON B.parent_id = SPI.id AND B.parent_type = 'SFA;SecondaryPlacementInstance'\n" +
                   "\tWHERE\n" +
                   "\t\tSPI.id = '" + instance.getId() + "'\n" +
                   "\t\tAND B.state = 'A'\n" +
                   "\tUNION\n" +
                   "\tSELECT B.id, B.date_created\n" +
                   "\tFROM\n" +
                   "\t\ttblSecondaryPlacementInstance SPI\n" +
                   "\t\tJOIN tblActivityQuestionnaire AQ ON AQ.related_entity_id = SPI.id AND AQ.related_entity_type = 'SFA;SecondaryPlacementInstance' AND AQ.completion_state = 'C'\n" +
                   "\t\tJOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id AND QR.question_type = 'P' AND QR.state = 'A'\n" +
                   "\t\tJOIN tblBlob B ON B.parent_id = QR.id AND B.parent_type = 'SFA;QuestionResult'\n" +
                   "\tWHERE\n" +
                   "\t\tSPI.id = '" + instance.getId() + "'\n" +
                   "\t\tAND B.state = 'A'\n" +
                   ") tbl\n" +
                   "ORDER BY tbl.date_created DESC";
        };

        // Each row's BlobId column is parsed back into a UUID; a value that is not a UUID string
        // makes UUID.fromString throw out of apply.
        return new ListOutcome<>(query, (cursor) -> {
            return UUID.fromString(cursor.getString(cursor.getColumnIndex("BlobId")));
        }).load();
    }

}
