/*
 * Shows team-member friends with their name and an xp-and-rank line filled from a string template.
 * When a contact-list fragment is given, each row also gets a send button, disabled for friends
 * already in the question's friend list. Clicking it disables the button and passes the friend and
 * the button to the fragment's sendInviteRequestToFriend. Rows reuse recycled views through a
 * ViewHolder stored as the view's tag.
 */
package com.telverio.free.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.fragments.interfaces.ContactListFragment;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;

import java.util.List;

public class TelverioTeamMembersContactsAdapter extends BaseAdapter {
	private static final String TAG = TelverioTeamMembersContactsAdapter.class
			.getName();

	// Data
	private List<Friend> mFriends;
	/**
	 * Consulted only when a fragment is present, so it must be non-null whenever one is.
	 */
	private Question mQuestion;

	private LayoutInflater mInflater;
	private final Activity mActivity;
	/**
	 * A null fragment hides the send button on every row.
	 */
	private ContactListFragment mContactListFragment;

	public TelverioTeamMembersContactsAdapter(Activity activity,
			List<Friend> friends, ContactListFragment contactListFragment,
			Question question) {
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mContactListFragment = contactListFragment;
		mFriends = friends;
		mQuestion = question;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Logs each bind together with the recycled view, or null when a new row is about to be
		// inflated.
		Log.v(TAG, "View reloaded: " + convertView);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.telverio_contact_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.contact_name);
			// The xp-and-rank text is placed in the view with the contact_email id.
			holder.xpAndRank = (TextView) convertView
					.findViewById(R.id.contact_email);
			holder.sendButton = (Button) convertView
					.findViewById(R.id.button_send_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend friend = mFriends.get(position);
		holder.name.setText(friend.getName());

		// "#rank" is replaced first, then "#xp"; with rank 2 and xp 350 the template's
		// placeholders read "2" and "350".
		String friendsText = mActivity
				.getString(R.string.friends_list_xp_and_rank);
		friendsText = friendsText.replace("#rank",
				String.valueOf(friend.getRank()));
		friendsText = friendsText.replace("#xp",
				String.valueOf(friend.getXp()));
		holder.xpAndRank.setText(friendsText);

		// Handle send button
		if (mContactListFragment == null) {
			holder.sendButton.setVisibility(View.GONE);
		} else {
			// Membership uses Friend's equals through List.contains.
			if (mQuestion.getFriends().contains(friend)) {
				holder.sendButton.setEnabled(false);
			} else {
				// Set explicitly in both branches because a recycled button may keep the enabled
				// state of the friend it showed before.
				holder.sendButton.setEnabled(true);
			}
			holder.sendButton.setVisibility(View.VISIBLE);
			// The tag holds the friend currently bound to the row, which the click handler reads
			// back.
			holder.sendButton.setTag(friend);
			holder.sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling first stops a second tap from sending the same invite again; the
					// next bind recomputes the state from the question's friend list.
					v.setEnabled(false);
					Friend friend = (Friend) v.getTag();
					mContactListFragment.sendInviteRequestToFriend(friend,
							(Button) v);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView xpAndRank;
		Button sendButton;
	}
}
