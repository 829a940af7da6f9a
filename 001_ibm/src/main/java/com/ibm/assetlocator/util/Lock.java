/*
 * Provides a cross-process lock as a marker file in the system temp directory. The constructor
 * creates the file. If the file already exists but has not been modified for more than 5 seconds,
 * it is treated as abandoned, deleted and created again. A background thread then rewrites the
 * file every 250 ms to keep its timestamp fresh. release deletes the file and clears the shared
 * field, which makes the thread's next markLockFile call return false and ends the thread.
 */
package com.ibm.assetlocator.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Lock implements Runnable {
	
	/**
	 * This field is shared by the caller and the keep-alive thread. It is set to null once the
	 * lock is released, and that null is the thread's stop signal.
	 */
	File tempLockFile = null;
	
	public Lock(String fname) throws IOException {
		try {
			tempLockFile = new File(System.getProperty("java.io.tmpdir") +
									File.separatorChar + 
									fname + ".temp_lockfile.tlf");
			// createNewFile is atomic: it fails if the file exists, which means another holder may
			// still own it.
			if (!tempLockFile.createNewFile()) {
				if (removeObsoleteLock() == false || tempLockFile.createNewFile() == false) {
					throw new IOException("Lock problem: seems already locked");
				}
			}
			// The file is removed if the JVM exits without calling release.
			tempLockFile.deleteOnExit();
			// start locking thread
			new Thread(this, "Lock-keep-alive").start();		
			Trace(3, "---> created lock --> " + tempLockFile.getPath());
		}
		catch (IOException e) {
			throw new IOException("Lock problem: IO error");
		}
	}
	
	private synchronized boolean removeObsoleteLock() {
		try {
			String filePath = tempLockFile.getPath();
			long lastModified = tempLockFile.lastModified ();
			long currentTime = System.currentTimeMillis ();
			// A live holder rewrites the file every 250 ms, so more than 5000 ms without a change
			// is taken to mean the holder is gone.
			if (currentTime - lastModified > 5000) {
				// obsolete lock
				Trace(2, "Releasing obsolete lock: " + filePath);
				release();
				// release cleared the field, so it is rebuilt for the retry of createNewFile in
				// the constructor.
				tempLockFile = new File(filePath);
				return true;
			}
		}
		catch (Throwable t) {
			Trace("error when attempting to remove obsolete lock file", t);
		}
		return false;
	}
	
	public synchronized void release() {
		if (tempLockFile.delete()) {
			Trace(1, "Lock released: " + tempLockFile.getPath());
		}	
		else {
			Trace(1, "Lock problem: cannot release lock");
		}
		tempLockFile = null;
	}

    public void run() {
		Trace(3, "Lock thread starts: " + Thread.currentThread().getName());
		// The loop stops once markLockFile returns false, either after release or on a write
		// error.
		while (markLockFile()) {
			try {
				Thread.sleep(250);
			}
			catch (Exception ex) {}
		}
		Trace(3, "Lock thread ending: " + Thread.currentThread().getName());
    }
    
	private synchronized boolean markLockFile() {
		if (tempLockFile == null) {
			return false;
		}
		try {
			// Opening the file truncates it, and writing one byte updates its modification time,
			// the time that removeObsoleteLock checks.
			FileOutputStream fos = new FileOutputStream(tempLockFile);
			try {
				// write a zero
				fos.write(0);
			}
			finally {
				fos.close();
			}
			return true;
		}
		catch (Throwable t) {
			Trace("error when marking lock file", t);
			return false;
		}
	}
	
	// manual test of the lock mechanism
	public static void main(String [] args) {
		
		String pldsDir = "c:\\";
		String dir = System.getProperty("PLDS_DIR");
		if (dir != null && dir.length() != 0) pldsDir = dir;
		
		try {
			Trace(0, "==> test lock mechanism");
			Lock lock = new Lock(pldsDir + "\\lock_file");
			Trace(0, "==> OK lock obtained");
			try { Thread.sleep(12000);} catch (Exception ex) {} 
			Trace(0, "==> test releasing file");
			lock.release();
			Trace(0, "==> OK lock released");
			Trace(0, "==> test locking file again");
			lock = new Lock(pldsDir + "\\lock_file");
			Trace(0, "==> OK lock obtained");
			try { Thread.sleep(12000);} catch (Exception ex) {}
			System.exit(0);
		}
		catch (Exception ex) {
			Trace("lock test error", ex);
		}
	}
	
	// debug stubs
	private static void Trace(int level, String message) {
	}
	
	private static void Trace(String message, Throwable t) {
	}
}
