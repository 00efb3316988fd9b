/*
 * Reads a feature description XML file into a model. The constructor runs a SAX parse with the
 * inner FEInfoParser as both content and error handler, and that handler writes straight into this
 * object's fields. The root felement's attributes fill the scalar fields, and each dependency or
 * build-label element adds one entry to FEDependencies or buildLabels. Each output element's child
 * text collects in the shared tmp strings until its end tag turns them into an FEOutputInfo. The
 * static convert methods map between XML spellings and BuildConstants codes for output types,
 * build levels and platforms, and the parser uses them while reading.
 */
package com.ibm.wplc.build.model;

import com.ibm.wplc.build.utils.StringUtil;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class to model the input for a feature.
 */
public class FEInfo extends DefaultHandler
{
    /**
     * This field and the ones after it, up to execution_platforms, are set only from attributes of
     * the root felement, so each stays null when its attribute is missing.
     */
    String name; 
    String description; 
    String owner;
    String owner_email;
    String build_stream;
    FEVersion version;
    /**
     * Holds platform codes from convertPlatform; a negative code means the name was written with a
     * leading ~, and Integer.MIN_VALUE marks a name that was not recognized.
     */
    int[] build_platforms;
    int[] execution_platforms;
    /**
     * These Vectors hold FEOutputInfo, FEDependencyInfo and BuildLabel objects in document order;
     * the getters hand out these same Vectors, so a caller's changes show up here.
     */
    Vector FEOutputs = new Vector();
    Vector FEDependencies = new Vector();
   Vector buildLabels = new Vector();
    
    /**
     * Scratch text for the output element being read: the parser's characters callback appends to
     * it, and it is emptied after each output is built. These strings live on FEInfo rather than
     * on the handler, which is why the constructor resets them before each attempt.
     */
    String tmpName = "",
        tmpDes = "",
        tmpLoc = "",
        tmpImageName = "",
        tmpPlatform = "",
        tmpType = "";
        
    /**
     * Leaves every field unset except the empty Vectors and tmp strings, for callers that fill the
     * object some other way, such as through addBuildLabel.
     */
    public FEInfo()
    {
    }
    
    /**
     * Parses filename, which InputSource takes as a system identifier, trying one encoding after
     * another until a parse succeeds. An IOException stops at once with a BuildException; a
     * SAXException moves on to the next encoding, and only the failure of the last one is thrown.
     */
    public FEInfo(String filename)
    {
        // file.encoding goes first, so the platform's default encoding is tried before the fixed
        // UTF-8 and cp1047 fallbacks.
        String currentEncoding = System.getProperty("file.encoding");
        String[] encodingList = null;
        
        //if we find an encoding, construct a list of encodings to look at
        //else use UTF-8 and cp1047, 
        if(currentEncoding != null)
        {
            encodingList = new String[3];
            encodingList[0] = currentEncoding;
            encodingList[1] = "UTF-8";
            encodingList[2] = "cp1047";
        }
        else
        {
            encodingList = new String[2];
            encodingList[0] = "UTF-8";
            encodingList[1] = "cp1047";
        }
        for(int i = 0; i < encodingList.length; i++)
        {
            try
            {
                //construct xml parser
                XMLReader parser = XMLReaderFactory.createXMLReader();
                try
                {
                    // Turning off external entities keeps the parser from loading files or URLs
                    // that the document declares; a parser that rejects these features just keeps
                    // its defaults.
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch(SAXException ignored)
                {
                    //the parser does not allow switching off external entities
                }
                FEInfoParser feiParser = new FEInfoParser();
                parser.setContentHandler(feiParser);
                parser.setErrorHandler(feiParser);

                //set the encoding we are interested in
                InputSource source = new InputSource(filename);
                // Tells the parser which encoding to read the bytes in for this attempt.
                source.setEncoding(encodingList[i]);

                // Each attempt builds a fresh parser and handler, and starts with empty
                // FEOutputs, FEDependencies, buildLabels and tmp text, so nothing added before a
                // failed attempt stays when the next encoding is tried.
                FEOutputs.clear();
                FEDependencies.clear();
                buildLabels.clear();
                tmpName = tmpDes = tmpLoc = tmpImageName = tmpPlatform = tmpType = "";
                parser.parse(source);

                //if the parse completes without exception, exit the for loop
                i = encodingList.length;
            }catch (IOException exc)
            {
                // Read errors end the constructor at once with a BuildException, without trying
                // the remaining encodings.
                throw new BuildException("Error reading xml file: " +exc.getMessage(), exc);
            }
            //if there was a sax exception, check to see if we need to throw
            //(i.e. we attempted all the encodings listed, throw the exception
            //or continue parsing
            catch(SAXException exc)
            {
                // Only the last encoding's failure escapes. Errors raised by the handler itself,
                // such as a disallowed element, also send the loop on to the next encoding, so the
                // same structural error can be hit once per encoding before it is thrown.
                if(i == encodingList.length -1)
                {
                    // getException returns the exception that the SAXException wraps, or null; a
                    // wrapped BuildException is rethrown as it is, and anything else becomes a
                    // BuildException carrying the SAX message.
                    Throwable t = exc.getException();
                    if( t instanceof BuildException)
                    {
                        throw (BuildException )t;
                    }
                    else
                    {
                        throw new BuildException(exc.getMessage(), t);
                    }
                }
            }
        }
        
    }
    /**
     * Maps a BuildConstants output type code to the name used in the XML; any other value,
     * including the -1 from convertType(String), gives "unknown".
     */
    public static String convertType(int type)
    {
        switch (type)
        {
            case BuildConstants.FE_OUTPUT_TYPE_INSTALL_IMAGE:
            {
                return "install_image";
            }
            case BuildConstants.FE_OUTPUT_TYPE_INFOCENTER:
            {
                return "infocenter";
            }
            case BuildConstants.FE_OUTPUT_TYPE_JAVADOC:
            {
                return "javadoc";
            }
            case BuildConstants.FE_OUTPUT_TYPE_HELP:
            {
                return "help";
            }
            case BuildConstants.FE_OUTPUT_TYPE_SPX_COMMON_COMPONENT:
            {
                return "spx_common_component";
            }
            case BuildConstants.FE_OUTPUT_TYPE_SPX_ASSEMBLY:
            {
                return "spx_assembly";
            }
            case BuildConstants.FE_OUTPUT_TYPE_SPX_OFFERING:
            {
                return "spx_offering";
            }
            default:
            {
                return "unknown";
            }
        }
    }
    
    /**
     * Case-insensitive reverse of convertType(int): "JavaDoc" is lowered to "javadoc" and gives
     * FE_OUTPUT_TYPE_JAVADOC, while an empty or unlisted name gives -1. The parser passes an empty
     * string when an output has no type element.
     */
    public static int convertType(String type)
    {
        type = type.toLowerCase();
        if(type.equals("install_image"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_INSTALL_IMAGE;
        }
        else if(type.equals("infocenter"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_INFOCENTER;
        }
        else if(type.equals("help"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_HELP;
        }
        else if(type.equals("javadoc"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_JAVADOC;
        }
        else if(type.equals("spx_common_component"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_SPX_COMMON_COMPONENT;
        }
        else if(type.equals("spx_assembly"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_SPX_ASSEMBLY;
        }
        else if(type.equals("spx_offering"))
        {
            return BuildConstants.FE_OUTPUT_TYPE_SPX_OFFERING;
        }
        return -1;
    }
    
    /**
     * Maps a BuildConstants build level code to its name, or "unknown" for any other code.
     */
    public static String convertBuildLevel(int level)
    {
        switch (level)
        {
            case BuildConstants.BUILD_LEVEL_LAST_COMMITTED:
            {
                return "build_level_last_committed";
            }
            case BuildConstants.BUILD_LEVEL_LAST_GOOD_COMMITTED:
            {
                return "build_level_last_good_committed";
            }
            case BuildConstants.BUILD_LEVEL_LAST_GOOD:
            {
                return "build_level_last_good";
            }
            case BuildConstants.BUILD_LEVEL_LAST:
            {
                return "build_level_last";
            }
            case BuildConstants.BUILD_LEVEL_SPECIFIED:
            {
                return "specified";
            }
            default:
            {
                return "unknown";
            }
        }
    }
    
    /**
     * Case-insensitive; any text that is not one of the four named levels, for example "b123",
     * maps to BUILD_LEVEL_SPECIFIED, so the caller must keep the raw text itself.
     */
    public static int convertBuildLevel(String level)
    {
        level = level.toLowerCase();
        if(level.equals("last_committed"))
        {
            return BuildConstants.BUILD_LEVEL_LAST_COMMITTED;
        }
        else if(level.equals("last_good_committed"))
        {
            return BuildConstants.BUILD_LEVEL_LAST_GOOD_COMMITTED;
        }
        else if(level.equals("last_good"))
        {
            return BuildConstants.BUILD_LEVEL_LAST_GOOD;
        }
        else if(level.equals("last"))
        {
            return BuildConstants.BUILD_LEVEL_LAST;
        }
        else
        {
            //return specified if is not one of these values
            return BuildConstants.BUILD_LEVEL_SPECIFIED;
        }
    }
    /**
     * convert int platform value to string platform value
     * @param platform the int to convert to a string
     * @return The string representation of the platform
     */
    public static String convertPlatform(int platform)
    {
        String toReturn = "unknown";
        // Works on the absolute value, so a negated code from a "~name" string maps to the same
        // name before the tilde is put back; codes other than all and single are named by
        // OutputInfo.convertPlatform.
        switch (Math.abs(platform))
        {
            case BuildConstants.PLATFORM_ALL : 
            {
                toReturn = "all";
                break;
            }
            case BuildConstants.PLATFORM_SINGLE :
            {
                toReturn = "single";
                break;
            }
            default :  
            {
                toReturn = OutputInfo.convertPlatform(Math.abs(platform)) ;
                break;
            }
        }
        // Integer.MIN_VALUE is excluded because it is the code convertPlatform(String) gives for
        // an unrecognized name, and Math.abs leaves it negative; so -PLATFORM_AIX gets a ~ prefix,
        // but MIN_VALUE does not.
        if (platform < 0  && platform > Integer.MIN_VALUE )
        {
            toReturn = "~" + toReturn ;
        }
        return toReturn;
    }

    /**
     * convert a string platform value to a int platform value
     * @param platform The platform string to convert
     * @return the int representation of the string
     */
    public static int convertPlatform(String platform)
    {
        // Starts at Integer.MIN_VALUE, which is what an unrecognized name returns.
        int toReturn = Integer.MIN_VALUE;
        platform = platform.toLowerCase();
        boolean startsWithTilde = false;
        // A leading ~ negates the code: "~AIX" is lowered and stripped to "aix", matched to
        // PLATFORM_AIX, and returned as -PLATFORM_AIX.
        if ( platform.startsWith("~"))
        {
            startsWithTilde = true;
            platform = platform.substring(1);
        }

        if(platform.equals("all"))
        {
            toReturn = BuildConstants.PLATFORM_ALL;
        }
        else if(platform.equals("single")){
           toReturn = BuildConstants.PLATFORM_SINGLE;
        }
        else if(platform.equals("unix"))
        {
            toReturn = BuildConstants.PLATFORM_UNIX;
        }
        else if(platform.equals("wintel"))
        {
            toReturn = BuildConstants.PLATFORM_WINTEL;
        }
        else if(platform.equals("zos"))
        {
            toReturn = BuildConstants.PLATFORM_ZOS;
        }
        else if(platform.equals("os400"))
        {
            toReturn = BuildConstants.PLATFORM_OS400;
        }
        else if(platform.equals("sun"))
        {
            toReturn = BuildConstants.PLATFORM_SOLARIS;
        }
        else if(platform.equals("hpux"))
        {
            toReturn = BuildConstants.PLATFORM_HPUX;
        }
        else if(platform.equals("aix"))
        {
            toReturn = BuildConstants.PLATFORM_AIX;
        }        
        else if(platform.equals("linux"))
        {
            toReturn = BuildConstants.PLATFORM_LINUX;
        }
        // For an unrecognized name the product overflows and stays Integer.MIN_VALUE, so "~foo"
        // and "foo" give the same result.
        if (startsWithTilde)
        {
            toReturn = toReturn * -1;
        }
        return toReturn;
    }
    
    /**
     * Convert a string list of platforms into an integer array
     * @param platforms A string listing platforms
     * @return an array of integers that represent the platforms from the string
     */
    public static int[] convertPlatforms(String platforms)
    {
        // StringUtil.toVector splits the text into names; the array keeps their order and holds
        // one code per name, with unrecognized names included as Integer.MIN_VALUE.
        Vector platformList = StringUtil.toVector(platforms);
        
        int[] toReturn = new int[platformList.size()];
        for(int i = 0; i < toReturn.length; i++)
        {
            toReturn[i] = convertPlatform((String)platformList.get(i));
        }
        return toReturn;
    }

    /**
     * Returns the feature's name, which is null if the felement had no name attribute.
     */
    public String toString()
    {
        return name;
    }
    public int[] getBuildPlatforms()
    {
        return build_platforms;
    }
    public String getDescription()
    {
        return description;
    }
    public int[] getExecutionPlatforms()
    {
        return execution_platforms;
    }
    public Vector getFEDependencies()
    {
        return FEDependencies;
    }
    public Vector getFEOutputs()
    {
        return FEOutputs;
    }
    public Vector getBuildLabels(){
       return buildLabels;
    }
   /**
    * Replaces the Vector that getBuildLabels returns and addBuildLabel appends to.
    */
   public void setBuildLabels(Vector v){
       buildLabels = v;
   }
   public void addBuildLabel(BuildLabel label){
         buildLabels.add(label);
      }
    public String getName()
    {
        return name;
    }
    public String getOwner()
    {
        return owner;
    }
    public String getOwnerEmail()
    {
        return owner_email;
    }
    public String getBuildStream()
    {
        return build_stream;
    }
    public FEVersion getVersion()
    {
        return version;
    }
    
    /**
     * Parses the file named by the first argument and prints the feature name; with no argument,
     * args[0] throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args)
    {
        FEInfo fei = new FEInfo(args[0]);
        System.out.println(fei);
    }
    
    /**
     * Matches by name only, so any version or platform on the dependency plays no part.
     */
    public boolean hasDependency(FEInfo fe)
    {
        return hasDependency(fe.getName());
    }
    /**
     * Scans FEDependencies in order, comparing each dependency's name with equals, so the match is
     * case-sensitive.
     */
    public boolean hasDependency(String fename)
    {
        if(FEDependencies == null)
        {
            return false;
        }
        for(int i = 0; i < FEDependencies.size(); i++)
        {
            if(((FEDependencyInfo)FEDependencies.get(i)).getName().equals(fename))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * SAX handler that checks the document structure as elements arrive and writes results into
     * the enclosing FEInfo's fields. elementStack holds the names of the open elements, and its
     * top decides which children and which text are allowed.
     */
    final class FEInfoParser extends DefaultHandler
    {
        Stack elementStack = new Stack();
        /**
         * Set by the parser before parsing; it is used only to put line and column numbers in
         * error messages, which fall back to -1 when it is null.
         */
        Locator locator;
        FEOutputInfo currentOI;
        /**
         * Set by the first output element; a dependency after that is rejected, so all
         * dependencies must come before the outputs.
         */
        boolean startedOnOutputs = false;

        //////////////////////////////////////////////////////////////////////////
        // SAX Handler callbacks....
        //////////////////////////////////////////////////////////////////////////
        /** Context document locator */
        public void setDocumentLocator(Locator loc)
        {
            locator = loc;
        }

        public void startElement(
            String namespaceURI,
            String localName,
            String qName,
            Attributes atts)
            throws SAXException
        {
            // The root must be felement; any other first element stops the parse.
            if(elementStack.size() == 0 && !localName.equals("felement"))
            {
                throw new SAXException(genElementExpectedError("felement", localName));
            }
            if(elementStack.size() == 0)
            {
                elementStack.add(localName);

                //handle specific felement attributes...
                handleFElementAttributes(atts);
            }
            else if(getTopOfStack().equals("felement"))
            {
                // Pushed before the checks, so that handleFEDependencyAttributes and the attribute
                // error messages see the new element on top of the stack.
                elementStack.add(localName);

                if(localName.equals("dependency"))
                {
                    if(this.startedOnOutputs)
                    {
                        throw new SAXException(genUnexpectedElementError("dependency"));
                    }
                    handleFEDependencyAttributes(atts);
                }
                else if(localName.equals("output"))
                {
                    // output attributes are not read; its fields come from child text collected
                    // until endElement.
                    startedOnOutputs = true;
                }else if(localName.equals("build-label")){
                   handleBuildLabel(atts);
                }
                else
                {
                    throw new SAXException(genUnexpectedElementError(localName));
                }
            }
            else if(getTopOfStack().equals("output"))
            {
                elementStack.add(localName);

                // Only these six text children are allowed inside output; each one pushes its name
                // so that characters knows which tmp string to append to.
                if(!localName.equals("name") && !localName.equals("description") &&
                    !localName.equals("platform") && !localName.equals("location") &&
                    !localName.equals("imagename") && !localName.equals("type"))
                {
                    throw new SAXException(genUnexpectedElementError(localName));
                }
            }
            else
            {
                // The other elements, such as name, dependency or build-label, take no child
                // elements; one would push nothing here while its end tag pops.
                throw new SAXException(genUnexpectedElementError(localName));
            }
        }

        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            // Each start that did not throw pushed one name, so this pop removes the element now
            // ending. Only output needs work here, since characters has already captured the text
            // elements.
            String element = (String)elementStack.pop();
            if(element.equals("output"))
            {
                //create an output info unit...
                currentOI = new FEOutputInfo();

                // Text elements missing from the output leave their tmp values empty rather than
                // null, so the output gets empty strings for them and -1 as its type.
                currentOI.setName(tmpName);
                currentOI.setDescription(tmpDes);
                currentOI.setLocation(tmpLoc);
                currentOI.setImageName(tmpImageName);
                currentOI.setPlatforms(convertPlatforms(tmpPlatform));
                currentOI.setType(convertType(tmpType));

                // Outputs are appended in document order.
                FEOutputs.add(currentOI);

                // Reset so the next output starts from empty text instead of appending to this
                // one's.
                tmpName = "";
                tmpDes = "";
                tmpLoc = "";
                tmpImageName = "";
                tmpPlatform = "";
                tmpType = "";
            }
        }

        public void characters(char[] chars, int offset, int length)
            throws SAXException
        {
            // Whitespace-only chunks, such as indentation between elements, are dropped before the
            // checks, so they are allowed anywhere; text with content is appended untrimmed, in as
            // many chunks as the parser delivers.
            String s = new String(chars, offset, length);
            s = s.trim();
            if(s.length() == 0)
            {
                return;
            }
            if(getTopOfStack().equals("name"))
            {
                tmpName += new String(chars, offset, length);
            }
            else if(getTopOfStack().equals("description"))
            {
                tmpDes += new String(chars, offset, length);
            }
            else if(getTopOfStack().equals("location"))
            {
                tmpLoc += new String(chars, offset, length);
            }
            else if(getTopOfStack().equals("imagename"))
            {
                tmpImageName += new String(chars, offset, length);
            }
            else if(getTopOfStack().equals("platform"))
            {
                tmpPlatform += new String(chars, offset, length);
            }
            else if(getTopOfStack().equals("type"))
            {
                tmpType += new String(chars, offset, length);
            }
            else
            {
                // Non-blank text directly inside felement, dependency, build-label or output ends
                // the parse.
                int col = -1;
                int line = -1;
                if(locator != null)
                {
                    col = locator.getColumnNumber();
                    line = locator.getLineNumber();
                }
                throw new SAXException("Unknown CDATA [ " + new String(chars, offset, length) + "] found at " + line + "," +col);

            }
        }
        
        protected String genElementExpectedError(String expected, String found)
        {
            int col = -1;
            int line = -1;
            if(locator != null)
            {
                // Subtracts the name's length from the locator's column to point back toward the
                // tag's start: a column of 20 with found "item" gives 16.
                col = locator.getColumnNumber() - found.length();
                line = locator.getLineNumber();
            }
            return "Unexpected element at " + line +"," + col+  ":  Found " + found + ", expecting " + expected + ".";
        }

        protected String genUnexpectedAttributeError(String attribute)
        {
            return "Unexpected attribute [" + attribute + "] in element " + getTopOfStack();
        }
        protected String genUnexpectedElementError(String element)
        {
            int line = -1;
            if(locator != null)
            {
                line = locator.getLineNumber();
            }

            return "Unexpected element [" + element + "] on line " + line;
        }
        protected String genUnexpectedAttributeValueError(String attribute,
            String value)
        {
            return "Unexpected attribute value [" + attribute + "=" + value+ "] in element " + getTopOfStack();
        }
        protected String genUnspecifiedAttributesError(Vector v)
        {
            return "Attributes " + v + " were not specified in element " + getTopOfStack();
        }
        /**
         * Returns null when no element is open.
         */
        protected String getTopOfStack()
        {
            if(elementStack.size() == 0)
            {
                return null;
            }
            return (String)elementStack.get(elementStack.size() -1);
        }
        
        /**
         * Copies each root attribute into the matching FEInfo field; any other attribute name
         * stops the parse, and the error names felement because it is already on the stack.
         */
        protected void handleFElementAttributes(Attributes atts)throws SAXException
        {
            for(int i = 0; i < atts.getLength(); i++)
            {
                if(atts.getLocalName(i).equals("name"))
                {
                    name = atts.getValue(i);
                }
                else if(atts.getLocalName(i).equals("description"))
                {
                    description = atts.getValue(i);
                }
                else if(atts.getLocalName(i).equals("owner"))
                {
                    owner = atts.getValue(i);
                }
                else if(atts.getLocalName(i).equals("owner-email"))
                {
                    owner_email = atts.getValue(i);
                }
                else if(atts.getLocalName(i).equals("version"))
                {
                    version = new FEVersion(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("build-platform"))
                {
                    // Stored as codes from convertPlatform, so a ~ prefix gives a negative entry.
                    build_platforms = getPlatforms(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("execution-platform"))
                {
                    execution_platforms = getPlatforms(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("build-stream"))
                {
                    build_stream = atts.getValue(i);
                }
                else
                {
                    throw new SAXException(genUnexpectedAttributeError(atts.getLocalName(i))) ;
                }
            }
        }
        
        /**
         * Builds one FEDependencyInfo from the attributes and appends it to FEDependencies.
         * Unknown attribute names stop the parse, and platform, unlike the other attribute names,
         * is matched ignoring case.
         */
        protected void handleFEDependencyAttributes(Attributes atts)
            throws SAXException
        {
            FEDependencyInfo info = new FEDependencyInfo();
            for(int i = 0; i < atts.getLength(); i++)
            {
                if(atts.getLocalName(i).equals("name"))
                {
                    info.setName(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("version"))
                {
                    info.setVersion(new FEVersion(atts.getValue(i)));
                }
                
                else if(atts.getLocalName(i).equalsIgnoreCase("platform"))
                {
                    info.setPlatform(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("build-level"))
                {
                    int level = convertBuildLevel(atts.getValue(i));
                    // A named level is stored as its code; any other text is stored as the
                    // specified level string, so build-level="b123" is kept as "b123".
                    if(level > -1 && level != BuildConstants.BUILD_LEVEL_SPECIFIED)
                    {
                        info.setBuildLevel(level);
                    }
                    else
                    {
                        info.setSpecifiedBuildLevel(atts.getValue(i));
                    }
                    
                }
                else if(atts.getLocalName(i).equals("if"))
                {
                    info.setIfCondition(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("unless"))
                {
                    info.setUnlessCondition(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("build-stream"))
                {
                    info.setBuildStream(atts.getValue(i));
                }
                else if(atts.getLocalName(i).equals("is-soft"))
                {
                    // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" count
                    // as false.
                    boolean isSoft = Boolean.valueOf(atts.getValue(i)).booleanValue();
                    info.setIsSoft(isSoft);
                }
                else
                {
                    throw new SAXException(genUnexpectedAttributeError(atts.getLocalName(i))) ;
                }
            }
            FEDependencies.add(info);
        }
        
        /**
         * Unlike the other attribute handlers, this one ignores attribute names it does not know
         * instead of stopping the parse, and it appends the label even when value is absent.
         */
        protected void handleBuildLabel(Attributes atts)
            throws SAXException
        {
            /*
             *  <build-label
                 value="STRING"
                 [build-stream="STRING"]
                 [state="STRING"]
                /  >
             */
          BuildLabel label = new BuildLabel();
          for(int i = 0; i < atts.getLength(); i++){
             if(atts.getLocalName(i).equals("value")){
                label.setValue(atts.getValue(i));
             }else if(atts.getLocalName(i).equals("build-stream"))
             {
                 label.setBuildStream(atts.getValue(i));
             }
             else if(atts.getLocalName(i).equalsIgnoreCase("state"))
             {
                 label.setState(atts.getValue(i));
             }
           
          }
          buildLabels.add(label);
        }

        
        /**
         * Same mapping as convertPlatforms, used for the felement build-platform and
         * execution-platform lists.
         */
        protected int[] getPlatforms(String list)
        {
            Vector platforms = StringUtil.toVector(list);
            int[] toReturn = new int[platforms.size()];

            for(int i = 0; i < platforms.size(); i++)
            {
                toReturn[i] = convertPlatform((String)platforms.get(i));
            }
            return toReturn;
        }
    }
}
