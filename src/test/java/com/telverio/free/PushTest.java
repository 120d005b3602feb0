/*
 * Delivers push messages as a broadcast with the RECEIVE action, checks that it starts
 * GcmGlobalIntentService, then runs that service's handleIntent synchronously. A message
 * "question:" plus a remote id makes the service fetch and store the question and post one
 * notification that opens the answer screen for the stored row. Plain text, id 0, and the
 * send_error and deleted_messages types post nothing and store nothing.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telverio.free.activities.QuestionToAnswerActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionToAnswerFragment;
import com.telverio.free.gcm.GcmGlobalIntentService;
import com.telverio.free.model.Question;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: a push names a question; it is fetched when unknown and shown as a notification. */
public class PushTest extends AppTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(Intent message) {
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // Running the main looper delivers the broadcast to its receiver; only after that is the
        // service start recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmGlobalIntentService.class.getName(), started.getComponent().getClassName());
        // The fetch and the notification are done before the service lets the wake lock go.
        Robolectric.buildIntentService(GcmGlobalIntentService.class, started).create().handleIntent();
    }

    @Test
    public void aPushedQuestionIsFetchedStoredAndOpensFromItsNotification() {
        long me = signedIn();
        long bob = friend("1002", "Bob Ray").getRemoteId();
        // The question is authored by friend 1002 and sent to the signed-in user on the service
        // only, so nothing is stored locally until the push.
        long questionId = service.saveQuestion(question("Sky?", "blue", "green").toJson(), bob);
        sendToAnn(me, bob, questionId);

        push(new Intent().putExtra("message", "question:" + questionId));

        Question stored = new DaoQuestionObjectHelper(app).getQuestionByRemoteId(questionId);
        assertNotNull(stored);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification's text is the question's text.
        assertEquals("Sky?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuestionToAnswerActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries the local id of the stored row, not the remote id from
        // the message.
        assertEquals(stored.getId(), open.getLongExtra(QuestionToAnswerActivity.QUESTION_ID, 0));
        QuestionToAnswerActivity activity = Robolectric.buildActivity(QuestionToAnswerActivity.class, open).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuestionToAnswerFragment);
    }

    @Test
    public void malformedMessagesAndOtherTypesPostNothing() {
        signedIn();
        push(new Intent().putExtra("message", "hello"));
        push(new Intent().putExtra("message", "question:0"));
        // A well-formed payload still posts nothing when message_type is send_error or
        // deleted_messages.
        push(new Intent().putExtra("message", "question:5").putExtra("message_type", "send_error"));
        push(new Intent().putExtra("message", "question:5").putExtra("message_type", "deleted_messages"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(0, new DaoQuestionObjectHelper(app).getAllQuestionsCount());
    }
}
