// Stand-in for the support library's Fragment; its lifecycle hooks keep the renamed names the
// code overrides.
// The framework does the work: each Fragment owns a framework fragment (Host) that the framework
// FragmentManager adds, and Host's callbacks run the renamed lifecycle hooks below.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private static final String KEY_CLASS = "android:support:fragment";
    private static final String KEY_ARGS = "android:support:args";

    Host host;
    private Bundle arguments;

    public Fragment() {
        host = new Host(this);
        Bundle hostArgs = new Bundle();
        hostArgs.putString(KEY_CLASS, getClass().getName());
        host.setArguments(hostArgs);
    }

    static Fragment ownerOf(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).owner : null;
    }

    // ---- lifecycle hooks, run from Host's framework callbacks ----

    /** onAttach */
    public void a(Context context) {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /**
     * Records nothing about super being called, so an override that skips super just skips the
     * hook here; the support library throws SuperNotCalledException when a lifecycle override does
     * not call through to super.
     */
    public void onStart() {
        d();
    }

    /** onStart */
    public void d() {
    }

    public void onResume() {
        w();
    }

    /** onResume */
    public void w() {
    }

    public void onPause() {
        x();
    }

    /** onPause */
    public void x() {
    }

    public void onStop() {
        v_();
    }

    /** onStop */
    public void v_() {
    }

    public void onDestroyView() {
        f();
    }

    /** onDestroyView */
    public void f() {
    }

    public void onDestroy() {
        u_();
    }

    /** onDestroy */
    public void u_() {
    }

    public void onDetach() {
        c();
    }

    /** onDetach */
    public void c() {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    // ---- state and helpers ----

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public final Context getContext() {
        return host.getContext();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    /** The manager this fragment was added to. */
    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager fm = host.getFragmentManager();
        // Makes a new wrapper on every call, so two calls never return the same object; the
        // support library returns the fragment's one manager each time.
        return fm == null ? null : new FragmentManager(fm);
    }

    public final FragmentManager getChildFragmentManager() {
        // A new wrapper on each call as well, unlike the support library's single child manager
        // per fragment.
        return new FragmentManager(host.getChildFragmentManager());
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public View getView() {
        return host.getView();
    }

    public void setArguments(Bundle args) {
        arguments = args;
        Bundle hostArgs = new Bundle();
        hostArgs.putString(KEY_CLASS, getClass().getName());
        hostArgs.putBundle(KEY_ARGS, args);
        host.setArguments(hostArgs);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        host.setUserVisibleHint(isVisibleToUser);
    }

    public boolean getUserVisibleHint() {
        return host.getUserVisibleHint();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host.getString(resId, formatArgs);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void setSharedElementEnterTransition(Transition transition) {
        host.setSharedElementEnterTransition(transition);
    }

    /**
     * The framework fragment that carries a Fragment. A DialogFragment so that the dialog fragment
     * can use the same host; added to a container it behaves as a plain fragment.
     */
    public static class Host extends android.app.DialogFragment {
        Fragment owner;

        public Host() {
        }

        Host(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (owner == null) {
                // Re-created by the framework after a state restore: rebuild the owner.
                Bundle hostArgs = getArguments();
                try {
                    owner = (Fragment) Class.forName(hostArgs.getString(KEY_CLASS)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                owner.arguments = hostArgs.getBundle(KEY_ARGS);
                // The rebuilt owner made its own host; this one carries it from now on.
                owner.host = this;
            }
            owner.a(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            owner.a(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return owner instanceof DialogFragment ? ((DialogFragment) owner).onCreateDialog(savedInstanceState) : super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (owner instanceof DialogFragment && getDialog() != null) {
                // The support dialog fragment set its dialog's listeners plainly, so the dialog
                // fragment's own code could still replace them; the framework one locks them.
                getDialog().takeCancelAndDismissListeners(null, this, this);
            }
            owner.d(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            owner.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            owner.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            owner.onDetach();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            owner.e(outState);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            owner.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            owner.a(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return owner.a(item);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner.onActivityResult(requestCode, resultCode, data);
        }
    }
}
