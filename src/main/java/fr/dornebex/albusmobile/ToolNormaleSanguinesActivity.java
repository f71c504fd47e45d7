/*
 * Displays the fixed layout toolnormalesanguineactivity_layout. It has no inputs or handlers, and
 * onRelogin does nothing.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;

public class ToolNormaleSanguinesActivity extends ActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolnormalesanguineactivity_layout);
    }

    @Override
    protected void onRelogin() {

    }
}
