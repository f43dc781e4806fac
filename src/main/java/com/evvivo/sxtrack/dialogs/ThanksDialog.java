/*
 * Lets the user pick one reward icon from two radio groups that behave as a single choice, then
 * stores the pick as a one-character code at the end of Settings.ColaIcons. Checking a button in
 * either group clears the other group. A flag guards that clearing so it does not re-enter the
 * listeners and overwrite the choice. OK replaces the last code in ColaIcons, saves, and then
 * either calls the callback or flags the main menu for a redraw. Back presses and outside taps do
 * not close the dialog, so the user leaves it through OK.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;

public class ThanksDialog extends WtsDialog
{
   
   final WtsDialog self = this;
   final Context _context;

   /**
    * Code of the current choice. It starts as the code of the option that show preselects, so
    * pressing OK without touching the radios still stores a value.
    */
   private String selectedReward = "k";
   /**
    * Re-entrancy guard. While one listener clears the other group, the other group's listener sees
    * the flag and returns at once.
    */
   private boolean disableRadioCheckedChange = false;

   Nelly nelly;

   Dialog_OkClicked closeCallback;

   public ThanksDialog(Context context, Nelly _nelly, Dialog_OkClicked onClosed)
   {
      super(context);

      _context = context;
      nelly = _nelly;
      closeCallback = onClosed;
      
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.activity_thanks);
      this.setCancelable(false);
      this.setCanceledOnTouchOutside(false);

      Render();
   }

   @Override
   public void show()
   {
      super.show();
      ((RadioGroup) findViewById(R.id.radioReward)).check(R.id.cCoffee);
   }

   private void Render()
   {

      final RadioGroup rg1 = (RadioGroup) findViewById(R.id.radioReward);
      final RadioGroup rg2 = (RadioGroup) findViewById(R.id.radioReward2);

      rg1.setOnCheckedChangeListener(new OnCheckedChangeListener()
      {

         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId)
         {
          
            if (disableRadioCheckedChange)
               return;

            // clearCheck on rg2 fires rg2's listener with no checked id. Without the flag, that
            // listener would clear rg1 and reset the code to the default, wiping the tap. Traced:
            // a tap in rg1 sets the flag, rg2's listener returns early, the flag is reset, and the
            // switch below stores the tapped code.
            disableRadioCheckedChange = true;
            rg2.clearCheck();
            disableRadioCheckedChange = false;

            // Each radio id maps to its own one-character code; any other id falls back to the
            // first option's code.
            switch (checkedId)
            {
               case R.id.cCoffee:
                  selectedReward = "k";
                  break;
               case R.id.cCola:
                  selectedReward = "C";
                  break;
               case R.id.cHeart:
                  selectedReward = "h";
                  break;
               case R.id.cAss:
                  selectedReward = "a";
                  break;
               case R.id.cHappyDog:
                  selectedReward = "D";
                  break;
               case R.id.cEvilCat:
                  selectedReward = "f";
                  break;
               case R.id.cPussy:
                  selectedReward = "p";
                  break;
               case R.id.cHotBitch:
                  selectedReward = "B";
                  break;
               case R.id.cPinkPoodle:
                  selectedReward = "P";
                  break;
               case R.id.cGnodd:
                  selectedReward = "G";
                  break;
               case R.id.cWolfess:
                  selectedReward = "W";
                  break;
               case R.id.cNelly:
                  selectedReward = "N";
                  break;
               default:
                  selectedReward = "k";
                  break;
            }
         }
      });

      rg2.setOnCheckedChangeListener(new OnCheckedChangeListener()
      {

         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId)
         {
          
            if (disableRadioCheckedChange)
               return;

            // Mirror of rg1's listener: the flag keeps rg1's listener from undoing this group's
            // pick while rg1 is cleared.
            disableRadioCheckedChange = true;
            rg1.clearCheck();
            disableRadioCheckedChange = false;
            
            switch (checkedId)
            {
               case R.id.cCoffee:
                  selectedReward = "k";
                  break;
               case R.id.cCola:
                  selectedReward = "C";
                  break;
               case R.id.cHeart:
                  selectedReward = "h";
                  break;
               case R.id.cAss:
                  selectedReward = "a";
                  break;
               case R.id.cHappyDog:
                  selectedReward = "D";
                  break;
               case R.id.cEvilCat:
                  selectedReward = "f";
                  break;
               case R.id.cPussy:
                  selectedReward = "p";
                  break;
               case R.id.cHotBitch:
                  selectedReward = "B";
                  break;
               case R.id.cPinkPoodle:
                  selectedReward = "P";
                  break;
               case R.id.cGnodd:
                  selectedReward = "G";
                  break;
               case R.id.cWolfess:
                  selectedReward = "W";
                  break;
               case R.id.cNelly:
                  selectedReward = "N";
                  break;
               default:
                  selectedReward = "k";
                  break;
            }
         }
      });

      ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {

            // i is the index of the last character. When ColaIcons has 0 or 1 characters, i is at
            // most 0 and the whole string becomes the chosen code. With 3 characters, i is 2, so
            // the prefix from 0 to 2 is kept and the new code is appended.
            final int i = Settings.ColaIcons.length() - 1;
            
            if (i <= 0)
               // Single Icon
               Settings.ColaIcons = selectedReward;               
            else             
               // Replace the last icon
               Settings.ColaIcons = Evvivo.Substring(Settings.ColaIcons, 0, i) + selectedReward;

            Settings.SaveCola(nelly);
            
            // With a callback, the caller handles the follow-up; without one, the main menu is
            // marked to redraw.
            if (closeCallback != null)
               closeCallback.OkClicked(6);
            else
               Settings.MainMenuNeedRedraw = true;

            self.dismiss();
         }
      });      
      
   }

}
