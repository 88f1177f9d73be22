// Stand-in for ButterKnife's DebouncingOnClickListener under its renamed name: a click listener
// whose click runs a(View).
package butterknife.a;

import android.view.View;

public abstract class a_2 implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        a(v);
    }

    /** doClick */
    public abstract void a(View v);
}
