/*
 * Wraps a Control in a cover layout while passing init, update and clear straight through. view()
 * returns a Cached value whose builder inflates the cover layout, which must have a ViewGroup
 * root. The builder then adds the wrapped control's view as a child filling the whole cover.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

class GenericCoverControl implements Control{
   private final Value<View> view;
   private final Control control;

   public GenericCoverControl(Value<Context> context, Control control, @LayoutRes int coverId) {
      this.control = control;
      this.view = new Cached<>(() -> {
         ViewGroup rootView = (ViewGroup)LayoutInflater.from(context.value()).inflate(coverId, null);
         // Inflated without a parent, so the FrameLayout params here are what size the inner view.
         rootView.addView(this.control.view(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         return rootView;
      });
   }

   @Override
   public void init() throws Exception {
      control.init();
   }

   @Override
   public View view() throws Exception {
      return view.value();
   }

   @Override
   public void update() throws Exception {
      control.update();
   }

   @Override
   public void clear() throws Exception {
      control.clear();
   }
}
