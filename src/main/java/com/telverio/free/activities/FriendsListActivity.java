/*
 * Shows the friends list fragment full screen. Picking the add-question menu item starts
 * EditQuestionActivity without a question id, so the editor opens with a new empty question.
 */
package com.telverio.free.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telverio.free.R;
import com.telverio.free.fragments.FriendsListFragment;

public class FriendsListActivity extends AbstractFragmentActivity {
	private static final String TAG = FriendsListActivity.class.getName();

	private FriendsListFragment mainFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on first creation; on recreation the restored fragment is
		// fetched from the content container.
		if (savedInstanceState == null) {
			mainFragment = new FriendsListFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mainFragment)
					.commit();
		} else {
			mainFragment = (FriendsListFragment) getSupportFragmentManager().findFragmentById(
					android.R.id.content);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu is shown; this method inflates no items itself.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.action_question_add:
			Intent intent = new Intent(this, EditQuestionActivity.class);

			startActivity(intent);
			result = true;
			break;
		default:
			// Any other item goes to the parent, and its answer is passed on as whether the item
			// was handled.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
