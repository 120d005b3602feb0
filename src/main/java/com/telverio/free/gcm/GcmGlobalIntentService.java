/*
 * Handles push messages from Google Cloud Messaging on the IntentService worker thread and turns
 * question messages into a status-bar notification. onHandleIntent passes intents with extras to
 * handleGcmMessage, then releases the wake lock that GcmBroadcastReceiver took. For a data
 * message, the question's remote id is parsed from the text and looked up in the local database.
 * If it is not there, the question list is downloaded and stored before a second lookup.
 * sendNotification then posts a notification that opens QuestionToAnswerActivity with the
 * question's local id.
 */
package com.telverio.free.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telverio.free.R;
import com.telverio.free.activities.QuestionToAnswerActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.model.Question;
import com.telverio.free.model.UserProfile;

import java.util.List;

import retrofit.RetrofitError;

public class GcmGlobalIntentService extends IntentService
{
  private static final String TAG = GcmGlobalIntentService.class.getName();
  private static final String MESSAGE = "message";

  public static final String QUESTION_ID = "question_to_answer_id";
  /**
   * Every notification uses this id, so a new one replaces any earlier one still shown.
   */
  public static final int NOTIFICATION_ID = 1;


  public GcmGlobalIntentService()
  {
    super("GcmGlobalIntentService");
  }

  protected void onHandleIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();

    if (!extras.isEmpty())
    {
      handleGcmMessage(intent);
    }
    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  private boolean handleGcmMessage(Intent intent)
  {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // Separates send errors, server-side deletions and ordinary data messages; any other type
    // falls through and returns true.
    String messageType = gcm.getMessageType(intent);

    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
    {
      Log.e(TAG, "Send error: " + extras.toString());
    }
    else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
    {
      Log.e(TAG, "Deleted messages on server: " + extras.toString());
    }
    else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
    {
      String message = extras.getString(MESSAGE, null);
      Log.v(TAG, "Incomming message: " + message);

      // The id is the text after the first colon: "question:42" splits into ["question", "42"] and
      // gives 42. A message with no colon yields one piece and is rejected, and extra segments are
      // ignored, so "a:42:b" also gives 42.
      String parsed[] = message.split(":");
      Long questionId = 0L;
      if (parsed.length <= 1 || parsed[1] == null)
      {
        Log.e(TAG, "Wrong question id in message");
        return false;
      }
      questionId = Long.valueOf(parsed[1]);
      Log.v(TAG, "Question id: " + questionId);

      if(questionId == 0)
      {
        Log.e(TAG, "Invalid question id: " + questionId);
        return false;
      }

      //Check if question already exists in database
      final DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(getApplicationContext());
      // Looks up by the server-side id from the message, not by the local row id.
      Question question = daoQuestionObjectHelper.getQuestionByRemoteId(questionId);

      if (question == null)
      {
        // Loaded here on the service's worker thread, so the wake lock is held until the
        // notification is posted.
        DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(getApplicationContext());
        // The stored profile supplies the remote and Facebook ids for the list request.
        UserProfile userProfile = daoUserProfileObjectHelper.getUserProfile();
        RestClient.TelverioAPIService service = RestClient.getAPIService();
        try {
          // Get question
          Question q = service.getQuestion(questionId);
          Log.v(TAG, "Question: " + q);
          // Get all questions to answer and save them
          List<Question> questions = service.getQuestions(userProfile.getRemoteId(), userProfile.getFacebookId());
          daoQuestionObjectHelper.createQuestionsIfNotExist(questions);
          // Stays null, and no notification is shown, if the question is not in the refreshed
          // list.
          question = daoQuestionObjectHelper.getQuestionByRemoteId(questionId);
        } catch (RetrofitError error) {
          // On a network error, question stays null and no notification is posted.
          Log.e(TAG, "RetrofitError: " + error);
        }

        Log.v(TAG, "Notification question: " + question);
        if (question != null){
          sendNotification(question);
        }
      }
      else
      {
        sendNotification(question);
      }
    }

    return true;
  }


  private void sendNotification(Question question)
  {
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Intent intent = new Intent(this, QuestionToAnswerActivity.class);
    // Carries the local database id, not the remote id from the message.
    intent.putExtra("questionId", question.getId());
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its extras,
    // so a tap opens the question from the most recent notification.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    String contentText = this.getString(R.string.gcm_no_question_message);
    if(question != null)
    {
      contentText = question.getQuestionText();
    }

    // Big-text style shows the full question text when the notification is expanded; the plain
    // content text is used when it is collapsed.
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(this.getString(R.string.app_name))
    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
    .setContentText(contentText);

    mBuilder.setContentIntent(contentIntent);
    Notification notification = mBuilder.build();
    notification.flags |= Notification.FLAG_AUTO_CANCEL;  // Do notification automatically clean
    mNotificationManager.notify(NOTIFICATION_ID, notification);
  }
}
