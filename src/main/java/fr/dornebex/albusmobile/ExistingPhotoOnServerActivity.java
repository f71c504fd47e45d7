/*
 * Shows the scanned documents of one doc type for one element, merging the server's list with the
 * local photo cache, and opens a tapped entry in the gallery. The caller's parameters arrive
 * through the static fields, which the constructor copies and clears. loadModel picks the path:
 * online, it lets the base class load the model, whose result reaches BuildListAdapterFromResult;
 * offline, it calls OnTreatResult with an empty ResultBase so only cached entries are listed. With
 * a server result, FillFromServeurResult first removes cache files the server no longer lists.
 * FillFromCacheResult then adds the cached entries, and the list is sorted by date.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.DataDescriptionAdapter;

import Models.DataDescriptionsModel;
import Models.Objects.DataDescription;
import Models.Objects.DataDescriptionList;
import Models.Objects.GedDocType;
import Models.Objects.GedDocType.eGedDocType;
import Models.Objects.PhotoInfo;
import Models.Objects.eDataOwner;
import Models.Results.GetExistingDatasResult;
import Models.Results.ResultBase;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PhotoCache2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class ExistingPhotoOnServerActivity extends SimpleListActivity<DataDescriptionsModel, DataDescription> {
	/**
	 * Read once by the constructor, which then clears them; TreatmentKey alone is never checked
	 * for null.
	 */
	public static String ElementId;
	public static eDataOwner DataOwner;
	public static String CustomerKey;
	public static String TreatmentKey;
	public static eGedDocType DocType;
	
	private String elementId;
	private LoadNumerisationManager loadManager;
	private eDataOwner dataOwner;
	private String customerKey;
	private String treatmentKey;
	private eGedDocType docType;
	private ListView lvDatasDescriptions;
	/**
	 * True only when loadModel found a connection and asked the server. BuildListAdapterFromResult
	 * casts its result to GetExistingDatasResult only in that case, so the plain ResultBase built
	 * offline never reaches the cast.
	 */
	private boolean didLoadFromServer;

	public ExistingPhotoOnServerActivity() throws Exception {
		// The model is built from the statics as they stand, before any check and before they are
		// cleared.
		super(new DataDescriptionsModel(DataOwner, ElementId));
		
		// Without an ElementId the fields stay null, and getActivityTitle decides.
		if (ElementId == null)
			return;
		
		// The null checks run only when an ElementId was handed over; a missing value throws from
		// the constructor.
		if (DataOwner == null)
			throw new NullPointerException("ExistingPhotoOnServerActivity.DataOwner est null");
		
		if (CustomerKey == null)
			throw new NullPointerException("ExistingPhotoOnServerActivity.CustomerKey est null");
		
		if (DocType == null)
			throw new NullPointerException("ExistingPhotoOnServerActivity.DocType est null");
		
		// Each static is cleared once copied, so a later launch fails unless the caller sets them
		// again.
		this.elementId = ElementId;
		ElementId = null;
		
		this.dataOwner = DataOwner;
		DataOwner = null;
		
		this.customerKey = CustomerKey;
		CustomerKey = null;
		
		this.treatmentKey = TreatmentKey;
		TreatmentKey = null;
		
		this.docType = DocType;
		DocType = null;
	}

	@Override
	protected void setContentView() {
		super.setContentView();

		if (this.lvDatasDescriptions == null)
			this.lvDatasDescriptions = (ListView) this.findViewById(R.id.patientsActivityListView);
		
		// on cache les éléments de recherche
		((Button) findViewById(R.id.patientActBtSearchPatient)).setVisibility(android.view.View.GONE);
		((LinearLayout) findViewById(R.id.patientActSearchLinearLayout)).setVisibility(android.view.View.GONE);
	}

	/**
	 * Copies into list the server entries of this doc type and reconciles the cache with them.
	 * files holds the cached files that may be pruned: for Temporaire, every cached file of
	 * another type; otherwise, the cached files of this type. Each server entry's guid is taken
	 * out of files, so whatever is left was not listed by the server. Example: doc type X, the
	 * server returns A (X) and B (Y), and the cache holds A and C (both X, C sent). The list gets
	 * A, A leaves files, and C is removed from the cache if its type's owner is this screen's
	 * owner.
	 */
	private void FillFromServeurResult(ArrayList<DataDescription> list, GetExistingDatasResult result) {
		try {
			PhotoCache2 cache = AppContext.getAppContext().getCache();
			Hashtable<String, PhotoInfo> files;
			if (this.docType == eGedDocType.Temporaire) {
				files = cache.getAllFileInCacheDicoExceptForType(this.docType);
			}
			else {
				files = cache.getAllFileInCacheDicoForType(this.docType);
			}
			Hashtable<String, PhotoInfo> filesTemp = cache.getAllFileInCacheDicoForType(eGedDocType.Temporaire);
			for (DataDescription description :  result.getDataDescriptions()){
				if (description.getType() == this.docType){
					list.add(description);
					if (files.containsKey(description.getGuid())) {// si on a une photo en cache										
						PhotoInfo fileInCache = files.get(description.getGuid());
						// A cached copy whose own type differs from this doc type is dropped, but
						// only once it is in the sent set.
						if (fileInCache.getImageDataInfo().getType() != this.docType) {
							if (cache.getFilesSent().containsByName(description.getGuid()))
								cache.removeFile(this, fileInCache);
						}
						files.remove(description.getGuid());
					}
					// A server entry of type Temporaire replaces the cached temporary file that
					// has the same guid.
					if (description.getType() == eGedDocType.Temporaire && filesTemp.containsKey(description.getGuid())) { // si j'ai un document temporaire correspondant, on supprime le temporaire
						cache.removeFile(this, filesTemp.get(description.getGuid()));
					}
				}
				else if (this.docType == eGedDocType.Temporaire) {
					// For Temporaire, files holds the other types, so a server entry of any other
					// type keeps its cached file out of the pruning below.
					files.remove(description.getGuid());
				}
			}
			for (PhotoInfo file : files.values()) { // si j'ai encore des documents du bon type, il faut les supprimer car ils n'existent pas sur le serveur
				// Only files already in the sent set and belonging to this screen's data owner are
				// removed; unsent files are kept.
				if (cache.getFilesSent().containsByName(file.getName()) && this.dataOwner == GedDocType.getDataOwnerForGedType(file.getImageDataInfo().getType())){
					cache.removeFile(this, file);
				}
			}
		} catch (Exception e) {
			// On failure the list keeps the entries added so far, and the cache pass still runs
			// afterwards.
			Helper.ShowException(e, this);
		}
	}
	
	private void FillFromCacheResult(ArrayList<DataDescription> list) {
		// Online, only the files still waiting to be sent are merged, since the server supplies
		// the rest; offline, every cached file of this doc type is shown.
		ArrayList<DataDescription> fromCache = Helper.CheckInternetConnectionWithoutMessage(this, false) ? AppContext.getAppContext().getCache().getFilesToSend().getDataDescriptionsForDocType(this.docType) : AppContext.getAppContext().getCache().getAllFilesInCacheDataDescriptions(this.docType);
		DataDescriptionList cacheList = new DataDescriptionList(fromCache);

		DataDescriptionList mergeList = new DataDescriptionList(list);
		
		DataDescriptionList filesToSendList= new DataDescriptionList(AppContext.getAppContext().getCache().getFilesToSend().getDataDescriptionsForDocType(this.docType));
		
		DataDescriptionList alreadyFoundList = new DataDescriptionList();

		// Cache entries whose guid is not yet listed are appended; those already listed are
		// remembered if they are also waiting to be sent. Example: server [A, B] and an online
		// cache [B, C] with both waiting give [A, B from the cache, C].
		for (DataDescription description : cacheList) {
			boolean alreadyExists = false;
			if (mergeList.ContainsById(description.getGuid())) {
				alreadyExists = true;
				if (filesToSendList.ContainsById(description.getGuid()))
					alreadyFoundList.add(description);
			}
			if (!alreadyExists)
				mergeList.add(description);
		}
		
		// An entry that is both on the server and waiting to be sent is swapped for its cache
		// copy, in place, so the next entry is still looked at. The sort afterwards sets the final
		// order.
		for (int i = 0; i < mergeList.size(); i++) {
			DataDescription des = mergeList.get(i);
			for( DataDescription toRemove : alreadyFoundList) {
				if (toRemove.getGuid().equals(des.getGuid())) {
					mergeList.set(i, toRemove);
				}
			}
		}
		
		// The merged result replaces the caller's list in place, because
		// BuildListAdapterFromResult keeps using that reference.
		list.clear();
		list.addAll(mergeList);
	}

	@Override
	protected AlbusMobileAdapterCore<DataDescription> BuildListAdapterFromResult(ResultBase res) {
		try {
			ArrayList<DataDescription> list = new ArrayList<DataDescription>();
			if (this.didLoadFromServer) {
				FillFromServeurResult(list, (GetExistingDatasResult) res);
			}
			else {		
				// Offline, the user is told that only the documents stored on the device are
				// listed.
				Helper.ShowMessage(this, "Information", "Seules les numérisations stockées dans votre appareil sont affichées. Vous avez besoin d'une connexion Internet pour pouvoir afficher la totalité de vos documents.");
			}
			FillFromCacheResult(list);
			
			// Null entries are dropped before sorting.
			list.removeAll(Collections.singleton(null));
			// Sorted newest first, with entries that have no date placed before all dated ones and
			// any null entries last. Example: an undated entry and dates 3 and 5 give the undated
			// entry, then 5, then 3.
			Collections.sort(list, new Comparator<DataDescription>() {
				public int compare(DataDescription left, DataDescription right) {
					if (left == null && right == null)
						return 0;
					if (left == null)
						return 1;
					if (right == null)
						return -1;
					if (right.getDate() == left.getDate())
						return 0;
					if (right.getDate() == null)
						return 1;
					if (left.getDate() == null)
						return -1;
					return right.getDate().compareTo(left.getDate());
				}
			});
			DataDescription[] array = new DataDescription[list.size()];
			list.toArray(array);
			return new DataDescriptionAdapter(this, array);
		} catch (Exception e) {
			Helper.ShowException(e, this);
		}
		// On failure null is returned, and ListActivity.updateAdapter sets it on the list as it
		// is.
		return null;
	}

	@Override
	protected String getActivityTitle() {
		// A screen that the system recreates (after a configuration change the manifest does not
		// list, or in a restored process) has lost its hand-off, so it closes back to its caller.
		// The throw, which ActivityBase2.onCreate catches and shows, stops the rest of the set-up.
		if (this.elementId == null) {
			finish();
			throw new NullPointerException("ExistingPhotoOnServerActivity.ElementId est null");
		}
		return "Numérisations";
	}

	@Override
	protected void OnTreatActionResult(ResultBase res) {
	}

	@Override
	protected boolean isSearchVisible() {
		return false;
	}

	@Override
	protected void onClick(DataDescription item) {
		try {
			// Each tap builds a new manager and replaces the reference, so onBackPressed can
			// cancel only the latest load.
			this.loadManager = new LoadNumerisationManager(this, item, this.dataOwner, this.customerKey, this.treatmentKey);
			this.loadManager.LoadPictureAndShowInGallery();
		} catch (Exception e) {
			Helper.ShowException(e, this);
		}
	}

	@Override
	protected boolean isClickable() {
		return true;
	}

	@Override
	protected void loadModel() throws Exception {
		// Connectivity is checked without a message; the offline branch skips the server and goes
		// straight to building the list.
		if (Helper.CheckInternetConnectionWithoutMessage(this, false)) {
			this.didLoadFromServer = true;
			Helper.ShowWaitingMessage(this, "Chargement en cours...");
			super.loadModel();
		}
		else {
			this.didLoadFromServer = false;
			OnTreatResult(true, new ResultBase());
		}
	}
	
	@Override
	protected boolean isSelectedItemHighlight(){
		return false;
	}
	
	@Override
	public void onBackPressed() {
		if (this.loadManager != null)
			this.loadManager.cancelLoad();
		super.onBackPressed();
	}
	
	@Override
	protected void onRelogin() {
	}

}
