/*
 * Keeps an origin Intent, and provides New, an Intent aimed at MainActivity.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.content.Intent;

public class MainIntent {
   private Intent origin;

   MainIntent(Intent origin) {
      this.origin = origin;
   }

   public static class New extends Intent {
      public New(Context context) {
         super(context, MainActivity.class);
      }
   }
}
