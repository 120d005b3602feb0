/*
 * Routes the action bar Up item back to OptionsActivity and hands every other menu item to the
 * default Fragment handling, so subclasses inherit one shared Up behaviour.
 */
package com.telverio.free.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.telverio.free.activities.OptionsActivity;

/**
 * Base fragment that handles the action bar home item.
 */
public class AbstractFragment extends Fragment {

    protected FragmentActivity mActivity;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        boolean returnStatus;

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up key clicked in action bar
                Intent optionsIntent = new Intent(mActivity, OptionsActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, an OptionsActivity already on the back stack has
                // the activities above it finished and receives this intent itself instead of a
                // new copy being stacked.
                optionsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(optionsIntent);
                returnStatus = true;
                break;
            default:
                // Returning the base result lets the host activity or other fragments still handle
                // the item.
                returnStatus = super.onOptionsItemSelected(item);
        }

        return returnStatus;
    }
}
