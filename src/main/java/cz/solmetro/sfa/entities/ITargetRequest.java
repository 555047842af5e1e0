/*
 * Common view of targets and requests that can be listed together, giving each a name, color,
 * comment, target value, requested date, category and a task type that supplies its icon.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;

import java.text.Collator;
import java.util.Comparator;

public interface ITargetRequest {
    /**
     * Each task type carries a drawable resource id, and OPEN_REQUEST and RESOLVED_REQUEST share
     * the same icon.
     */
    enum TargetTaskType {
        TARGET(R.drawable.ic_target),
        OPEN_REQUEST(R.drawable.ic_clipboard_check_edit),
        RESOLVED_REQUEST(R.drawable.ic_clipboard_check_edit);

        private int _iconResId;

        TargetTaskType(int drawableResId) {
            _iconResId = drawableResId;
        }

        public int getIconResId() {
            return _iconResId;
        }
    }

    /**
     * Sorts by name with the Collator for the default locale, so ordering follows language rules
     * rather than raw character codes. A Collator is fetched on every comparison.
     */
    final static Comparator<ITargetRequest> NAME_COMPARATOR = new Comparator<ITargetRequest>() {
        @Override
        public int compare(ITargetRequest lhs, ITargetRequest rhs) {
            return Collator.getInstance().compare(lhs.getName(), rhs.getName());
        }
    };

    public String getName();
    public String getColor();
    public String getComment();
    public String getTargetValue();
    public SfaDate getRequestedDate();
    public TargetTaskType getTargetTaskType();

    public IContextNameProvider getCategoryType();
}
