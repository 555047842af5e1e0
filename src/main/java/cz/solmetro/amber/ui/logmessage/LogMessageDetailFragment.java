/*
 * Shows the date, category, type and text of one stored log message. newInstance puts the id into
 * the arguments through LogMessageBundle, and onCreate reads it back. onActivityCreated then loads
 * the entity through the application's DAO and fills the four @IView labels.
 */
package cz.solmetro.amber.ui.logmessage;

import android.os.Bundle;
import android.widget.TextView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;

import java.util.UUID;

public class LogMessageDetailFragment extends FragmentBase {

    @IView private TextView lblDate;
    @IView private TextView lblCategory;
    @IView private TextView lblType;
    @IView private TextView lblMessage;

    private UUID _logMessageId;

    public static LogMessageDetailFragment newInstance(UUID LogMessageId) {
        LogMessageDetailFragment f = new LogMessageDetailFragment();

        f.setArguments((new LogMessageBundle.New(LogMessageId)).bundle());

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _logMessageId = new LogMessageBundle(getArguments()).logMessageId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        updateControls();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.log_message_detail_fragment;
    }

    /**
     * Only replaces the stored id; the labels are refilled only when updateControls runs, which in
     * this class happens in onActivityCreated.
     */
    public void updateDetail(UUID logMessageId) {
        this._logMessageId = logMessageId;
    }

    private void updateControls() {
        // The labels are filled straight from the loaded entity, with the date and type shown
        // through toString.
        LogMessage message = Application.getInstance().getDao(LogMessage.class)
                .load(_logMessageId);
        
        lblDate.setText(message.getDate().toString());
        lblCategory.setText(message.getCategory());
        lblType.setText(message.getType().toString());
        lblMessage.setText(message.getMessage());
    }

}
