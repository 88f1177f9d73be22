/*
 * Base for the app's fragments: keeps the Context passed to a(Context) for subclasses, and sets
 * the public isViewActive flag to true in a(View, Bundle) and to false in f().
 */
package lucky.music.player.mp3.trending.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected Context context;
    public boolean isViewActive = true;

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        isViewActive = true;
    }

    @Override
    public void f() {
        super.f();
        isViewActive = false;
    }
}
