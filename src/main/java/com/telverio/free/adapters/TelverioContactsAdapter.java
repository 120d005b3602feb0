/*
 * Lists friends with their name and an xp-and-rank line, and, when a contact-list fragment is
 * supplied, a per-row button that sends the given question to that friend. Each button is enabled
 * only for friends not yet in the question's friend list. A click disables the button and hands
 * the friend and the button to the fragment's sendInviteRequestToFriend. Rows reuse recycled views
 * through a ViewHolder kept in the view tag.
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

public class TelverioContactsAdapter extends BaseAdapter {
	private static final String TAG = TelverioContactsAdapter.class.getName();
	
	// Data
	private List<Friend> mFriends;
	/**
	 * Its friend list decides each button's enabled state; it is read only when a fragment is
	 * present, so it must be non-null in that case.
	 */
	private Question mQuestion;
	
	private LayoutInflater mInflater;
	private final Activity mActivity;
	/**
	 * When null, every send button is hidden and no question lookups happen.
	 */
	private ContactListFragment mContactListFragment;
	
	public TelverioContactsAdapter(Activity activity, List<Friend> friends,
			ContactListFragment contactListFragment,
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
		Log.v(TAG, "View reloaded: " + convertView);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.telverio_contact_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			// The xp-and-rank line is written into the view with the contact_email id.
			holder.xpAndRank = (TextView) convertView.findViewById(R.id.contact_email);
			holder.sendButton = (Button) convertView.findViewById(R.id.button_send_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend friend = mFriends.get(position);
		holder.name.setText(friend.getName());
		
		// The template's "#rank" and "#xp" placeholders are replaced in turn; with rank 5 and xp
		// 1200 they become "5" and "1200", and a template lacking a placeholder keeps that part
		// unchanged.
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
			// List.contains compares with Friend's equals, so the button state depends on how
			// friends compare.
			if (mQuestion.getFriends().contains(friend)) {
				holder.sendButton.setEnabled(false);
			} else {
				// Both branches set the state explicitly because a recycled row may still carry
				// another friend's disabled button.
				holder.sendButton.setEnabled(true);
			}
			holder.sendButton.setVisibility(View.VISIBLE);
			// The friend goes on the button's tag so the click handler reads the friend from the
			// latest bind, not from the first one.
			holder.sendButton.setTag(friend);
			holder.sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button is disabled before the request so that repeated taps do not send
					// twice; on a later bind its state is worked out again from the question's
					// friend list.
					v.setEnabled(false);
					Friend friend = (Friend) v.getTag();
					mContactListFragment.sendInviteRequestToFriend(friend, (Button) v);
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
