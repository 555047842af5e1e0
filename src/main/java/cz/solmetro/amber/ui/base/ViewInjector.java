/*
 * Fills fields annotated with @IView by looking up view ids reflectively in the class set in
 * SfaPreferences.rIdClass. Both public entry points wrap their lookup source, an activity or a
 * parent view, in a ViewFinder, so one routine serves both. The fields are collected with
 * ReflectionUtils.getInheritedFields, and each one is assigned the view found for its resolved id.
 */
package cz.solmetro.amber.ui.base;

import android.app.Activity;
import android.view.View;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.List;

public class ViewInjector {

    private interface ViewFinder {
        View findViewById(int id);
    }

    public static void injectViews(final Activity activity) {
        injectViewsInternal(activity, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void injectViews(Object fragment, final View parent) {
        injectViewsInternal(fragment, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return parent.findViewById(id);
            }
        });
    }

    private static void injectViewsInternal(Object instance, ViewFinder finder) {
        // SfaPreferences.rIdClass must be set before any injection happens, or every call fails
        // here.
        if (SfaPreferences.rIdClass == null) {
            throw new RuntimeException(
                    "SfaPreferences.rIdClass is not specified");
        }

        List<Field> fields = ReflectionUtils.getInheritedFields(instance.getClass(), IView.class);

        try {
            for (Field field : fields) {
                try {
                    IView viewAnnotation = field.getAnnotation(IView.class);
                    String viewIdName = viewAnnotation.value();

                    // An empty annotation value falls back to the field name. For example, a field
                    // btnSave whose annotation has no value looks up the id field btnSave.
                    if (viewIdName.equals("")) {
                        viewIdName = field.getName();
                    }

                    Field rIdField = SfaPreferences.rIdClass.getDeclaredField(viewIdName);

                    // Id fields are static, so they are read with a null instance.
                    int layoutId = (int) rIdField.get(null);

                    View view = finder.findViewById(layoutId);

                    field.setAccessible(true);
                    field.set(instance, view);
                }
                catch (NoSuchFieldException e) {
                    // continue
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
