/*
 * Binds each Presentation in the list to a row showing its name and the hierarchy name of its
 * type. The base class inflates the row layout and creates a ViewHolder through
 * getNewViewHolderInstance, and updateView reads that holder back from the row's tag. The item's
 * type must be set, because updateView calls getHierarchyName on it without a check.
 */
package cz.solmetro.sfa.ui.workprocedures;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;

import java.util.List;

public class WorkProceduresListAdapter extends ListAdapterBase<Presentation> {
    public WorkProceduresListAdapter(Context context, List<Presentation> values) {
        super(context, values);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.work_procedure_list_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, Presentation item, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        holder.name.setText(item.getName());
        holder.type.setText(item.getType().getHierarchyName());
    }

    private static class ViewHolder {
        @IView
        TextView name;
        @IView
        TextView type;
    }
}
