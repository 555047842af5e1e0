/*
 * Collects entities that are saved together, writes them in one database transaction and announces
 * their ids as local broadcasts. save calls each entity's save inside doTransaction, in the order
 * the entities were added. sendSaveBroadcast groups the entities by the DAO the application
 * returns for each one and sends one intent per group. Each intent carries an entity URI whose
 * authority is a class name, and createSaveIntentFilter matches it by that name. Duplicates are
 * kept, so an entity added twice is saved twice.
 */
package cz.solmetro.amber.dao;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UnitOfWork {
    /**
     * Shared by every add overload and never cleared, so the list only grows.
     */
    private final List<SfaEntity> _entities = new ArrayList<>();

    public <T extends SfaEntity> void add(T entity) {
        _entities.add(entity);
    }

    public <T extends SfaEntity> void add(List<T> entity) {
        _entities.addAll(entity);
    }

    public <T extends SfaEntity> void add(UnitOfWork uow) {
        _entities.addAll(uow._entities);
    }

    /**
     * The dao argument is ignored; the entity goes into the same list as add(entity).
     */
    @Deprecated
    public <T extends SfaEntity> void add(ISfaDao<?> dao, T entity) {
        add(entity);
    }

    @Deprecated
    public <T extends SfaEntity> void add(ISfaDao<?> dao, List<T> entity) {
        add(entity);
    }

    /**
     * An exception from any entity's save leaves the loop inside doTransaction and propagates as
     * the declared SQLException path.
     */
    public void save() throws SQLException {
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                for (SfaEntity entity : _entities) {
                    entity.save();
                }

                return null;
            }
        });
    }

    public void sendSaveBroadcast() {
        // Groups are sent in HashMap iteration order, so the order of broadcasts across entity
        // types is not fixed.
        Map<ISfaDao<?>, EntityCollection> extracted = new HashMap<>();
        Application app = Application.getInstance();
        for (SfaEntity entity : _entities) {
            ISfaDao<?> dao = app.getDao(entity);
            EntityCollection collection = extracted.get(dao);
            if (collection == null) {
                collection = new EntityCollection();
                extracted.put(dao, collection);
            }

            collection.add(entity);
        }

        for (Map.Entry<ISfaDao<?>, EntityCollection> entry : extracted.entrySet()) {
            sendSaveBroadcast(entry.getValue());
        }
    }

    private static <T extends SfaEntity> void sendSaveBroadcast(List<?> entities) {
        if (entities == null || entities.size() == 0) {
            return;
        }

        // The first element's class names the whole group, so mixed classes under one DAO are
        // announced under that class.
        Intent intent = createSaveIntent(entities.get(0).getClass(), entities);
        Log.d("UnitOfWork", "Sending save intent: " + intent);
        LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
    }

    private static <T extends SfaEntity> Intent createSaveIntent(Class<?> clazz, List<?> entities) {
        StringBuilderEx values = new StringBuilderEx();
        for (Object entity : entities) {
            // Each id is passed to StringBuilderEx.append together with ";" as the separator, and
            // the joined text becomes a single URI path segment.
            values.append(((SfaEntity)entity).getId().toString(), ";");
        }

        Uri uri = new Uri.Builder()
                .scheme("entity")
                .authority(clazz.getName())
                .appendPath(values.toString())
                .build();

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ENTITY_SAVE);
        intent.setData(uri);

        return intent;
    }

    /**
     * Receivers list the entity classes they want. The filter matches the save action, the
     * "entity" scheme and each class name as an authority; the null port accepts any port.
     */
    public static IntentFilter createSaveIntentFilter(Class<?>... types) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_ENTITY_SAVE);
        filter.addDataScheme("entity");
        for (Class<?> type : types) {
            filter.addDataAuthority(type.getName(), null);
        }
        return filter;
    }

    public static final String INTENT_ACTION_ENTITY_SAVE = "cz.solmetro.amber.dao.UnitOfWork.action.EntitySave";
}
