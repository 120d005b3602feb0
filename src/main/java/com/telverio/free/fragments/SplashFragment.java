/*
 * Shows the splash logo, spins it each time the fragment resumes, and absorbs taps so they do not
 * reach views underneath. The host must be a MainActivity, because onCreate casts getActivity() to
 * that type.
 */
package com.telverio.free.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.telverio.free.R;
import com.telverio.free.activities.MainActivity;

public class SplashFragment extends Fragment
{
  private static final String TAG = "SplashFragment";

  private MainActivity mActivity;
  ImageView mSplash;

  public SplashFragment()
  {
  }

  @Override
  public void onCreate(Bundle instanceBundle)
  {
    super.onCreate(instanceBundle);
    mActivity = (MainActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_splash, container, false);
    mSplash = (ImageView) rootView.findViewById(R.id.logo);

    // Swallows clicks on the splash screen
    View.OnClickListener clickEvent = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {

      }
    };

    // The logo and the root share one no-op listener; setting a listener also makes each view
    // clickable, which is what stops taps from passing through.
    mSplash.setOnClickListener(clickEvent);
    rootView.setOnClickListener(clickEvent);


    return rootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Two full turns (0 to 720 degrees) about the logo's own center, since both pivots are 0.5
    // relative to itself; with a linear interpolator and 1000 ms this is a steady 720 degrees per
    // second, played once.
    Animation anim = new RotateAnimation(0f, 720f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setInterpolator(new LinearInterpolator());
    anim.setRepeatCount(0);
    anim.setDuration(1000);

    mSplash.startAnimation(anim);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Detaches the animation while paused; onResume starts a new one.
    mSplash.setAnimation(null);
  }
}
