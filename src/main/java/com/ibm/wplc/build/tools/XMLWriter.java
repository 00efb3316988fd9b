/*
 * Writes an XML document to a file stream by forwarding SAX-style calls to a Xerces XMLSerializer,
 * which init sets up once for either constructor. A caller starts the document, emits nested start
 * and end element pairs with text or CDATA between them, ends the document and then closes the
 * stream. startDocument, endDocument, write and writeCData pass a SAXException on to the caller,
 * while every other writing method catches it and does not rethrow it.
 */
package com.ibm.wplc.build.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class XMLWriter {
   protected ContentHandler  hd;
   protected FileOutputStream fos;
   protected OutputFormat     of;
   protected XMLSerializer    serializer;

   /**
    * Opening the file creates or truncates it, and a failure to open it is rethrown as a
    * BuildException naming the absolute path.
    */
   public XMLWriter(File filename) {
   	  try {
   	  	  fos = new FileOutputStream(filename);
   	  } catch (IOException ex) {
   	  	  throw new BuildException("Could not write [ " + filename.getAbsolutePath() + " ]", ex);
   	  }
   	  init();
   }

   /**
    * The given stream is written to directly and is the one that close closes.
    */
   public XMLWriter(FileOutputStream fos) {
   	  this.fos = fos;
   	  init();
   }

   protected void init() {
   	  // The encoding passed here is replaced on the next line, so output is UTF-8, indented one
   	  // space per level.
   	  of = new OutputFormat("XML","ISO-8859-1",true);
   	  of.setEncoding("UTF-8");
	  of.setIndent(1);
	  of.setIndenting(true);

	  // hd is this serializer viewed as a content handler, and each element, text and prefix
	  // method below writes through it.
	  serializer = new XMLSerializer(fos,of);
	  try {
	  	  hd = serializer.asContentHandler();
	  } catch (IOException ex) { }
   }

   public void startElement(String namespace, String name, Attributes attributes) {
   	  try {
   	     hd.startElement(namespace, "", name, attributes);
   	  } catch (SAXException ex) {}
   }

   public void startElement(String name, Attributes attributes)throws SAXException {
   	  try {
   	     hd.startElement("", "", name, attributes);
   	  } catch (SAXException ex) {}
   }

   /**
    * Full SAX form of the call; the other startElement overloads pass empty strings for the
    * namespace and local name they leave out.
    */
   public void startElement(String ns, String local, String name, Attributes attributes) {
   	  try {
   	  	  hd.startElement(ns, local, name, attributes);
   	  } catch (SAXException ex) {}
   }

   public void endElement(String ns, String local, String name) {
   	  try {
   	  	  hd.endElement(ns, local, name);
   	  } catch (SAXException ex) {}
   }

   public void endElement(String namespace, String name)
   {
   	  try {
   	     hd.endElement(namespace, "", name);
   	  } catch (SAXException ex) {}
   }

   public void endElement(String name)
   {
   	  try {
   	     hd.endElement("", "", name);
   	  } catch (SAXException ex) {}
   }

   /**
    * Writes an element with no content by ending it straight after starting it.
    */
   public void createElement(String namespace, String name, Attributes attributes)
   {
   	  try {
	  	  hd.startElement(namespace, "", name, attributes);
	  	  hd.endElement(namespace, "", name);
   	  } catch (SAXException ex) {}
   }

   public void createElement(String name, Attributes attributes)
   {
   	  try {
	  	  hd.startElement("", "", name, attributes);
	  	  hd.endElement("", "", name);
   	  } catch (SAXException ex) {}
   }

   public void writeCData(String text) throws SAXException
   {
	  if (text == null)
	  	return;

      // Characters sent between startCDATA and endCDATA are written as one CDATA section; null
      // text returns before anything is written.
      serializer.startCDATA();
      hd.characters(text.toCharArray(), 0, text.length());
      serializer.endCDATA();
   }

   public void startDocument() throws SAXException {
   	  hd.startDocument();
   }

   public void endDocument() throws SAXException {
   	  hd.endDocument();
   }

   public void processingInstruction(String name, String text) {
   	  try {
   	  	  hd.processingInstruction(name, text);
   	  } catch (SAXException ex) {}
   }

   public void write(String text) throws SAXException
   {
	  if (text == null)
	  	return;

      // Null text writes nothing, and other text goes out as character data that the serializer
      // escapes as needed.
      hd.characters(text.toCharArray(), 0, text.length());
   }

   public void characters(char[] string, int offset, int length) {
   	  try {
   	  	  hd.characters(string, offset, length);
   	  } catch (SAXException ex) {}
   }

   public void close() {
   	  try {
   	  	  // Only the stream is closed and the document is not ended, so endDocument has to be
   	  	  // called first to finish the document.
   	  	  fos.close();
   	  } catch (IOException ex) {}
   }

   public void flush() {
   	  try {
   	  	  fos.flush();
   	  } catch (IOException ex) {}
   }

   public void startPrefixMapping(String prefix, String uri) {
   	  try {
   	  	  hd.startPrefixMapping(prefix, uri);
   	  } catch (SAXException ex) {}
   }

   public void endPrefixMapping(String prefix) {
   	  try {
   	  	  hd.endPrefixMapping(prefix);
   	  } catch (SAXException ex) {}
   }
}
