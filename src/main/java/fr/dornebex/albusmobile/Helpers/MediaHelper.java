package fr.dornebex.albusmobile.Helpers;

import Models.Objects.Mutuelle;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;

import fr.dornebex.albusmobile.AnyOrientationCaptureActivity;

/**
 * Gère les tâches nécessitant la lecture des fichiers audio.
 */
@SuppressWarnings("WeakerAccess")
public class MediaHelper {

	/**
	 * One shared player: starting a file stops and releases the previous one, so only one sound
	 * plays at a time.
	 */
	private static MediaPlayer player;

	/**
	 * Lit les fichiers description dans une liste donnée en paramètre.
	 *
	 * @param _activity L'activité depuis laquelle on appelle la fonction.
	 * @param _files Les chemins vers les fichiers description à lire.
	 * @throws Exception Renvoie une Exception si aucun fichier n'est présent dans la liste.
	 * (Ce cas ne doit pas exister).
	 */
	public static void ReadAudioFiles(
		final Activity _activity,
		final MediaFileInfo[] _files) throws Exception {

		// An empty list throws. A single file is played without a callback. Several files are
		// chained, each starting from the completion of the previous one.
		switch (_files.length) {
			case 0: throw new Exception("Il n'y a aucun fichier à lire. La liste est vide");
			case 1: ReadAudioFile(_activity, null, _files[0]); break;
			default: ReadAudioFiles(0, _activity, _files);
		}
	}

	/**
	 * Parcourt les fichiers présents dans une liste et lit chacun d'entre eux avec la fonction la
	 * plus appropriée.
	 *
	 * @param index L'index du fichier en cours d'analyse dans la liste.
	 * @param _activity L'activité depuis laquelle on appelle la fonction.
	 * @param _files Les chemins vers les fichiers description à lire.
	 */
	private static void ReadAudioFiles(
		final int index,
		final Activity _activity,
		final MediaFileInfo[] _files) {

		// The next file is started from the completion callback rather than by a loop, so each
		// file ends before the next begins. The chain stops after the last index.
		ReadAudioFile(_activity, new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				final int _index = index + 1;

				// si l'on n'a pas atteint le bout de la liste, on passe à l'élément suivant
				if(_index < _files.length)
					ReadAudioFiles(_index, _activity, _files);
			}
		}, _files[index]);
	}

	/**
	 * Lit un fichier description dont le nom est donné en paramètre.
	 *
	 * @param _activity L'activité depuis laquelle on appelle la fonction.
	 * @param _file Le chemin vers le fichier description à lire.
	 */
	public static void ReadAudioFile(Activity _activity, String _file, float _volumeAndBalance) {
		ReadAudioFile(_activity, null, _file, _volumeAndBalance);
	}

	/**
	 * Lit un fichier description de balise.
	 *
	 * @param _activity L'activité depuis laquelle on appelle la fonction.
	 * @param _callback La fonction à appeler en réponse de la fin de la lecture du fichier.
	 * @param _file Le chemin vers le fichier description à lire.
	 */
	private static void ReadAudioFile(Activity _activity, MediaPlayer.OnCompletionListener _callback, MediaFileInfo _file) {
		ReadAudioFile(_activity, _callback, _file.getName(), _file.getVolume());
	}

	/**
	 * Lit un fichier description de balise.
	 *
	 * @param _activity L'activité depuis laquelle on appelle la fonction.
	 * @param _callback La fonction à appeler en réponse de la fin de la lecture du fichier.
	 * @param _file Le chemin vers le fichier description à lire.
	 */
	private static void ReadAudioFile(Activity _activity, MediaPlayer.OnCompletionListener _callback, String _file, float _volumeAndBalance) {
		try {
			// si le lecteur est null on l'instancie
			if(player == null)
				player = new MediaPlayer();
			else {
				// Only a playing player is stopped: stop() throws on one left idle by a file that
				// failed to open, while release() accepts any state.
				if(player.isPlaying())
					player.stop();
				player.release();

				player = new MediaPlayer();
			}

			// ouverture du fichier
			AssetFileDescriptor descriptor = _activity.getAssets().openFd(_file);

			// MediaPlayer keeps its own reference to the data source, so the descriptor can be
			// closed as soon as setDataSource returns.
			try {
				// set de la source de données
				player.setDataSource(
					descriptor.getFileDescriptor(),
					descriptor.getStartOffset(),
					descriptor.getLength());
			}
			finally {
				descriptor.close();
			}

			// préparation et configuration de la lecture
			player.prepare();
			// The same value goes to both channels. MediaPlayer expects 0.0 to 1.0.
			player.setVolume(_volumeAndBalance, _volumeAndBalance);

			// lecture du media
			player.start();

			// attribution de la méthode à appeler à la fin de la lecture (peut être null)
			if(_callback != null)
				player.setOnCompletionListener(_callback);
		}
		catch(Exception ex) {
			// Errors are only logged, by the exception's text since Log.d refuses a null message.
			// A file that fails before its listener is set never completes, so the rest of a
			// chained list is not played.
			Log.d("Error", ex.toString());
		}
	}

	/**
	 * Lance l'application photo pour scanner le code du Flash-mutuelle.
	 *
	 * @param _activity L'activité depuis laquelle la fonction est appelée.
	 */
	public static void FlashMutuelleQrCode(Activity _activity) {
		// l'appareil dispose-t-il de l'application ?
		if(Mutuelle.IsFlashMutuelleAvailable(_activity)) {

			// The scan result comes back to the activity through onActivityResult. Nothing happens
			// when IsFlashMutuelleAvailable returns false.
			IntentIntegrator integrator = new IntentIntegrator(_activity);

			integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
			integrator.setDesiredBarcodeFormats(IntentIntegrator.DATA_MATRIX_TYPES);

			integrator.setPrompt("Scannez le QR code de la carte de mutuelle");
			integrator.setBeepEnabled(false);
			integrator.setOrientationLocked(false);
			integrator.initiateScan();
		}
	}
}
