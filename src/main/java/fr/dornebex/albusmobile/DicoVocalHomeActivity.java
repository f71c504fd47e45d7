/*
 * Home screen of the spoken phrase book: it lists the available languages, and tapping one opens
 * DicoVocalCountryActivity for that language. There are no server calls, so relogin and action
 * results do nothing, and the list comes from a fixed array.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.DicoVocalCountryAdapter;

import Models.NoCallModel;
import Models.Objects.DicoVocalCountry;
import Models.Objects.DicoVocalCountryHeader;
import Models.Results.ResultBase;

import android.content.Intent;

public class DicoVocalHomeActivity extends SimpleListActivity<NoCallModel, DicoVocalCountry>
{

    public DicoVocalHomeActivity() throws Exception {
        super(new NoCallModel());
    }

    @Override
    protected String getActivityTitle()
    {
        return "Dico Vocal";
    }

    @Override
    protected void onRelogin() {
        //aucun relogin n'est utile
    }

    @Override
    protected void OnTreatActionResult(ResultBase resultBase)
    {
        //Ne fait rien...
    }

    @Override
    protected boolean isClickable()
    {
        return true;
    }

    @Override
    protected boolean isSearchVisible()
    {
        return false;
    }

    @Override
    protected void onClick(DicoVocalCountry selectedCountry)
    {
        // This must be set before startActivity. DicoVocalCountryActivity's constructor consumes
        // it, and the screen closes without it.
        DicoVocalCountryActivity.selectedCountry = selectedCountry;
        startActivity(new Intent(this, DicoVocalCountryActivity.class));
    }

    public DicoVocalCountry[] getCountries()
    {
        // Built again on each call. Only the first entry is a header, and its extra last argument
        // is the section label "Langues" shown above the list.
        return new DicoVocalCountry[] {
                new DicoVocalCountryHeader("Anglais", R.drawable.anglais, "Anglais/en.", 49, "Langues"),
                new DicoVocalCountry("Allemand", R.drawable.allemand, "Allemand/de.", 49),
                new DicoVocalCountry("Espagnol", R.drawable.espagnol, "Espagnol/es.",49),
                new DicoVocalCountry("Arabe", R.drawable.liguearabe, "Arabe/ar.",49),
                new DicoVocalCountry("Chinois", R.drawable.chinois, "Chinois/zh.",49)
        };

    }

    @Override
    protected AlbusMobileAdapterCore<DicoVocalCountry> BuildListAdapterFromResult(ResultBase resultBase)
    {
        // The result argument is not used; the list always comes from getCountries.
        return new DicoVocalCountryAdapter(this, getCountries());
    }
}
