package com.ibm.wplc.build.tasks.deploy;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown for problems occuring during deployment operations.
 * 
 */
public class DeploymentException extends RuntimeException {

	Throwable wrappedException;
	
	/*
	 * Error message associated with the build exception.
	 */
	String errorMsg;

	/**
	 * Constructor taking a message to associated with the exception. 
	 * The error message should be a meaningful description of the reason an exception is being thrown.
	 * 
	 * @param msg Description of the reason an exception is being thrown
	 */
	public DeploymentException(String msg){
		super(msg);
	}
	
	public DeploymentException(Throwable e){
		// The message names the wrapped exception's class and message.
		super("GalleryBuilderException [ " + e.getClass() + " ] " + e.getMessage());
		wrappedException = e;
	}

	public DeploymentException(String msg, Throwable e){
		super(msg);
		wrappedException = e;
	}
	
	/**
	 * Prints to standard output instead of standard error, unlike the default.
	 */
	public void printStackTrace(){
		printStackTrace(new PrintStream(System.out));
	}

	public void printStackTrace(PrintStream stream){
		// When an exception is wrapped, its trace is printed in place of this exception's own
		// trace.
		if(null != wrappedException){
			stream.println(this.getMessage());
			stream.println();
			stream.println("Wrapped Exception is:");
			wrappedException.printStackTrace(stream);
		}else{
			super.printStackTrace(stream);
		}
	}
	
	public void printStackTrace(PrintWriter writer){
		if(null != wrappedException){
			writer.println(this.getMessage());
			writer.println();
			writer.println("Wrapped Exception is:");
			wrappedException.printStackTrace(writer);
		}else{
			super.printStackTrace(writer);
		}
	}
	
}
