package fr.dornebex.albusmobile;

import Models.Objects.Customer;

// Interface of the delegate that will be set in the calling context allowing to catch event when the albus custommer is selected.
public interface SelectCustomerDelegate {
	/**
	 * Called with the customer the user picked.
	 */
	void didSelectCustomer(Customer customer);
}
