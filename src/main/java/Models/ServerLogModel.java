/*
 * Reports client errors to the server's LogError action and logs why a report was rejected. The
 * SendError overloads all lead to the string form. When a connection is available, it
 * Base64-encodes the device description and error text as parameters and runs a CallServerTask on
 * the shared WebServiceCaller, with this object as listener. The reply comes back through
 * CallFinishedEventOccured, which only writes to the log. That callback uses the context given to
 * the constructor, while each SendError call uses its own context argument.
 */
package Models;

import Models.Results.ResultBase;
import Models.Results.eAccessResult;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Base64;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerLogModel implements CallFinishedEventListener {

	public ServerLogModel(Context context) {
		this.context = context;
	}

	private Context context;
 
	public void SendError(Context context, Exception e) {
	    SendError(context, e, null);
	}

	/**
	 * The report is the stack trace, a newline and the message, then another newline and the
	 * details when they are given.
	 */
	public void SendError(Context context, Exception e, String details) {
		String err = "";
	    err += Log.getStackTraceString(e);
	    err += "\n";
	    err += e.getMessage();
	    
	    if (details != null) {
	        err += "\n";
	        err += details;
	    }
	    SendError(context, err);
	}

	public void SendError(Context context, String error) {
	    // Without a connection the error is dropped; nothing is kept to send later.
	    if (Helper.CheckInternetConnectionWithoutMessage(context, false)) {
			Map<String, String> paramList = new HashMap<String, String>();		
			paramList.put("_os", "1");
			paramList.put("_b64Context", Base64.encodeBytes(getDeviceInformations(context).getBytes()));
			paramList.put("_b64Error", Base64.encodeBytes(error.getBytes()));
			
			try {
				// Repoints the shared singleton at the data address before the call, so other
				// users of the singleton see this URL afterwards.
				WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));
				
				CallServerTask callServerTask = new CallServerTask("LogError", paramList);
				callServerTask.addMyEventListener(this);
				callServerTask.execute(WebServiceCaller.getInstance());
			} catch (Exception e) {
				Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(e.getMessage()));
			    e.printStackTrace();
			}
		}
	}
	
	private String getDeviceInformations(Context context) {
	    final StringBuilder info = new StringBuilder();
	    
	    info.append("Téléphone : " + android.os.Build.MODEL);
	    info.append("Téléphone (industrial) : " + android.os.Build.DEVICE);
	    info.append("Produit : " + android.os.Build.PRODUCT);

	    info.append("Version : ");
	    int sdkVersion = android.os.Build.VERSION.SDK_INT;
        info.append(android.os.Build.VERSION.RELEASE);
        // Look up the version code name matching the running SDK level
        Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // For a static field the object argument is ignored. A field that can't be read as
                // an int is logged and keeps -1, so it doesn't match the running level.
                fieldValue = field.getInt(new Object());
            }
            catch (Exception ex) {
            	Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }

            // A match appends the code name and level, for example " : KITKAT : sdk=19".
            if (fieldValue == sdkVersion)
            {
            	info.append(" : ");
            	info.append(fieldName);
            	info.append(" : ");
                info.append("sdk=");
                info.append(fieldValue);
            }
        }
	    
	    return info.toString();
	}


	@Override
	public void CallFinishedEventOccured(CallFinishedEvent result)	throws Exception {
		JSONObject jsonObj = (JSONObject)result.getResult();
		
		if (jsonObj != null) {

			ResultBase rslt = ResultBase.BuildFromJSONObject(jsonObj, context);
			
			// A SUCCESS reply is silent; any other code is only logged, each with its own message.
			if (rslt.getResult() != eAccessResult.SUCCESS) {
		        if (rslt.getResult() == eAccessResult.MAINTENANCE) {
		        	Log.e("Erreur " + context.getString(R.string.app_name), "Impossible d'envoyer le log d'erreur, le serveur a retourné MAINTENANCE");
		        } else if (rslt.getResult() == eAccessResult.LOGIN_REQUIRED) {
		        	Log.e("Erreur " + context.getString(R.string.app_name), "Impossible d'envoyer le log d'erreur, le serveur a retourné LOGIN_REQUIRED");
		        } else if (rslt.getResult() == eAccessResult.SERVER_ERROR) {
		        	Log.e("Erreur " + context.getString(R.string.app_name), "Impossible d'envoyer le log d'erreur, le serveur a retourné SERVER_ERROR");
		        } else {
		        	Log.e("Erreur " + context.getString(R.string.app_name), "Impossible d'envoyer le log d'erreur, la valeur de l'enum n'est pas implémentée (eAccessResult) : " + rslt.getResult());				
		        }				
			}			
		} else {
        	Log.e("Erreur " + context.getString(R.string.app_name), "jsonObj est null (dans ServerLogModel.CallFinishedEventOccured)");
        }
	}
}
