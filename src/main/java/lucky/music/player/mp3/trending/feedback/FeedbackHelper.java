/*
 * Builds a mailto intent to the feedback address, with the app name and version in the subject and
 * the device maker, model and Android release in the body after two blank lines, and starts it.
 */
package lucky.music.player.mp3.trending.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/** Opens the user's mail app with a feedback mail to the developer. */
public class FeedbackHelper {

    public static void sendFeedback(Context context) {
        String subject = context.getString(R.string.feedback_mail_subject, context.getString(R.string.app_name),
                MusicUtils.getVersionName(context));
        String body = "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        String address = context.getString(R.string.feedback_mail_address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // A context that is not an activity needs the new-task flag for startActivity to work.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
