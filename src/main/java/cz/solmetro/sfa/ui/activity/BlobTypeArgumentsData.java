/*
 * Supplies the UUIDs of an entity and a blob type.
 */
package cz.solmetro.sfa.ui.activity;

import java.util.UUID;

public interface BlobTypeArgumentsData {
    UUID entityId();
    UUID blobTypeId();
}
