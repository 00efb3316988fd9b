/*
 * Reports build progress to a remote HTTP monitoring server configured from Ant project
 * properties. initialize must run first. It builds the status and file-upload URLs, stores the
 * build identity in static fields, and posts an opening status. sendProgress then posts form-style
 * status strings to the status URL, terminate posts a closing status with active=false, and
 * submitFile uploads a stream as multipart form data. Any Throwable in initialize or sendProgress
 * clears enabled, after which sendProgress returns at once.
 */
package com.ibm.wplc.build.loggers;

import com.ibm.wplc.build.tools.FETools;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.tools.ant.Project;

public class BuildMonitorTransmitter {

	/**
	 * Set only when the build.progress.enabled property exists, whatever its value (even "false"),
	 * and cleared by any failure in initialize or sendProgress.
	 */
	public static boolean enabled = false;
	static URL statusURL;
	static URL submitFileURL;
	static String user;
	static String hostname;
	static String startTime;
	static String feName;
	static String cmvcRelease;
	static String level;
	static String platform;
	/**
	 * Sent with every status post; terminate clears it before its final post, so the server sees
	 * active=false.
	 */
	static boolean active = false;
	/**
	 * Built as user-hostname-N with N from 0 to 999, for example "builder-host1-417", and sent
	 * with every post and upload to tie them to this run.
	 */
	static String buildID;
	static Project project;

	public static void initialize(Project prj) {
		project = prj;
		if (project.getProperty("build.progress.enabled") != null) {
			enabled = true;
		} else {
			project.log("Build Progress Monitoring not enabled.",Project.MSG_INFO);
			return;
		}

		try {
		String host = project.getProperty("build.progress.host");
		// A missing or non-numeric port throws here, which lands in the catch below and disables
		// monitoring.
		int port = Integer.parseInt(project.getProperty("build.progress.port"));
		String contextRoot = project.getProperty("build.progress.path");
		// A missing path property throws NullPointerException here; otherwise the slash makes
		// "/monitor" yield "/monitor/SubmitBuildStatus".
		if (!contextRoot.endsWith("/")) {
			contextRoot = contextRoot + "/";
		}
		String statusPath = contextRoot + "SubmitBuildStatus";
		String submitFilePath = contextRoot + "SubmitFile";

		// An unresolvable host throws UnknownHostException before any URL is built, so monitoring
		// is disabled.
		InetAddress address = InetAddress.getByName(host);

		statusURL = new URL("http", host, port, statusPath);
		submitFileURL = new URL("http", host, port, submitFilePath);
		// Set before the opening post so that post reports active=true.
		active = true;

		level = project.getProperty("build.level");
		cmvcRelease = project.getProperty("release.name");
		platform = project.getProperty("platform");
		startTime = DateFormat.getInstance().format(new Date());
		hostname = InetAddress.getLocalHost().getHostName();
		user = System.getProperty("user.name");
		feName = FETools.getCurrentFEName(project);
		buildID = user + "-" + hostname + "-" + new Random().nextInt(1000);
		project.log("Build Monitoring Enabled to http://" + host + ":" + port + contextRoot, Project.MSG_INFO);
		project.log("Build ID: " + buildID, Project.MSG_INFO);
		// Send an initial post to start the build.
		sendProgress(new Date(), -1, null, -1, 0);
		} catch (Throwable t) {
			// The stack trace is printed and monitoring turned off; no exception reaches the Ant
			// build.
			t.printStackTrace();
			enabled = false;
		}
	}

	/**
	 * errors=-1 leaves the errors field out, unlike the opening post in initialize, which sends
	 * errors=0.
	 */
	public static void terminate() {
		active = false;
		sendProgress(new Date(), -1, null, -1, -1);
	}

	/**
	 * For the int arguments -1 means omit the field, and for the objects null does. For example,
	 * (date, 10, "a/b", 3, -1) gives
	 * "buildID=..&lastUpdate=..&numComponents=10&progress=3&currentComponent=a/b&active=true" plus
	 * any non-null build fields.
	 */
	public static void sendProgress(Date lastUpdate, int numComponents, String currentComponent, int progress, int errors) {
		if (!enabled) {
			return;
		}
		StringBuffer postData = new StringBuffer();
		postData.append("buildID=");
		postData.append(buildID);
		postData.append("&");

		if (lastUpdate != null) {
			postData.append("lastUpdate=");
			postData.append(DateFormat.getInstance().format(lastUpdate));
			postData.append("&");
		}
		if (numComponents != -1) {
			postData.append("numComponents=");
			postData.append(numComponents);
			postData.append("&");
		}
		if (progress != -1) {
			postData.append("progress=");
			postData.append(progress);
			postData.append("&");
		}
		if (currentComponent != null) {
			postData.append("currentComponent=");
			postData.append(currentComponent);
			postData.append("&");
		}
		if (errors != -1) {
			postData.append("errors=");
			postData.append(errors);
			postData.append("&");
		}

		// active is always written, so the trailing-& check below always has a field before it.
		postData.append("active=");
		postData.append(active);
		postData.append("&");

		if (level != null) {
			postData.append("level=");
			postData.append(level);
			postData.append("&");
		}
		if (cmvcRelease != null) {
			postData.append("cmvcRelease=");
			postData.append(cmvcRelease);
			postData.append("&");
		}
		if (platform != null) {
			postData.append("platform=");
			postData.append(platform);
			postData.append("&");
		}
		if (startTime != null) {
			postData.append("startTime=");
			postData.append(startTime);
			postData.append("&");
		}
		if (hostname != null) {
			postData.append("hostname=");
			postData.append(hostname);
			postData.append("&");
		}
		if (feName != null) {
			postData.append("feName=");
			postData.append(feName);
			postData.append("&");
		}
		if (user != null) {
			postData.append("user=");
			postData.append(user);
			postData.append("&");
		}

		// Delete last &
		if (postData.charAt(postData.length()-1) == '&') {
			postData.deleteCharAt(postData.length()-1);
		}

		// A failure to connect, write or read the reply disables monitoring for the rest of the
		// build.
		try {
			HttpURLConnection connection = (HttpURLConnection)
			statusURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();

			PrintWriter writer =
			new PrintWriter (new OutputStreamWriter(connection.getOutputStream()));

			// println adds a line separator after the form body.
			writer.println(postData.toString());
			writer.flush();

			writer.close();


			// Reading the response code waits for the server to answer before the connection is
			// dropped.
			int response = connection.getResponseCode();

			connection.disconnect();
		} catch (Throwable t) {
			t.printStackTrace();
			enabled = false;
		}
	}

	/**
	 * Writes the parts buildID, filename, uploaded_file (the stream's bytes) and submit, separated
	 * by the boundary "*****", then reads the reply and discards it. It does not check enabled,
	 * and it needs initialize to have set submitFileURL and project.
	 */
	public static void submitFile (InputStream file, String filename) {
		HttpURLConnection conn = null;
		BufferedReader br = null;
		DataOutputStream dos = null;
		DataInputStream inStream = null;
		InputStream is = null;
		OutputStream os = null;
		boolean ret = false;
		String StrMessage = "";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		int bytesRead, bytesAvailable, bufferSize;
		// Each read is capped at 1 MiB (1048576 bytes).
		int maxBufferSize = 1024 * 1024;
		String responseFromServer = "";

		try {
			conn = (HttpURLConnection)submitFileURL.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			dos = new DataOutputStream(conn.getOutputStream());

			// Upload POST Data
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"buildID\""+lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(buildID+lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"filename\""+lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(filename+lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";"+
			" filename=\""+filename+"\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// Get the file size.
			bytesAvailable = file.available();
			// The size comes only from available(), so a stream reporting 0 here sends the text
			// "No Content" in place of any bytes.
			if (bytesAvailable == 0) {
				dos.writeBytes("No Content" + lineEnd);
			} else {
				// Set buffer size and buffer
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				// Read the file.
				bytesRead = file.read(buffer, 0, bufferSize);

				// Each read asks for min(available, 1 MiB). For example, a 3 MiB stream that
				// reports all its bytes is sent in three 1 MiB chunks, then available() gives 0, a
				// zero-length read returns 0 and the loop ends.
				while(bytesRead > 0) {
					dos.write(buffer, 0, bytesRead);
					bytesAvailable = file.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead =file.read(buffer, 0, bufferSize);
				}
			}
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"submit\""+lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes("Submit"+lineEnd);

			// Write final boundary
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.writeBytes(lineEnd);

			// The caller's stream is closed here after its bytes are sent.
			file.close();
			dos.flush();
			dos.close();
		}
		catch (MalformedURLException ex) {}
		catch (IOException ioe) {}

		try {
			// The reply is read line by line to the end and discarded.
			inStream = new DataInputStream(conn.getInputStream());
			String str;
			while (( str = inStream.readLine()) != null) {
			}
			inStream.close();

		} catch (IOException ioex){
		}
		// Logged at verbose level after the reply is read.
		project.log("Successfully posted "+filename + " to monitoring server.",Project.MSG_VERBOSE);

		}

}
