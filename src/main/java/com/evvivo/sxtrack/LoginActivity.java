/*
 * Shows the lock screen, hashes the typed password and compares it with the stored lock hash
 * before the app opens. Login is the button handler, and the keyboard Done action also triggers
 * it. It accepts at once when there is no lock and encryption is off, rejects on a hash mismatch,
 * or otherwise stores the password in Settings and lets the application's Unlock decide. In
 * Security_BadGirl mode the screen uses another layout and pre-fills the field. On success that
 * mode turns off the password and encryption settings, saves them and opens the shop screen.
 */
package com.evvivo.sxtrack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.ShopActivity;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActivity;

import java.util.Arrays;

public class LoginActivity extends WtsActivity {
  Nelly application;

  public LoginActivity() {
    // Sets the inherited onResume_CallNellyLogin flag to false before onCreate runs.
    onResume_CallNellyLogin = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (Settings.Security_BadGirl)
    {
      setContentView(R.layout.activity_login_badgirl);

      // Pre-fills the field with Security_Grrr; LoginFail restores this same value after a failed
      // attempt.
      EditText(R.id.login_txtLogin).setText(Settings.Security_Grrr);
    }
    else
      setContentView(R.layout.activity_login);

    application = (Nelly)WtsApplication();

    final EditText txtLogin = EditText(R.id.login_txtLogin);

    // Routes the keyboard Done action to the login button's click handler, so both paths reach
    // Login. Other actions return false and get default handling.
    txtLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          ImageView(R.id.login_iwButton).callOnClick();
          handled = true;
        }
        return handled;
      }
    });

    // In BadGirl mode the error-hiding watcher and the developer info labels are never set up.
    if (Settings.Security_BadGirl)
      return;

    txtLogin.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {  }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

      @Override
      public void afterTextChanged(Editable s) {
        // Typing again hides the error label that LoginFail made visible.
        TextView(R.id.login_lblError).setVisibility(View.INVISIBLE);
      }
    });

    // The developer labels show whether each database file exists and the last AutoLockStatus
    // value that MiraCunt wrote. They show "(null)" if no value was ever written.
    if (Settings.Dev_ShowLoginDbInfo) {
      TextView lblInfo = TextView(R.id.lblInfo);
      TextView lblInfo2 = TextView(R.id.lblInfo2);
      TextView lblInfo3 = TextView(R.id.lblInfo3);

      if (application.DoesClearDatabaseExist()) {
        lblInfo.setTextColor(Color.RED);
        lblInfo.setText("Lisa.db found");
      } else {
        lblInfo.setTextColor(Color.BLUE);
        lblInfo.setText("Lisa.db not found");
      }

      if (application.DoesEncryptedDatabaseExist()) {
        lblInfo2.setTextColor(Color.BLUE);
        lblInfo2.setText("Encrypted database found");
      } else {
        lblInfo2.setTextColor(Color.RED);
        lblInfo2.setText("Encrypted database not found");
      }

      String autoLockState = Settings.GetSetting( app, "AutoLockStatus", "(null)");
      lblInfo3.setText("AutoLc: "+autoLockState);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_login, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void Login(View v) {

    String password_txt = EditText(R.id.login_txtLogin).getText().toString();

    // In BadGirl mode an empty entry is replaced by a fixed one-character string before hashing.
    if (Settings.Security_BadGirl && Evvivo.IsEmpty(password_txt))
    {
      password_txt = "!";
    }

    byte[] password = application.wtsCrypt.GetPasswordHash(password_txt);

    // A null lock hash means no password is stored.
    byte[] The_Lock = application.GetLockHash();

    int login_test_state = 0;

    if (The_Lock == null)
    {
      if (Settings.Security_Encryption)
      {
        // With no stored lock but encryption on, the typed text is kept as the password and the
        // Unlock call below decides the result.
        login_test_state = 1;

        Settings.Security_Password = password_txt;
      }
      else
      {
        application.loggedIn = true;

        LoginSuccess();

        return;
      }
    }
    else
    {
      // Compares the stored hash with the typed hash byte by byte. Any difference rejects the
      // attempt without calling Unlock.
      if ( Arrays.equals(The_Lock, password) == false)
      {
        LoginFail();

        return;
      }
      else
      {
        Settings.Security_Password = password_txt;

        login_test_state = 1;
      }
    }

    // Only the two branches that set state 1 reach here, and Unlock's boolean result picks success
    // or failure.
    if ( login_test_state == 1 ) {
      if ( application.Unlock() ) {
        LoginSuccess();
      }
      else  {
        LoginFail();
      }
    }
  }

  private void LoginSuccess() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    // Leaving BadGirl mode resets the security flags and saves them, then sets BCa2pPrepared
    // before starting the shop activity in a new task.
    if (Settings.Security_BadGirl) {
      Settings.Security_BadGirl = false;
      Settings.Security_Grrr = "Lrrr";
      Settings.Security_EnablePassword = false;
      Settings.Security_Encryption = false;
      Settings.SaveSettings_Security(application);

      application.BCa2pPrepared = true;
      startActivity(new Intent(this, ShopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    this.finish();
  }

  private void LoginFail() {
    if (Settings.Security_BadGirl) {
      EditText(R.id.login_txtLogin).setText(Settings.Security_Grrr);
    } else {
      EditText(R.id.login_txtLogin).setText("");
      TextView(R.id.login_lblError).setVisibility(View.VISIBLE);
    }
  }
}
