/*
 * Records named time marks in static lists and formats them into a report. init starts a run, set
 * adds a mark, and stop computes the total time from the first mark to the last. stop must run
 * before getReport or report, and the report drops the lists, so set ignores calls until the next
 * init.
 */
package com.ibm.etools.codehighlighter;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class PerformanceTimer {
	private static LinkedList dateList;
	private static LinkedList messageList;
	private static String title;
	private static float totalTime;

	public static void init(String title) {
		messageList = new LinkedList();
		dateList = new LinkedList();
		PerformanceTimer.title = title;
		dateList.addLast(new Date());
	}

	public static void set(String message) {
		if(messageList == null) return;
		messageList.addLast(message);
		dateList.addLast(new Date());
	}

	public static String getReport() {
		StringBuffer sb = new StringBuffer();
		Iterator dateIterator = dateList.iterator();
		Iterator messageIterator = messageList.iterator();
		sb.append("Performance Timing for [" + title + "]\n");

		// Bail
		if(totalTime < 1) {
			sb.append("   Total time was less than 1ms.\n");
			return sb.toString();
		}

		// Create report
		Date prevDate = (Date)dateIterator.next();
		float prevTime = 0;
		int messageCount = 0;
		while(messageIterator.hasNext()) {
			String message = (String)messageIterator.next();
			Date nextDate = (Date)dateIterator.next();
			long time = nextDate.getTime() - prevDate.getTime();
			// Each line shows time since init, time since the previous mark, and that step's share
			// of the total. With marks at 40 and 100 ms and a 100 ms total, the lines read [40 ms,
			// 40.0 ms, 40%] and [100 ms, 60.0 ms, 60%].
			sb.append("   " + message + "...[" + time + " ms, " + (time - prevTime) + " ms, " +
				(int)((time - prevTime) * 100 / totalTime) + "%]\n");
			prevTime = time;
			messageCount++;
		}
		
		// Finish up report
		sb.append("Total time: " + totalTime + " ms.  Average time: " + (totalTime / messageCount) + " ms.\n");

		// Clean up to save memory
		messageList = null;
		dateList = null;

		return sb.toString();
	}

	public static void report() {
		System.out.println(getReport());
	}

	public static void stop() {
		totalTime = ((Date)dateList.getLast()).getTime() - ((Date)dateList.getFirst()).getTime();
	}
}
