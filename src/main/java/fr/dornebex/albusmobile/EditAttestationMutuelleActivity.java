/*
 * Lets the user create or edit one Mutuelle, either by typing its fields or by scanning a QR code.
 * The caller hands over its input through two static fields, which onCreate moves into instance
 * fields and clears. All edits go into workingMutuelle: UpdateFields copies it into the views, and
 * the date pickers and the management-type dialog write back into it or into selectedGestionType.
 * A scanned code goes through MutuelleModel, and didSendMutuelle replaces the working copy with
 * the returned mutuelle. SaveDatas reads every view into the working copy, passes it to the
 * delegate and closes the screen.
 */
package fr.dornebex.albusmobile;

import Models.MutuelleModel;
import Models.Objects.Mutuelle;
import Models.Results.AmcAMInfosResult;
import Models.Results.eAccessResult;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.MediaHelper;

import org.joda.time.DateTime;

/**
 * Implements SendFlashMutuelleDelegate so that MutuelleModel.SendMutuelle can report its result
 * back through didSendMutuelle.
 */
public class EditAttestationMutuelleActivity
        extends EditDataActivityBase
        implements SendFlashMutuelleDelegate{


    // static:
    public static DidEditMutuelleDelegate DidEditMutuelleDelegate;
    /**
     * These are the hand-off slots a caller must fill before starting the activity. They are read
     * once in onCreate and set back to null, so a later launch never picks up a previous caller's
     * delegate or record.
     */
    public static Mutuelle MutuelleToEdit;

    // standard properties:
    private DidEditMutuelleDelegate didEditMutuelleDelegate;
    /**
     * A null mutuelleToEdit after onCreate means the screen is creating a new record rather than
     * editing one.
     */
    private Mutuelle mutuelleToEdit;

    private TextView lblTitle;

    private EditText txtMutuelleNum;
    private EditText txtNumAMC;
    private EditText txtConventionType;
    private EditText txtCritereSecondaire;
    private EditText txtAdherentNum;
    private EditText txtIdAssuereAMC;
    private EditText txtStartDate;
    private EditText txtEndDate;
    private EditText txtGestionType;
    private CheckBox chkIsOpen;

    private EditText txtCodeFormule;
    private EditText txtExpressionFormule;

    /**
     * Every setter in this class targets this object. It is built from mutuelleToEdit through the
     * copy constructor, so mutuelleToEdit itself is never passed to a setter here.
     */
    private Mutuelle workingMutuelle;
    /**
     * Kept in a field because the date-set callback runs later and must know which of the two
     * dates the open dialog was for.
     */
    private boolean isPickingStartDate;

    private String[] gestionTypes;
    /**
     * This is an index into gestionTypes and is also the value stored with setManagementType. It
     * stays 0 until UpdateFields or the dialog changes it.
     */
    private int selectedGestionType;

    @Override
    protected void onRelogin() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editattestationmutuelle_layout);

        // Without a delegate the save result has nowhere to go, so onCreate stops after the
        // message and none of the views or the working mutuelle are set up. A screen that the
        // system recreates (after a configuration change the manifest does not list, or in a
        // restored process) has lost its delegate, so it closes back to its caller instead.
        if (EditAttestationMutuelleActivity.DidEditMutuelleDelegate == null) {
            if (savedInstanceState != null) {
                finish();
                return;
            }
            Helper.ShowMessage(this, "Erreur", "Le delegate DidEditMutuelleDelegate n'a pas été définis");
            return;
        }
        didEditMutuelleDelegate = EditAttestationMutuelleActivity.DidEditMutuelleDelegate;
        EditAttestationMutuelleActivity.DidEditMutuelleDelegate = null;

        // The array position is the management type number. UpdateFields indexes this array with
        // getManagementType(), so any stored value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        gestionTypes = new String[]{
                "Gestion non définie",
                "Gestion unique",
                "Gestion séparée"
        };

        if (lblTitle == null) {
            lblTitle = (TextView) findViewById(R.id.editAttMut_title);
        }
        if (txtMutuelleNum == null) {
            txtMutuelleNum = (EditText) findViewById(R.id.editAttMut_txtNumMut);
        }
        if (txtNumAMC == null) {
            txtNumAMC = (EditText) findViewById(R.id.editAttMut_txtNumAMC);
        }
        if (txtConventionType == null) {
            txtConventionType = (EditText) findViewById(R.id.editAttMut_txtConventionType);
        }
        if (txtCritereSecondaire == null) {
            txtCritereSecondaire = (EditText) findViewById(R.id.editAttMut_txtCritereSecondaire);
        }
        if (txtAdherentNum == null) {
            txtAdherentNum = (EditText) findViewById(R.id.editAttMut_txtAdherentNumber);
        }
        if (txtIdAssuereAMC == null) {
            txtIdAssuereAMC = (EditText) findViewById(R.id.editAttMut_txtIdAssureAmc);
        }
        if (txtStartDate == null) {
            txtStartDate = (EditText) findViewById(R.id.editAttMut_txtStartDate);
        }
        if (txtEndDate == null) {
            txtEndDate = (EditText) findViewById(R.id.editAttMut_txtEndDate);
        }


        if (txtCodeFormule == null) {
            txtCodeFormule = (EditText) findViewById(R.id.editAttMut_txtCodeFormule);
        }
        if (txtExpressionFormule == null) {
            txtExpressionFormule = (EditText) findViewById(R.id.editAttMut_txtExpressionFormule);
        }
        if (txtGestionType == null) {
            txtGestionType = (EditText) findViewById(R.id.editAttMut_txtGestionType);
        }

        if (chkIsOpen == null) {
            chkIsOpen = (CheckBox) findViewById(R.id.editAttMut_chkDroits);
        }
        // A new record starts with its rights open. For an existing record, UpdateFields replaces
        // this with the stored flag.
        chkIsOpen.setChecked(true);
        chkIsOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the texts are cleared here, not the dates held in workingMutuelle.
                // SaveDatas then sees the empty texts and sets both dates to null.
                if (!b) {

                    txtStartDate.setText("");
                    txtEndDate.setText("");

                }
            }
        });

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRightsDatePickerDialog(true);
            }
        });
        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRightsDatePickerDialog(false);
            }
        });
        txtGestionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowGestionTypePicker();
            }
        });


        mutuelleToEdit = EditAttestationMutuelleActivity.MutuelleToEdit;
        EditAttestationMutuelleActivity.MutuelleToEdit = null;

        if (mutuelleToEdit == null) {

            workingMutuelle = new Mutuelle();

        } else {

            workingMutuelle = new Mutuelle(mutuelleToEdit);

            // Only an existing record fills the views. A new one shows empty fields with the box
            // checked.
            UpdateFields();
        }

        lblTitle.setText("Mutuelle");

    }

    private void UpdateFields() {

        txtMutuelleNum.setText(workingMutuelle.getMutuelleNumber());
        txtNumAMC.setText(workingMutuelle.getAmcRnmNumber());
        txtConventionType.setText(workingMutuelle.getConventionType());
        txtCritereSecondaire.setText(workingMutuelle.getSecondaryCriterion());
        txtAdherentNum.setText(workingMutuelle.getAdherentNumber());
        txtIdAssuereAMC.setText(workingMutuelle.getAmcAssureId());

        // A null date leaves the field's current text as it is rather than blanking it.
        if (workingMutuelle.getStartDate() != null) {
            txtStartDate.setText(workingMutuelle.getStartDate().toString("dd/MM/yyyy"));
        }
        if (workingMutuelle.getEndDate() != null) {
            txtEndDate.setText(workingMutuelle.getEndDate().toString("dd/MM/yyyy"));
        }

        chkIsOpen.setChecked(workingMutuelle.getIsOpen());

        txtCodeFormule.setText(workingMutuelle.getFormulaCode());
        txtExpressionFormule.setText(workingMutuelle.getFormulaExpression());

        selectedGestionType = workingMutuelle.getManagementType();
        // For example, a management type of 2 shows "Gestion séparée".
        txtGestionType.setText(gestionTypes[selectedGestionType]);

    }


    private void ShowRightsDatePickerDialog(boolean isStartDate) {
        isPickingStartDate = isStartDate;

        DateTime dateToSelect;
        if (isPickingStartDate && workingMutuelle.getStartDate() != null) {
            dateToSelect = workingMutuelle.getStartDate();
        } else if (!isPickingStartDate && workingMutuelle.getEndDate() != null) {
            dateToSelect = workingMutuelle.getEndDate();
        } else {
            dateToSelect = DateTime.now();
        }

        // The dialog opens on the date already chosen for that side, or on today if there is none.
        // Its month is given 0-based, hence getMonthOfYear() - 1.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months run 0 to 11 and Joda months run 1 to 12, so March arrives as 2
                // and becomes 3. The time is set to midnight.
                DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);

                if (isPickingStartDate) {
                    workingMutuelle.setStartDate(date);
                    txtStartDate.setText(date.toString("dd/MM/yyyy"));
                } else {
                    workingMutuelle.setEndDate(date);
                    txtEndDate.setText(date.toString("dd/MM/yyyy"));
                }
                // Choosing a date marks the rights as open again, because unchecking the box is
                // what empties the dates.
                chkIsOpen.setChecked(true);

            }
        }, dateToSelect.getYear(), dateToSelect.getMonthOfYear() - 1, dateToSelect.getDayOfMonth()).show();
    }

    protected void ShowGestionTypePicker() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Type de gestion");

        // The click handler does nothing, because the list itself keeps the checked row. The Ok
        // handler reads that row.
        alertDialogBuilder.setSingleChoiceItems(gestionTypes, selectedGestionType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ListView lw = ((AlertDialog) dialog).getListView();
                String checkedItem = (String) lw.getAdapter().getItem(lw.getCheckedItemPosition());

                // Both the text and the index come from getCheckedItemPosition. The text is only
                // shown for a real row, that is, a position of 0 or more.
                selectedGestionType = lw.getCheckedItemPosition();
                if (selectedGestionType >= 0) {
                    txtGestionType.setText(checkedItem);
                }

            }
        });

        alertDialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void SaveDatas() {

        // Without a connection nothing is read or saved, and the screen stays open.
        if (!Helper.CheckInternetConnectionForFunctionnality(this, false)) return;

        workingMutuelle.setMutuelleNumber(txtMutuelleNum.getText().toString());
        workingMutuelle.setAmcRnmNumber(txtNumAMC.getText().toString());
        workingMutuelle.setConventionType(txtConventionType.getText().toString());
        workingMutuelle.setSecondaryCriterion(txtCritereSecondaire.getText().toString());
        workingMutuelle.setAdherentNumber(txtAdherentNum.getText().toString());
        workingMutuelle.setAmcAssureId(txtIdAssuereAMC.getText().toString());

        workingMutuelle.setFormulaCode(txtCodeFormule.getText().toString());
        workingMutuelle.setFormulaExpression(txtExpressionFormule.getText().toString());

        // The picker already stored any chosen dates, so only an emptied field changes a date
        // here. For example, unchecking the box makes both texts empty and both dates null.
        if (txtStartDate.getText().toString().equals("")) {
            workingMutuelle.setStartDate(null);
        }
        if (txtEndDate.getText().toString().equals("")) {
            workingMutuelle.setEndDate(null);
        }
        workingMutuelle.setIsOpen(chkIsOpen.isChecked());

        workingMutuelle.setManagementType(selectedGestionType);

        // Called only after every field has been set, so it works from the final values.
        workingMutuelle.BuildRightsInfo();

        // The delegate receives the working copy itself. finish() then closes the screen, so the
        // copy is not edited further here.
        didEditMutuelleDelegate.DidEditMutuelle(workingMutuelle, true);

        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Flash QR Code récupéré par Zxing:
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from a ZXing scan. Those
        // go to the base class. Null contents means the scan produced no code, and in that case
        // nothing is sent.
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                String code = scanResult.getContents();
                MutuelleModel mutuelleModel = new MutuelleModel();
                // This activity is passed both as the context and as the
                // SendFlashMutuelleDelegate, so the reply arrives in didSendMutuelle.
                mutuelleModel.SendMutuelle(EditAttestationMutuelleActivity.this, this, code);
            }
        } else {
            // Résultat ne provenant pas d'un scan QR Code:
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Goes through the same SaveDatas path as the base class, including the connection check.
     */
    public void onSaveMutuelleBtClicked(View v) {
        SaveDatas();
    }

    public void onFlashQrCodeBtClicked(View v) {
        MediaHelper.FlashMutuelleQrCode(this);
    }

    @Override
    public void didSendMutuelle(AmcAMInfosResult result) {

        if (result.getResult() == eAccessResult.SUCCESS) {

            // On success the whole working copy is replaced. Any values typed but not yet saved
            // give way to the returned mutuelle's values, apart from null dates, whose old text
            // stays.
            workingMutuelle = result.getMutuelle();

            UpdateFields();

            Helper.ShowMessage(this, "Bingo !", workingMutuelle.GetDidSendMutuelleMessage(this), "J'ai compris !");

        } else {
            // On failure the working copy and the views stay unchanged, and only the error text is
            // shown.
            Helper.ShowMessage(EditAttestationMutuelleActivity.this, "Erreur", result.getError());
        }

    }
}
