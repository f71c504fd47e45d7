/*
 * Edits the rights period of a Mutuelle: a start date, an end date and an open flag shown as a
 * checkbox. onCreate takes the delegate and the mutuelle from static fields, clears them, and
 * works on a new Mutuelle built from the given one. The date fields open a date picker, and the
 * picker writes the chosen day straight into that working mutuelle. SaveDatas turns dates whose
 * text is empty into null, copies the checkbox, calls BuildRightsInfo and hands the result to the
 * delegate before closing.
 */
package fr.dornebex.albusmobile;

import Models.Objects.Mutuelle;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

import org.joda.time.DateTime;

public class EditVitaleMutuelleActivity extends EditDataActivityBase
{
	/**
	 * Set by the caller before the activity starts; read once and cleared in onCreate.
	 */
	public static DidEditMutuelleDelegate DidEditMutuelleDelegate;
	private DidEditMutuelleDelegate didEditMutuelleDelegate;
	
	/**
	 * Mutuelle to edit, handed over the same way; when it is null an error is shown and
	 * workingMutuelle stays null.
	 */
	public static Mutuelle MutuelleToEdit;
	private Mutuelle mutuelleToEdit;
	
	private TextView lblTitle, lblIsForced;
	private EditText txtStartDate, txtEndDate;
	private CheckBox chkIsOpen;
	private Mutuelle workingMutuelle;
	
	/**
	 * Shared between ShowRightsDatePickerDialog and the picker callback, which runs later, to tell
	 * which of the two dates the chosen day belongs to.
	 */
	private boolean isPickingStartDate;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.editvitalemutuelle_layout);	
        
        // Without a delegate, onCreate returns before the views are looked up. A screen that the
        // system recreates (after a configuration change the manifest does not list, or in a
        // restored process) has lost its delegate and mutuelle, so it closes back to its caller
        // instead.
        if (DidEditMutuelleDelegate == null)
        {
        	if (savedInstanceState != null)
        	{
        		finish();
        		return;
        	}
        	Helper.ShowMessage(this, "Erreur", "Le delegate DidEditMutuelleDelegate n'a pas été définis");
        	return;
        }
        this.didEditMutuelleDelegate = DidEditMutuelleDelegate;
        EditVitaleMutuelleActivity.DidEditMutuelleDelegate = null;
        
        if (lblTitle == null)
        	lblTitle = (TextView)findViewById(R.id.editVitMut_title);
        if (lblIsForced == null)
        	lblIsForced = (TextView)findViewById(R.id.editVitMut_lblAlreadyForced);
        if (txtStartDate == null)
        	txtStartDate = (EditText)findViewById(R.id.editVitMut_txtStartDate);
        if (txtEndDate == null)
        	txtEndDate = (EditText)findViewById(R.id.editVitMut_txtEndDate);
        if (chkIsOpen == null)
        	chkIsOpen = (CheckBox)findViewById(R.id.editVitMut_chkDroits);
        
        // Checked before the listener is attached, so this default clears nothing.
        chkIsOpen.setChecked(true);
        chkIsOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				// Unchecking empties only the two date texts; the dates in workingMutuelle stay
				// until SaveDatas finds the empty text and sets them to null.
				if (!isChecked)
				{
					txtStartDate.setText("");
					txtEndDate.setText("");
				}	
			}
        	
        });
        
        txtStartDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowRightsDatePickerDialog(true);
			}
		});
        txtEndDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowRightsDatePickerDialog(false);
			}
		});
       
        
        //Valeurs
        mutuelleToEdit = MutuelleToEdit;
        MutuelleToEdit = null;
        if (mutuelleToEdit == null)
        	Helper.ShowMessage(this, "Erreur", "Aucune mutuelle vitale n'a été trouvée.");
        else
        {
        	// Edits go to this new Mutuelle; mutuelleToEdit itself is not written to in this
        	// class.
        	workingMutuelle = new Mutuelle(mutuelleToEdit);
        	
        	// The forced label stays visible only for a forced mutuelle.
        	if (workingMutuelle.getIsForced() == false)
        	{
        		lblIsForced.setText("");
        		lblIsForced.setVisibility(View.GONE);
        	}
        	if (workingMutuelle.getStartDate() != null)
        		txtStartDate.setText(workingMutuelle.getStartDate().toString("dd/MM/yyyy"));
        	if (workingMutuelle.getEndDate() != null)
        		txtEndDate.setText(workingMutuelle.getEndDate().toString("dd/MM/yyyy"));
        	// This runs after the date texts are written, so a mutuelle whose open flag is false
        	// has both texts cleared by the listener, and SaveDatas then sets those dates to null.
        	chkIsOpen.setChecked(workingMutuelle.getIsOpen());
        }
        
        lblTitle.setText("Droits Vitale");
    } 
    
    /* DROITS VITALE */
    /**
     * Affiche le picker date droits vitale
     * */
    private void ShowRightsDatePickerDialog(boolean isPickingStartDate)
    {
    	// Stored in a field because the date callback runs after this method returns and reads the
    	// choice from there.
    	this.isPickingStartDate = isPickingStartDate;
    	
    	DateTime calendar;
    	
    	//Start from the mutuelle's date if it is set
    	if (this.isPickingStartDate && workingMutuelle.getStartDate() != null)
    		calendar = workingMutuelle.getStartDate();
    	else if (!this.isPickingStartDate && workingMutuelle.getEndDate() != null)
    		calendar = workingMutuelle.getEndDate();
    	else
    		calendar = DateTime.now();

    	DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// The picker's month is zero-based and Joda's is one-based, hence the +1 here and
				// the -1 when the picker opens; picking March gives monthOfYear 2 and a DateTime
				// in month 3.
				DateTime newDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
				
				if (EditVitaleMutuelleActivity.this.isPickingStartDate)
				{
					workingMutuelle.setStartDate(newDate);
					txtStartDate.setText(newDate.toString("dd/MM/yyyy"));
				}
				else
				{
					workingMutuelle.setEndDate(newDate);
					txtEndDate.setText(newDate.toString("dd/MM/yyyy"));
				}
				
				// Choosing a date marks the rights as open again.
				chkIsOpen.setChecked(true);
			}
		}, calendar.getYear(), calendar.getMonthOfYear() - 1, calendar.getDayOfMonth());

    	datePicker.show();
    }
	
	@Override
	protected void SaveDatas()
	{	
    	// Without a connection SaveDatas returns and leaves the screen open, and nothing is handed
    	// to the delegate.
    	if (!Helper.CheckInternetConnectionForFunctionnality(this, false))
			return;
		
    	// An empty text, left for example by unchecking the box, turns the stored date into null.
    	if (txtStartDate.getText().toString().equals(""))
    		workingMutuelle.setStartDate(null);
    	if (txtEndDate.getText().toString().equals(""))
    		workingMutuelle.setEndDate(null);
    	
    	workingMutuelle.setIsOpen(chkIsOpen.isChecked());
    	// Called after the dates and the open flag are final, as the last change before the
    	// hand-off.
    	workingMutuelle.BuildRightsInfo();
    	
    	this.didEditMutuelleDelegate.DidEditMutuelle(workingMutuelle, false);
    	
    	finish();
	}
	
	@Override
    protected void onRelogin() {}
    
	/*Buttons*/
	public void onSaveMutuelleBtClicked(View view) 
	{
		SaveDatas();
	}	
}
