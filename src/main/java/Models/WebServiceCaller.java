/*
 * Wraps one shared Apache HTTP client that all server calls here go through. BuildInstance must
 * create the instance once before getInstance works, and the models here set its base URL just
 * before each call. The GET helpers build their URLs with buildUrl and return null after logging
 * instead of throwing. uploadData and the sync methods POST a file or cached JSON as the request
 * body. Cookies stay in the client across calls until clearCookies.
 */
package Models;

import Models.Objects.PhotoInfo;
import Models.Results.GetDataStatusResult;
import Models.Results.UploadDataResult;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.io.Files;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebServiceCaller {
	/**
	 * Shared by every call through the singleton. It is built on a thread-safe connection manager
	 * so background tasks can use it concurrently.
	 */
	DefaultHttpClient httpClient;
	/**
	 * Base prefix for GET actions. The action name is appended directly, so this must end with any
	 * separator it needs.
	 */
	String webServiceUrl;
	
	public WebServiceCaller(String URL) {
		BasicHttpParams params = new BasicHttpParams();
		// Both the connect and read timeouts are 60 seconds; the values are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);

		try {
			DefaultHttpClient base = new DefaultHttpClient(params);
			SchemeRegistry registry = base.getConnectionManager().getSchemeRegistry();
			// Reuses the default client's scheme registry, so the new client keeps its http and
			// https schemes.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, registry);
			httpClient = new DefaultHttpClient(manager, params);
		} catch (Exception e) {
		}

		this.webServiceUrl = URL;
	}

	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	public void setWebServiceUrl(String webServiceUrl) {
		this.webServiceUrl = webServiceUrl;
	}

	private static WebServiceCaller webService = null;

	public static WebServiceCaller getInstance() throws Exception {
		if (WebServiceCaller.webService == null)
			throw new Exception(
					"L'instance de web n'a pas encore été constuite. Il faut d'abord appeler BuildInstance");

		return WebServiceCaller.webService;
	}

	public static void ResetInstance() {
		WebServiceCaller.webService = null;
	}

	/**
	 * A second call throws until ResetInstance clears the instance.
	 */
	public static WebServiceCaller BuildInstance(String baseUrl) throws Exception {
		if (WebServiceCaller.webService != null)
			throw new Exception(
					"L'instance de web service ne peut être définis qu'une seule fois");

		WebServiceCaller.webService = new WebServiceCaller(baseUrl);

		return WebServiceCaller.webService;
	}

	private String buildUrl(String baseUrl, String action,
			Map<String, String> paramlist) {
		// Base and action are joined with no separator. Base B, action A and entries k1=v1, k2=v2
		// give BA?k1=v1&k2=v2. Entries follow HashMap iteration order, not insertion order.
		String url = baseUrl + action;

		if (paramlist != null) {
			int i = 0;
			Map.Entry<String, String> entry;

			Iterator<Map.Entry<String, String>> entrySetIterator = paramlist
					.entrySet().iterator();
			while (entrySetIterator.hasNext()) {
				if (i == 0) {
					url += "?";
				} else {
					url += "&";
				}
				entry = entrySetIterator.next();

				// Only values pass through encodeSpecialCharacaters; keys are appended unchanged.
				url += entry.getKey() + "="
						+ StringHelper.encodeSpecialCharacaters(entry.getValue());
				i++;
			}
		}

		return url;
	}

	public String webGetString(String action, Map<String, String> paramlist) {
		return webGetString(null, action, paramlist);
	}

	/**
	 * Runs on the caller's thread, and any failure yields null. With a context, the error is also
	 * shown through the main looper, because a message may only be shown from the main thread
	 * while this may run on a worker.
	 */
	public String webGetString(final Context context, String action, Map<String, String> paramlist) {
		String url = buildUrl(webServiceUrl, action, paramlist);

		Log.v("WebGetURL: ", url);

		HttpGet httpGet = new HttpGet(url);

		HttpResponse httpResponse = null;
		try {
			httpResponse = this.httpClient.execute(httpGet);
		} catch (final Exception e) {
			if (context != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Helper.ShowMessage(context, "Erreur détails 1", e.getMessage() + "\n" + Log.getStackTraceString(e));
					}
				});
			}
			Log.e("WebServiceCaller",
					"Erreur lors de l'appel à httpClient.execute", e);
			return null;
		}
		try {
			return EntityUtils.toString(httpResponse.getEntity());
		} catch (final Exception e) {
			if (context != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Helper.ShowMessage(context, "Erreur détails 2", e.getMessage() + "\n" + Log.getStackTraceString(e));
					}
				});
			}
			Log.e("WebServiceCaller",
					"Erreur lors de l'appel à EntityUtils.toString", e);
			return null;
		}
	}

	public byte[] webGetBytes(String url) throws Exception {
		Log.v("WebGetURL: ", url);
		
		return webGetBytes(new HttpGet(url));
	}
	
	/**
	 * Returns null when the request or the body read fails with one of the caught exceptions.
	 */
	public byte[] webGetBytes(HttpGet httpGet) throws Exception {
		HttpResponse httpResponse = null;
		try {
			httpResponse = this.httpClient.execute(httpGet);
		} catch (Exception e) {
			Log.e("WebServiceCaller",
					"Erreur lors de l'appel à httpClient.execute", e);
			return null;
		}
		try {
			return EntityUtils.toByteArray(httpResponse.getEntity());
		} catch (IOException e) {
			Log.e("WebServiceCaller",
					"Erreur lors de l'appel à EntityUtils.toByteArray", e);
			return null;
		}
	}

	public UploadDataResult uploadData(Context context, GetDataStatusResult getStatusResult, PhotoInfo photo, PhotoInfoListener listener)  throws Exception {
		final File file = new File(photo.getImageFullPath(context));
		
		// Nothing left to send when the server already has the whole file
		if (getStatusResult.getOffset() == file.length()) {
			return new UploadDataResult();
		}
		
		// The whole file is read into memory only to compute its length and MD5 for the query. The
		// body is a separate ListenedFileEntity over the same file, which also receives the photo
		// and listener.
		byte[] bytes = Files.toByteArray(file);

		Map<String, String> paramList = new HashMap<String, String>();		
		paramList.put("_id", photo.getName());
		paramList.put("_length", String.valueOf(bytes.length));
		paramList.put("_md5", Helper.getMd5(bytes));
		
		String urlToSync = Helper.GetAddressBase(context) + "/Upload.aspx";
		urlToSync = buildUrl(urlToSync, "", paramList);
		Log.e("uploadDataURL", urlToSync);
		
		HttpPost httpPost = new HttpPost(urlToSync);
		
		ListenedFileEntity entity = new ListenedFileEntity(file, photo, listener);
		httpPost.setEntity(entity);
		// Unlike the GET helpers, network and JSON failures here propagate to the caller.
		HttpResponse httpResponse = this.httpClient.execute(httpPost); 
		String responseString = EntityUtils.toString(httpResponse.getEntity());
		
		Log.d("uploadDataJSON", responseString);
		
		return UploadDataResult.BuildFromJSONObject(context, new JSONObject(responseString));
		
	}

	
	public JSONObject syncActs(Context context) {
		// Acts and agenda differ only in cache file and endpoint: acts use the data address plus
		// an action name, and agenda uses a page under the site base.
		return syncAgendaOrActs(context, AgendaMarksHistory.CACHE_FILE_NAME_ACT, Helper.GetDatasAddress(context) + "SyncActs");
	}

	public JSONObject syncAgenda(Context context) {
		return syncAgendaOrActs(context, AgendaMarksHistory.CACHE_FILE_NAME_RDV, Helper.GetAddressBase(context) + "/SyncAgenda.aspx");
	}
	
	public JSONObject syncAgendaOrActs(Context context, String fileName, String urlToSync) {
		// The cached JSON is posted as it is, with its byte count as _length.
		String jsonStringFromFile = Helper.ReadInFile(context, fileName);
		byte[] bytes = jsonStringFromFile.getBytes();
		
		Map<String, String> paramList = new HashMap<String, String>();		
		paramList.put("_length", String.valueOf(bytes.length));
		urlToSync = buildUrl(urlToSync, "", paramList);
		
		HttpPost httpPost = new HttpPost(urlToSync);
		ByteArrayEntity entity = new ByteArrayEntity(bytes);
		httpPost.setEntity(entity);
		
		try {
			HttpResponse httpResponse = this.httpClient.execute(httpPost); 
			String responseString = EntityUtils.toString(httpResponse.getEntity());
			
			// The reply is unwrapped by extractTheDRoot before it is returned. Any failure is
			// reported to the server log and yields null.
			return CallServerTask.extractTheDRoot(new JSONObject(responseString));
		} catch (Exception e) {
			AppContext.getAppContext().getServerLogModel().SendError(context, e);
			return null;
		}
	}
	
	public void clearCookies() {
		// Clears the session for every later call, since all callers share this client.
		httpClient.getCookieStore().clear();
	}
}
