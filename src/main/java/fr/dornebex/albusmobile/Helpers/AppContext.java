/*
 * Keeps one lazily created shared instance holding the locality list and the photo sender, photo
 * cache and server log models. The getters for the three models return null until buildSingletons
 * has run with a Context.
 */
package fr.dornebex.albusmobile.Helpers;

import Models.Objects.LocalityList;
import Models.PhotoSenderModel;
import Models.ServerLogModel;

import android.content.Context;

public class AppContext 
{								
	private static AppContext AppContext = null;		
	
	private LocalityList localities;
	
	private PhotoSenderModel photoSender;
	private PhotoCache2 cache; 
	private ServerLogModel serverLogModel;
	
	public static AppContext getAppContext()
	{
		if (AppContext == null)
			AppContext = new AppContext();
		
		return AppContext;
	}

	public LocalityList getLocalities() {
		return localities;
	}

	public void setLocalities(LocalityList localities) {
		this.localities = localities;
	}

	public PhotoSenderModel getPhotoSender() {
		return photoSender;
	}

	public PhotoCache2 getCache() {
		return cache;
	}

	public ServerLogModel getServerLogModel() {
		return serverLogModel;
	}

	/**
	 * The sender is created first so the cache can receive it, and then the cache is handed back
	 * to the sender, which links the two both ways.
	 */
	public void buildSingletons(Context ctx) throws Exception
	{
		photoSender = new PhotoSenderModel();
		cache = new PhotoCache2(ctx, photoSender);
		photoSender.initCache(cache);
		serverLogModel = new ServerLogModel(ctx);
	}
}
