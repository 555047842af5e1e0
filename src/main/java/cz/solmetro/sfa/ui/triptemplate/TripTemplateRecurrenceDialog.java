/*
 * Dialog that turns recurrence of a trip template on or off and sets its start date, end date and
 * frequency. Args puts the template id into the fragment arguments bundle. onCreateDialog reads
 * the id back, finds the matching template, loads its existing recurrence and fills in the yes/no
 * group, the date pickers and the frequency. On apply the recurrence is deactivated, or else
 * created or updated and activated, and then the parent implementing Listener is notified.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityRecurrencyProxy;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.RecurrencyType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TripTemplateRecurrenceDialog extends DialogFragmentBase {
  public interface Listener {
    void onPositiveClick(TripTemplateRecurrenceDialog dialog);
  }

  /**
   * Wraps the arguments Bundle: the UUID constructor is used when creating the dialog, and the
   * Bundle constructor when reading getArguments back.
   */
  public static final class Args implements BundleEx {
    private static final String EXTRA_TRIP_TEMPLATE_ID = "cz.solmetro.sfa.ui.triptemplate.TripTemplateRecurrenceDialog.Args.TripTemplateId";

    private final Bundle args;

    //region creation
    Args(UUID tripTemplateId) {
      // Delegates to the Bundle constructor so that args is set before the id is put into it.
      this(new Bundle());

      this.args.putSerializable(EXTRA_TRIP_TEMPLATE_ID, tripTemplateId);
    }
    //endregion creation

    //region delivery
    Args(Bundle bundle) {
      this.args = bundle;
    }

    UUID tripTemplateId() {
      return (UUID) this.args.getSerializable(EXTRA_TRIP_TEMPLATE_ID);
    }
    //endregion delivery

    //region BundleEx members
    @Override
    public Bundle asBundle() {
      return this.args;
    }
    //endregion BundleEx members
  }

  private ViewGroup pnlFrom, pnlTo, pnlFrequency;
  private SfaRadioButtonGroup rgReccurency;
  private SfaDateTimePicker dpFrom, dpTo;
  private NumberPicker numFrequency;

  private TripTemplateProxy template;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View content = LayoutInflater.from(getContext()).inflate(R.layout.trip_template_recurrency_dialog, null);

    pnlFrom = content.findViewById(R.id.pnlFrom);
    pnlTo = content.findViewById(R.id.pnlTo);
    pnlFrequency = content.findViewById(R.id.pnlFrequency);
    rgReccurency = content.findViewById(R.id.rgReccurency);
    dpFrom = content.findViewById(R.id.dpFrom);
    dpTo = content.findViewById(R.id.dpTo);
    numFrequency = content.findViewById(R.id.numFrequency);

    // The radio buttons must exist before setSelectedValue below picks one.
    loadRecurrency();

    UUID id = new Args(getArguments()).tripTemplateId();
    // template becomes the first template whose first id equals the argument id.
    for (TripTemplateProxy tt : TripTemplateProxy.getTripTemplates()) {
      if (tt.GetFirstId().equals(id)) {
        template = tt;
        break;
      }
    }
    ActivityRecurrencyProxy rec = template.tryLoadActivityRecurrency();

    // Yes is selected only for an existing Active recurrence; an inactive one shows as No, but its
    // dates and frequency still fill the form.
    rgReccurency.setSelectedValue(rec != null && rec.getState() == EntityState.Active);
    // Treats checked id 0 as Yes, the first button added in loadRecurrency.
    rgReccurency.setOnCheckedChangeListener((group, checkedId) -> updateVisibility(checkedId == 0));

    dpFrom.setSelectedDate(rec != null ? rec.getBeginDate() : SfaDate.getToday());
    dpTo.setSelectedDate(rec != null ? rec.getEndDate() : null);
    // Without a recurrence the form starts with today's date, no end date and a frequency of 4.
    numFrequency.setCurrentValue(rec != null ? rec.getFrequency().intValue() : 4);

    updateVisibility(rec != null && rec.getState() == EntityState.Active);

    AlertDialog d = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.recurrency)
        .setView(content)
        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Reloads the recurrence when the button is clicked rather than reusing the one read
            // when the dialog was built.
            ActivityRecurrencyProxy rec = template.tryLoadActivityRecurrency();
            // Three outcomes: an existing record with No is saved Inactive; Yes creates the record
            // if it is missing, copies the fields and saves it Active; no record with No saves
            // nothing.
            if (rec != null && !((Boolean) rgReccurency.getSelectedValue())) {
              rec.setState(EntityState.Inactive);
              rec.save();
            } else if ((Boolean) rgReccurency.getSelectedValue()) {
              if (rec == null) {
                // A new recurrence is based on the template for the first tenant in the
                // all-tenants list, uses the default area and has the week recurrence type.
                rec = new ActivityRecurrencyProxy(ActivityRecurrency.class, SfaApp.getInstance().getDao(ActivityRecurrency.class));
                rec.setBasedOnTripTemplate(template.get(SfaApp.getAllTenants().get(0)));
                rec.setAreaDefault();
                RecurrencyType type = RecurrencyType.WEEK_RECURRENCY;
                rec.setType(type);
              }

              rec.setFrequency(numFrequency.getCurrentValue());
              rec.setBeginDate(dpFrom.getSelectedDate());
              rec.setEndDate(dpTo.getSelectedDate());

              rec.setState(EntityState.Active);
              rec.save();
            }
            // The parent implementing Listener is notified whichever branch ran, including the one
            // that saved nothing.
            getParent(Listener.class, true).onPositiveClick(TripTemplateRecurrenceDialog.this);
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
    // Tapping outside does not dismiss the dialog, so the user must pick a button or press back.
    d.setCanceledOnTouchOutside(false);

    return d;
  }

  //region UI
  //region UI state
  private void loadRecurrency() {
    // The values are Booleans true and false, which the apply handler casts back from
    // getSelectedValue.
    List<SfaRadioButtonGroup.SfaRadioButton> items = new ArrayList<>();
    items.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
    items.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));
    rgReccurency.loadRadioButtons(getActivity(), items, null);
  }
  //endregion UI state

  //region Visibility & Enabled state
  private void updateVisibility(boolean b) {
    // The three panels are shown only while recurrence is switched on.
    pnlFrom.setVisibility(b ? View.VISIBLE : View.GONE);
    pnlTo.setVisibility(b ? View.VISIBLE : View.GONE);
    pnlFrequency.setVisibility(b ? View.VISIBLE : View.GONE);
  }
  //endregion Visibility & Enabled state
  //endregion UI
}
