/*
 * Lists the customers of a CustomersModel handed in through a static field, lets the user narrow
 * the list by name, and either opens a customer's agenda or returns the chosen customer to a
 * caller. The model loads the data asynchronously and calls CallFinishedEventOccured on this
 * activity, which stores the result and rebuilds the list through BuildUi. A relogin reloads the
 * data, and the wasReloged flag keeps onResume from redrawing the old result meanwhile. The static
 * inputs must be set before each launch. onCreate consumes the delegate, and onDestroy clears the
 * model references.
 */
package fr.dornebex.albusmobile;

import Adapters.CustomerAdapter;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.CustomersModel;
import Models.Objects.Customer;
import Models.Objects.CustomerHeader;
import Models.Results.GetCustomersResult;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;

public class CustomersActivity extends ActivityBase implements CallFinishedEventListener
{
    /**
     * This must be set before the activity starts, or onCreate throws (a recreated screen closes
     * instead). onDestroy resets it to null, so every launch must set it again.
     */
    public static CustomersModel CustomerModelToEdit; //A définir avant de créer la vue
    private CustomersModel model;

    /**
     * Read once in onCreate and then cleared, so each launch in Selection mode must set it again.
     * onCreate throws when it is missing in that mode.
     */
    public static SelectCustomerDelegate SelectCustomerDelegate; //A définir avant de créer la vue
    /**
     * Never copied into the instance: each row tap reads the static value current at that moment.
     * If it is neither Display nor Selection, a tap does nothing.
     */
    public static eCustomersShowMode ShowMode;

    private SelectCustomerDelegate selectCustomerDelegate;

    private GetCustomersResult lastResult;
    private EditText txtSearch;
    private ListView lvCustomers;
    private ArrayList<Customer> customersFound;
    private ArrayList<Customer> allCustomers;
    private boolean wasReloged; //true lorsque qu'un relogin a été lancé lors de l'appel à GetCustomers


    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event)
    {
        // Runs when the model's load ends: the waiting message is hidden and the flag is reset
        // before the list is rebuilt, so a later onResume may redraw again.
        Helper.HideWaitingMessage();

        this.lastResult = (GetCustomersResult) event.getResult();
        wasReloged = false;

        BuildUi();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws from the last result when the screen comes back, which also reapplies any search
        // text. It is skipped before the first result arrives and while a relogin reload is
        // pending.
        if (lastResult != null && !wasReloged)  BuildUi();
    }

    private void BuildUi()
    {
        // When TreatAccessResult rejects the result, the list and allCustomers keep their previous
        // content.
        if (TreatAccessResult(lastResult, false))
        {
            // The result's customers are copied into a separate list that the search filter reads
            // from.
            allCustomers = new ArrayList<Customer>(lastResult.getCustomers());

            this.lvCustomers.setAdapter(new CustomerAdapter(this, allCustomers.toArray(new Customer[allCustomers.size()])));

            //Si les données ont été rechargées et qu'il y a une expression de recherche, on la relance
            if (this.txtSearch.getText() != null && !this.txtSearch.getText().toString().matches(""))
                onBtSearchInListClicked(txtSearch);
        }
    }

    @Override
    protected void onRelogin()
    {
        // The flag is set before reloading so that an onResume during the reload does not redraw
        // the stale result.
        wasReloged = true;
        LoadCustomersDatas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button btSearchInList;
        this.setContentView(R.layout.patientsactivity_layout);

        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) finds the model cleared by the first instance's
        // onDestroy, so it closes back to its caller.
        if (CustomerModelToEdit == null)
        {
            if (savedInstanceState == null)
                throw new NullPointerException("CustomerModelToEdit n'est pas défini");
            finish();
            return;
        }

        this.model = CustomerModelToEdit;

        final Button button = (Button) findViewById(R.id.patientActBtSearchPatient);
        btSearchInList = (Button) findViewById(R.id.patientBtSearchInListPatient);
        if(lvCustomers == null) this.lvCustomers = (ListView)findViewById(R.id.patientsActivityListView);
        if(txtSearch == null) txtSearch = (EditText)findViewById(R.id.patientsActTextSearch);
        txtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener()
                                            {

                                                @Override
                                                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
                                                {
                                                    // Only the keyboard's Search action is consumed; it
                                                    // triggers the in-list filter. Other actions return
                                                    // false and keep their default handling.
                                                    if (i == EditorInfo.IME_ACTION_SEARCH)
                                                    {
                                                        btSearchInList.performClick();
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            }
        );

        this.allCustomers = new ArrayList<Customer>();

        // The delegate is moved into the instance, and the static is cleared so a later launch
        // cannot reuse it by accident.
        this.selectCustomerDelegate = SelectCustomerDelegate;
        SelectCustomerDelegate = null;


        // In Selection mode the button that opens the server search is hidden, so only the in-list
        // filter is offered.
        if(ShowMode == eCustomersShowMode.Selection)
        {
            if (this.selectCustomerDelegate == null)
            {
                throw new NullPointerException("ShowMode est défini comme eCustomersShowMode.Selection, alors SelectCustomerDelegate doit être défini");
            }
            else
            {
                button.setVisibility(View.GONE);
            }
        }

        this.lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    // The row of the list shown, whole or filtered.
                    Customer requestedCustomer = (Customer) parent.getItemAtPosition(position);

                    if(ShowMode == eCustomersShowMode.Display)
                    {
                        // The customer is handed to the agenda screen through its static field,
                        // which must be set before startActivity.
                        EditAgendaActivity.CustomerToEdit = requestedCustomer;
                        Intent intent = new Intent(CustomersActivity.this, EditAgendaActivity.class);
                        startActivity((intent));
                    }
                    else if (ShowMode == eCustomersShowMode.Selection)
                    {
                        // The caller receives the customer first, then this screen closes.
                        selectCustomerDelegate.didSelectCustomer(requestedCustomer);
                        finish();
                    }
                }
            });



        LoadCustomersDatas();
    }


    /**
     * Request code matched in onActivityResult to recognise the return from
     * SearchCustomerActivity.
     */
    private final int SEARCHACTIVITY = 1;



    private void LoadCustomersDatas()
    {
        Helper.ShowWaitingMessage(this, "Chargement en cours...");
        // Clearing the search box means BuildUi does not filter the freshly loaded list, so a
        // reload always shows every customer.
        this.txtSearch.setText(""); //Effacer la dernière recherche
        // Context and listener are attached before starting the load, so the model's callback
        // reaches this instance.
        this.model.setContext(this);
        this.model.setListener(this);
        this.model.StartLoadCustomers();
    }

    public void onBtSearchInListClicked(View view)
    {
        // An empty search box restores the full list from allCustomers.
        if(txtSearch.getText() == null || txtSearch.getText().length() == 0)
        {
            this.lvCustomers.setAdapter(new CustomerAdapter(this, allCustomers.toArray(new Customer[allCustomers.size()])));
        }
        else
        {
            customersFound = new ArrayList<Customer>();
            for (int i = 0; i < allCustomers.size(); i++)
            {
                // Case-insensitive substring match on the full name: for example "dup" matches
                // "Jean DUPONT" because both sides are lowercased first.
                if (allCustomers.get(i).getFullName().toLowerCase().contains(txtSearch.getText().toString().toLowerCase()))
                {
                    // A matching CustomerHeader is added as a new Customer built from it; every
                    // other match is added as the same object.
                    if (allCustomers.get(i) instanceof CustomerHeader)
                    {
                        customersFound.add(new Customer(allCustomers.get(i)));
                    } else
                    {
                        customersFound.add(allCustomers.get(i));
                    }
                }
            }

            this.lvCustomers.setAdapter(new CustomerAdapter(this, customersFound.toArray(new Customer[customersFound.size()])));
        }

        // The keyboard is hidden after both the full and the filtered display.
        HideKeyBoard(this.txtSearch);
    }


    public void onBtSearchCustomersClicked(View view)
    {
        // The search screen shares this same model. On RESULT_OK this screen reloads from it, and
        // onDestroy clears the search screen's reference.
        SearchCustomerActivity.CustomerModelToEdit = model;
        startActivityForResult(new Intent(CustomersActivity.this, SearchCustomerActivity.class), SEARCHACTIVITY);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful return from the customer search triggers a reload. Any other result
        // leaves the list as it is.
        if(requestCode == SEARCHACTIVITY && resultCode == RESULT_OK)
        {
            LoadCustomersDatas();
        }
    }


    @Override
    protected void onDestroy()
    {
        // Both static model references are cleared, so the next launch of either screen needs a
        // model assigned again.
        CustomerModelToEdit = null;
        SearchCustomerActivity.CustomerModelToEdit = null;

        super.onDestroy();
    }
}
