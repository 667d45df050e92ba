/*
 * Parses "yyyy-MM-dd HH:mm" text as GMT+5:30 time and returns Unix seconds; on a parse error it
 * returns the previous result, or 0 before any success.
 */
package bd.quantum.publication.lib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeConverter {
	
	private long unixtime;
	private DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public TimeConverter(){
				
	}
	
	public long convertToUnix(String datetime){
				
		dfm.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
		try {
			Date date = dfm.parse(datetime);
			unixtime = date.getTime();
			unixtime = unixtime / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return unixtime;
	}

}
