// Stand-in for ButterKnife's internal Utils under its real name; the same helpers as butterknife.a.c_2.
package butterknife.internal;

import android.view.View;

import butterknife.a.c_2;

public final class Utils {
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return c_2.b(source, id, who, cls);
    }
}
