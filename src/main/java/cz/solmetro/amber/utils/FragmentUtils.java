/*
 * Static helpers for fragments. One resolves a callback host by walking the target, the parent
 * chain and the activity. The others turn a UUID stored in the fragment arguments into an entity
 * through the DAO that Application hands out. Both entity readers go through getId, which applies
 * the nullable rule before any DAO lookup, so a missing id never reaches load.
 */
package cz.solmetro.amber.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

import java.io.Serializable;
import java.util.UUID;

/**
 * Helpers the fragment bases share: finding the host that implements a callback interface and
 * loading entities whose ids came in the arguments.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Looks for a host implementing the type: the target fragment, then the parent fragment (with
     * a deep search all ancestors), then the activity. Null when none implements it.
     */
    public static <T> T getParent(Fragment fragment, Class<T> type, boolean isDeepSearch) {
        Fragment target = fragment.getTargetFragment();
        // isInstance is false for null, so a fragment without a target falls through to the parent
        // check.
        if (type.isInstance(target)) {
            return type.cast(target);
        }

        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            // Without deep search the loop stops after the direct parent, so a grandparent
            // implementing the type is skipped and the activity is tried next.
            parent = isDeepSearch ? parent.getParentFragment() : null;
        }

        if (type.isInstance(fragment.getActivity())) {
            return type.cast(fragment.getActivity());
        }

        return null;
    }

    /**
     * Loads the entity whose id (a UUID) is stored in the arguments under argName. A missing id
     * gives null when nullable, otherwise IllegalArgumentException.
     */
    public static <T extends SfaEntity> T getEntityFromArguments(Fragment fragment, Class<T> clazz, String argName, boolean nullable) {
        UUID id = getId(fragment, argName, nullable);
        if (id == null) {
            return null;
        }
        return Application.getInstance().getDao(clazz).load(id);
    }

    /**
     * As above, with the entity type also taken from the arguments: entityName is the argument
     * holding the entity class (or its DAO name); when there is no such argument, entityName is
     * the DAO name itself.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SfaEntity> T getEntityFromArguments(Fragment fragment, String entityName, String argName, boolean nullable) {
        UUID id = getId(fragment, argName, nullable);
        if (id == null) {
            return null;
        }

        Bundle args = fragment.getArguments();
        Object type = args != null ? args.get(entityName) : null;

        ISfaDao<?> dao;
        // A Class is looked up by type and a String by DAO name; the Class cast is unchecked, so
        // the argument must name an SfaEntity subclass.
        if (type instanceof Class) {
            dao = Application.getInstance().getDao((Class<? extends SfaEntity>) type);
        } else if (type instanceof String) {
            dao = Application.getInstance().getDao((String) type);
        } else {
            dao = Application.getInstance().getDao(entityName);
        }

        // Unchecked: the caller's T must match what the chosen DAO loads, or a ClassCastException
        // surfaces where the result is assigned.
        return (T) dao.load(id);
    }

    private static UUID getId(Fragment fragment, String argName, boolean nullable) {
        Bundle args = fragment.getArguments();
        Serializable id = args != null ? args.getSerializable(argName) : null;
        if (id == null && !nullable) {
            throw new IllegalArgumentException("Fragment " + fragment.getClass().getName() + " has no argument " + argName);
        }
        // A stored Serializable that is not a UUID makes this cast throw ClassCastException.
        return (UUID) id;
    }
}
