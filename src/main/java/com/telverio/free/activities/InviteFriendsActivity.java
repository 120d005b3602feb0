/*
 * Lets the user invite others to a question. It loads the question from the intent id and, only
 * when that question is found, puts a drop-down list in the action bar and shows the friends
 * contact list in the layout's container. Picking an entry replaces that fragment; the third entry
 * also tries to open a Facebook Messenger share dialog built from string resources, and shows a
 * toast when the dialog cannot be presented. On restore, the drop-down position is read back from
 * saved state if the key is present.
 */
package com.telverio.free.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.telverio.free.R;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.TelverioFriendsContactsListFragment;
import com.telverio.free.fragments.TelverioTeamContactsListFragment;
import com.telverio.free.model.Question;

public class InviteFriendsActivity extends AbstractFragmentActivity implements
		ActionBar.OnNavigationListener {
	private static final String TAG = InviteFriendsActivity.class.getName();

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * Stays null when the id is absent or unknown; in that case no navigation list or fragment is
	 * set up, and only the layout is shown.
	 */
	private Question mQuestion;

	public static final String QUESTION_ID = "questionId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_question_asked_persons);
		// 0 means the extra was absent.
		long questionId = getIntent().getLongExtra(QUESTION_ID, 0);

		if (questionId == 0) {
			Log.e(TAG, "questionId is null");
		} else {
			mQuestion = new DaoQuestionObjectHelper(this)
					.getQuestionById(questionId);

			if (mQuestion == null) {
				Log.e(TAG, "Question is null");
			} else {
				// Friends, team and Messenger in the action bar's list; a pick runs
				// onNavigationItemSelected.
				ActionBar actionBar = getActionBar();
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionBar.setListNavigationCallbacks(ArrayAdapter.createFromResource(this,
						R.array.invite_navigation, android.R.layout.simple_spinner_dropdown_item), this);

				// The friends fragment is tagged with TAG, so a recreated activity finds the
				// restored one and does not add a second.
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(TAG);
				if (fragment == null) {
					fragment = new TelverioFriendsContactsListFragment();
					// commitAllowingStateLoss lets the commit go through even after state has been
					// saved, and that commit is lost if the activity is later restored.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment, TAG).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the previously serialized current dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	/**
	 * Adds nothing of its own to the bundle, so the restore step above acts only when the key is
	 * already present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps the picked position to a freshly created fragment. Positions 0 and any unlisted
	 * position show friends, 1 shows the team list, and 2 shows friends and also starts the
	 * Messenger share. The new fragment replaces the container's content with no tag and no
	 * back-stack entry, and returning true marks the event as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new TelverioFriendsContactsListFragment();
			break;
		case 1:
			fragment = new TelverioTeamContactsListFragment();
			break;
		case 2:
			fragment = new TelverioFriendsContactsListFragment();
			sendMessageFromMessenger();
			break;

		default:
			fragment = new TelverioFriendsContactsListFragment();
			break;
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commitAllowingStateLoss();
		return true;
	}

	/**
	 * Fills the Messenger dialog's link, name, caption, picture and description from string
	 * resources; canPresent decides between presenting the dialog and showing a long toast with
	 * the no_facebook_messenger text.
	 */
	private void sendMessageFromMessenger() {
		FacebookDialog.MessageDialogBuilder messageBuilder = new FacebookDialog.MessageDialogBuilder(
				this).setLink(getString(R.string.invitation_message_link))
				.setName(getString(R.string.invitation_message_name))
				.setCaption(getString(R.string.invitation_message_caption))
				.setPicture(getString(R.string.invitation_message_picture))
				.setDescription(getString(R.string.invitation_message_description)).setFragment(null);

		if (messageBuilder.canPresent()) {
			FacebookDialog shareDialog = messageBuilder.build();
			shareDialog.present();
		} else {
			Log.e(TAG, "Nemas messenger.");
			Toast.makeText(
					this,
					getString(R.string.no_facebook_messenger),
					Toast.LENGTH_LONG).show();
		}
	}
}
