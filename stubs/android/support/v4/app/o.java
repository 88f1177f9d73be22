// Stand-in for the support library's DialogFragment under its renamed name `o`. Its Host is a
// framework DialogFragment: shown without a container it asks c(Bundle) for the dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class o extends Fragment {

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return new Dialog(k());
    }

    /** dismiss */
    public void a() {
        host.dismiss();
    }

    /** show */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void show(FragmentManager manager, String tag) {
        host.show(manager.framework, tag);
    }
}
