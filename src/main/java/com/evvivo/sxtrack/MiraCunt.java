/*
 * Handles memory-trim callbacks. When the UI is hidden, it logs the application out if auto-lock
 * on pause is enabled and DoNotEncryptDbOnNextPause is not set.
 */
package com.evvivo.sxtrack;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public class MiraCunt implements ComponentCallbacks2 {
  private Nelly nelly;
  public boolean imInTheBackground = false;

  public MiraCunt(Nelly nelly) {
    this.nelly = nelly;
  }

  @Override
  public void onTrimMemory(int level) {
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      // we are going to the background
      try {
        // This flag is set before the logout attempt and is never reset in this class.
        imInTheBackground = true;

        if (Settings.Security_AutoLock_Pause && !nelly.DoNotEncryptDbOnNextPause) {
          // Writing Start before NellyLogout and Complete after it shows whether the logout
          // finished. An exception records Fail with its message instead.
          Settings.WriteSettingNow(nelly,"AutoLockStatus", "Start");

          nelly.NellyLogout(false);

          Settings.WriteSettingNow(nelly,"AutoLockStatus", "Complete");
        } else {
          Settings.WriteSettingNow(nelly,"AutoLockStatus", "Disabled");
        }
      } catch (Exception e) {
        Settings.WriteSettingNow(nelly,"AutoLockStatus", "Fail: "+e.getMessage());
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void onLowMemory() {
  }
}
