/*
 * Covers the friends screens with Ann signed in. The full list opens empty, clears the new-user
 * badge, fills from the API through the reload menu item and links to the question editor. The
 * screen for inviting without a question lists friends that are already stored.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.activities.EditQuestionActivity;
import com.telverio.free.activities.FriendsListActivity;
import com.telverio.free.activities.InviteFriendsNoQuestionActivity;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: the friends list. */
public class FriendsListTest extends AppTest {

    @Test
    public void emptyListReloadsFromTheApiAndResetsTheBadge() {
        long me = signedIn();
        // One new-user notification is pending, so the check after opening shows that the screen
        // resets it to 0.
        SharedPrefHelper.addNewUserNotification(app);
        // These friends exist only on the server, not in the local database, so the list opens
        // empty.
        service.createFriend(new Friend("1002", null, "Bob Ray").toJson(), me, "1001");
        service.createFriend(new Friend("1003", null, "Cy Dee").toJson(), me, "1001");

        FriendsListActivity activity = Robolectric.setupActivity(FriendsListActivity.class);
        assertEquals(0, SharedPrefHelper.getNewUsersNotifications(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());

        // The reload item starts the fetch; settle runs it and posts the result to the list.
        menu(activity, R.id.action_load_friends);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.friends_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Ray", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        // The second line of the row, under the email view id, shows rank and XP from the server.
        assertEquals("Rank 1, XP 0", ((TextView) row.findViewById(R.id.contact_email)).getText().toString());
        // Rows on this screen hide the send-question button.
        assertEquals(View.GONE, row.findViewById(R.id.button_send_question).getVisibility());
        // Both fetched friends are now stored locally and counted as app friends.
        assertEquals(2, new DaoFriendObjectHelper(app).getTelverioFriendsCount());

        menu(activity, R.id.action_question_add);
        assertEquals(EditQuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsWithoutAQuestionShowStoredFriends() {
        signedIn();
        // Unlike the first test, friend() stores Bob locally, so this screen lists him without any
        // load.
        friend("1002", "Bob Ray");
        InviteFriendsNoQuestionActivity activity = Robolectric.setupActivity(InviteFriendsNoQuestionActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.friends_list);
        assertEquals(1, list.getAdapter().getCount());
        // This checks for anything other than VISIBLE, so the empty view may be either INVISIBLE
        // or GONE.
        assertTrue(activity.findViewById(R.id.empty_list).getVisibility() != View.VISIBLE);
    }
}
