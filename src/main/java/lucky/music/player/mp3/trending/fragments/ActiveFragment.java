/*
 * Keeps two lifecycle flags for subclasses. detached is set by c() and cleared by a(Context), and
 * isActive() combines it with the hosting activity's state. resumed is set by v_() and e(Bundle),
 * cleared by d() and w(), and read through isResumed().
 */
package lucky.music.player.mp3.trending.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class ActiveFragment extends Fragment{
    private boolean detached;
    private boolean resumed = false;

    @Override
    public void a(Context context) {
        super.a(context);
        detached = false;
    }

    @Override
    public void c() {
        detached = true;
        super.c();
    }

    /**
     * Returns false after c() until the next a(Context), and also while getActivity() is null or finishing.
     */
    public boolean isActive(){
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void d() {
        super.d();
        resumed = false;
    }

    @Override
    public void v_() {
        resumed = true;
        super.v_();
    }

    @Override
    public void w() {
        resumed = false;
        super.w();
    }

    @Override public void e(Bundle savedInstanceState) {
        resumed = true;
        super.e(savedInstanceState);
    }

    /**
     * Reads only the local flag, so the result follows whichever of v_(), e(Bundle), d() or w()
     * ran last.
     */
    protected boolean isResumed() {
        return resumed;
    }
}
