package com.ibm.wplc.build.streamutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProcessListener {

	private Process process;
	private StringBuffer stdOutBuffer;
	private StringBuffer stdErrBuffer;
	private boolean multiThread = true;

	public ProcessListener(Process p) {
		process = p;
		stdOutBuffer = new StringBuffer();
		stdErrBuffer = new StringBuffer();
	}

    public String getStdOut() {
		return stdOutBuffer.toString();
	}

	public String getStdErr() {
		return stdErrBuffer.toString();
	}

	/**
	 * Listen on both out and err streams in this method.
	 * Note:  out and err are stored now for later retrieval
	 */
	public void listen() {

		// Both streams are drained at once so the child never blocks on a full pipe while the
		// other stream is being read; join() waits until each thread sees end of stream or a
		// read error.
		if (multiThread) {

			StreamListenerThread stdOutThread =
				new StreamListenerThread(process.getInputStream(), stdOutBuffer);
			StreamListenerThread stdErrThread =
				new StreamListenerThread(process.getErrorStream(), stdErrBuffer);
			stdOutThread.start();
			stdErrThread.start();

			try {
				stdOutThread.join();
				stdErrThread.join();
			} catch (Exception e) {
				System.out.println(
					"***Error.  Could not join with listening threads: " + e.toString());
			}
		} else { // single thread model

			BufferedReader inStrm =
				new BufferedReader(new InputStreamReader(process.getInputStream()));

			// read stdout in current thread.
			char data[] = new char[1024];
			int amtRead = 0;
			// The loop ends at end of stream, or at a read that throws, which sets -1 as well.
			while (amtRead != -1) {
				try {
					amtRead = inStrm.read(data, 0, 1024);
				} catch (Exception e) {
					System.out.println("***Error on read of stream: " + e.toString());
					amtRead = -1;
				}
				if (amtRead > 0) {
					stdOutBuffer.append(data, 0, amtRead);
				}
			} // end of while loop
			
			try {
				// Stderr is never read in this mode, so getStdErr() returns an empty string and a
				// child writing much to stderr can block.
				stdErrBuffer.append("");
				inStrm.close();
			} catch (Exception ex) {
				System.out.println("***Error on read of stream: " + ex.toString());
			}
		} // end of single thread usecase.
	} //end of listen method

	/**
	 * Must be called before listen() to take effect.
	 */
	public void setMultithread(boolean b) {
	  multiThread = b;	
	}
} //end of class
