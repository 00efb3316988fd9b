package com.ibm.wplc.build.tools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**  The TaskThread class combines threading and ant.
 *  It will load an Ant task in a thread and provide some
 *  rudimentary thread control capabilities.  The main use
 *  for this class is to launch child processes.
 */
public class TaskThread {
	/** The ant task we are running */
protected Task   _task;
	/** The thread we are running in */
protected ThreadedTask _thread;
	/** A tag to identify which file, or etc we are processing */
protected Object _tag;
	/** Exception trapped from the running task */
protected Throwable _throwable;

	/** Ceate an instance of the ant task executor
	 *   
	 * @param task an Ant task that has already been configured with an owning project
	 */
public TaskThread(Task task)						 { this(task, null) ; }
	
	/** Ceate an instance of the ant task executor
	 *   
	 * @param task an Ant task that has already been configured with an owning project
	 * @param tag an arbitrary token that is returned to the creator on .waitForThread()
	 */
public TaskThread(Task task, Object tag) {
	_task   = task;
	_tag	= tag;
	// The thread is created here but not started; launch() starts it, so the task does not run
	// until then.
	_thread = new ThreadedTask();
}

	/** request for finished status without waiting on the thread to execute
	 * @return the finished status of the thread
	 */
public boolean isFinished(){ return !_thread.isAlive(); }

	/** wait until the thread has finished 
	 * The join will wait indefinitly for this thread to end.  
	 * It is incumbent on the ant task to call the System exit routing
	 * if forked processes are running but there are expections where the
	 * task can abort and leave forked localhosts running.  Make sure that
	 * when Ant exits, nothing else is running!
	 *
	 * Any Exception thrown by the wrapped task will get trapped by the executor
	 * and returned when this thread is fetched.
	 */
public Throwable waitForThread() {
	// An interrupt ends the wait early and is swallowed, so the returned value may be null while
	// the task is still running.
	try 	{ _thread.join(); }
	catch(InterruptedException exp) { }
	
   return _throwable;
}

	/** start the thread proc - NOT FOR GEN USE */
public void launch() throws BuildException { 
	// Thread.start may only be called once, so a second launch() on the same instance throws
	// IllegalThreadStateException.
	_thread.start();   
}

	/** set the token for this instance of the thread 
	 * @param tag - object associated with this thread
	 */
public void   setTag(Object tag) { _tag = tag; }

	
	/** retrieve the token that belongs to this thread
	 * @return object associated with this thread
	 */
public Object getTag() { return _tag; }

/**
 * Runs on its own thread and reads the enclosing instance's task, so the task must be set before
 * launch().
 */
private class ThreadedTask extends Thread {
   public void run() {
   	try {
   		_task.perform();
   	} catch (Throwable t) {
   		// Any Throwable from the task, including Errors, is kept here for waitForThread() rather
   		// than ending the thread with an uncaught exception.
   		_throwable = t;
	}
   }
}

}// TaskThread
