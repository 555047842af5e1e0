/*
 * Collects entities for one upload batch. prepare turns them into payload objects without changing
 * them. finishUpload calls finishUpload on each entity and then saves them all inside one database
 * transaction call.
 */
package cz.solmetro.amber.sync.utils;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.UploadableEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EntityUploadPreperation {

    /**
     * Entities keep their insertion order and duplicates are kept, so both prepare and saving
     * follow the order in which entities were added.
     */
    private final List<UploadableEntity> _entities;

    public EntityUploadPreperation() {
        _entities = new ArrayList<UploadableEntity>();
    }

    public EntityUploadPreperation(List<? extends UploadableEntity> list) {
        this();

        addAll(list);
    }

    public void add(UploadableEntity e) {
        _entities.add(e);
    }

    public void addAll(List<? extends UploadableEntity> es) {
        _entities.addAll(es);
    }

    /**
     * An entity that implements IJsonProvider contributes its getJsonData result, and any other
     * entity contributes itself. The result has the same length and order as the list.
     */
    public List<Object> prepare() {
        ArrayList<Object> result = new ArrayList<Object>();
        for (UploadableEntity uploadableEntity : _entities) {
            if (uploadableEntity instanceof IJsonProvider) {
                result.add(((IJsonProvider) uploadableEntity).getJsonData());
            } else {
                result.add(uploadableEntity);
            }
        }
        return result;
    }

    /**
     * Every finishUpload runs before any save. If one throws, the remaining entities are skipped
     * and saveEntities is not reached.
     */
    public void finishUpload() throws Exception {
        for (UploadableEntity uploadableOutputMessage : _entities) {
            uploadableOutputMessage.finishUpload();
        }

        saveEntities();
    }

    private void saveEntities() throws Exception {
        // All saves run inside a single doTransaction call, and an exception from any save
        // propagates out of call.
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (UploadableEntity uploadableOutputMessage : _entities) {
                    uploadableOutputMessage.save();
                }

                return null;
            }
        });
    }

}
