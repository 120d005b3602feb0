/*
 * Shows the friends list fragment for inviting contacts without a question. On first creation it
 * adds the fragment over the whole content area; after recreation it fetches the fragment that was
 * restored there.
 */
package com.telverio.free.activities;

import android.os.Bundle;

import com.telverio.free.R;
import com.telverio.free.fragments.FriendsListFragment;
import com.telverio.free.fragments.interfaces.ContactListFragment;

public class InviteFriendsNoQuestionActivity extends AbstractFragmentActivity {
   private static final String TAG = InviteFriendsNoQuestionActivity.class.getName();

   /**
    * Typed as ContactListFragment, so the fragment found after recreation must be of that type for
    * the cast to succeed.
    */
   private ContactListFragment contactListFragment;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_edit_question_asked_persons);
      if (savedInstanceState == null) {
         contactListFragment = new FriendsListFragment();
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, contactListFragment)
               .commitAllowingStateLoss();
      } else {
         contactListFragment = (ContactListFragment) getSupportFragmentManager().findFragmentById(
               android.R.id.content);
      }

   }
}
