/*
 * Lets the work procedures list ask its host activity to open a presentation's detail.
 */
package cz.solmetro.sfa.ui.workprocedures;

import cz.solmetro.sfa.entities.Presentation;

public interface IWorkProceduresActivity {
    void showDetail(Presentation presentation);
}
