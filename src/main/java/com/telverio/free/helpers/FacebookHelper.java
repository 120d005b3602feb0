/*
 * Shares app content to Facebook. The public postOnWall methods open the native share dialog when
 * the device can present it, and otherwise fall back to a web feed dialog. The question overload
 * turns a question and its answers into one description string and passes it to the text overload
 * with no caption. The web fallback posts fixed text from string resources instead of the caller's
 * title and description, and reports the outcome with a toast.
 */
package com.telverio.free.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.telverio.free.R;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

public class FacebookHelper {
	private static final String TAG = FacebookHelper.class.getSimpleName();

	public static void postOnWall(Activity activity, String title, String description, String caption) {

		// canPresentShareDialog checks whether the installed Facebook app supports the share
		// dialog. Link and picture come from resources; name and description come from the caller.
		if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity);
			shareDialogBuilder.setLink(activity.getString(R.string.invitation_message_link));
			shareDialogBuilder.setName(title);
			// A null caption leaves the builder's caption unset, and the question overload relies
			// on this.
			if (caption != null) shareDialogBuilder.setCaption(caption);
			shareDialogBuilder.setPicture(activity.getString(R.string.invitation_message_picture));
			shareDialogBuilder.setDescription(description);
			FacebookDialog shareDialog = shareDialogBuilder.build();
			shareDialog.present();

		} else {
			Log.v(TAG, "Messenger is missing.");
			// Fall back to the web feed dialog
			publishFeedDialog(activity);
		}

	}

	private static void publishFeedDialog(final Activity activity) {
		Bundle params = new Bundle();
		params.putString("name", activity.getString(R.string.invitation_message_name));
		params.putString("caption", activity.getString(R.string.invitation_message_caption));
		params.putString("description", activity.getString(R.string.invitation_message_description));
		params.putString("link", activity.getString(R.string.invitation_message_link));
		params.putString("picture", activity.getString(R.string.invitation_message_picture));

		// The feed dialog runs against the current active session and reports back once through
		// the listener below, which maps the outcome to one of three toasts.
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(activity,
						Session.getActiveSession(),
						params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
								   FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(activity,
										"Posted story, id: " + postId,
										Toast.LENGTH_SHORT).show();
							} else {
								// No post id means the publish was cancelled
								Toast.makeText(activity.getApplicationContext(),
										"Publish cancelled",
										Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// The SDK signals a dialog the user dismissed through this exception
							// type, which is treated the same as a result with no post id.
							Toast.makeText(activity.getApplicationContext(),
									"Publish cancelled",
									Toast.LENGTH_SHORT).show();
						} else {
							// Any other error
							Toast.makeText(activity.getApplicationContext(),
									"Error posting story",
									Toast.LENGTH_SHORT).show();
						}
					}

				})
				.build();
		feedDialog.show();
	}

	public static void postOnWall(Activity activity, String title, Question question, Object caption) {

		// Question text followed by the answers joined with "or"
		String content = question.getQuestionText();
		// The first answer is preceded by a space and each later one by the localized "or" word.
		// For example, "Best pet?" with answers "Cat" and "Dog" gives "Best pet? Cat <or> Dog".
		// With no answers, the content is the question text alone.
		boolean isFirstAnswer = true;

		for (QuestionAnswer answer: question.getAnswers()) {
			if (!isFirstAnswer) content = content + " " + activity.getString(R.string.or) + " ";
			else content = content + " ";
			isFirstAnswer = false;
			content = content + answer.getAnswerText();

		}

		postOnWall(activity, activity.getString(R.string.do_u_know), content, null);

	}
}
