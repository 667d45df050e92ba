/*
 * Formats the current date as a two-digit day, an abbreviated month name and a four-digit year
 * joined by hyphens, in the default locale and time zone, and returns "Error" if that fails.
 */
package bd.quantum.publication.lib;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LibDate {
	
	public static String getDateString(){
		
		try{
			Calendar calendar = Calendar.getInstance();
			System.out.println("Current time => " + calendar.getTime());
			 
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
			return format.format(calendar.getTime());
		}
		catch(Exception e){
			e.printStackTrace();
			return "Error";
		}
	}
	

}
