/*
 * Shows a fixed list of spoken phrases for one language chosen on the previous screen. Tapping a
 * phrase plays a chime and then the phrase's recording from that language's asset folder. The
 * language arrives through a static field that the constructor moves into the instance.
 * getActivityTitle closes the screen when it is missing. There are no server calls behind the
 * list: relogin and action results are ignored, and the adapter is always built from getSentences,
 * whatever result is passed in.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.DicoVocalSentenceAdapter;

import Models.NoCallModel;
import Models.Objects.DicoVocalCountry;
import Models.Objects.DicoVocalSentence;
import Models.Objects.DicoVocalSentenceHeader;
import Models.Results.ResultBase;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.MediaFileInfo;
import fr.dornebex.albusmobile.Helpers.MediaHelper;

public class DicoVocalCountryActivity extends SimpleListActivity<NoCallModel, DicoVocalSentence>
{
    public static DicoVocalCountry selectedCountry; //Doit être défini avant d'afficher la vue pour spécifier le pays à afficher
    private DicoVocalCountry country;

    /**
     * With no country set, getActivityTitle closes the screen. Any instance created without setting
     * the country again closes, because the previous value has already been consumed.
     */
    public DicoVocalCountryActivity() throws Exception
    {
        // The static value is taken here and cleared at once, so it belongs only to the instance
        // created right after it was set.
        super(new NoCallModel());
        this.country = selectedCountry;
        selectedCountry = null;
    }

    @Override
    protected String getActivityTitle()
    {
        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) has lost its country, so it closes back to its caller.
        // The throw, which ActivityBase2.onCreate catches and logs, stops the rest of the set-up.
        if (this.country == null)
        {
            finish();
            throw new NullPointerException("selectedCountry == null");
        }
        // Title built from the country name; for example a country named "Anglais" gives "Lire en
        // Anglais".
        return String.format("Lire en %s", this.country.getName());
    }

    @Override
    protected void onRelogin()
    {
        //Aucune action n'est nécessaire
    }

    @Override
    protected void OnTreatActionResult(ResultBase resultBase)
    {
        //Aucune action n'est nécessaire
    }

    @Override
    protected void onClick(DicoVocalSentence dicoVocalSentence)
    {
        try
        {
            // Two MediaFileInfo entries are passed: the chime first, then the phrase. The phrase
            // path is the country's subfolder joined directly to the file name, so subfolder
            // "Anglais/en." with "piqure.mp3" gives "Anglais/en.piqure.mp3", played at the
            // country's media volume.
            MediaHelper.ReadAudioFiles(this, new MediaFileInfo[] { new MediaFileInfo("dingding.mp3", 35), new MediaFileInfo(country.getAssetsSubFolder() + dicoVocalSentence.getAudioFileName(),  country.getMediaVolume())});
        } catch (Exception ex) {
            // Playback failures are only logged. String.valueOf turns a null message into "null"
            // rather than failing.
            Log.d("Error", String.valueOf(ex.getMessage()));
        }
    }

    @Override
    protected boolean isSearchVisible()
    {
        return false;
    }

    @Override
    protected boolean isSelectedItemHighlight()
    {
        return true;
    }

    /**
     * A new array is built on each call. Each DicoVocalSentenceHeader is a playable phrase that
     * also carries a section name ("Douleur", "Soins", "Administratif", "Contacts") and is
     * followed by the plain phrases of that section.
     */
    public DicoVocalSentence[] getSentences()
    {
        return new DicoVocalSentence[]
                {

                        new DicoVocalSentenceHeader("Sur une échelle de un à dix, à combien évaluez-vous votre douleur ?","echelle_douleur.mp3", "Douleur"),
                        new DicoVocalSentence("Vous avez mal ?", "avez_vous_mal.mp3"),
                        new DicoVocalSentence("Je vous fais mal ?","je_vous_fait_mal.mp3"),
                        new DicoVocalSentence("Où avez-vous mal ?","ou_avez_vous_mal.mp3"),

                        new DicoVocalSentenceHeader("Bonjour, je suis l'infirmier, je vais m'occuper de vous","bonjour_je_suis_infirmiere.mp3", "Soins"),
                        new DicoVocalSentence("Vous avez pris les médicaments ?","prenez_vous_drogue.mp3"),
                        new DicoVocalSentence("Je vais vous faire une prise de sang","prise_de_sang.mp3"),
                        new DicoVocalSentence("Je vais vous faire une piqure","piqure.mp3"),
                        new DicoVocalSentence("Ne bougez pas","ne_bougez_pas.mp3"),
                        new DicoVocalSentence("Calmez-vous","calmez_vous.mp3"),
                        new DicoVocalSentence("Serrez votre poing et tendez votre bras","serrez_votre_poing.mp3"),
                        new DicoVocalSentence("Je vais prendre votre tension","prendre_votre_tension.mp3"),
                        new DicoVocalSentence("Je pense qu'il faut appeler un médecin","appelons_docteur.mp3"),
                        new DicoVocalSentence("Vous avez fait pipi ?","avez_vous_pipi.mp3"),
                        new DicoVocalSentence("Vous avez fait caca ?","avez_vous_caca.mp3"),
                        new DicoVocalSentence("Vous êtes à jeun ?","etes_vous_jeun.mp3"),

                        new DicoVocalSentenceHeader("Ce n'est pas à moi de fournir le matériel ou les médicaments, il faut aller les chercher à la pharmacie avec votre ordonnance.","allez_pharmacie.mp3", "Administratif"),
                        new DicoVocalSentence("Où sont vos ordonnances ? Pouvez-vous me les donner ?","donnez_ordonances.mp3"),
                        new DicoVocalSentence("Avez-vous votre carte Vitale ? Pouvez-vous me la donner ?","donnez_vitale.mp3"),
                        new DicoVocalSentence("Je vais vous demander de me payer s'il vous plait","payez_visite.mp3"),
                        new DicoVocalSentenceHeader("Quel est le numéro de téléphone de votre médecin traitant ?","quel_numero_tel_medecin.mp3", "Contacts"),
                        new DicoVocalSentence("Avez-vous le numéro de téléphone d'un proche que je pourrais appeler ?","avez_vous_tel_membre_famille.mp3"),
                        new DicoVocalSentence("Vous pouvez m'ouvrir la porte s'il vous plait ?","ouvrez_porte_svp.mp3"),
                        new DicoVocalSentence("Avez-vous les coordonnées de votre compagnie d'assurance ?","avez_vous_coordonnees_assurance.mp3"),
                        new DicoVocalSentence("Je vais revenir ce soir","reviendrais_ce_soir.mp3"),
                        new DicoVocalSentence("Je vais revenir demain","reviendrais_demain.mp3"),
                        new DicoVocalSentence("Demandez qu'on m'appelle ce soir pour me donner de vos nouvelles","appelez_moi_ce_soir_donner_vos_nouvelle.mp3"),
                        new DicoVocalSentence("En cas de problème, vous pouvez me joindre à ce numéro","appelez_moi_a_ce_numero.mp3")
                };
    }

    @Override
    protected boolean isClickable()
    {
        return true;
    }

    @Override
    protected AlbusMobileAdapterCore<DicoVocalSentence> BuildListAdapterFromResult(ResultBase resultBase)
    {
        // The result argument is not used; the list always comes from getSentences.
        return new DicoVocalSentenceAdapter(this, getSentences());
    }
}
