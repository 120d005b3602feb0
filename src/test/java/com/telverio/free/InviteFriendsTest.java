/*
 * Drives the screen that sends one stored question to contacts, against the service and API that
 * the shared test base sets up. Each test starts from the same state: a signed-in user, two
 * friends with Facebook ids 1002 and 1003, and a two-answer question that is saved locally, saved
 * on the service, then updated locally with its remote id. open() launches the activity for that
 * question's local id, and the helpers read the shown fragment's list row by row. A send is
 * checked two ways: sentTo asks the service what a user received, and sentHere counts the friend
 * links stored on the device.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoQuestionsFriendsObjectHelper;
import com.telverio.free.fragments.TelverioFriendsContactsListFragment;
import com.telverio.free.fragments.TelverioTeamContactsListFragment;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J7 and J8: sending a question to friends and to the Telverio team. */
public class InviteFriendsTest extends AppTest {

    /**
     * Remote id of the signed-in user, used as the question's author and as the caller of service
     * requests.
     */
    private long me;
    private Friend bob;
    private Friend cy;
    private Question question;
    /**
     * Set by open(); each call replaces it with a fresh activity, so a test that reopens reads the
     * new instance's views.
     */
    private InviteFriendsActivity activity;

    @Before
    public void aQuestionOnTheServerAndTwoFriends() {
        // Must run first: its returned id becomes the question's author before anything is saved.
        me = signedIn();
        bob = friend("1002", "Bob Ray");
        cy = friend("1003", "Cy Dee");
        question = question("Sky?", "blue", "green");
        question.setQuestionAuthorRemoteId(me);
        DaoQuestionObjectHelper questions = new DaoQuestionObjectHelper(app);
        // The returned stored instance replaces the field, so the local id that open() puts in the
        // intent is the database one.
        question = questions.createQuestionIfNotExist(question);
        question.setRemoteId(service.saveQuestion(question.toJson(), me));
        // Writing the remote id back keeps the local row in step with the service, which is the id
        // sentTo matches received questions against.
        questions.updateQuestion(question);
    }

    private void open() {
        Intent intent = new Intent(app, InviteFriendsActivity.class).putExtra(InviteFriendsActivity.QUESTION_ID, question.getId());
        // setup() takes the activity through create, start and resume; settle() then lets pending
        // work finish before any assertion.
        activity = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();
        settle();
    }

    private Fragment shown() {
        // Navigation swaps the fragment in the container, so every call looks it up again instead
        // of caching it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list's rows: name, and the send button. */
    private List<View> rows() {
        ListView list = (ListView) shown().getView().findViewById(R.id.question_asked_people);
        List<View> rows = new ArrayList<View>();
        // Each row is built from the adapter with no view to reuse, so every item yields a view
        // even if the list was never laid out; with no adapter the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private View row(String name) {
        for (View row : rows()) {
            // Matches the whole displayed name exactly, so callers pass the text as shown,
            // including any suffix such as the one on team rows.
            if (((TextView) row.findViewById(R.id.contact_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Fails at the lookup instead of returning null, so an absent contact is reported by name.
        throw new AssertionError("no row " + name);
    }

    private boolean sentTo(long userRemoteId, String facebookId) {
        // True only if some question the service returns for this user carries this test's remote
        // id.
        for (Question received : service.getQuestions(userRemoteId, facebookId)) {
            if (received.getRemoteId() == question.getRemoteId()) {
                return true;
            }
        }
        return false;
    }

    private int sentHere() {
        // Counts the links stored on the device, independent of what the service holds.
        return new DaoQuestionsFriendsObjectHelper(app).getFriendsForQuestion(question).size();
    }

    @Test
    public void listNavigationSwitchesBetweenFriendsAndTeam() {
        open();
        ActionBar actionBar = activity.getActionBar();
        // List navigation with three entries, and the first entry shows the friends list.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertEquals(3, actionBar.getNavigationItemCount());
        assertTrue(shown() instanceof TelverioFriendsContactsListFragment);

        actionBar.setSelectedNavigationItem(1);
        settle();
        assertTrue(shown() instanceof TelverioTeamContactsListFragment);

        // The third entry brings no fragment of its own: the friends fragment stays and a toast
        // shows the no_facebook_messenger string.
        actionBar.setSelectedNavigationItem(2);
        settle();
        assertTrue(shown() instanceof TelverioFriendsContactsListFragment);
        assertEquals(activity.getString(R.string.no_facebook_messenger), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendToOneFriendThenToAllStoresEachFriendOnce() {
        // XP and rank are stored before opening so the row's second line shows them: rank 2 and XP
        // 20 render as "Rank 2, XP 20".
        bob.setXp(20);
        bob.setRank(2);
        new DaoFriendObjectHelper(app).update(bob);
        open();
        View bobsRow = row("Bob Ray");
        assertEquals("Rank 2, XP 20", ((TextView) bobsRow.findViewById(R.id.contact_email)).getText().toString());
        // One click sends only to that friend: the service has it for 1002 and not for 1003, and
        // one link is stored.
        bobsRow.findViewById(R.id.button_send_question).performClick();
        settle();
        assertEquals(activity.getString(R.string.friend_invited), ShadowToast.getTextOfLatestToast());
        assertTrue(sentTo(bob.getRemoteId(), "1002"));
        assertFalse(sentTo(cy.getRemoteId(), "1003"));
        assertEquals(1, sentHere());

        // Send to all without reopening: the question in memory does not know Bob yet, the
        // stored link keeps him once.
        menu(activity, R.id.action_send_to_all);
        settle();
        assertTrue(sentTo(cy.getRemoteId(), "1003"));
        // Two links, not three: send-to-all reaches both friends, but the link already stored for
        // 1002 is kept once.
        assertEquals(2, sentHere());

        // Opened again, the question knows both: their buttons are disabled.
        open();
        assertFalse(row("Bob Ray").findViewById(R.id.button_send_question).isEnabled());
        assertFalse(row("Cy Dee").findViewById(R.id.button_send_question).isEnabled());
    }

    @Test
    public void sendToAllWithTheApiDownSendsNothingOnEitherList() {
        // A team member is stored locally so the team list has someone to send to once it is
        // selected.
        Friend mia = new Friend("telverio-team-1", null, "Mia");
        mia.setTelverioTeamMember(true);
        new DaoFriendObjectHelper(app).createFriendIfNotExists(mia);
        open();
        // With the API stopped, send-to-all is tried on the friends list and then on the team
        // list, and neither stores a link; the finally block restarts the API for the next test.
        api.stop();
        try {
            menu(activity, R.id.action_send_to_all);
            settle();
            activity.getActionBar().setSelectedNavigationItem(1);
            settle();
            menu(activity, R.id.action_send_to_all);
            settle();
            assertEquals(0, sentHere());
        } finally {
            startApi();
        }
    }

    @Test
    public void reloadBringsFriendsFromTheApi() {
        Friend dee = new Friend("1004", null, "Dee Fox");
        // The third friend exists only on the service, under the signed-in user's remote id, so
        // only a reload can bring it in.
        service.createFriend(dee.toJson(), me, "1001");
        open();
        // Two local friends before the reload, three after, and the new one is stored with a
        // nonzero remote id.
        assertEquals(2, rows().size());

        menu(activity, R.id.action_reload_friends);
        settle();
        assertEquals(3, rows().size());
        assertTrue(new DaoFriendObjectHelper(app).getFriendByFacebookId("1004").getRemoteId() != 0);
    }

    @Test
    public void afterAReloadSentFriendsStayDisabledAndASendLinksTheStoredFriend() {
        // A stored XP of 20 lets the later assertion tell stored figures from the service's "Rank
        // 1, XP 0".
        cy.setXp(20);
        new DaoFriendObjectHelper(app).update(cy);
        open();
        row("Bob Ray").findViewById(R.id.button_send_question).performClick();
        settle();
        menu(activity, R.id.action_reload_friends);
        settle();
        // The friend sent to before the reload stays disabled in the rebuilt list, while the other
        // stays enabled.
        assertFalse(row("Bob Ray").findViewById(R.id.button_send_question).isEnabled());
        assertTrue(row("Cy Dee").findViewById(R.id.button_send_question).isEnabled());
        // The server's figures, not the stored ones.
        assertEquals("Rank 1, XP 0", ((TextView) row("Cy Dee").findViewById(R.id.contact_email)).getText().toString());

        row("Cy Dee").findViewById(R.id.button_send_question).performClick();
        settle();
        assertEquals(2, sentHere());
        // The send after the reload links the friend already stored for 1003, so the stored list
        // reaches two and contains that friend.
        assertTrue(new DaoQuestionsFriendsObjectHelper(app).getFriendsForQuestion(question).contains(cy));
    }

    @Test
    public void messengerInviteShowsAToastOrPresents() {
        open();
        menu(activity, R.id.action_invite_from_facebook);
        assertEquals(activity.getString(R.string.no_facebook_messenger), ShadowToast.getTextOfLatestToast());
        // Without the property no activity is started, only the toast.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // With facebook.apps set to "true" the same menu item starts an ACTION_SEND intent aimed
        // at package com.facebook.orca.
        System.setProperty("facebook.apps", "true");
        menu(activity, R.id.action_invite_from_facebook);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
    }

    @Test
    public void teamListReloadsAndSendsToOneMemberAndToAll() {
        open();
        // Second navigation entry selects the team list.
        activity.getActionBar().setSelectedNavigationItem(1);
        settle();
        // Before a reload the team list shows the friends already on the service.
        row("Bob Ray").findViewById(R.id.button_send_question).performClick();
        settle();
        assertTrue(sentTo(bob.getRemoteId(), "1002"));

        menu(activity, R.id.action_reload_friends);
        settle();
        // After the reload the team list has two rows, and both members can be read back from the
        // database by Facebook id.
        assertEquals(2, rows().size());
        Friend mia = new DaoFriendObjectHelper(app).getFriendByFacebookId("telverio-team-1");
        Friend leo = new DaoFriendObjectHelper(app).getFriendByFacebookId("telverio-team-2");
        assertTrue(mia.isTelverioTeamMember());
        row("Mia (Telverio team)").findViewById(R.id.button_send_question).performClick();
        settle();
        // Sending to one member reaches only that member on the service.
        assertTrue(sentTo(mia.getRemoteId(), "telverio-team-1"));
        assertFalse(sentTo(leo.getRemoteId(), "telverio-team-2"));

        menu(activity, R.id.action_send_to_all);
        settle();
        assertTrue(sentTo(leo.getRemoteId(), "telverio-team-2"));
        assertFalse(sentTo(cy.getRemoteId(), "1003"));
        // Three links in all: the friend sent to earlier and both team members; send-to-all on the
        // team list reaches the remaining member but not friend 1003.
        assertEquals(3, sentHere());
    }
}
