/*
 * Returns null for every PosIssue; neither the context nor the issue is read.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.entities.PosIssue;

public class PosIssueDateFormatter implements IFormatter<PosIssue> {
    @Override
    public String format(Context context, PosIssue value){
        return null;
    }
}
