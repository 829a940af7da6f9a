package com.ibm.assetlocator.runtime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds message lists under small integer ids that are reused. All access is synchronized on the
 * class.
 */
public class MessageCache 
{
	/**
	 * 60 * 1000 ms, so entries expire one minute after they are cached.
	 */
	private static final long timoutMS = 60 * 1000;
	private static LinkedList idQueue = new LinkedList();
	private static int maxId = 100;
	private static Map messageLists = new HashMap();
	private static Map cacheTimes = new HashMap();
	
	static {
		
		// Ids 1 to 99 are free at start.
		for (int i = 1; i < 100; i++) {
			idQueue.add(new Integer(i));
		}
		
	}
	/**
	 * Caches the given list of messages and returns an identifer.
	 * 
	 * @param messages The messages to cache.
	 * @return The identifer for the cached messages.
	 */
	public static synchronized int setCachedMessages(List messages)
	{
		// Expire the old messages (if old ids are still being used, we're in serious trouble)
		Iterator iterator = cacheTimes.keySet().iterator();
		while (iterator.hasNext()) {
			Integer id = (Integer)iterator.next();
			Long cacheTime = (Long)cacheTimes.get(id);
			// Expired entries are dropped and their ids freed. A reader that comes after expiry
			// gets an empty list.
			if (cacheTime.longValue() + timoutMS < System.currentTimeMillis()) {
				iterator.remove();
				messageLists.remove(id);
				idQueue.addLast(id); // Add to the end so we get the oldest first
			} 
		}
		
		if (idQueue.isEmpty()) {
			idQueue.addLast(new Integer(maxId++)); // Grow the id pool
		}
		
		// The oldest freed id is handed out first.
		Integer id = (Integer)idQueue.removeFirst();
		messageLists.put(id, messages);
		cacheTimes.put(id, new Long(System.currentTimeMillis()));
		
		return id.intValue();
	}
	/**
	 * Retrieves the cached messages for a given identifer.
	 * 
	 * @param cacheId The cached messages identifer.
	 * @return The cached messages.
	 */
	public static synchronized List getCachedMessages(int cacheId)
	{
		// A read removes the entry, so a second read of the same id returns an empty list. An
		// unknown id also returns an empty list.
		Integer id = new Integer(cacheId);
		
		if (!messageLists.containsKey(id)) {
			return new LinkedList();
		} else {
			List cached = (List)messageLists.remove(id);
			cacheTimes.remove(id);
			idQueue.addLast(id); // Put the id on the end so we assign the oldest ids first
			return cached;
		}
		
		
	}
}
