/*
 * Acts as the entry screen: it shows a splash fragment and, after a fixed delay, swaps in the
 * login fragment and records that swap on the back stack. It also reports start and stop to Google
 * Analytics and begins ad caching. A single Handler carries the delayed swap, and onDestroy clears
 * it.
 */
package com.telverio.free.activities;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telverio.free.fragments.LoginFragment;
import com.telverio.free.fragments.SplashFragment;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class MainActivity extends AbstractFragmentActivity {
   private static final String TAG = MainActivity.class.getName();

   /**
    * Used to find a splash fragment restored after recreation, so that fragment is reused instead
    * of a second one being added.
    */
   private static final String SPLASH_TAG = SplashFragment.class.getName();

   /**
    * Milliseconds before the login screen replaces the splash.
    */
   private static final long SPLASH_TIMEOUT = 3000;

   private final Handler mHandler = new Handler();

   @Override
   public void onStart() {
      super.onStart();

      GoogleAnalytics.getInstance(this).reportActivityStart(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A splash timeout still pending must not commit to the destroyed activity.
      mHandler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Sets the publisher key and then starts caching ads, which QuestionToAnswerActivity checks
      // for readiness later.
      AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
      AdBuddiz.cacheAds(this);

      SplashFragment splash = (SplashFragment) getSupportFragmentManager().findFragmentByTag(SPLASH_TAG);
      if (splash == null) {
         splash = new SplashFragment();
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash, SPLASH_TAG).commit();
      }

      // Replace the splash screen with the login screen after the timeout
      mHandler.postDelayed(new Runnable() {
         @Override
         public void run() {

            // The delay is posted again on every onCreate, including after recreation; looking the
            // login fragment up by LOGIN_TAG first means one that is already present is left as it
            // is.
            LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN_TAG);
            if (fragment == null) {
               fragment = new LoginFragment();
               // Because the swap is on the back stack, Back pops the login fragment and brings
               // the splash back. commitAllowingStateLoss stops a timer that fires after state was
               // saved, for example while the app is in the background, from throwing.
               getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, LoginFragment.LOGIN_TAG).addToBackStack(TAG)
                     .commitAllowingStateLoss();
            }
         }
      }, SPLASH_TIMEOUT);
   }
}
