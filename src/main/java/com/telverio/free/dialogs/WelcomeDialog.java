package com.telverio.free.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.helpers.SharedPrefHelper;

/**
 * Welcome dialog that asks to add the Telverio team. The positive button calls the listener, and
 * the negative button stores the first-run flag.
 */
public class WelcomeDialog extends DialogFragment {

    public static final String TAG = WelcomeDialog.class.getSimpleName();

    private AddTelverioTeam mAddTelverioTeamListener;
    private ProgressBar mProgress;
    private TextView mTextView;
    private ImageView mPic;
    private Activity mActivity;

    public interface AddTelverioTeam {
        void addTelverioTeam();
    }

    /**
     * The listener lives only in a field, not in the arguments bundle. A fragment the system
     * recreates comes back with a null listener, so onClick checks for null.
     */
    public static WelcomeDialog newInstance(AddTelverioTeam addTelverioTeam) {
        WelcomeDialog frag = new WelcomeDialog();
        frag.setAddTelverioTeamListener(addTelverioTeam);
        return frag;
    }

    private void setAddTelverioTeamListener(AddTelverioTeam addTelverioTeam) {
        this.mAddTelverioTeamListener = addTelverioTeam;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        // Get the welcome layout view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View welcomeDialogView = inflater.inflate(
                R.layout.dialog_welcome, null);

        // Kept so the negative button handler has a Context to pass to SharedPrefHelper.
        mActivity = getActivity();

        // Back press and outside touches do not dismiss the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);

        /* Set the layout for the dialog */
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(R.string.welcome_title)
                .setView(welcomeDialogView);

        builder.setPositiveButton(R.string.ok_add_me,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Let the listener add the Telverio team
                        if (mAddTelverioTeamListener != null) {
                            mAddTelverioTeamListener.addTelverioTeam();
                        }

                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.ko_dont_like_you,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Update shared preference values
                        SharedPrefHelper.setFirstRun(mActivity, true);

                        dismiss();

                    }
                });

        return builder.create();
    }

}
