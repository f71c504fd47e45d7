/*
 * Shows the toolbox disclaimer. On acceptance it records in the default shared preferences that
 * the disclaimer was shown, then opens the toolbox menu.
 */
package fr.dornebex.albusmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class ToolboxDisclaimerActivity extends ActivityBase{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolboxdisclaimeractivity_layout);
    }

    @Override
    protected void onRelogin() {

    }

    public void onAcceptBtClick(View v){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean(SettingsActivity.ToolBoxDisclaimerAllreadyShowed,true);
        // commit writes synchronously, so the flag is stored before the menu opens.
        prefs.commit();

        this.startActivity(new Intent(this,ToolboxMenuActivity.class));
        // Finishing removes the disclaimer from the back stack, so Back from the menu does not
        // return to it.
        this.finish();
    }
}
