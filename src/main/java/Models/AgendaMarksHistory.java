package Models;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;
import fr.dornebex.albusmobile.eActeState;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One mark per cache-file line: appointment id, date as ddMMyyyy and state, separated by ";".
 */
public class AgendaMarksHistory {
	//region Static
	/** Cache file name for RDV **/
	public static final String CACHE_FILE_NAME_RDV="agendaMarkCacheFile.txt";

	/** Cache file name for acts **/
	public static final String CACHE_FILE_NAME_ACT="agendaActMarkCacheFile.txt";

	private static final String fileFormat="ddMMyyyy";

	private static final String fileSeparator = ";";

	/**
	 * Read agenda marks in CSV cache file
	 * @param p_context Local context
	 * @return Agenda mark
	 */
	public static ArrayList<AgendaMarksHistory> deserializeAllFromFile(Context p_context, String p_cacheFileName) {
		ArrayList<AgendaMarksHistory> markList=new ArrayList<AgendaMarksHistory>();
		if (Helper.FileExists(p_context, p_cacheFileName) ) {
			String fileContent = Helper.ReadInFile(p_context, p_cacheFileName);
			// Trailing newlines add no entries, because split drops trailing empty strings.
			String[] lines = fileContent.split("\n");
			for (int i=0; i<lines.length; i++) {
				markList.add(AgendaMarksHistory.deserializeFromCSV(lines[i]));
			}
		}
		return markList;
	}

	/**
	 * Read the specified line csv and create a new AgendaMarksHistory object
	 * @param p_csvContent
	 * @return
	 */
	public static AgendaMarksHistory deserializeFromCSV(String p_csvContent) {
		AgendaMarksHistory agendaMarkHistory=new AgendaMarksHistory();
		// Fields in the order id, date, state; a mark with no date has only the id and the state.
		String[] contents=p_csvContent.split(fileSeparator);
		agendaMarkHistory.appointmentId=contents[0];
		if (contents.length>2) {
			DateTimeFormatter dtf= DateTimeFormat.forPattern(fileFormat);
			agendaMarkHistory.date=DateTime.parse(contents[1], dtf);
		}
		// The state is read back as written, so act states above 1 survive a round trip.
		agendaMarkHistory.state=Integer.parseInt(contents[contents.length-1]);

		return agendaMarkHistory;
	}

	/**
	 * Add the specified agenda mark at the end of the cache file
	 * @param p_context Local context
	 * @param p_data Agenda mark to add
	 */
	public static void appendInCacheFile(Context p_context, AgendaMarksHistory p_data) {
        String dataString=p_data.serializeToCSV();		
		Helper.WriteInFile(p_context, p_data.cacheFileName, dataString, false);
	}
	//endregion

	//region Members
	private String appointmentId;
	private DateTime date;
	private int state;
	private String cacheFileName;
	//endregion
	
	//region Constructors
	public AgendaMarksHistory() {
		appointmentId=null;
		date=null;
		state=0;
	}

	/**
	 * true stores state 1, which getIsHidden reports as hidden.
	 */
	public AgendaMarksHistory(String p_appointmentId, DateTime p_date, boolean p_state, String p_cacheFile){
		this.appointmentId=p_appointmentId;
		this.date=p_date;
		if (p_state)
			this.state=1;
		else
			this.state=0;
		this.cacheFileName=p_cacheFile;
	}

    /**
     * Stores the enum ordinal, so reordering eActeState changes what the existing cache files
     * mean.
     */
    public AgendaMarksHistory(String p_id, DateTime p_date, eActeState p_state, String p_cacheFile){
        this.appointmentId=p_id;
        this.date=p_date;
        this.state=p_state.ordinal();
        this.cacheFileName=p_cacheFile;
    }
	//endregion

	//region Getters
	public String getAppointmentId() {
		return appointmentId;
	}

	public boolean getIsHidden() {
		return (state==1);
	}

	/** The act state of a mark stored from an eActeState. */
	public eActeState getActeState() {
		return eActeState.values()[state];
	}
	//endregion

	//region Serialize/Deserialize
	/**
	 * Serialize data in text format
	 * @return String data
	 */
	public String serializeToCSV() {
		String s_serialize;

		// A null id is written as the text "null".
		s_serialize = this.appointmentId;
		s_serialize +=fileSeparator;

		String dateString="";
		if (this.date!=null) {
			dateString = this.date.toString(fileFormat);
		}
		// With no date, both the date and its separator are left out, e.g. "A12;0".
		if (!StringHelper.stringIsNullOrEmpty(dateString))
		{
			s_serialize += dateString;
			s_serialize +=fileSeparator;
		}

		s_serialize += String.valueOf(this.state);

		return s_serialize;
	}
	//endregion
}
