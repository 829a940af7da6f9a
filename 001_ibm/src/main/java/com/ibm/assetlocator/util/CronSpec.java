/*
 * Parses a three-field schedule of minute, hour and day of week, and computes how long to wait
 * until the next matching moment within a week. The constructor splits the text on whitespace and
 * expands each field into a sorted int array. getTimeToSleep turns the current position into
 * milliseconds since the start of day 0. It then asks getNextTime, which picks a day and calls
 * findNextHour, which in turn calls findNextMinute; each level returns milliseconds or -1.
 * toString turns the arrays back into compact range text.
 */
package com.ibm.assetlocator.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the CRON algorithm to get the next time interval.
 * The specification string holds three fields: minute, hour and day of week.
 */
public class CronSpec {

    /**
     * Strictly increasing allowed values, filled once by initSpec; every search method reads them
     * by index, assuming ascending order.
     */
    private int[] minute = null ;
    private int[] hour = null ;
    private int[] dayOfWeek = null ;

    /**
     * Only the first three whitespace-separated tokens are read and any further tokens are
     * ignored; a missing token becomes a CronException naming that field.
     */
    public CronSpec( String specString ) throws CronException  {
        StringTokenizer st = new StringTokenizer( specString ) ;
        String minSpec = null ;
        String hourSpec = null ;
        String dowSpec = null ;
        try {
            minSpec = st.nextToken() ;
        } catch( NoSuchElementException e ) { throw new CronException( "Missing or bad minute specification in CRON Entry" ) ; }
        try {
            hourSpec = st.nextToken() ;
        } catch( NoSuchElementException e ) { throw new CronException( "Missing or bad hour specification in CRON Entry" ) ; }
        try {
            dowSpec = st.nextToken() ;
        } catch( NoSuchElementException e ) { throw new CronException( "Missing or bad Day of Week specification in CRON Entry" ) ; }

        // initialize spec strings
        initSpec( minSpec, hourSpec, dowSpec ) ;
    }

    /**
     * Returns the Time To Sleep until NEXT Interval
     * @param fromSecond, the second from which the Next time is counted, range 0-59
     * @param fromMinute, the minute from which the Next time is counted, range 0-59
     * @param fromHour, the hour from which the Next time is counted, range 0-23
     * @param fromDayOfWeek, the Day of week from which the Next time is counted, range 0-6
     * @return in miliseconds, the time to sleep until the Next time
     */
    public long getTimeToSleep( int fromSecond, int fromMinute, int fromHour, int fromDayOfWeek ) {
        // Milliseconds since day 0 at 00:00:00, e.g. day 0, 03:12:00 gives ((3*60+12)*60)*1000 =
        // 11,520,000.
        long fromTime = ( ( ( ( fromDayOfWeek * 24 ) + fromHour ) * 60 + fromMinute ) * 60 + fromSecond ) * 1000 ;
        long nextTime = getNextTime( fromMinute, fromHour, fromDayOfWeek ) ;
        // -1 means no match was found. A next time earlier than now is reported the same way, so
        // callers get either -1 or a non-negative wait.
        if( ( fromTime > nextTime ) || ( fromTime == -1 ) || ( nextTime == -1 ) ) {
            return -1 ;
        }
        return ( nextTime - fromTime ) ;
    }

    /**
     * Returns the absolute millisecond offset from day 0 of the next match. Worked for spec "12 2
     * 2" from day 0, 03:12: day 2 is later than day 0, so the first hour and minute are taken,
     * giving 2*86,400,000 + 7,200,000 + 720,000 = 180,720,000.
     */
    private long getNextTime( int fromMinute, int fromHour, int fromDayOfWeek ) {
        long miliHours = 0 ;
        long miliDays = 0 ;
        // Days are scanned in ascending order. A later day takes the earliest hour and minute,
        // while the current day needs a slot still ahead of the given hour and minute.
        for( int i = 0; i < dayOfWeek.length; i++ ) {
            if( dayOfWeek[i] >= fromDayOfWeek ) {
                if( dayOfWeek[i] != fromDayOfWeek ) {
                    if( ( miliHours = findNextHour( fromMinute, fromHour, true ) ) != -1 ) {
                        miliDays = dayOfWeek[i] * 24 * 60 * 60 * 1000 ;
                        return ( miliHours + miliDays ) ;
                    }
                    return -1 ;
                }
                if( ( miliHours = findNextHour( fromMinute, fromHour, false ) ) != -1 ) {
                    miliDays = dayOfWeek[i] * 24 * 60 * 60 * 1000 ;
                    return ( miliHours + miliDays ) ;
                }
            }
        }
        // No slot remains this week, so the first allowed day is used with 7 days added, wrapping
        // into next week. (6+7) days in ms still fits an int.
        if( dayOfWeek.length > 0 ) {
            miliDays = ( dayOfWeek[0] + 7 ) * 24 * 60 * 60 * 1000 ;
            if( ( miliHours = findNextHour( fromMinute, fromHour, true ) ) != -1 ) {
                return ( miliHours + miliDays ) ;
            }
        }
        return -1 ;
    }

    /**
     * With findFirst the earliest hour and minute are used and fromHour and fromMinute are
     * ignored. Otherwise a later hour takes the first minute, and an hour equal to fromHour needs
     * a minute after fromMinute.
     */
    private long findNextHour( int fromMinute, int fromHour, boolean findFirst ) {
        long miliHours = 0 ;
        long miliMinutes = 0 ;
        // The findFirst branch serves days after the current one, where any allowed time counts.
        if( findFirst ) {
            if( ( miliMinutes = findNextMinute( fromMinute, true ) ) == -1 ) {
                return -1 ;
            }
            if( hour.length > 0 ) {
                miliHours = hour[0] * 60 * 60 * 1000 ;
                return ( miliHours + miliMinutes ) ;
            }
            return -1 ;
        }
        for( int i = 0; i < hour.length; i++ ) {
            if( hour[i] >= fromHour ) {
                if( hour[i] != fromHour ) {
                    if( ( miliMinutes = findNextMinute( fromMinute, true ) ) != -1 ) {
                         miliHours = hour[i] * 60 * 60 * 1000 ;
                        return ( miliHours + miliMinutes ) ;
                    }
                    return -1 ;
                }
                if( ( miliMinutes = findNextMinute( fromMinute, false ) ) != -1 ) {
                    miliHours = hour[i] * 60 * 60 * 1000 ;
                    return ( miliHours + miliMinutes ) ;
                }
            }
        }
        return -1 ;
    }

    /**
     * Returns minutes past the hour in ms. A minute equal to fromMinute does not match, because
     * the comparison is strict.
     */
    private long findNextMinute( int fromMinute, boolean findFirst ) {
        if( findFirst ) {
            if( minute.length > 0 ) {
                return ( minute[0] * 60 * 1000 ) ;
            }
            return -1 ;
        }
        for( int i = 0; i < minute.length; i++ ) {
            if( minute[i] > fromMinute ) {
                if( minute[i] > fromMinute ) {
                    return ( minute[i] * 60 * 1000 ) ;
                }
            }
        }
        return -1 ;
    }

    private void initSpec( String minSpec, String hourSpec, String dowSpec ) throws CronException {
        minute = fieldValid( "minute", 0, 59, minSpec ) ;
        hour = fieldValid( "hour", 0, 23, hourSpec ) ;
        dayOfWeek = fieldValid( "dayOfWeek", 0, 6 , dowSpec ) ;
    }

    /**
     * Converts one field into a strictly increasing int array within minValue..maxValue. A "*"
     * first token yields every value; otherwise numbers, "a-b" ranges and comma lists are
     * accepted, e.g. "1-3,7" gives [1,2,3,7].
     */
    private int[] fieldValid( String fieldName, int minValue, int maxValue, String fieldValue ) throws CronException
    {
        Vector retValue = new Vector() ;
        int i = 0, thisInt = -1, lastInt = -1 ;
        Integer thisInteger ;
        int[] intArray ;
        // The delimiters are returned as tokens, so the state machine below can see "-", "," and
        // "*".
        StringTokenizer st = new StringTokenizer( fieldValue, "-,*", true ) ;
        String tk ;
        try {
            tk = st.nextToken() ;
            if( tk.equals( "*" ) ) {
                // all values valid
                for( i = minValue; i <= maxValue; i++ ) {
                    thisInteger = new Integer( i ) ;
                    retValue.addElement( thisInteger ) ;
                }
            }
            else {
                try {
                    lastInt = 0 ;
                    // State 0 expects a single number, state 1 the upper end of a range, and state
                    // 2 (default) a "," or "-" separator.
                    int state = 0 ;
                    while( true ) {
                        switch( state ) {
                            case 0:
                                lastInt = Integer.parseInt( tk ) ;
                                if( ( lastInt < minValue ) || ( lastInt > maxValue ) )
                                    throw new CronException(  "Value " + lastInt + " out of range (" + minValue + "-" + maxValue + ") for field " + fieldName ) ;
                                thisInteger = new Integer( lastInt ) ;
                                retValue.addElement( thisInteger ) ;
                                state = 2 ;
                                break ;
                            case 1:
                                thisInt = Integer.parseInt( tk ) ;
                                if( ( thisInt < minValue ) || ( thisInt > maxValue ) )
                                            throw new CronException(  "Value " + thisInt + " out of range (" + minValue + "-" + maxValue + ") for field " + fieldName ) ;
                                // lastInt, the range start, was already added in state 0, so only
                                // lastInt+1..thisInt are added here. For "1-3" that adds 2 and 3.
                                for( int j = lastInt + 1; j <= thisInt; j++ ) {
                                    thisInteger = new Integer( j ) ;
                                    retValue.addElement( thisInteger ) ;
                                }
                                state = 2 ;
                                break ;
                            // Any token other than a separator here, such as a number directly
                            // after a number, is rejected.
                            default:
                                if( tk.equals( "," ) )
                                    state = 0 ;
                                else if( tk.equals( "-" ) )
                                    state = 1 ;
                                else
                                    throw new CronException(  "Bad " + fieldName + " field specification" ) ;
                                break ;
                        }
                        // Running out of tokens throws NoSuchElementException, caught silently
                        // below; this is the normal way the loop ends.
                        tk = st.nextToken() ;
                    }
                }
                catch( NumberFormatException ne ) {
                    // A non-numeric token where a number is expected, such as "*" after a comma,
                    // lands here.
                    throw new CronException(  "Bad " + fieldName + " field specification" ) ;
                }
                catch( NoSuchElementException nse ) {
                }
            }
        }
        catch( NoSuchElementException e ) {
            // Reached only when the field has no first token at all.
            throw new CronException(  "Bad " + fieldName + " field specification" ) ;
        }

        // elements in order?
        intArray = new int[retValue.size()] ;
        boolean firstTime = true ;
        i = 0 ;
        for( Enumeration e = retValue.elements(); e.hasMoreElements();)
        {
            thisInt = ((Integer) e.nextElement()).intValue() ;
            if( !firstTime ) {
                // Duplicates or descending values are rejected here, so the search methods can
                // rely on ascending arrays.
                if( lastInt >= thisInt ) {
                    throw new CronException(  "Values " + fieldValue + " not strictly increasing for field " + fieldName ) ;
                }
            }
            firstTime = false ;
            intArray[i] = thisInt ;
            lastInt = thisInt ;
            i++ ;
        }
        return( intArray ) ;
    }

    /**
     * The result keeps a trailing space after the day-of-week field.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer() ;
        sb.append( fieldToString( minute ) ) ;
        sb.append( " " ) ;
        sb.append( fieldToString( hour ) ) ;
        sb.append( " " ) ;
        sb.append( fieldToString( dayOfWeek ) ) ;
        sb.append( " " ) ;
        return( sb.toString() ) ;
    }

    /**
     * Joins runs of consecutive values with "-", e.g. [1,2,3,7] gives "1-3,7". A run of only two
     * values uses a comma, so [1,2] gives "1,2".
     */
    private String fieldToString( int[] values ) {
        StringBuffer sb = new StringBuffer() ;
        int lastInt = -1 ;
        int thisInt = -1 ;
        boolean intPending = false ;
        for( int i = 0; i < values.length; i++ ) {
            if( i == 0 ) {
                lastInt = values[i] ;
                sb.append( lastInt ) ;
                intPending = false ;
            }
            else {
                thisInt = values[i] ;
                // The value continues the current run, so it is held as pending unless it is the
                // last element, which must be written now.
                if( ( lastInt + 1 ) == thisInt ) {
                    if( i + 1 == values.length ) {
                        if( intPending ) {
                            sb.append( "-" + thisInt ) ;
                            intPending = false ;
                        }
                        else {
                            sb.append( "," + thisInt ) ;
                            lastInt = thisInt ;
                        }
                    }
                    else {
                        lastInt = thisInt ;
                        intPending = true ;
                    }
                }
                else {
                    // The run has ended, so its pending end is written before the new value
                    // starts.
                    if( intPending ) {
                        sb.append( "-" + lastInt + "," + thisInt ) ;
                        lastInt = thisInt ;
                        intPending = false ;
                    }
                    else {
                        sb.append( "," + thisInt ) ;
                        lastInt = thisInt ;
                    }
                }
            }
        }
        return( sb.toString() ) ;
    }

    /**
     * for unit test purpose only
     */
    public static void main( String[] args ) {
        // Checks spec "12 2 2" from day 0 at 03:12:00; the expected output is 180,720,000 -
        // 11,520,000 = 169,200,000 ms.
        String spec = "12 2 2" ;
        long timeToSleep = -1 ;
        CronSpec cs = null ;
        try {
            cs = new CronSpec( spec ) ;
            timeToSleep = cs.getTimeToSleep( 0, 12, 3, 0 ) ;
            System.out.println( String.valueOf( timeToSleep ) ) ;
        }
        catch( CronException ce ) {
            ce.printStackTrace() ;
            ce.toString() ;
        }
    }
}
