/*
 * Computes an infusion pump rate in ml per hour from a prescribed volume and a duration picked on
 * an hours bar and a minutes bar. The bars only refresh the duration label, with minutes snapped
 * to multiples of 5. The rate is computed when the calculate button is clicked.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ToolDebitPompePerfActivity extends ActivityBase implements SeekBar.OnSeekBarChangeListener {
	private EditText txtVolumePrescrit;
	private TextView txtSelectedTime;
	private SeekBar seekHours;
	private SeekBar seekMinutes;
	private TextView txtResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tooldebitpompeperfactivity_layout);

		txtVolumePrescrit = (EditText) findViewById(R.id.toolDebitPompePerfTxtVolume);
		txtSelectedTime = (TextView) findViewById(R.id.toolDebitPompePerfTxtSelectedTime);

		seekHours = (SeekBar) findViewById(R.id.toolDebitPompePerfSeekHours);
		seekHours.setOnSeekBarChangeListener(this);
		seekMinutes = (SeekBar) findViewById(R.id.toolDebitPompePerfSeekMinutes);
		seekMinutes.setOnSeekBarChangeListener(this);

		txtResult = (TextView) findViewById(R.id.toolDebitPompePerfTxtResult);

		UpdateTimeLabel();
	}

	@Override
	protected void onRelogin() {

	}

	/**
	 * Setting a rounded value fires this listener again with a multiple of 5, which is left as it
	 * is; 12 becomes 10 and 13 becomes 15.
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

	private void UpdateTimeLabel() {
		String hours = "";
		String minutes = "";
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

	public void onBtCalculateClicked(View v) {
		HideKeyBoard(txtVolumePrescrit);
		
		int volume;
		// An empty or non-numeric volume throws, and a prompt is shown instead of a rate.
		try {
			volume = Integer.parseInt(txtVolumePrescrit.getText().toString());
		} catch (NumberFormatException ex) {
			txtResult.setText("Il faut saisir le volume");
			return;
		}
		
		// Minutes become a fraction of an hour: 2 h 30 min gives 2.5, so 500 ml gives 500 / 2.5 =
		// 200 ml / heure.
		double totalHours = seekHours.getProgress() + ((double)seekMinutes.getProgress() / 60);
		
		if (totalHours > 0) {
			long result = Math.round(volume / totalHours);
				txtResult.setText(result + " ml / heure");
		}
		else
			txtResult.setText("Il faut définir le temps");	
	}
}
