/*
 * Base for list screens that reuse the patients layout and its list view, passing the model
 * straight to ListActivity.
 */
package fr.dornebex.albusmobile;

import Models.ModelBase;

public abstract class SimpleListActivity<TModel extends ModelBase, TItem> extends ListActivity<TModel, TItem> {

	public SimpleListActivity (TModel model) throws Exception{
		super (model);
	}

	@Override
	protected int getLVResourceId() {
		return R.id.patientsActivityListView;
	}
	@Override
	protected int getLayoutResourceId() {
		return R.layout.patientsactivity_layout;
	}
}
