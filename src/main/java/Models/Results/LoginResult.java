/*
 * Parses the login reply into session data, counts, feature flags and a list of cabinets. The base
 * result code and redirect URL are read first by initFromJSONObject. Every other key is optional
 * and leaves its field at the Java default (0, false or null) when absent or null. Cabinets are
 * built one by one from a JSON array and stored as an array. Any exception, including one raised
 * while building a cabinet, discards the whole result and returns null.
 */
package Models.Results;

import Models.Objects.Cabinet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult extends ResultBase
{
	/**
	 * Stays 0 when the reply omits it, so 0 cannot tell an empty count from a count that was not
	 * sent; the same holds for prescripteurCount.
	 */
	private int customerCount;	
	private int prescripteurCount;
	private String customersFeatureMessage;
	/**
	 * Set only from whether a key is present; see the parse below.
	 */
	private boolean disableCustomerObservationFeature;
	private boolean isGedReady;
	private String defaultCabinetId;
	/**
	 * Null when the reply has no Cabinets key or it is JSON null, and a zero-length array when the
	 * JSON array is empty.
	 */
	private Cabinet[] cabinets;
	private int loginType;
	private String sessionId;
	private String publicityLink;
	/**
	 * Kept as the raw DisableTools string; this class does not split or interpret it.
	 */
	private String disalowedToolsString;
	
	public static LoginResult BuildFromJSONObject(JSONObject jsonObject)
	{
		LoginResult result = new LoginResult();
		
		try
		{						
			result.initFromJSONObject(jsonObject);
			if(!jsonObject.isNull(JsonKeyCustomerCount))
				result.setCustomerCount(jsonObject.getInt(JsonKeyCustomerCount));
			if(!jsonObject.isNull(JsonKeyPrescripteurCount))
				result.setPrescripteurCount(jsonObject.getInt(JsonKeyPrescripteurCount));
			if(!jsonObject.isNull(JsonKeyCustomersFeatureMessage))
				result.setCustomersFeatureMessage(jsonObject.getString(JsonKeyCustomersFeatureMessage));			
			if(!jsonObject.isNull(JsonKeyLoginType))
				result.setLoginType(jsonObject.getInt(JsonKeyLoginType));
			if(!jsonObject.isNull(JsonKeySessionId))
				result.setSessionId(jsonObject.getString(JsonKeySessionId));
			if(!jsonObject.isNull(JsonKeyPublicityLink))
				result.setPublicityLink(jsonObject.getString(JsonKeyPublicityLink));
			if(!jsonObject.isNull(JsonKeyDisableTools))
				result.setDisalowedToolsString(jsonObject.getString(JsonKeyDisableTools));
			// Only presence is checked and the value is never read: a key holding any non-null
			// value yields true, while a missing or JSON null key yields false.
			if(jsonObject.isNull(JsonKeyDisableUpdateCustomerObservationFeature))
				result.setDisableCustomerObservationFeature(false);
			else
				result.setDisableCustomerObservationFeature(true);
			// getBoolean accepts a JSON boolean or the strings "true" and "false"; any other value
			// throws, and the whole method then returns null.
			if(!jsonObject.isNull(JsonKeyIsGedReady))
				result.setIsGedReady(jsonObject.getBoolean(JsonKeyIsGedReady));	
			if(!jsonObject.isNull(JsonKeyDefaultCabinetId))
				result.setDefaultCabinetId(jsonObject.getString(JsonKeyDefaultCabinetId));		
			if(!jsonObject.isNull(JsonKeyCabinets))
			{
				ArrayList<Cabinet> cabinets = new ArrayList<Cabinet>();
				JSONArray jsonArray = jsonObject.getJSONArray(JsonKeyCabinets);
						
				// Each element must be a JSON object, or getJSONObject throws and the whole login
				// result is dropped. Elements are added in array order.
				for(int i = 0; i < jsonArray.length(); i++)
				{
					Cabinet cabinet = Cabinet.buildFromJSONObject(jsonArray.getJSONObject(i));
					cabinets.add(cabinet);
				}
					
				// The presized array is filled directly, so for example three cabinets give a
				// Cabinet[3] in server order.
				result.setCabinets(cabinets.toArray(new Cabinet[cabinets.size()]));
			}
			return result;
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}
		return null;
	}
	
	private static final String JsonKeyCustomerCount = "CustomerCount";
	private static final String JsonKeyPrescripteurCount = "PrescripteurCount";
	private static final String JsonKeyCustomersFeatureMessage = "CustomersFeatureMessage";
	private static final String JsonKeyDisableUpdateCustomerObservationFeature = "DisableUpdateCustomerObservationFeature";
	private static final String JsonKeySessionId = "SessionId";
	private static final String JsonKeyLoginType = "LoginType";
	private static final String JsonKeyPublicityLink = "PublicityLink";
	private static final String JsonKeyDisableTools = "DisableTools";
	private static final String JsonKeyIsGedReady = "IsGedReady";
	private static final String JsonKeyDefaultCabinetId = "DefaultCabinetId";
	private static final String JsonKeyCabinets = "Cabinets";
	private static final String JsonKeyFirstName = "FirstName";

	public int getCustomerCount()
	{
		return customerCount;
	}
	public void setCustomerCount(int customerCount)
	{
		this.customerCount = customerCount;
	}
	public int getPrescripteurCount()
	{
		return prescripteurCount;
	}
	public void setPrescripteurCount(int prescripteurCount)
	{
		this.prescripteurCount = prescripteurCount;
	}
	public String getCustomersFeatureMessage() {
		return customersFeatureMessage;
	}
	public void setCustomersFeatureMessage(String customersFeatureMessage) {
		this.customersFeatureMessage = customersFeatureMessage;
	}
	public boolean getDisableCustomerObservationFeature() {
		return disableCustomerObservationFeature;
	}
	public void setDisableCustomerObservationFeature(boolean disableCustomerObservationFeature) {
		this.disableCustomerObservationFeature = disableCustomerObservationFeature;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getPublicityLink() {
		return publicityLink;
	}
	public void setPublicityLink(String publicityLink) {
		this.publicityLink = publicityLink;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getDisalowedToolsString() {
		return disalowedToolsString;
	}
	public void setDisalowedToolsString(String disalowedToolsString) {
		this.disalowedToolsString = disalowedToolsString;
	}
	public boolean getIsGedReady() {
		return isGedReady;
	}
	public void setIsGedReady(boolean isGedReady) {
		this.isGedReady = isGedReady;
	}
	public String getDefaultCabinetId() {
		return defaultCabinetId;
	}
	public void setDefaultCabinetId(String defaultCabinetId) {
		this.defaultCabinetId = defaultCabinetId;
	}
	public Cabinet[] getCabinets() {
		return cabinets;
	}
	public void setCabinets(Cabinet[] cabinets) {
		this.cabinets = cabinets;
	}
}
