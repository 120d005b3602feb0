package com.telverio.free.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telverio.free.R;
import com.telverio.free.api.RestClient;
import com.telverio.free.helpers.SharedPrefHelper;

import java.io.IOException;
import java.util.Locale;

import retrofit.RetrofitError;

/**
 * Handles GCM setup for one Activity: the Play Services check, the cached registration id, and
 * registering with GCM and with the app's API.
 */
public class GCMHelper
{
  /**
   * Request code for the Play Services error dialog. The dialog's result comes back to the
   * activity's onActivityResult with this code.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
  protected static final String TAG = GCMHelper.class.getName();

  private Context mContext;
  private GoogleCloudMessaging gcm;
  private String registrationId;
  private Activity mActivity;

  public GCMHelper(Activity activity)
  {
    this.mContext          = activity;
    this.mActivity         = activity;
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to download the APK from
   * the Google Play Store or enable it in the device's system settings.
   */
  public boolean checkPlayServices()
  {
    // Starts as a non-success status, so if the availability check throws, the method returns
    // false.
    int status = ConnectionResult.INTERNAL_ERROR;
    try
    {
      status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
    }
    catch (IllegalStateException e)
    {
      Log.e(TAG, "Something wrong with GCM: " + e.getMessage());
    }

    if (status != ConnectionResult.SUCCESS)
    {
      // Even when the error can be recovered, the method returns false for this call. The user
      // must act in the dialog first.
      if (GooglePlayServicesUtil.isUserRecoverableError(status))
      {
        Dialog errorNotification = GooglePlayServicesUtil.getErrorDialog(status, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST);
        errorNotification.show();
      }
      else
      {
        Log.i(TAG, "This device is not supported.");
      }
      return false;
    }
    return true;
  }

  /**
   * Gets the current registration ID for application on GCM service, if there is one.
   *
   * @return registration ID, or null if there is no existing
   * registration ID.
   */
  public String getRegistrationId()
  {
    String registrationId = SharedPrefHelper.getGcmRegistrationId(mContext);
    if (registrationId == null || registrationId.isEmpty())
    {
      Log.i(TAG, "Registration not found.");
      return null;
    }
    // Check if app was updated; if so, it must clear the registration ID
    // since the existing regID is not guaranteed to work with the new
    // app version.
    int registeredVersion = SharedPrefHelper.getGcmAppVersion(mContext);
    int currentVersion = GCMHelper.getAppVersion(mContext);
    if (registeredVersion != currentVersion)
    {
      Log.i(TAG, "App version changed.");
      // Clearing the stored id means later calls also return null until registerInBackground
      // stores a new one.
      SharedPrefHelper.setGcmRegistrationId(mContext, null);
      return null;
    }
    return registrationId;
  }

  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private static int getAppVersion(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Should never happen
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * Registers the application with GCM servers asynchronously.
   * <p>
   * Stores the registration ID and the app versionCode in the application's
   * shared preferences.
   */
  public void registerInBackground()
  {
    new AsyncTask<Void, Integer, String>()
    {
      @Override
      protected String doInBackground(Void... params)
      {
        String msg = null;
        try
        {
          // The GCM instance is created once and reused by later calls on this helper.
          if (gcm == null)
          {
            gcm = GoogleCloudMessaging.getInstance(mContext);
          }
          // register is a blocking network call, which is why it runs in doInBackground.
          registrationId = gcm.register(mActivity.getString(R.string.gcm_sender_id));
          msg = "Device registered";

          // Send the registration ID to the backend.
          sendRegistrationIdToBackend(registrationId);
        }
        catch (IOException ex)
        {
          // On failure, registrationId keeps its previous value, which is null on the first
          // attempt. onPostExecute stores it either way.
          msg = "Error :" + ex.getMessage();
        }
        return msg;
      }

      @Override
      protected void onPostExecute(String msg)
      {
        Log.v(TAG, "Message: " + msg + "\n");
        // The version is stored next to the id so getRegistrationId can detect an app update.
        SharedPrefHelper.setGcmAppVersion(mContext, getAppVersion(mContext));
        SharedPrefHelper.setGcmRegistrationId(mContext, registrationId);
      }
    }.execute();
  }

  private void sendRegistrationIdToBackend(String registrationId)
  {
    Log.v(TAG, "Sending registration id to backend");

    final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    // The device id is cached in preferences. TelephonyManager is only asked when nothing is
    // stored yet, and that call needs the READ_PHONE_STATE permission.
    String deviceId = SharedPrefHelper.getDeviceId(mContext);
    if (deviceId == null)
    {
      deviceId = tm.getDeviceId();
      SharedPrefHelper.setDeviceId(mContext, deviceId);
    }

    Locale languageLocale = mActivity.getResources().getConfiguration().locale;
    // Sent as Locale.toString(), for example "en_US".
    String locale = languageLocale.toString();

    RestClient.TelverioAPIService service = RestClient.getAPIService();
    String result = null;
    try
    {
      result = service.registerDevice(
              SharedPrefHelper.getUserRemoteId(mContext), SharedPrefHelper.getFacebookId(mContext), android.os.Build.MODEL, android.os.Build.MANUFACTURER, android.os.Build.PRODUCT, deviceId, registrationId, locale);

    }
    catch (RetrofitError error)
    {
      Log.e(TAG, "Api error: " + error.getMessage());
      // On an API error the device-added flag is left untouched.
      return;
    }

    // This is a substring match. A reply saying the device already exists also counts as success,
    // so registering again still sets the flag.
    if (result.contains("ok") || result.contains("exists"))
    {
      SharedPrefHelper.setDeviceAdded(mActivity, true);
    }
    else
    {
      Log.e(TAG, "Device wasn't registered properly on API.");
    }
  }
}
