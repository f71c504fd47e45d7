/*
 * Base for editing screens whose subclasses implement SaveDatas. Pressing back, when
 * NeedConfirmation allows it, asks whether to save: Yes runs SaveDatas, No runs CancelSaving,
 * which by default finishes, and the third button keeps the screen open. Subclasses can override
 * NeedConfirmation to leave without asking.
 */
package fr.dornebex.albusmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public abstract class EditDataActivityBase extends ActivityBase {

    // **************************************************************************************************
    //
    // Services
    //
    // **************************************************************************************************
    protected abstract void SaveDatas();

    /**
     * Defaults to true, so every subclass that does not override it asks before leaving.
     */
    protected boolean NeedConfirmation(){
        return true;
    }

    protected void ShowConfirmMessage(){

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirmation")
                .setMessage("Souhaitez-vous enregistrer avant de revenir en arrière ?")
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Yes does not finish here; leaving depends on SaveDatas, as in
                        // EditCustomerActivity, which finishes from its save callback.
                        SaveDatas();
                    }
                })
                .setNegativeButton("Non",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CancelSaving();
                    }

                })
                .setNeutralButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ne rien fermer
                    }
                })
                .show();
    }

    /**
     * Overridable; by default the screen closes without saving.
     */
    protected void CancelSaving(){
        finish();
    }

    //**************************************************************************************************
    //
    // Gestion des évènements
    //
    //**************************************************************************************************
    @Override
    protected void onRelogin() {
    }

    /**
     * With a confirmation the back key never reaches super.onKeyDown, so the platform's default
     * back handling does not run; without one it does, and the screen is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Si l'utilisateur appuie sur la touche RETOUR
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consulted on each back press, so a subclass can decide from its current state.
            if(NeedConfirmation()){
                ShowConfirmMessage();
                return false;
            }
            else{
                return super.onKeyDown(keyCode, event);
            }
        }

        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
