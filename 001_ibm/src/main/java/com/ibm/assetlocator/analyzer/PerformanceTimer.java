/*
 * Times a sequence of steps with wall-clock timestamps kept in static lists, so no object has to
 * be passed around. init replaces the lists and records a start time, set adds a message and
 * timestamp, stop computes the total, and report prints each step and drops the lists. Calls must
 * come in that order, since report relies on the total from stop.
 */
package com.ibm.assetlocator.analyzer;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class PerformanceTimer {
    private static LinkedList  dateList;
    private static LinkedList  messageList;
    private static String title;
    private static float totalTime;

    public static void init(String title) {
        messageList = new LinkedList();
        dateList    = new LinkedList();
        PerformanceTimer.title = title;
        dateList.addLast(new Date());
    }
    
    public static void set(String message) {
        // Before init, or after report has dropped the lists, set does nothing.
        if (messageList == null) return;
        messageList.addLast(message);
        dateList.addLast(new Date());
    }
    
    public static void report() {
        Iterator dateIterator = dateList.iterator();
        Iterator messageIterator = messageList.iterator();
        System.out.println("Performance Timing for ["+title+"]");
        if (totalTime < 1) {
            System.out.println("   Total time was less than 1ms.");
            return;
        }
        Date prevDate = (Date)(dateIterator.next());
        float prevTime = 0;
        int messageCount = 0;
        while (messageIterator.hasNext()) {
            String message = (String)(messageIterator.next());
            Date nextDate = (Date)(dateIterator.next());
            long time = nextDate.getTime() - prevDate.getTime();
            // Shows time since init, time since the previous mark and that step's share of the
            // total: marks at 40 and 100 ms with a total of 100 print 40 ms, 40 ms, 40% and 100
            // ms, 60 ms, 60%.
            System.out.println(new StringBuffer("   ").append(message).append("...[").append(time).append(" ms, ").append(time-prevTime).append(" ms, ").append((int)(((time-prevTime)*100)/totalTime)).append("%]").toString());
            prevTime = time;
            messageCount++;
        }
        System.out.println(new StringBuffer("Total time: ").append(totalTime).append(" ms.  Average time: ").append(totalTime/messageCount).append(" ms.").toString());
        messageList = null;
        dateList    = null;
    }
        
    public static void stop() {
        // The total spans from init to the latest set.
        totalTime = ((Date)(dateList.getLast())).getTime() - ((Date)(dateList.getFirst())).getTime();
    }
}
