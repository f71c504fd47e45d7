/*
 * Base for screens that show a model's result in a ListView. The subclass supplies the layout, the
 * list's id, how to turn a result into an adapter, and what a tap does. OnTreatResult is final: a
 * success goes through BuildListAdapterFromResult and then updateAdapter, and a failure goes to
 * OnTreatActionResult. setContentView looks the list up, adds the click listener when isClickable
 * is true, and hides the search widgets when isSearchVisible is false.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;

import Models.ModelBase;
import Models.Results.ResultBase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

// TModel : le modèle associé à la liste
// TItem : l'objet contenu dans la liste
public abstract class ListActivity<TModel extends ModelBase, TItem> extends ActivityBase2<TModel> {
	private ListView lv;
	/**
	 * Read by the click listener at the moment of the tap, so it uses whichever adapter was last
	 * given to updateAdapter.
	 */
	private AlbusMobileAdapterCore<TItem> adapter;
		
	public ListActivity(TModel model) {
		super(model);		
	}
	
	protected abstract int getLVResourceId();
	protected abstract int getLayoutResourceId();
	protected abstract AlbusMobileAdapterCore<TItem> BuildListAdapterFromResult(ResultBase res);
	protected abstract void onClick(TItem item);
	protected abstract void OnTreatActionResult(ResultBase res);
	protected abstract boolean isClickable();
	protected abstract boolean isSearchVisible();
	protected boolean isSelectedItemHighlight(){
		return false;
	}
	
	protected void updateAdapter(AlbusMobileAdapterCore<TItem> adapter) {		
		this.adapter = adapter;
		// setContentView must already have found lv; a null adapter is passed on as it is.
		this.lv.setAdapter(adapter);	
	}

	@Override
	protected final void OnTreatResult(boolean success, ResultBase res) {
		if (success) {
			AlbusMobileAdapterCore<TItem> adapter =  BuildListAdapterFromResult(res);
			updateAdapter(adapter);
		}
		else
			OnTreatActionResult(res);
	}

	@Override
	protected void setContentView() {
		setContentView(getLayoutResourceId());

		// The list lookup and its click listener are set up only the first time this runs.
		if (this.lv == null) {
			lv = (ListView) this.findViewById(getLVResourceId());
				
			if (isClickable()) {
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// on change la couleur du background de l'élément sélectionné si activé
						if (isSelectedItemHighlight())
							adapter.highLightPosition(position);
						// on appelle la fonction de callback onClick
						TItem item = adapter.getItemAt(position);
						onClick(item);
					}
				});
			}
		}
		//si la recherche n'est pas active, on cache la barre de recherche
		if (!isSearchVisible()) {
			// Missing widgets are skipped, since a layout need not contain them.
			Button bt = (android.widget.Button) findViewById(R.id.patientActBtSearchPatient);
			if (bt != null)
				bt.setVisibility(android.view.View.GONE);
			
			LinearLayout llayout = (LinearLayout) findViewById(R.id.patientActSearchLinearLayout);
			if (llayout != null)
				llayout.setVisibility(android.view.View.GONE);
		}
	}
}
