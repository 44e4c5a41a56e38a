/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.processes;

import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import org.slf4j.LoggerFactory;

/**
 * Time measurement. The static methods do lap timing: start* return the current time, stop* report the time since the given start
 * and return the current time again. An instance counts events and reports count, duration and rate.
 */
public class StopWatch
{
	protected final Class<?> m_clazz;

	protected final long m_lStartTime = System.currentTimeMillis();

	protected long m_lEventCount = 0;

	protected long m_lEstimatedEventCount = -1;

	protected long m_lNextProgressReport = Long.MAX_VALUE;

	protected String m_strPrefix4report = "";



	public StopWatch(Class<?> clazz)
	{
		m_clazz = clazz;
	}



	/** with bLogProgress, a progress line is logged after every tenth of the estimated event count */
	public StopWatch setEstimatedEventCount(long lEstimatedEventCount, boolean bLogProgress)
	{
		m_lEstimatedEventCount = lEstimatedEventCount;
		m_lNextProgressReport = bLogProgress && lEstimatedEventCount > 0 ? progressStep() : Long.MAX_VALUE;
		return this;
	}



	public StopWatch setPrevix4report(String strPrefix)
	{
		m_strPrefix4report = strPrefix == null ? "" : strPrefix;
		return this;
	}



	public void notifyEvent()
	{
		if (++m_lEventCount >= m_lNextProgressReport)
		{
			m_lNextProgressReport += progressStep();
			long lPercent = m_lEventCount * 100 / m_lEstimatedEventCount;
			LoggerFactory.getLogger(m_clazz).info("{} {} of ~{} events ({}%) after {}", m_strPrefix4report, m_lEventCount, m_lEstimatedEventCount,
					lPercent, formatTimeDistance(System.currentTimeMillis() - m_lStartTime));
		}
	}



	public void logReport()
	{
		long lDuration = System.currentTimeMillis() - m_lStartTime;
		String strRate = lDuration > 0 ? String.format(Locale.ENGLISH, "%.1f", m_lEventCount * 1000d / lDuration) : "-";
		LoggerFactory.getLogger(m_clazz).info("{} {} events in {} ({} events/s)", m_strPrefix4report, m_lEventCount,
				formatTimeDistance(lDuration), strRate);
	}



	protected long progressStep()
	{
		return Math.max(1, m_lEstimatedEventCount / 10);
	}



	public static long startAndLogTime(Class<?> clazz)
	{
		long lNow = System.currentTimeMillis();
		LoggerFactory.getLogger(clazz).info("start: {}", new Date(lNow));
		return lNow;
	}



	public static long startAndPrintTime()
	{
		long lNow = System.currentTimeMillis();
		System.out.println("start: " + new Date(lNow));
		return lNow;
	}



	public static long stopAndLogDistance(long lStartTime, Class<?> clazz)
	{
		long lNow = System.currentTimeMillis();
		LoggerFactory.getLogger(clazz).info("needed {}", formatTimeDistance(lNow - lStartTime));
		return lNow;
	}



	public static long stopAndLogDistance(long lStartTime, Level level)
	{
		long lNow = System.currentTimeMillis();
		java.util.logging.Logger.getLogger(StopWatch.class.getName()).log(level, "needed " + formatTimeDistance(lNow - lStartTime));
		return lNow;
	}



	public static long stopAndPrintDistance(long lStartTime)
	{
		long lNow = System.currentTimeMillis();
		System.out.println("needed " + formatTimeDistance(lNow - lStartTime));
		return lNow;
	}



	/** e.g. 3723004 => "1h 02m 03s 004ms"; leading zero units are left out */
	public static String formatTimeDistance(long lMillis)
	{
		String strSign = lMillis < 0 ? "-" : "";
		lMillis = Math.abs(lMillis);
		long lDays = lMillis / 86400000L;
		long lHours = lMillis / 3600000L % 24;
		long lMinutes = lMillis / 60000L % 60;
		long lSeconds = lMillis / 1000L % 60;
		long lMs = lMillis % 1000;

		if (lDays > 0)
			return String.format("%s%dd %02dh %02dm %02ds %03dms", strSign, lDays, lHours, lMinutes, lSeconds, lMs);
		if (lHours > 0)
			return String.format("%s%dh %02dm %02ds %03dms", strSign, lHours, lMinutes, lSeconds, lMs);
		if (lMinutes > 0)
			return String.format("%s%dm %02ds %03dms", strSign, lMinutes, lSeconds, lMs);
		if (lSeconds > 0)
			return String.format("%s%ds %03dms", strSign, lSeconds, lMs);
		return strSign + lMs + "ms";
	}
}
