/*
 * Holds a build-contents report and moves it between memory and an XML file. The report holds the
 * primary FE's descriptive fields, its build and execution platform lists, its level, its
 * components and its dependent FEs. The file constructor parses an existing report through the
 * inner SAX handler, which writes into the same fields the setters fill. write then emits those
 * fields through XMLWriter in a fixed element layout. Components come from the parsed file or from
 * setComps, which scans directories for component.xml. Dependencies come from the file or from
 * addDependency. Both lists stay null until something is added, so their readers have to allow for
 * null.
 */
package com.ibm.wplc.build.model;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.XMLWriter;
import com.ibm.wplc.build.utils.DirectoryFilter;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class BuildContentsReport
{
  /**
   * Each text field starts as "not-set", and write emits that text as it is when neither a setter
   * nor the parser replaced it.
   */
  String name = "not-set";
  String description = "not-set";
  String owner = "not-set";
  String ownerEmail = "not-set";
  String version = "not-set";
  /**
   * The platform arrays stay null until set or parsed. write then produces an empty platform
   * element.
   */
  int[] buildPlatforms;
  int[] executionPlatforms;
  String level = "not-set";
  File xmlFile;
  Vector comps;
  Vector dependentFEs;
  /**
   * Only the file constructor sets this to false, when parsing or reading fails. Fields filled
   * before the failure keep their values.
   */
  boolean isValid = true;

  public BuildContentsReport()
  {  
  }
  
  /**
   * Parse and I/O errors are not thrown but recorded in isValid. The file is kept so that write()
   * can later write the report back to the same place.
   */
  public BuildContentsReport(File xmlFile)
  {
    this.xmlFile = xmlFile;
    try
    {
      isValid = true;
      
	    XMLReader parser = XMLReaderFactory.createXMLReader();
      //-- do not resolve external entities
      try
      {
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        //-- reader does not support these features; parse anyway
      }
      // The handler is an inner class that assigns this report's fields directly, so each report
      // needs its own handler instance.
      BCRParser bcrParser = new BCRParser();
      parser.setContentHandler(bcrParser);
      // Using DefaultHandler's error handling means recoverable errors are ignored, while fatal
      // errors throw and end up as isValid false.
      parser.setErrorHandler(bcrParser);
      parser.parse(xmlFile.getAbsolutePath());
    }
    catch (SAXException e)
    {
      isValid = false;
    }
    catch (IOException ieo)
    {
      isValid = false;
    }
  }
  
  /**
   * Only the file constructor sets xmlFile, so this overload needs a report built from a file.
   */
  public void write()
  {
    this.write(xmlFile);
  }

  public void write(File file)
  {
    this.write(file.getAbsolutePath());
  }
  public void write(String file)
  {
    // The writer opens the target file here. A SAXException during writing is thrown as a
    // BuildException, as the file may be incomplete.
    XMLWriter bcrWriter = new XMLWriter(new File(file));
    try 
    {
      bcrWriter.startDocument();
      // This outer description element encloses name through execution-platform and closes after
      // them. The second description element inside it holds the description text.
      bcrWriter.startElement("build-contents", null);
      bcrWriter.startElement("primary-fe", null);
      bcrWriter.startElement("description", null);
      bcrWriter.startElement("name", null);
      bcrWriter.write(name);
      bcrWriter.endElement("name");
      bcrWriter.startElement("description", null);
      bcrWriter.write(description);
      bcrWriter.endElement("description");
      bcrWriter.startElement("owner", null);
      bcrWriter.write(owner);
      bcrWriter.endElement("owner");
      bcrWriter.startElement("owner-email", null);
      bcrWriter.write(ownerEmail);
      bcrWriter.endElement("owner-email");
      bcrWriter.startElement("version", null);
      bcrWriter.write(version);
      bcrWriter.endElement("version");
      bcrWriter.startElement("build-platform", null);
      // Codes are joined with ", ", so two platforms give "X, Y" with each name taken from
      // FEInfo.convertPlatform. The parser passes this text back to FEInfo.convertPlatforms.
      for (int k = 0; buildPlatforms != null && k< buildPlatforms.length; k++)
      {
        if (k > 0)
          bcrWriter.write(", ");
        bcrWriter.write(FEInfo.convertPlatform(buildPlatforms[k]));
      }
      bcrWriter.endElement("build-platform");
      bcrWriter.startElement("execution-platform", null);
      for (int k = 0; executionPlatforms != null && k < executionPlatforms.length; k++)
      {
        if (k > 0)
          bcrWriter.write(", ");
        bcrWriter.write(FEInfo.convertPlatform(executionPlatforms[k]));
      } 
      bcrWriter.endElement("execution-platform");
      bcrWriter.endElement("description");
      bcrWriter.startElement("level", null);
      bcrWriter.write(level);
      bcrWriter.endElement("level");

      //-- write out the components
      for (int i = 0; comps != null && i < comps.size(); i++)
      {
        Component c = (Component)comps.get(i);
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "name", "", "String", c.getName());
        atts.addAttribute("", "spec-version", "", "String", c.getSpecVersion());
        atts.addAttribute("", "build-version", "", "String", c.getBuildVersion());
        bcrWriter.createElement("component", atts);
      }
      bcrWriter.endElement("primary-fe");
      //-- write out the dependent FEs
      for (int i = 0; dependentFEs != null && i < dependentFEs.size(); i++)
      {
        AttributesImpl atts = new AttributesImpl();
        Dependent_FE dfe = (Dependent_FE)dependentFEs.get(i);
        atts.addAttribute("", "name", "", "String", dfe.getName());
        atts.addAttribute("", "version", "", "String", dfe.getVersion());
        atts.addAttribute("", "build-level", "", "String", dfe.getLevel());
        // The location is written, but reading does not use it: Dependent_FE rebuilds it from
        // level and platform.
        atts.addAttribute("", "build-location", "", "String", dfe.getLocation());
        atts.addAttribute("", "platform", "", "String", dfe.getPlatform());
        // The release attribute is left out when it is null. Reading it back, Attributes.getValue
        // then returns null, so a missing release survives the round trip.
        if (dfe.getRelease() != null)
        {
          atts.addAttribute("", "release", "", "String", dfe.getRelease());
        }
        atts.addAttribute("", "build-date", "", "String", dfe.getDate());
        bcrWriter.createElement("dependent-fe", atts);
      }
      bcrWriter.endElement("build-contents");
      bcrWriter.endDocument();
      bcrWriter.close();
    }
    catch (SAXException e)
    {
      throw new BuildException("Error writing xml file: " + e.getMessage(), e);
    }
  }
  
  public void setLevel(String value)
  {
    this.level = value;
  }
  public void setBuildPlatforms(int[] platforms)
  {
    this.buildPlatforms = platforms;
  }
  /**
   * The component list is replaced, not added to, and a null array leaves it empty. The containers
   * setting is read once and passed down every level of the recursion.
   */
  public void setComps(File[] files)
  {
    boolean containersSupported = SettingsMgr.getInstance().getPropertyAsBoolean("component.containers.allowed");
    comps = new Vector();
    for (int i = 0; files != null && i < files.length; i++)
    {
      addComponent(files[i], containersSupported);
    }
      
  }
  
  /**
   * A directory holding component.xml counts as one component and is not searched further. Without
   * that file, its subdirectories are searched only when containers are allowed, and otherwise it
   * is skipped. For example, a/ holding b/component.xml and c/d/component.xml yields two
   * components. comps must already exist, and setComps creates it before the first call.
   */
  protected void addComponent(File compDir, boolean containersSupported)
  {
    File componentXML = new File(compDir, "component.xml");
    if (componentXML.exists())
    {
      ComponentInfo ci = ComponentInfoHelper.getComponentInfo(componentXML);
      Component c = new Component(ci.getName(), ci.getSpecVersion(), ci.getBuildVersion());
      this.comps.add(c);
    }
    else if (containersSupported)
    {
      //-- if containers allowed, recurse down into sub-dirs looking for components
      File[] subDirs = compDir.listFiles(DirectoryFilter.getInstance());
      for (int i = 0; subDirs != null && i < subDirs.length; i++)
      {
        addComponent(subDirs[i], containersSupported);
      }
    } 
  }
  public void setDescription(String value)
  {
    this.description = value;
  }
  public void setExecutionPlatforms(int[] platforms)
  {
    this.executionPlatforms = platforms;
  }
  public void setName(String value)
  {
    this.name = value;
  }
  public void setOwner(String value)
  {
    this.owner = value;
  }
 
  public void setOwnerEmail(String value)
  {
    this.ownerEmail = value;
  }
  public void setVersion(String value)
  {
    this.version = value;
  }
  /**
   * The list is created on the first add. Nothing checks for duplicates, so adding the same FE
   * twice writes two dependent-fe elements.
   */
  public void addDependency(String name, String version, String build_level, String build_date, 
                            String platform, String release)
  {
    Dependent_FE dfe = new Dependent_FE(name, version, build_level, build_date, platform, release);
    if (dependentFEs == null)
      dependentFEs = new Vector();
    dependentFEs.add(dfe);
  }
  /**
   * Passes a null release, so write leaves out the release attribute for this dependency.
   */
  public void addDependency(String name, String version, String build_level, String build_date, 
                            String platform)
  {
    Dependent_FE dfe = new Dependent_FE(name, version, build_level, build_date, platform, null);
    if (dependentFEs == null)
      dependentFEs = new Vector();
    dependentFEs.add(dfe);
  }
  
  protected class Component
  {
    String name;
    String specVersion;
    String buildVersion;
    
    public Component(String name, String specVersion, String buildVersion)
    {
      this.name = name;
      this.specVersion = specVersion;
      this.buildVersion = buildVersion;
    }
    public String getName()
    {
      return name;
    }
    public String getSpecVersion()
    {
      return specVersion;
    }
    public String getBuildVersion()
    {
      return buildVersion;
    }
  }
  
  public class Dependent_FE
  {
    String name;
    String version;
    String build_level;
    String build_date;
    String build_location;
    String platform;
    String release;
    
    public Dependent_FE(String name, String version, String level, String date, 
                        String platform, String release)
    {
      this.name = name;
      this.version = version;
      this.build_level = level;
      this.build_date = date;
      // The location is derived as level + "." + platform, so level "b12" with platform "aix"
      // gives "b12.aix". A null part appends as the text "null".
      this.build_location = new StringBuffer().append(level).append(".").append(platform).toString();
      this.platform = platform;
      this.release = release;
    }
    public String getName()
    {
      return name;
    }
    public String getVersion()
    {
      return version;
    }
    public String getLevel()
    {
      return build_level;
    }
    public String getDate()
    {
      return build_date;
    }
    public String getRelease()
    {
      return release;
    }
    public String getLocation()
    {
      return build_location;
    }
    public String getPlatform()
    {
      return platform;
    }
  }
  
  protected class BCRParser extends DefaultHandler
  {
    /**
     * currentElement is set on each start tag and cleared on each end tag, so characters outside a
     * leaf element are matched to no field.
     */
    String currentElement;
    StringBuffer text = new StringBuffer();
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)
      throws SAXException
    {
      currentElement = localName;
      // Clearing the buffer at every start tag keeps each element's text separate, so one field's
      // text never runs into the next.
      text.setLength(0);
      if (currentElement.equals("component"))
      {
        String cname = atts.getValue("name");
        String sVersion = atts.getValue("spec-version");
        String bVersion = atts.getValue("build-version");
        Component c = new Component(cname, sVersion, bVersion);
        if (comps == null)
          comps = new Vector();
        comps.add(c);
      }
      else if (currentElement.equals("dependent-fe"))
      {
        String dfeName = atts.getValue("name");
        String dfeVersion = atts.getValue("version");
        String dfeDate = atts.getValue("build-date");
        String dfeLevel = atts.getValue("build-level");
        atts.getValue("build-location");
        String dfePlatform = atts.getValue("platform");
        String dfeRelease = atts.getValue("release");
        Dependent_FE dfe = new Dependent_FE(dfeName, dfeVersion, dfeLevel, dfeDate, dfePlatform, dfeRelease);
        if (dependentFEs == null)
          dependentFEs = new Vector();
        dependentFEs.add(dfe);
      }
    }
        
    public void endElement(java.lang.String namespaceURI,
                           java.lang.String localName,
                           java.lang.String qName)
      throws SAXException
    {
      // After a closing tag, whitespace before the next start tag arrives with an empty element
      // name, which matches no field and is dropped.
      currentElement = "";
    }
    
    public void characters(char[] chars,
                           int offset,
                           int length)
      throws SAXException
    {
      // The parser may deliver an element's text in several calls, so each chunk is added to the
      // element's text so far and the field takes the whole. Platform lists are converted to int
      // codes right away.
      String value = text.append(chars, offset, length).toString();
      // Each chunk reassigns the whole text so far. For example, chunks "Build" and " tools" set
      // description to "Build" and then to "Build tools".
      if (currentElement.equals("name"))
        name = value;
      else if (currentElement.equals("description"))
        description = value;
      else if (currentElement.equals("owner"))
        owner = value;
      else if (currentElement.equals("owner-email"))
        ownerEmail = value;
      else if (currentElement.equals("version"))
        version = value;
      else if (currentElement.equals("build-platform"))
          buildPlatforms = FEInfo.convertPlatforms(value);
      else if (currentElement.equals("execution-platform"))
        executionPlatforms = FEInfo.convertPlatforms(value);
      else if (currentElement.equals("level"))
        level = value;
    }
    
  }
  
  public int[] getExecutionPlatforms()
  {
    return executionPlatforms;
  }
  
  public String getLevel()
  {
    return level;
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
    return ownerEmail;
  }
  
  public String getVersion()
  {
    return version;
  }

  public int[] getBuildPlatforms()
  {
    return buildPlatforms;
  }
  
  /**
   * This returns the report's own list, not a copy, and it is null when nothing was added or
   * parsed.
   */
  public Vector getDependentFEs()
  {
    return dependentFEs;
  }

  /**
   * The list is emptied in place instead of being set to null, so a list already returned by
   * getDependentFEs is emptied too.
   */
  public void clearDependencies()
  {
    if (dependentFEs != null)
      dependentFEs.clear();
  }
  
  /**
   * This is false only after the file constructor hit a parse or read error. Reports built with
   * the no-argument constructor are always valid.
   */
  public boolean isValid()
  {
    return isValid;
  }
}
