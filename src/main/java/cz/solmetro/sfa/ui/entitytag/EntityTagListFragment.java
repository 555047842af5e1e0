/*
 * Shows, as a list, the tags of one entity for one tag type. newInstance packs the entity id and
 * tag type id into the arguments, and onCreate reads them back into fields. onActivityCreated then
 * starts loader 0, whose onCreateLoader builds an EntityTagListLoader from those fields, and
 * onLoadFinished wraps the loaded list in a new adapter. The fields must be set in onCreate before
 * the loader is created, because the loader takes their values at construction.
 */
package cz.solmetro.sfa.ui.entitytag;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.EntityTag;

import java.util.List;
import java.util.UUID;

public class EntityTagListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<EntityTag>>> {
    public static final String EXTRA_SFA_ENTITY_ID = "cz.solmetro.sfa.ui.entitytag.EntityTagListFragment.SfaEntityId";
    public static final String EXTRA_ENTITY_TAG_TYPES_ID = "cz.solmetro.sfa.ui.entitytag.EntityTagListFragment.EntityTagTypeId";
    private EntityTagListAdapter _adapter;
    private UUID _sfaEntityId;
    private UUID _entityTagTypeId;

    public static EntityTagListFragment newInstance(SfaEntity user, UUID entityTypeId) {
        Bundle arguments = new Bundle();
        // Only the entity's id is stored, as a Serializable UUID; onCreate casts both keys back to
        // UUID.
        arguments.putSerializable(EXTRA_SFA_ENTITY_ID, user.getId());
        arguments.putSerializable(EXTRA_ENTITY_TAG_TYPES_ID, entityTypeId);

        EntityTagListFragment instance = new EntityTagListFragment();
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _sfaEntityId = (UUID) getArguments().getSerializable(EXTRA_SFA_ENTITY_ID);
        _entityTagTypeId = (UUID) getArguments().getSerializable(EXTRA_ENTITY_TAG_TYPES_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 if there is one, so a recreated activity
        // gets the earlier result instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position) {
        super.onListItemClick(l, view, position);
    }

    @Override
    public Loader<EntityResult<List<EntityTag>>> onCreateLoader(int id, Bundle args) {
        return new EntityTagListLoader(getActivity(), _sfaEntityId, _entityTagTypeId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<EntityTag>>> loader, EntityResult<List<EntityTag>> result) {
        // A new adapter is built on every delivery, so each reload replaces the whole list.
        _adapter = new EntityTagListAdapter(getContext(), result.getEntity());
        setListAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<EntityTag>>> loader) {
    }
}
