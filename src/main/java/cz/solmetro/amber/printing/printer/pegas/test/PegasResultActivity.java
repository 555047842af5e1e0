/*
 * Provides a manual test screen that stands in for a device reply: it shows the script passed in
 * the EXTRA_RESULT_TEXT extra on an "Orig" tab and lets the tester build a reply on a "Result"
 * tab. The OK and Error buttons fill the editable reply from the shown script, one reply line per
 * script line. Send broadcasts the edited text through LocalBroadcastManager under
 * ACTION_SEND_RESULT and closes the screen. Pressing back broadcasts an empty reply instead of the
 * edited text.
 */
package cz.solmetro.amber.printing.printer.pegas.test;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.ui.base.ActivityBase;
import cz.solmetro.amber.ui.base.IView;

public class PegasResultActivity extends ActivityBase implements View.OnClickListener {

    /**
     * One key serves both directions: it carries the script into the activity and the reply text
     * back out in the broadcast.
     */
    public static final String EXTRA_RESULT_TEXT = "cz.solmetro.amber.printing.printer.pegas.test.PegasResultActivity.ExtraResult";
    /**
     * Action that TestPegasDevice registers for; both Send and back use it.
     */
    public static final String ACTION_SEND_RESULT = "cz.solmetro.amber.printing.printer.pegas.test.PegasResultActivity.SendResult";

    @Override
    protected int getLayoutResId() {
        return R.layout.pegas_result_activity;
    }

    @IView private Button btnOK;
    @IView private Button btnError;
    @IView private Button btnSend;
    @IView private EditText txtResult;
    @IView private TabHost tabHost;
    @IView private TextView lblOriginal;

    @Override
    protected void onFindViews() {
        super.onFindViews();

        // setupTabs returns early when the layout has no TabHost, so the rest of the setup still
        // runs.
        this.setupTabs();

        btnOK.setOnClickListener(this);
        btnError.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Lets a long script scroll inside the label.
        lblOriginal.setMovementMethod(new ScrollingMovementMethod());

        // The label text is the input that both reply generators read later, so OK and Error
        // always build replies from this script.
        String originalText = this.getIntent().getStringExtra(EXTRA_RESULT_TEXT);
        lblOriginal.setText(originalText);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ACTION_SEND_RESULT);
        // An empty reply makes TestPegasDevice fall back to its own default all-success reply.
        intent.putExtra(EXTRA_RESULT_TEXT, "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, not by reference.
        if (v.getId() == btnOK.getId())
        {
            txtResult.setText(getSuccessResult());
        }
        else if (v.getId() == btnError.getId())
        {
            txtResult.setText(getErrorResult());
        }
        else if (v.getId() == btnSend.getId())
        {
            String result = txtResult.getText().toString();
            // Converts the editor's line endings to CRLF before sending, e.g. "a\nb" becomes
            // "a\r\nb".
            result = result.replace("\n", "\r\n");

            Intent intent = new Intent(ACTION_SEND_RESULT);
            intent.putExtra(EXTRA_RESULT_TEXT, result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // The activity closes only after the broadcast has been sent.
            finish();
        }
    }

    private void setupTabs()
    {
        if (tabHost == null) return;

        tabHost.setup();
        // setContent takes view ids from the layout; the first argument of newTabSpec is the tab
        // tag and setIndicator gives the visible label.
        tabHost.addTab(tabHost.newTabSpec("Original").setIndicator("Orig").setContent(R.id.lblOriginal));
        tabHost.addTab(tabHost.newTabSpec("Result").setIndicator("Result").setContent(R.id.pnlResult));
    }

    /**
     * Echoes each script line as "0/<line>". For a line starting with "getVariable:", the text
     * after that 12-character prefix is read as 3-character codes. Each code becomes ">code;" plus
     * a canned value, or nothing for unknown codes. The reply ends with "00/". Example:
     * "getVariable:E11E21" gives "0/getVariable:E11E21\n>E11;36;0\n>E21;0\n00/".
     */
    private String getSuccessResult()
    {
        String originalText = lblOriginal.getText().toString();
        StringBuilder result = new StringBuilder();

        // String.split drops trailing empty strings, so a script ending in "\n" gets no extra "0/"
        // line.
        String[] commands = originalText.split("\n");
        for (String command : commands)
        {
            result.append("0/" + command + "\n");
            if (command.startsWith("getVariable:"))
            {
                String variableValues = command.substring(12);
                // Integer division drops a trailing partial code: a 7-character value yields two
                // codes and its last character is ignored.
                for (int i = 0; i < (variableValues.length() / 3); i++)
                {
                    String variableCode = variableValues.substring(3*i, 3*i+3);
                    result.append(">" + variableCode +";");

                    //default values
                    if (variableCode.equals("E11"))
                        result.append("36;0");
                    else if (variableCode.equals("E21"))
                        result.append("0");
                    else if (variableCode.equals("E31"))
                        result.append("TPG1900033;00000000;SK0000000000;0000000000000000");
                    else if (variableCode.equals("E51"))
                        result.append("14032016;1401");
                    else if (variableCode.equals("E81"))
                        result.append("00035;170220161100;0;17022016");
                    else if (variableCode.equals("F11"))
                        result.append("0;0;1;0;0;1;301");
                    else if (variableCode.equals("F71"))
                        result.append("1;2");

                    result.append("\n");
                }
            }
        }
        result.append("00/");

        return result.toString();
    }

    /**
     * Error variant: every script line is echoed with a "-9999/" prefix, and the reply ends with
     * "99/".
     */
    private String getErrorResult()
    {
        String originalText = lblOriginal.getText().toString();
        StringBuilder result = new StringBuilder();

        String[] commands = originalText.split("\n");
        for (String command : commands)
        {
            result.append("-9999/" + command + "\n");
        }
        result.append("99/");

        return result.toString();
    }
}
