package dfki.km.simrec.lucene;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	/**
	 * @return the date as a number that sorts like the date, e.g. 20140315123000000 for 2014-03-15 12:30
	 */
	public static long date2Number(Date date)
	{
		// Formats in the default time zone, so the number depends on the zone where it runs.
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date));
	}
}
