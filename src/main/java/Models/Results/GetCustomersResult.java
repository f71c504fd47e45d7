/*
 * Parses the customers of a server reply. Each change in the upper-cased first letter of a name is
 * marked with a CustomerHeader, which wraps the customer that starts the group and takes its
 * place. The list therefore has one entry per JSON item. Groups follow the reply's order: Alice,
 * Bob, anne gives headers A, B, A. Any exception returns null.
 */
package Models.Results;

import Models.Objects.Customer;
import Models.Objects.CustomerHeader;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetCustomers method
 */
public class GetCustomersResult extends ResultBase
{
	private ArrayList<Customer> customers = new ArrayList<>();

	public GetCustomersResult()
	{

	}

	/**
	 * Returns the retrieved customers
	 * @return List of Customer
	 */
	public ArrayList<Customer> getCustomers()
	{
		return customers;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetCustomersResult BuildFromJSONObject(JSONObject json)
	{
		GetCustomersResult res = new GetCustomersResult();
		try
		{
			res.initFromJSONObject(json);

			if(!json.isNull("Customers"))
			{
				JSONArray jsonItems = json.getJSONArray("Customers");
				String currentSep = "--";
				for(int i=0; i<jsonItems.length();i++)
				{
					Customer c = Customer.buildCustFromJSONObject(jsonItems.getJSONObject(i));
					if (c.getName() == null || c.getName().length() < 1)
					{
						// A nameless customer gets its own header with an empty letter and resets
						// the separator, so the next named customer always opens a new group.
						currentSep = "";
						res.customers.add(new CustomerHeader(c, ""));
						continue;
					}
					if(!currentSep.equals(c.getName().substring(0,1).toUpperCase()))
					{
						currentSep = c.getName().substring(0,1).toUpperCase();
						res.customers.add(new CustomerHeader(c, currentSep));
					}
					else
					{
						res.customers.add(c);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			return null;
		}

		return res;
	}
}
