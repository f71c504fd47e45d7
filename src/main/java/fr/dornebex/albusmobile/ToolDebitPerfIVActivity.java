/*
 * Computes a gravity drip rate in drops per minute and per 15 seconds from a prescribed volume, a
 * duration chosen on two seek bars, and the infusion set picked in a radio group. Seek bar changes
 * refresh the duration label, and both seek bar and radio changes hide the keyboard. The rate is
 * computed only when the calculate button is clicked, and the minutes bar snaps to multiples of 5.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class ToolDebitPerfIVActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private EditText txtVolumePrescrit;
	private RadioGroup rdTypePerfuseur;
	private TextView txtSelectedTime;
	private SeekBar seekHours;
	private SeekBar seekMinutes;
	private TextView txtResGouttesMin;
	private TextView txtResGouttes15Sec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tooldebitperfivactivity_layout);

		txtVolumePrescrit = (EditText) findViewById(R.id.toolDebitPerfIvTxtVolume);
		txtSelectedTime = (TextView) findViewById(R.id.toolDebitPerfIvTxtSelectedTime);

		seekHours = (SeekBar) findViewById(R.id.toolDebitPerfIvSeekHours);
		seekHours.setOnSeekBarChangeListener(this);
		seekMinutes = (SeekBar) findViewById(R.id.toolDebitPerfIvSeekMinutes);
		seekMinutes.setOnSeekBarChangeListener(this);

		rdTypePerfuseur = (RadioGroup) findViewById(R.id.toolDebitPerfIvRdPerfuseur);
		rdTypePerfuseur.setOnCheckedChangeListener(this);
		
		txtResGouttesMin = (TextView) findViewById(R.id.toolDebitPerfIvTxtResGouttesMinutes);
		txtResGouttes15Sec = (TextView) findViewById(R.id.toolDebitPerfIvTxtResGouttes15Sec);

		UpdateTimeLabel();
	}

	@Override
	protected void onRelogin() {

	}

	/**
	 * Setting the rounded value calls this listener again with a multiple of 5, which rounds to
	 * itself, so the loop ends. Example: 7 gives 7/5 = 1.4, which rounds to 1 and becomes 5; 8
	 * becomes 10.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Arrondi des minutes au multiple de 5 le plus proche
		if (seekBar == seekMinutes)
			seekBar.setProgress((int) (Math.round((((double) seekBar.getProgress()) / 5)) * 5));
		UpdateTimeLabel();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Total duration in minutes; for example, 2 h and 30 min gives 150.
	 */
	private int getFullMinutes() {
		return seekHours.getProgress() * 60 + seekMinutes.getProgress();
	}

	private void UpdateTimeLabel() {
		String hours = "";
		String minutes = "";
		// 0 and 1 take the singular label, and anything above takes the plural.
		if (seekHours.getProgress() > 1)
			hours = seekHours.getProgress() + " heures";
		else
			hours = seekHours.getProgress() + " heure";

		if (seekMinutes.getProgress() > 1)
			minutes = seekMinutes.getProgress() + " minutes";
		else
			minutes = seekMinutes.getProgress() + " minute";

		txtSelectedTime.setText(hours + " et " + minutes);
		HideKeyBoard(txtVolumePrescrit);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		HideKeyBoard(txtVolumePrescrit);
	}

	public void onBtCalculateClicked(View v) {
		HideKeyBoard(txtVolumePrescrit);
		
		int volume;
		// An empty or non-numeric volume makes parseInt throw, and a prompt is shown instead of a
		// result.
		try {
			volume = Integer.parseInt(txtVolumePrescrit.getText().toString());
		} catch (NumberFormatException ex) {
			txtResGouttesMin.setText("Il faut saisir le volume");
			txtResGouttes15Sec.setText("");
			return;
		}
		
		// Drops per millilitre for the chosen set: 15 for blood, 20 for adult and 60 for child.
		// With no button checked, the method returns and leaves the previous results on screen.
		int defaultDS;
		if (rdTypePerfuseur.getCheckedRadioButtonId() == R.id.toolDebitPerfIvRdSang)
			defaultDS = 15;
		else if (rdTypePerfuseur.getCheckedRadioButtonId() == R.id.toolDebitPerfIvRdAdulte)
			defaultDS = 20;
		else if (rdTypePerfuseur.getCheckedRadioButtonId() == R.id.toolDebitPerfIvRdEnfant)
			defaultDS = 60;
		else
			return;
		
		if (getFullMinutes() > 0) {
			// Example: 500 ml with the adult set over 120 minutes gives 500*20/120 = 83.3, shown
			// as 83 drops per minute and 21 per 15 seconds (20.8 rounded).
			double result = ((volume * defaultDS) * 1.0) / getFullMinutes();
			if (result > 1) {
				txtResGouttesMin.setText(Math.round(result) + " gouttes par minute");
				txtResGouttes15Sec.setText(Math.round(result / 4) + " gouttes par 15 secondes");
			}
			else {
				txtResGouttesMin.setText(Math.round(result) + " goutte par minute");
				txtResGouttes15Sec.setText(Math.round(result / 4) + " goutte par 15 secondes");
			}	
		}
		else {
			txtResGouttesMin.setText("Il faut définir le temps");
			txtResGouttes15Sec.setText("");
		}	
	}
}
