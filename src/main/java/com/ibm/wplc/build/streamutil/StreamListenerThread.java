package com.ibm.wplc.build.streamutil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Copies one stream into a shared buffer until end of stream or a read error; StringBuffer is
 * synchronized, so getStdOut() and getStdErr() may read it while the thread is still appending.
 */
public class StreamListenerThread extends Thread {
	private InputStream inputS;
	private StringBuffer storageBuffer;

	public StreamListenerThread(InputStream is, StringBuffer storage) {
		inputS = is;
		storageBuffer = storage;
	}

	public void run() {
		BufferedReader inStrm = new BufferedReader(new InputStreamReader(inputS));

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
				storageBuffer.append(data, 0, amtRead);
			}
		} // end of while loop

		try {
			inStrm.close();
		} catch (Exception ex) {
			System.out.println("***Error on read of stream: " + ex.toString());
		}
	} // end of run method

} // end of class
