// Stand-in for ButterKnife's internal Utils under its renamed name, as the _ViewBinding files call it.
package butterknife.a;

import android.view.View;

public final class c_2 {
    /** findRequiredView */
    public static View a(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view '" + resourceName(source, id) + "' with ID " + id
                    + " for " + who + " was not found.");
        }
        return view;
    }

    /** findOptionalViewAsType: null when the layout has no such view */
    public static <T> T a(View source, int id, String who, Class<T> cls) {
        View view = source.findViewById(id);
        return view == null ? null : c(view, id, who, cls);
    }

    /** findRequiredViewAsType */
    public static <T> T b(View source, int id, String who, Class<T> cls) {
        return c(a(source, id, who), id, who, cls);
    }

    /** castView */
    public static <T> T c(View view, int id, String who, Class<T> cls) {
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            throw new IllegalStateException("View '" + resourceName(view, id) + "' with ID " + id + " for " + who
                    + " was of the wrong type.", e);
        }
    }

    private static String resourceName(View view, int id) {
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }
}
