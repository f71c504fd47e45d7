/*
 * Keeps an in-memory index of cached photos, split into those still to send and those already
 * sent, built once from the JSON files under each customer's scan and treatment folders. The
 * constructor walks the folder tree, reads each JSON into a PhotoInfo, upgrades version-0 JSON on
 * disk, and drops entries whose image is gone. Later calls move entries between the two lists by
 * name; markFileAsSent and removeFile also update the disk. clear notifies the listener, then
 * wipes folders and settings. clear replaces both lists with new ones rather than emptying them,
 * so lists obtained earlier from the getters keep their old contents.
 */
package fr.dornebex.albusmobile.Helpers;

import Models.Objects.DataDescription;
import Models.Objects.GedDocType.eGedDocType;
import Models.Objects.PhotoInfo;
import Models.Objects.PhotoInfoList;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import fr.dornebex.albusmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCache2 {
	private PhotoCacheListener listener;
	private PhotoInfoList filesToSend;
	private PhotoInfoList filesSent;
	public PhotoInfoList getFilesToSend(){return filesToSend;}
	public PhotoInfoList getFilesSent(){return filesSent;}
	
	public PhotoCache2(Context context, PhotoCacheListener _listener) throws Exception{
		// The listener is required because clear calls it without a null check.
		if(_listener==null){throw new Exception("_listener is null");}
		listener = _listener;
		buildFilesToSend(context);
	}
	
	private void buildFilesToSend(Context context) throws Exception{
		filesToSend = new PhotoInfoList();
		filesSent = new PhotoInfoList();
		// Only the first JSON read gets the header flag, whichever list it lands in, and even if
		// it is then dropped for a missing image.
		boolean isFirstHeaderRemainingToSend = true;
		
		ArrayList<String> jsonPaths = loadCacheJsonPaths(context);
		
		for (String jsonFilePath : jsonPaths) {
			String json = Helper.ReadInFile(context, jsonFilePath, true);
			
			PhotoInfo p = PhotoInfo.buildFromJSONObject(new JSONObject(json));
			
			if(p.getJSONVersion()==0){
				// Migration : on met la version à 1 et on enregistre le Json.
				p.setJSONVersion(1);
				p.saveJsonOnDisk(context);
				
				// on le relit pour être sûr d'avoir la nouvelle version
				json = Helper.ReadInFile(context, jsonFilePath, true);
				p = PhotoInfo.buildFromJSONObject(new JSONObject(json));
				
				Log.d(context.getString(R.string.app_name), "Nouvelle version json : " + p.getJSONVersion() + " - Description : " + p.getImageDataInfo().getDataDescription());
			}
			
			p.setIsHeader(isFirstHeaderRemainingToSend);
			isFirstHeaderRemainingToSend = false;
			
			// An entry whose image file is missing is not indexed and its JSON is deleted, so it
			// also stays out of later builds; the result of delete is ignored.
			if(p.imageExists(context)){
				if(p.getIsSent()){
					filesSent.add(p);
				}else{
					filesToSend.add(p);
				}
			}else{
				new File(jsonFilePath).delete();
			}
		}
	}
	
	private ArrayList<String> loadCacheJsonPaths(Context context){
		String customersFolderPath = Helper.getCustomersFolderPath(context);
		File customersFolder = new File(customersFolderPath);
		
		// list returns null when the folder is absent or not a directory, which yields an empty
		// path list rather than an error.
		String[] customersFolders = customersFolder.list();
		ArrayList<String> jsonPaths = new ArrayList<>();
		
		if(customersFolders != null)
		{
			for (String customerFolderName : customersFolders) {
				// Folder names are split on dots and the second segment is taken as the id, e.g.
				// "c.42" gives "42"; a name without a dot throws ArrayIndexOutOfBoundsException
				// and aborts the constructor.
				String customerId = Iterables.toArray(Splitter.on('.').split(customerFolderName), String.class)[1];
				
				jsonPaths.addAll(getFilesFromDir(Helper.getScanFolderPathForCustomer(context, customerId)));
				// treatment files
				String treatmentsFolderPath = Helper.getCustomerTreatmentsFolderPath(context, customerId);
				File treatmentsFolder = new File(treatmentsFolderPath);
				String[] treatmentsFolders = treatmentsFolder.list();
				if(treatmentsFolders != null)
				{
					for(String treatmentFolderName : treatmentsFolders){
						String treatmentId = Iterables.toArray(Splitter.on('.').split(treatmentFolderName), String.class)[1];
						jsonPaths.addAll(getFilesFromDir(Helper.getTreatmentFolderPathForCustomer(context, customerId, treatmentId)));
					}
				}
			}
		}
		
		return jsonPaths;
	}
	
	private ArrayList<String> getFilesFromDir(String dirPath){
		File dir = new File(dirPath);
		
		// Builds full paths by joining the directory and each matching name with "/"; a missing
		// directory gives an empty list.
		String[] jsonToSendFiles = dir.list(new ExtensionFileNameFilter("json"));
		ArrayList<String> allJson = new ArrayList<>();
		
		if(jsonToSendFiles != null)
		{
			for (String jsonFilePath : jsonToSendFiles) {
				allJson.add(dirPath + "/" + jsonFilePath);
			}
		}
		return allJson;
	}
	
	/**
	 * Removing the name from both lists first keeps one entry per name and moves a previously sent
	 * photo back to the to-send list; nothing is written to disk here.
	 */
	public void addFileToSend(Context context, PhotoInfo photoInfo) throws JSONException{
		filesSent.removeByName(photoInfo.getName());
		filesToSend.removeByName(photoInfo.getName());
		filesToSend.add(photoInfo);
	}
	
	public void clear(Context context) {
		// The listener runs before anything is deleted.
		listener.onClearing(context);
		Helper.deleteDir(Helper.getCustomersFolderPath(context));
		Helper.deleteDir(Helper.getScansMadeOfflineFolderPath(context));
		Helper.deleteDir(Helper.getPhotosMadeOfflineFolderPath(context));
		String tempDirToDelete = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AlbusMobileTemp";
		Helper.deleteDir(tempDirToDelete);
		
		PreferenceHelper ph = new PreferenceHelper(context);
		ph.setServeurUrl(null);
		
		filesToSend = new PhotoInfoList();
		filesSent = new PhotoInfoList();
		// Clearing the stored storage choice makes the next useExternalStorage call detect the
		// mount state again and store the new result.
		ph.resetExternalStorageSettings();
	}
	
	public ArrayList<DataDescription> getFilesToSentDataDescriptions(eGedDocType type){
		return filesToSend.getDataDescriptionsForDocType(type);
	}
	
	public ArrayList<DataDescription> getAllFilesInCacheDataDescriptions(eGedDocType type){
		return getFilesInCache().getDataDescriptionsForDocType(type);
	}

	public PhotoInfoList getFilesInCache(){
		// Builds a new list on every call, to-send entries first and then sent ones, so changes to
		// the returned list do not affect the cache.
		PhotoInfoList allFiles = new PhotoInfoList();
		for (PhotoInfo p : filesToSend) {
			allFiles.add(p);
		}
		for (PhotoInfo p : filesSent) {
			allFiles.add(p);
		}
		return allFiles;
	}
	
	
	public PhotoInfoList getTmpFiles(){
		PhotoInfoList tmpFiles = new PhotoInfoList();
		
		for (PhotoInfo p : getFilesInCache()) {
			if (p.getImageDataInfo().getType() == eGedDocType.Temporaire) {
				tmpFiles.add(p);
			} 
		}
		return tmpFiles;
	}
	
	/**
	 * Keyed by name: if both lists hold the same name, the sent entry is added later and
	 * overwrites the other; a null name throws because Hashtable rejects null keys.
	 */
	public Hashtable<String, PhotoInfo> getAllFileInCacheDicoForType(eGedDocType type){
		Hashtable<String, PhotoInfo> allFiles = new Hashtable<String, PhotoInfo>();
		
		for (PhotoInfo p : getFilesInCache()) {
			if (p.getImageDataInfo().getType() == type) {
				allFiles.put(p.getName(),p);
			} 
		}
		
		return allFiles;
	}

	/**
	 * Same keying and overwrite rule as the method above, with the type test inverted.
	 */
	public Hashtable<String, PhotoInfo> getAllFileInCacheDicoExceptForType(eGedDocType type){
		Hashtable<String, PhotoInfo> allFiles = new Hashtable<String, PhotoInfo>();
		
		for (PhotoInfo p : getFilesInCache()) {
			if (p.getImageDataInfo().getType() != type) {
				allFiles.put(p.getName(),p);
			} 
		}
		
		return allFiles;
	}
	
	public void removeFile(Context context, PhotoInfo filePhotoInfo) {
		try
		{
			File photo = new File(filePhotoInfo.getImageFullPath(context));
			// If delete returns false, only the log line is skipped and the lists are still
			// updated; an exception instead goes to Helper.ShowException and skips the list
			// removals below.
			if(photo.delete()){
				Log.d(context.getString(R.string.app_name), "Le fichier photo a été supprimé : " + filePhotoInfo.getImageFullPath(context));
			}
			
			File json = new File(filePhotoInfo.getJsonFullPath(context));
			if(json.delete()){
				Log.d(context.getString(R.string.app_name), "Le fichier json a été supprimé : " + filePhotoInfo.getJsonFullPath(context));
			}
			
			filesToSend.removeByName(filePhotoInfo.getName());
			filesSent.removeByName(filePhotoInfo.getName());
		}
		catch(Exception e)
		{
			Helper.ShowException(e, context);
		}
	}
	
	public void markFileAsSent(Context context, PhotoInfo filePhotoInfo) throws Exception {
		// Moves the entry in memory first, then persists isSent so that the next constructor run
		// puts this photo into filesSent; if saving throws, the in-memory move has already
		// happened.
		filesSent.add(filePhotoInfo);
		filesToSend.removeByName(filePhotoInfo.getName());

		filePhotoInfo.setIsSent(true);
		filePhotoInfo.saveJsonOnDisk(context);
	}
}
