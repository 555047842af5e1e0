/*
 * A Result that formats the exception's localized message into the error TextView and then
 * switches the LoadingLayout to its custom view. The activity layout must contain R.id.error and
 * R.id.main with these types.
 */
package cz.solmetro.amber.entrance;

import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.widget.LoadingLayout;

class Failure implements Result {

    private final Exception exception;

    Failure(Exception exception) {
        this.exception = exception;
    }

    @Override
    public void doAction(EntranceActivity activity) throws Exception {
        TextView text = (TextView) activity.findViewById(R.id.error);
        text.setText(activity.getString(R.string.core_init_app_error, exception.getLocalizedMessage()));

        LoadingLayout loadingLayout = (LoadingLayout) activity.findViewById(R.id.main);
        loadingLayout.showCustomView();
    }
}
