package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a component metadata XML file into ComponentCtx objects and writes such a list back out as
 * metadata XML, rewriting locations under a deployable base directory.
 */
public class MetaDataXmlHelper {


	public MetaDataXmlHelper()
	{
	}


	/**
	 * Returns an empty list when the file does not exist; any parse failure is rethrown as a
	 * BuildException so the Ant build stops.
	 */
	public List parseMetaDataXmlFile(String metaDataFile)
	{
		// parse each component node and append it to the list in document order.

		List components = new LinkedList();
		File file = null;
		Document doc = null;
		NodeList nodeList = null;

		try {
			file = new File(metaDataFile);

			//if the xml file doesn't exist, just report it and return an empty list.
			if(file != null && file.exists()) {
				// parse the xml doc
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// don't resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// These features are Xerces-specific; a parser that does not recognise them makes
				// setFeature throw, which ends in the BuildException below.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				doc = docBuilder.parse(file);

				if (doc != null) {
					// getElementsByTagName matches component elements at any depth, not only
					// direct children of the root.
					nodeList = doc.getElementsByTagName("component");
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						if (node.getNodeName().equalsIgnoreCase("component"))
						{
							ComponentCtx compCtx = parseComponent(node);
							if (compCtx != null)
								components.add(compCtx);
						}
					}
				}
			}
			else {
				System.out.println("unable to load file: " + metaDataFile);
			}


		} catch (Exception e) {
			e.printStackTrace();
			// Wraps every failure, including parser configuration errors, so callers see only
			// BuildException.
			throw new BuildException("Error parsing metadata file: " + metaDataFile, e);
		}


		return components;
	}

	/**
	 * Type and target are always fixed to 0 and 2, and all outputs go into a single group named
	 * "dist", whatever the XML says.
	 */
	public ComponentCtx parseComponent(Node component)
	{
		ComponentCtx compCtx = new ComponentCtx();
		File deployPropsFile = null;

		// get the name
		Node name = component.getAttributes().getNamedItem("name");
		if (name != null)
			compCtx.setCompName(name.getNodeValue());

		// get the order
		Node order = component.getAttributes().getNamedItem("order");

		// get the deployProperties and derive comp dir and build dir
		Node deployProps = component.getAttributes().getNamedItem("deployProperties");
		if (deployProps != null) {
			try {
				// If token replacement throws, deployProperties stays unset and the File built on
				// the next lines uses whatever value the context already holds.
				compCtx.setDeployProperties(DeployVariableHelper.getInstance().replaceTokens(deployProps.getNodeValue()));
			}
			catch (Exception e) {
				// Do nothing
			}
			deployPropsFile = new File(compCtx.getDeployProperties());
			if (deployPropsFile != null && deployPropsFile.exists()) {
				// Component and build dir are both the folder holding deploy.properties, and are
				// set only when that file exists on disk.
				compCtx.setCompDir(deployPropsFile.getParentFile());
				compCtx.setCompBuildDir(deployPropsFile.getParentFile());
			}
		}

		// get the offering
		Node offering = component.getAttributes().getNamedItem("offering");

		// get the projectType
		Node projectType = component.getAttributes().getNamedItem("projectType");
		if (projectType != null)
			compCtx.setProjectType(ComponentCtxHelper.convertProjectType(projectType.getNodeValue()));

		// hard-code type and target
		compCtx.setType(DeployConstants.COMPONENT_TYPE_SOURCE);
		compCtx.setTarget(DeployConstants.TARGET_PRODUCTION);

		// parse the outputs
		NodeList nodeList = component.getChildNodes();
		Vector outputGroups = new Vector();
		Vector outputs = new Vector();
		// Only direct child output elements are read; nested ones are ignored.
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeName().equalsIgnoreCase("output"))
			{
				// parse an output node into an output info
				DeployableOutputInfo outputInfo = parseOutput(node);
				if (outputInfo != null)
					outputs.add(outputInfo);
			}
		}

		// set the output group
		DeployableOutputGroup outputGroup = new DeployableOutputGroup("dist", outputs);
		outputGroups.add(outputGroup);
		compCtx.setOutputGroups(outputGroups);

		return compCtx;
	}

	/**
	 * Missing attributes leave the matching field at its default; an output info is always
	 * returned.
	 */
	public DeployableOutputInfo parseOutput(Node output)
	{
		DeployableOutputInfo outputInfo = new DeployableOutputInfo();

		//get the location
		Node location = output.getAttributes().getNamedItem("location");
		if (location != null)
			outputInfo.setLocation(DeployVariableHelper.getInstance().replaceTokens(location.getNodeValue()));

		//get the type
		Node type = output.getAttributes().getNamedItem("type");
		if (type != null)
			outputInfo.setType(ComponentCtxHelper.convertOutputType(type.getNodeValue()));

		//get the key
		Node key = output.getAttributes().getNamedItem("key");
		if (key != null)
			outputInfo.setKey(key.getNodeValue());

		return outputInfo;
	}

	/**
	 * Overwrites metaDataFile; components must hold ComponentCtx instances or the cast throws
	 * ClassCastException.
	 */
	public void generateMetaDataXmlFile(String metaDataFile, List components, String deployableLocationBase)
	{
		File outFile = null;

		FileOutputStream fos = null;
		DOMImplementation impl = DOMImplementationImpl.getDOMImplementation();
		Document doc = impl.createDocument(null, "components", null);

		// add a component node for each component, in list order
		ListIterator i = components.listIterator();
		while(i.hasNext()){

			ComponentCtx compCtx = (ComponentCtx)i.next();

			Node componentNode = generateComponentNode(doc, compCtx, deployableLocationBase);
			doc.getDocumentElement().appendChild(componentNode);
		}

		// now write out to file
		outFile = new File(metaDataFile);
		try
		{
			fos = new FileOutputStream(outFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Raised when the target path cannot be opened for writing, for example a missing
			// parent directory.
			throw new BuildException("File not found - " + metaDataFile, e);
		}
		try
		{
			// serialize the DOM with the (deprecated) Xerces XMLSerializer
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			format.setIndent(3);
			XMLSerializer output = new XMLSerializer(fos, format);
			output.serialize(doc);
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally
		{
			try { fos.close(); } catch (IOException e) { /* already closed or reported */ }
		}
	}

	/**
	 * deployProperties is rebuilt as base/projectType/compName/deploy.properties, e.g. base
	 * "C:\test", type "web", name "foo" gives "C:\test/web/foo/deploy.properties"; the original
	 * value is not kept.
	 */
	public Node generateComponentNode(Document doc, ComponentCtx compCtx, String deployableLocationBase)
	{
		Element componentNode = doc.createElement("component");
		String deployProps = null;

		// set the name
		componentNode.setAttribute("name", compCtx.getCompName());

		// set the deployProperties
		String projectType = ComponentCtxHelper.convertProjectType(compCtx.getProjectType());
		String compName = ComponentCtxHelper.convertComponentName(compCtx.getCompName());
		String baseCompLocation = deployableLocationBase + "/" + projectType + "/" + compName;
		deployProps = baseCompLocation + "/deploy.properties";
		componentNode.setAttribute("deployProperties", deployProps);

		// set the projectType
		componentNode.setAttribute("projectType", ComponentCtxHelper.convertProjectType(compCtx.getProjectType()));

		// add the output nodes
		if (compCtx.getOutputGroups() != null && !compCtx.getOutputGroups().isEmpty()) {

			// Only the first output group is written; any further groups are dropped.
			DeployableOutputGroup outputGroup = (DeployableOutputGroup)compCtx.getOutputGroups().get(0);
			Vector outputInfos = outputGroup.getOutputs();
			DeployableOutputInfo outputInfo = null;
			Element outputNode = null;
			String newFileLocation = null;

			for (int i=0; i<outputInfos.size(); i++) {
				// for each deployable output: create output node, add to component node
				outputInfo = (DeployableOutputInfo)outputInfos.get(i);
				outputNode = doc.createElement("output");

				// resolve relative locations against the component dir
				File outputFile = new File(outputInfo.getLocation());
				newFileLocation = "";
				// Relative locations are resolved against the component dir, so an unset comp dir
				// resolves them against the working directory.
				if (!outputFile.isAbsolute())
					outputFile = new File(compCtx.getCompDir(), outputInfo.getLocation());

				// if output file exists, point the location at its deployable copy;
				// otherwise the location stays empty
				if (outputFile.exists()) {
					String fileName = outputFile.getName();
					newFileLocation = baseCompLocation + "/" + fileName;
				}

				// fill the output node, then append to our component node
				outputNode.setAttribute("location", newFileLocation);
				outputNode.setAttribute("type", ComponentCtxHelper.convertOutputType(outputInfo.getType()));
				String key = outputInfo.getKey();
				// An empty key is treated like a missing one and no attribute is written.
				if (key != null && !key.equals(""))
					outputNode.setAttribute("key", key);

				componentNode.appendChild(outputNode);
			}
		}


		return componentNode;
	}

	public static void main(String[] args)
	{
		MetaDataXmlHelper helper = new MetaDataXmlHelper();
		helper.generateMetaDataXmlFile("F:\\metadata2.xml", helper.parseMetaDataXmlFile("F:\\metadata.xml"), "C:\\test");
	}
}
