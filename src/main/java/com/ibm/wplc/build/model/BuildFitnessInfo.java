/*
 * Holds one build's fitness record and converts it to and from a fixed XML layout. The record is
 * the build time, the machine's hostname, the OS name and version, and four quality statuses
 * (build, BVT, FVT, CTS). The file constructor runs a SAX parse with this object as the handler.
 * startElement checks each element against a fixed order and parent, characters stores text in the
 * field of the element most recently started, and endElement blocks text until the next start tag.
 * Status ints become the words good, bad or unknown, and back again, through the two
 * convertQuality overloads; writeXML writes elements in the order the parser demands, so its
 * output reads back.
 */
package com.ibm.wplc.build.model;

import com.ibm.wplc.build.tools.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class BuildFitnessInfo extends DefaultHandler 
{

	/**
	 * Same pattern as the literals in characters and getDateAsString, so a date written by
	 * writeXML parses back under it.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS z";
	
	/**
	 * The exact sequence in which start tags must appear, each tag once. generateReferenceList
	 * copies it behind a placeholder so that the first startElement call can drop the front entry
	 * and compare against build-fitness.
	 */
	static final String[] elementOrder = {"build-fitness", "build-date", "build-machine", "hostname", "os-name", "os-version", "status", "build", "bvt", "fvt", "cts"};
	
  
  	/**
  	 * Field initializers run before either constructor body. A parsed file that ends before some
  	 * element is reached keeps these defaults: the creation time, the "unknown" strings and int
  	 * statuses of 0, because order is only checked when an element starts.
  	 */
  	Date date = new Date();
  	String hostname = "unknown";
    String _OS_Name = "unknown";
  	String _OS_Version = "unknown";
    /**
     * Status codes come from BuildConstants through convertQuality; -1 marks a word that matched
     * none of good, bad or unknown.
     */
    int _build_Status;
    int _BVT_Status;
    int _CTS_Status;
    int _FVT_Status;
  
    /**
     * Stays null if the parser never calls setDocumentLocator, and the error messages then report
     * -1 positions.
     */
    Locator locator;
	/**
	 * True between an end tag and the next start tag. Non-whitespace text seen then, such as text
	 * after the hostname end tag inside build-machine, is rejected in characters.
	 */
	boolean cDataLock = false;	
	
	/**
	 * Names of the elements currently open, innermost last; the top is the parent passed to
	 * hasInvalidParents.
	 */
	Stack elementStack;
	/**
	 * Remaining expected element names; the front entry is the element most recently started, and
	 * characters uses it to choose which field to fill.
	 */
	Vector referenceList;
	
  	public BuildFitnessInfo( Date date, String hostname, String osname, String osversion, int build, int BVT, int FVT, int CTS )
 	{
 		this.date = date;
		this.hostname = hostname;
		this._OS_Name = osname;
		this._OS_Version = osversion;		
		this._build_Status = build;
		this._BVT_Status = BVT;
		this._FVT_Status = FVT;
		this._CTS_Status = CTS;
  	}
  
  	public BuildFitnessInfo( String filename )
  	{
  		// init must run before parse, because the handler callbacks read referenceList and
  		// elementStack.
  		this.init();
  		
  		try
  		{
  			XMLReader parser = XMLReaderFactory.createXMLReader();
  			//Do not resolve external entities.
  			try {
  				// Turning off both external-entity features keeps the parser from fetching outside
  				// content; a parser that rejects these features still parses with its own
  				// defaults.
  				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
  				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  			} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
  				//The parser does not support these features.
  			}
  			parser.setContentHandler(this);
  			parser.setErrorHandler(this);
  			// Parses synchronously, taking filename as a system identifier; the first SAXException
  			// thrown by a handler callback ends the parse.
  			parser.parse(filename);
  			parser = null;
  		}catch(IOException exc){
  			throw new BuildException("Error reading xml file: " + exc.getMessage(), exc);
  		}catch(SAXException exc){
  			// Unwraps the embedded exception so a BuildException raised during the parse reaches
  			// the caller unchanged. For the handler's own SAXExceptions this is null, or the
  			// ParseException from a bad date, and the message is kept.
  			Throwable t = exc.getException();
			if( t instanceof BuildException) 
				throw (BuildException)t;
			else
				throw new BuildException(exc.getMessage(), t);
  		}
	
  	}
	
	protected void init()
	{
		this.referenceList = this.generateReferenceList();
		this.elementStack = new Stack();	
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator loc)
	{
		this.locator = loc;
	}	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{
		this.cDataLock = false;
				
		// The front entry belongs to the previous element, so dropping it leaves the name expected
		// now at the front. On the first call the placeholder goes and the root must be
		// build-fitness.
		this.referenceList.remove(0);//Remove the first one.
		// The parent must be read before the push below, or the new element would be taken as its
		// own parent.
		String parentElement = this.getTopOfStack();
				
		this.elementStack.push(localName);
		
		//Now make sure this is a valid parent/child
		if( this.hasInvalidParents(localName, parentElement) )
			throw new SAXException(this.genUnexpectedElementError(localName));
		
		// Matching the new front entry enforces elementOrder exactly: a document that goes from
		// build-date straight to status fails here with "Found status, expecting build-machine".
		if( !this.referenceList.firstElement().equals(localName) )
			throw new SAXException(this.genElementExpectedError((String)this.referenceList.firstElement(), localName));
		
		// No element in this format takes attributes.
		if( atts.getLength() > 0 )
			throw new SAXException("Attributes found when they weren't expected");	
				
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// The pop pairs with the push in startElement, so the top of the stack is again the
		// enclosing element.
		this.cDataLock = true;
		this.elementStack.pop();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		String cdata = new String( ch, start, length );
		
		//Ignore whitespace.
		if( cdata.trim().length() == 0 )
			return;
		
		if( cDataLock )
			throw new SAXException("Unexpected CDATA:  " + cdata);	
		
		// Text goes to the field of the element most recently started. Text directly inside a
		// container such as status or build-machine matches no branch and is dropped.
		if( this.referenceList.firstElement().equals("build-date") )
		{
			//yyyy-MM-dd HH:mm:ss:SSS z
			
			SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS z");
			
			
			try {
				// Needs the same pattern, zone name included, that getDateAsString writes.
				this.date = dFormat.parse(cdata);
				
			} catch (ParseException e) {
				e.printStackTrace();
				throw new SAXException("Error in date format", e);
			}
						
		}
		else if( this.referenceList.firstElement().equals("hostname") )
		{
			this.hostname = cdata;
		}
		else if( this.referenceList.firstElement().equals("os-name") )
		{
			this._OS_Name = cdata;
		}
		else if( this.referenceList.firstElement().equals("os-version") )
		{
			this._OS_Version = cdata;
		}		
		else if( this.referenceList.firstElement().equals("build") )
		{
			// An unrecognized word stores -1 without raising an error.
			this._build_Status = convertQuality(cdata);
		}
		else if( this.referenceList.firstElement().equals("bvt") )
		{
			this._BVT_Status = convertQuality(cdata);
		}
		else if( this.referenceList.firstElement().equals("fvt") )
		{
			this._FVT_Status = convertQuality(cdata);
		}
		else if( this.referenceList.firstElement().equals("cts") )
		{
			this._CTS_Status = convertQuality(cdata);
		}

	}	
	
	protected String genElementExpectedError( String expected, String found )
	{
		int col = -1;
		int line = -1;
		
		if( this.locator != null )
		{
			// Steps back by the element name's length to approximate where the name begins,
			// because the locator marks where the current event ends. For example, column 30 with
			// found "status" gives 24.
			col = this.locator.getColumnNumber() - found.length();
			line = this.locator.getLineNumber();
		}

        return "Unexpected element at "+ line + "," + col + ":  Found " + found + 
        		 ", expecting " + expected + ".";
   }
   
   protected String genUnexpectedElementError( String element )
   {
   		int line = -1;
		
		if( this.locator != null )
		{
			line = this.locator.getLineNumber();
		}

        return "Unexpected element [" + element + "] on line " + line;
   }
	
	//Returns the element on top of the stack, or null if it is empty
	private String getTopOfStack()
	{
		// An empty stack means the root is being started. The null parent this returns is what
		// makes build-fitness pass in hasInvalidParents.
		if( this.elementStack.size() == 0 )
			return null;
		
		return (String)this.elementStack.get(this.elementStack.size()-1);
	}

	/**
	 * Compares with == and !=, so both names are interned first to match the literals whatever
	 * strings the parser hands back. Names not listed here are not checked by this method.
	 */
	private boolean hasInvalidParents( String localName, String parentElement )
	{
		localName = localName.intern();
		parentElement = null == parentElement ? null : parentElement.intern();
		//The toplevel element should be build-fitness
		//Below build-fitness can have
		//    build-date
		//    build-machine
		//           hostname
		//           os-name
		//           os-version
		//    status
		//    	build (Good | Bad | Unknown)
		//    	bvt (Good | Bad | Unknown)
		//    	fvt (Good | Bad | Unknown)
		//		cts (Good | Bad | Unknown)
					
		if( localName == "build-fitness" && parentElement != null )
				return true;
		
		if( localName == "build-date" && parentElement != "build-fitness" )
			return true;

		if( localName == "build-machine" && parentElement != "build-fitness" )
			return true;
		
		// For example, hostname directly under build-fitness has parentElement build-fitness,
		// which is not build-machine, so this returns true and startElement throws.
		if( localName == "hostname" && parentElement != "build-machine" )
				return true;
		
		if( localName == "os-name" && parentElement != "build-machine" )
				return true;
		
		if( localName == "os-version" && parentElement != "build-machine" )
				return true;		
		
		if( localName == "status" && parentElement != "build-fitness" )
			return true;
		
		if( localName == "build" && parentElement != "status" )
				return true;
		
		if( localName == "bvt" && parentElement != "status" )
				return true;
		
		if( localName == "fvt" && parentElement != "status" )
				return true;		

		if( localName == "cts" && parentElement != "status" )
				return true;						
		
		// Reached for any name not listed above; the order check in startElement then rejects
		// names outside elementOrder.
		return false;
	}

	
	private Vector generateReferenceList()
	{
		Vector ref = new Vector();
		
		// The first startElement consumes the placeholder, which keeps the front entry aligned
		// with the element being started.
		ref.add("dummy-value");
		ref.addAll(Arrays.asList(elementOrder));
								
		return ref;
	}
	
	public static int convertQuality( String quality )
	{
		// Case is ignored, so "Good" and "GOOD" both give the good code. Any other word returns
		// -1, and a null argument throws NullPointerException from toLowerCase.
		quality = quality.toLowerCase();
		
		if( quality.equals("good") )
    		return BuildConstants.FE_FITNESS_QUALITY_GOOD;
 		else if( quality.equals("bad") )
 			return BuildConstants.FE_FITNESS_QUALITY_BAD;
 		else if( quality.equals("unknown") )
 			return BuildConstants.FE_FITNESS_QUALITY_UNKNOWN;
 			
 		return -1; //invalid
	}
	
	public static String convertQuality( int quality )
	{
		// Reverse of the String overload. -1 and any other unlisted code give "invalid", which the
		// String overload maps back to -1.
		switch( quality )
		{
			case BuildConstants.FE_FITNESS_QUALITY_GOOD:
				return "good"; 
			case BuildConstants.FE_FITNESS_QUALITY_BAD:
				return "bad"; 
			case BuildConstants.FE_FITNESS_QUALITY_UNKNOWN:
				return "unknown";
			default:
				return "invalid";
		}
	} 
	
	public String toString()
	{
		// Lists CTS before FVT, unlike the XML order.
		String base = "Date:  " + this.date + "\n" +
			   "hostname:  " + this.hostname + "\n" +
			   "os name:  " + this._OS_Name + "\n" +
			   "os version:  " + this._OS_Version + "\n" +
			   "build status:  " + convertQuality(this._build_Status) + "\n" +
			  "BVT:  " + convertQuality(this._BVT_Status) + "\n" +
			  "CTS:  " + convertQuality(this._CTS_Status) + "\n" +
			  "FVT:  " + convertQuality(this._FVT_Status) + "\n";
				
		return base;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getDateAsString(){
		// Builds a new formatter on each call, because SimpleDateFormat keeps mutable state and
		// cannot be shared across threads without locking.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS z");
		return formatter.format(date);
	}
	public String getHostname() {
		return hostname;
	}
	public String getOSName() {
		return _OS_Name;
	}
	public String getOSVersion() {
		return _OS_Version;
	}	
	public int getBuildStatus() {
		return _build_Status;
	}
	public int getBVTStatus() {
		return _BVT_Status;
	}
	public int getCTSStatus() {
		return _CTS_Status;
	}
	public int getFVTStatus() {
		return _FVT_Status;
	}
	
	public void setBuildStatus(int status)
	{
		this._build_Status = status;
	}
	
	public void setBVTStatus(int status)
	{
		this._BVT_Status = status;
	}
	
	public void setCTSStatus(int status)
	{
		this._CTS_Status = status;
	}	
	
	public void setFVTStatus(int status)
	{
		this._FVT_Status = status;
	}
	
	public void setBuildStatus( String status )
	{
			// An unrecognized word stores -1, which toString and writeXML show as "invalid".
			this._build_Status = convertQuality(status);
	}
	
	public void setBVTStatus( String status )
	{
			this._BVT_Status = convertQuality(status);
	}	
	
	public void setCTSStatus( String status )
	{
			this._CTS_Status = convertQuality(status);
	}
	
	public void setFVTStatus( String status )
	{
			this._FVT_Status = convertQuality(status);
	}
	
	/**
	 * Written in elementOrder sequence so the constructor can read the file back. SAX errors are
	 * printed and thrown as a BuildException. A null hostname or OS field throws
	 * NullPointerException.
	 */
	public void writeXML( File file )
	{
		XMLWriter writer = new XMLWriter(file);
		try {
			writer.startDocument();
			writer.startElement("build-fitness", null);
				writer.startElement("build-date", null);
				writer.characters(this.getDateAsString().toCharArray(), 0, this.getDateAsString().length());
				writer.endElement("build-date");

				writer.startElement("build-machine", null);
					writer.startElement("hostname", null);
					writer.characters(hostname.toString().toCharArray(), 0, hostname.length());
					writer.endElement("hostname");

					writer.startElement("os-name", null);
					writer.characters(_OS_Name.toString().toCharArray(), 0, _OS_Name.length());
					writer.endElement("os-name");

					writer.startElement("os-version", null);
					writer.characters(_OS_Version.toString().toCharArray(), 0, _OS_Version.length());
					writer.endElement("os-version");
				writer.endElement("build-machine");

				writer.startElement("status", null);

					writer.startElement("build", null);
					// An invalid code is written as "invalid", which the file constructor reads
					// back as -1.
					writer.characters(BuildFitnessInfo.convertQuality(this._build_Status).toString().toCharArray(), 0, BuildFitnessInfo.convertQuality(this._build_Status).length());
					writer.endElement("build");

					writer.startElement("bvt", null);
					writer.characters(BuildFitnessInfo.convertQuality(this._BVT_Status).toString().toCharArray(), 0, BuildFitnessInfo.convertQuality(this._BVT_Status).length());
					writer.endElement("bvt");

					writer.startElement("fvt", null);
					writer.characters(BuildFitnessInfo.convertQuality(this._FVT_Status).toString().toCharArray(), 0, BuildFitnessInfo.convertQuality(this._FVT_Status).length());
					writer.endElement("fvt");

					writer.startElement("cts", null);
					writer.characters(BuildFitnessInfo.convertQuality(this._CTS_Status).toString().toCharArray(), 0, BuildFitnessInfo.convertQuality(this._CTS_Status).length());
					writer.endElement("cts");
				writer.endElement("status");
			writer.endElement("build-fitness");
			writer.endDocument();
		} catch (SAXException e) {
			e.printStackTrace();
			throw new BuildException("Error writing xml file: " + e.getMessage(), e);
		}
	}
}
