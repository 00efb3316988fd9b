/*
 * Loads and saves a list of prerequisite source entries kept in an XML file. The constructor
 * parses the file with this object as the SAX handler, so each "source" element reaches
 * startElement, which passes its attributes to the release-aware addSource. Entries gather in the
 * shared sources vector and are skipped when a matching level and platform (and, in one overload,
 * release) is already present. writeXML walks that vector in insertion order to write the file
 * again. A missing file is created empty and nothing is parsed, leaving sources null.
 */
package com.ibm.wplc.build.model;

import com.ibm.wplc.build.tools.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class PrereqSourceInfo extends DefaultHandler {

    /**
     * Stays null until the first addSource call, so getSources returns null for a new or empty
     * file.
     */
    Vector sources = null;

    public PrereqSourceInfo(String filename) {
        // try the file.encoding property first when it is set, then UTF-8 and cp1047
        String currentEncoding = System.getProperty("file.encoding");
        // With file.encoding set, up to three parses are tried in this order: that encoding, then
        // UTF-8, then cp1047.
        String[] encodingList = null;
        if (currentEncoding != null) {
            encodingList = new String[3];
            encodingList[0] = currentEncoding;
            encodingList[1] = "UTF-8";
            encodingList[2] = "cp1047";
        } else {
            encodingList = new String[2];
            encodingList[0] = "UTF-8";
            encodingList[1] = "cp1047";
        }

        File file = new File(filename);
        // A missing file is created empty and the constructor returns at once. If creation throws,
        // control falls through to the parse loop.
        if (!file.exists()) {
            try {
                file.createNewFile();
                return;
            } catch (IOException e) {
                // fall through and continue
            }
        }

        // Each pass parses the whole file with one encoding. Entries added during a failed pass
        // stay in sources, and the duplicate check in addSource skips them when a later pass reads
        // them again.
        for (int i = 0; i < encodingList.length; i++) {
            try {
                XMLReader parser = XMLReaderFactory.createXMLReader();
                // external entities are not needed in this file
                try {
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // parser does not support these features
                }
                parser.setContentHandler(this);
                parser.setErrorHandler(this);
                InputSource source = new InputSource(file.getAbsolutePath());
                source.setEncoding(encodingList[i]);
                parser.parse(source);
                // Moving i past the end stops the loop after the first parse that succeeds.
                i = encodingList.length;
            } catch (IOException e) {
                throw new BuildException("Error reading xml file: " + e.getMessage(),
                        e);
            } catch (SAXException e) {
                // A SAX error moves on to the next encoding and is rethrown only on the last one.
                // A BuildException carried inside the SAXException is unwrapped so the original
                // reaches Ant.
                if (i == encodingList.length - 1) {
                    Throwable t = e.getException();
                    if (t instanceof BuildException) {
                        throw (BuildException) t;
                    } else {
                        throw new BuildException(e.getMessage(), t);
                    }
                }
            }
        }

    }

    public Vector getSources() {
        return sources;
    }

    /**
     * An entry whose level and platform match an existing one is dropped, whatever its release,
     * and the stored entry has a null release.
     */
    public void addSource(String level, String platform, Date date,
            FEVersion version, String type, String location, String label) {
        if (sources == null) {
            sources = new Vector();
        }

        Iterator i = sources.iterator();
        while (i.hasNext()) {
            PrereqSource source = (PrereqSource) i.next();
            if (source.getLevel().equals(level) && source.getPlatform().equals(platform))
                return;
        }

        // if the label is null, set the value to be "" instead of null string
        if (null == label) {
            // Turning a null label into "" means writeXML still writes a label attribute for
            // entries added here.
            label = "";
        }
        PrereqSource source = new PrereqSource(level, platform, null, version, date,
                type, location, label);
        sources.add(source);
    }

    /**
     * Releases are compared so that two nulls match. For example, level "A" and platform "x" with
     * release "r1" and with release "r2" are kept as two entries. The label is stored as given, so
     * a null label is left out on write.
     */
    public void addSource(String level, String platform, String release, Date date,
            FEVersion version, String type, String location, String label) {
        if (sources == null) {
            sources = new Vector();
        }

        Iterator i = sources.iterator();
        while (i.hasNext()) {
            PrereqSource source = (PrereqSource) i.next();
            if (source.getLevel().equals(level) && source.getPlatform().equals(platform)
                    && (source.getRelease() == null ? release == null
                            : source.getRelease().equals(release)))
                return;
        }

        PrereqSource source = new PrereqSource(level, platform, release, version, date,
                type, location, label);
        sources.add(source);
    }

    // SAX2 handling
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts)
                    throws SAXException {
        String level = null;
        String platform = null;
        FEVersion version = null;
        Date date = null;
        String type = null;
        String location = null;
        String label = null;
        String release = null;

        // Only elements whose local name is "source" are handled, so the root element is ignored.
        // The date attribute is parsed with Date(String), which reads the GMT form that writeXML
        // writes.
        if (localName.equals("source")) {
            level = atts.getValue("level");
            platform = atts.getValue("platform");
            version = new FEVersion(atts.getValue("version"));
            date = new Date(atts.getValue("date"));
            type = atts.getValue("type");
            location = atts.getValue("location");
            label = atts.getValue("label");
            release = atts.getValue("release");
            addSource(level, platform, release, date, version, type, location, label);
        }
    }

    /**
     * Writes a "prereq-sources" root with one "source" element per entry, in insertion order. With
     * no sources, only the empty root is written. SAX errors are printed and thrown.
     */
    public void writeXML(FileOutputStream fos) {
        XMLWriter writer = new XMLWriter(fos);
        try {
            // Begin building the document
            writer.startDocument();
            writer.startElement("prereq-sources", null);
            // A null sources gives an empty iterator, so only the empty root element is written.
            Iterator i = sources != null ? sources.iterator() : new Vector().iterator();

            while (i.hasNext()) {
                PrereqSource source = (PrereqSource) i.next();
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "level", "", "String", source._level);
                attributes.addAttribute("", "platform", "", "String", source._platform);
                // Only release and label are optional. Version and date are dereferenced here, so
                // each stored entry must have both set.
                if (source._release != null)
                    attributes.addAttribute("", "release", "", "String", source._release);
                attributes.addAttribute("", "version", "", "String", source._version
                        .toString());
                if (source._label != null)
                    attributes.addAttribute("", "label", "", "String", source._label
                            .toString());
                // toGMTString writes the date in GMT, which startElement reads back with new
                // Date(String).
                attributes.addAttribute("", "date", "", "String", source._date.toGMTString());
                attributes.addAttribute("", "type", "", "String", source._type);
                attributes.addAttribute("", "location", "", "String", source._location);
                // Each entry becomes an empty "source" element whose data is held in its
                // attributes.
                writer.createElement("source", attributes);
            }

            writer.endElement("prereq-sources");
            writer.endDocument();
        } catch (SAXException e) {
            e.printStackTrace();
            // The stack trace is printed before the error is wrapped, so it is also seen outside
            // Ant's error output.
            throw new BuildException("Error writing xml file: " + e.getMessage(), e);
        }
    }

    /**
     * As a non-static inner class, each instance is tied to an enclosing PrereqSourceInfo. Its
     * fields have package access, and writeXML reads them directly rather than through the
     * getters.
     */
    public class PrereqSource {

        String _level;

        String _platform;

        FEVersion _version;

        Date _date;

        String _type;

        String _location;

        String _label;

        String _release;

        /**
         * In this parameter order, release comes third and version comes before date. Both
         * addSource overloads follow this order rather than their own.
         */
        public PrereqSource(String level, String platform, String release,
                FEVersion version, Date date, String type, String location,
                String label) {
            _level = level;
            _platform = platform;
            _release = release;
            _version = version;
            _date = date;
            _type = type;
            _location = location;
            _label = label;
        }

        public String getLevel() {
            return _level;
        }

        public String getLocation() {
            return _location;
        }

        public String getPlatform() {
            return _platform;
        }

        public String getType() {
            return _type;
        }

        public FEVersion getVersion() {
            return _version;
        }

        public Date getDate() {
            return _date;
        }

        public String getRelease() {
            return _release;
        }

        public String getLabel() {
            return _label;
        }

    }
}
