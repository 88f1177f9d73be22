/*
 * Builds a small themed message view and shows it inside the current activity for two seconds, or
 * shows a platform Toast when the context is not an Activity. makeToast calls setContent first
 * because attach reads text and showCheck while it inflates and fills the view. show2 inserts that
 * view into a chosen container with matching layout params and schedules this Runnable. Its run()
 * later removes the view from whatever parent it has.
 */
package lucky.music.player.mp3.trending.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.e;

import java.lang.ref.WeakReference;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public class PromptToast implements Runnable {
    /**
     * Held weakly so a pending message does not keep a finished activity reachable; showView does
     * nothing once it has been cleared.
     */
    WeakReference<Context> contextRef;
    View view = null;
    AlertDialog dialog = null;
    TextView textView = null;
    ImageView imageView = null;
    String text;
    /**
     * Used only by the platform Toast branch; the in-activity view is always removed after 2000
     * ms.
     */
    int duration;
    boolean showCheck;
    int[] position = new int[2];

    private void setContent(String text, int duration, boolean showCheck) {
        this.text = text;
        this.duration = duration;
        this.showCheck = showCheck;
    }

    public void attach(Context context) {
        contextRef = new WeakReference<Context>(context);
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_toast, null);
        textView = (TextView) view.findViewById(R.id.tv_prompt);
        imageView = (ImageView) view.findViewById(R.id.iv_checker);
        final int bgColor = e.w(context, ThemeUtils2.getThemeKey(context));

        view.setBackgroundColor(bgColor);

        if (!showCheck) {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(text);

    }

    /**
     * Looks for a toast_position container, first inside the view of the fragment in
     * fragment_container (FragmentActivity only) and then anywhere in the window. A match counts
     * only if it is a RelativeLayout or FrameLayout. Otherwise the window's root view is used and
     * the status bar height becomes a top offset.
     */
    private void showView(View view) {
        Context context = contextRef.get();

        if (context != null) {
            int offset = 0;
            if (context instanceof Activity) {

                Window window = ((Activity) context).getWindow();
                View root = null;
                if (context instanceof FragmentActivity) {
                    Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);

                    if (fragment != null && fragment.getView() != null) {
                        root = fragment.getView().findViewById(R.id.toast_position);
                    }
                }

                if (root == null) {
                    root = window.findViewById(R.id.toast_position);
                }


                final boolean hasFound =
                        (root != null) && ((root instanceof RelativeLayout) || (root instanceof
                                FrameLayout));
                //root 不可用
                if (!hasFound) {
                    // The root is later cast to ViewGroup. When it is a FrameLayout, the offset
                    // turns into a top margin so the message sits below the status bar.
                    root = window.findViewById(android.R.id.content).getRootView();
                    offset = MusicUtils.getStatusBarHeight(context);

                }

                ViewGroup.LayoutParams insertParams;
                // A FrameLayout child gets TOP gravity plus the optional margin; any other
                // container gets plain MATCH_PARENT by WRAP_CONTENT params with no offset.
                if (root instanceof FrameLayout) {
                    insertParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams) insertParams).gravity = Gravity.TOP;
                    if (offset != 0)
                        ((FrameLayout.LayoutParams) insertParams).topMargin = offset;
                } else {
                    insertParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }


                ((ViewGroup) root).addView(view, insertParams);

                // run() removes the view from whichever parent it has at that moment; if it has
                // already been removed elsewhere, run() does nothing.
                root.postDelayed(this, 2000);



            } else {
                // A non-Activity context has no window to insert into, so the text goes to a
                // platform Toast with the stored duration.
                Toast.makeText(context, text, duration).show();
            }
        }
    }

    public void show2() {
        showView(view);
    }

    /**
     * This overload always shows the check icon; the four-argument overload lets the caller
     * choose.
     */
    public static PromptToast makeToast(Context context, String content, int duration) {
        PromptToast newInstance = new PromptToast();
        newInstance.setContent(content, duration, true);
        newInstance.attach(context);

        return newInstance;

    }

    public static PromptToast makeToast(Context context, String content, boolean showCheck, int
            duration) {
        PromptToast newInstance = new PromptToast();
        newInstance.setContent(content, duration, showCheck);

        newInstance.attach(context);

        return newInstance;

    }

    @Override
    public void run() {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
