// Stand-in for the support library's DialogFragment. Its Host is a framework DialogFragment:
// shown without a container it asks onCreateDialog for the dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes no theme; the support library's DialogFragment also passes getTheme() to the
        // Dialog.
        return new Dialog(getActivity());
    }

    public void dismiss() {
        host.dismiss();
    }

    public void show(FragmentManager manager, String tag) {
        host.show(manager.framework, tag);
    }
}
