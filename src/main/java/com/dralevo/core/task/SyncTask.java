/*
 * Runs the wrapped runnable under its own lock, then sets done and wakes every thread waiting on
 * the object.
 */
package com.dralevo.core.task;

final class SyncTask {
	
	boolean done;
	Runnable runnable;
	
	public void runAndNotify() {
		synchronized (this) {
			runnable.run();
            done = true;	
            try {
            	notifyAll();    			 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
