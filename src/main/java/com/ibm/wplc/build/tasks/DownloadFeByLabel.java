/*
 * Fetches the prerequisite FE archives a project needs and unpacks them into local FE containers,
 * either over FTP or through an FtpFsWrapper held in the same FTPClient field for a filesystem
 * tree. execute reads felement.xml and works out which dependencies are still needed. It groups
 * them by build stream and hands each stream's set to downloadDependencies, once for every server
 * or directory and retry attempt. Each call resolves a build label, scans for build_fitness.xml
 * directories, fills the shared _buildLocationTable, narrows it per dependency and downloads the
 * chosen entries. Satisfied names are removed from the stream's set, and any names left in a set
 * make execute fail.
 */
package com.ibm.wplc.build.tasks;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.BuildContentsReport;
import com.ibm.wplc.build.model.BuildFitnessInfo;
import com.ibm.wplc.build.model.BuildLabel;
import com.ibm.wplc.build.model.FEDependencyInfo;
import com.ibm.wplc.build.model.FEInfo;
import com.ibm.wplc.build.model.FEVersion;
import com.ibm.wplc.build.model.PrereqSourceInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.BuildLabelHelper;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.tools.FtpFsWrapper;
import com.ibm.wplc.build.tools.PasswordUtils;
import com.ibm.wplc.build.tools.TaskThread;
import com.ibm.wplc.build.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;



/**
 * An Ant task whose attributes arrive through the setters at the end of the class. The fields
 * below carry state between the download methods, so the order execute imposes matters: initFields
 * first, then one download mode, then the leftover check.
 */
public class DownloadFeByLabel extends Task {

    /**
     * Platform names tried when a dependency has no platform of its own; each becomes part of an
     * fe.dep.<platform>.<fe>.<dep>.level property name in checkFeDepInfosForLevelOverrides.
     */
    protected final static String[] PLATFORM_LIST = 
    {"nt","linux","aix","sun","hpux"};
    /**
     * Ant property naming a build contents report. Its dependent FEs replace both the felement.xml
     * dependency list and the narrowed download table.
     */
    protected final static String BCR_OVERRIDE_PROP = "build.contents.override";
	/**
	 * Every location found by populateBuildLocationTable is appended here, and nothing in this
	 * class removes entries. They accumulate over passes, streams and servers, and narrowing works
	 * on filtered copies of this table.
	 */
	protected BuildLocationTable _buildLocationTable = new BuildLocationTable(100);
	protected FTPClient _ftpClient;
	/**
	 * Keys of the form name.platform.level for each entry downloaded in this run;
	 * downloadDependencyFes and checkLocalPrebuild both consult it so the same entry is not
	 * fetched twice.
	 */
	protected ArrayList _downloadedFeIds = new ArrayList();
	/**
	 * TaskThreads running asynchronous unzips. Its size also numbers the renamed zip files, so it
	 * must only grow for those names to stay distinct.
	 */
	protected Vector _unzipThreads = new Vector();
	protected boolean _useFTP = false;	
	protected boolean _waitForDependencies = true;
	/**
	 * Starts true so the first retry loop runs. downloadDependencies sets it false when its set
	 * empties and true on an IOException, and the retry loops stop once it is false.
	 */
	protected boolean _transferFailure = true;	
	protected boolean _includeSource = false;
    /**
     * In milliseconds. A negative value turns off the elapsed-time check in the retry loops; any
     * other value makes them compare elapsed time against _timeout.
     */
    protected long _serverTimeout = -1; // Default to no timeout
	/**
	 * Thirty minutes (1,800,000 ms) unless wait.dependencies.timeout overrides it; bounds both the
	 * retry loops and the waiting loop in downloadDependencies.
	 */
	protected long _timeout = 30 * 60 * 1000;
	/**
	 * One-minute pause between passes while waiting for dependencies to appear.
	 */
	protected long _sleepTime = 60 * 1000;
	/**
	 * Reset at the top of each downloadDependencies call; the waiting loop measures its timeout
	 * from here.
	 */
	protected long _startTime = System.currentTimeMillis();
	/**
	 * Label resolved last by processRemoteBuildLabel; written into prereq_source.xml and later
	 * compared against it by localPrebuildMatches.
	 */
	protected String _currentBuildLabel;
	protected File _feRoot;
	/**
	 * Set before each downloadDependencies call and read by the build label lookups, so it must
	 * hold the stream currently being processed.
	 */
	protected String _currentBuildStream;
	/**
	 * Parsed felement.xml of the current FE, kept for the <build-label> lookup in
	 * processRemoteBuildLabel.
	 */
	protected FEInfo _feInfo;
	/**
	 * Comma-separated in FTP mode, where the n-th server pairs with the n-th directory, login and
	 * encoded password. Filesystem mode splits it with StringUtil's default separator instead.
	 */
	protected String _remoteDirList;
	protected String _loginList;
    protected String _passwordList;
	protected String _serverList;

	
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {        
        // initFields warns and returns false when prereq.source.type is missing; the task then
        // ends without downloading and without failing the build.
        if(!initFields())
            return;
        
        // A locally found felement.xml for the project name is preferred; the project itself is
        // asked for one only when none is found.
        String felementXml = FETools.locateLocalFEXML(project.getName(),project);
        if (null == felementXml)  // No felement.xml found locally.
        {
            felementXml = FETools.getFeXmlFromProject(project);
        }
        if (null == felementXml)
        {
            project.log("Could not determine FE from project [" + 
                       project.getName() + " ]. Aborting task.");
            return;
        }
        
        // The directory holding felement.xml is the FE root from which locateBuildLabelFile looks
        // for a build label file.
        _feRoot = new File(felementXml).getParentFile();
        _feInfo = new FEInfo(felementXml);
        FEInfo feInfo = new FEInfo(felementXml);
        // Two views of the same selection. The names decide whether any download is needed, while
        // the FEDependencyInfo objects are grouped into per-stream sets that the download methods
        // consume.
        Set depsToDownload = getDependencyFesToDownload(feInfo);
        Set feDepsInfosToDownload = getFeDepInfosToDownload(feInfo);
        
        // The map's value sets are shared with the download methods. Those methods remove each FE
        // name once it is downloaded or found current locally, and the leftover check below reads
        // the sets afterwards.
        Map fesByBuildStream = BuildLabelHelper.getFesByBuildStream(feDepsInfosToDownload,getProject());
        
        // When every dependency is soft or already present locally, the task stops here before any
        // connection is made.
        if (depsToDownload.size() == 0) {
            log("Current FE [ " + feInfo.getName() + 
                " ] did not require any prereq FEs to be downloaded.");
            return;
        }
        
        log("Current FE [ " + feInfo.getName() + 
              " ] may require the following prereq FEs to be downloaded "
                        + depsToDownload);

        // Both modes return normally when downloads are incomplete, apart from the BuildExceptions
        // thrown on a timeout, a list mismatch or a missing archive. Success is judged only by the
        // leftover check below.
        if(_useFTP)
            downloadUsingFtp(feInfo,fesByBuildStream);
        else
            downloadUsingFilesystem(feInfo,fesByBuildStream);
        
        // Collects every name still in its stream's set. For example, stream A holding {x} and
        // stream B holding {} leave {x}, and the build fails.
        Set leftovers = new HashSet(); 
        Iterator it = fesByBuildStream.keySet().iterator();
        while(it.hasNext()){
            String stream = (String)it.next();
            Set fesToGet = (Set)fesByBuildStream.get(stream);
            if(fesToGet.size() > 0)
            	leftovers.addAll(fesToGet);
        }
        
        if(leftovers.size() > 0){
            String msg = "Could not download prereq FEs for the following FEs: " 
            		+ leftovers;
            throw new BuildException(msg);
        }
        
        // Reached only when every per-stream set has been emptied.
        FETools.clearDistributedFeCaches();
      
    }
    
    protected boolean initFields()
    {
        // Waiting is on only for the literal true, in any case. A missing or other value turns it
        // off, which makes downloadDependencies do a single pass.
        String waitDeps = project.getProperty("wait.dependencies");
       
        if(waitDeps != null &&
           waitDeps.equalsIgnoreCase("true"))
            _waitForDependencies = true;
        else
            _waitForDependencies = false;
        
        String waitDepsTimeout = project.getProperty("wait.dependencies.timeout");
        
        // The property is in minutes: 45 becomes 45*60*1000 = 2,700,000 ms. A non-numeric value
        // throws NumberFormatException out of the task.
        if(waitDepsTimeout != null)
            _timeout = Integer.parseInt(waitDepsTimeout)*60*1000;
        
        String prereqSrcType = project.getProperty("prereq.source.type");
        if(prereqSrcType == null){
        	String msg = 
        		"The prereq.source.type property must be set to either "+
        		"\"ftp\" or \"filesystem\".  Skipping prereq download.";
        	log(msg,Project.MSG_WARN);
        	return false;
        }
        
       // ftp and dfs both select the FTP path; any other value, such as filesystem, leaves _useFTP
       // false.
       if(prereqSrcType.equalsIgnoreCase("ftp"))
            _useFTP = true;
        
       if(prereqSrcType.equalsIgnoreCase("dfs"))
           _useFTP = true;
       
        
        return true;        
    }
    

    protected File getBuildContentsOverrideFile()
    {
      File bcoFile = null;
      // Returns null when the property is unset or names a missing file, so callers treat both
      // cases as no override.
      String bco = project.getProperty(BCR_OVERRIDE_PROP);

      if(bco != null)
      {
        bcoFile = new File(bco);
    	if(!bcoFile.exists())
    	{
          log(bcoFile.getAbsolutePath()+" does not exits.  Not using overrides",
        	Project.MSG_WARN);
    	  bcoFile = null;	
    	}
    	else
    	{
    	  log("Using "+ bcoFile +" for overrides");
    	}
      }  
      return bcoFile;
    }
    
    protected Set getFeDepInfosToDownload(FEInfo feInfo)
    {
        return getDependencyFesToDownload(feInfo,false);
    }
    
    protected Set getDependencyFesToDownload(FEInfo feInfo)
    {
        return getDependencyFesToDownload(feInfo,true);   
    }
    
    /**
     * @param feInfo - the current FE's feInfo
     * @param nameOnly - true if only the names, false if the 
     *                    FEDependencyInfo
     * @return Set - the set of prereq FE deps to download
     */
    protected Set getDependencyFesToDownload(FEInfo feInfo,boolean nameOnly)
    {
        // A HashSet, so a dependency listed twice appears once in the name form; in the info form,
        // duplicates collapse according to FEDependencyInfo's own equality.
        HashSet depsToDownload = new HashSet();
        Vector dependencyFeInfos = feInfo.getFEDependencies();
        
        // Support for a build contents override file.
        File bcoFile = getBuildContentsOverrideFile();
        
        // With an override report, its dependent FEs replace the felement.xml list entirely, and
        // each info carries the report's version, level and platform.
        if(null != bcoFile)
        {
          BuildContentsReport bldContentsRpt = 
        									new BuildContentsReport(bcoFile);
          Vector dependencyFes = bldContentsRpt.getDependentFEs();

          for(Iterator i = dependencyFes.iterator();i.hasNext();) {
          	
              BuildContentsReport.Dependent_FE dependencyFe = (BuildContentsReport.Dependent_FE)i.next();

              if(nameOnly) {
                  depsToDownload.add(dependencyFe.getName());
              } else {
                  depsToDownload.add(new FEDependencyInfo(dependencyFe.getName(), new FEVersion(dependencyFe.getVersion()), dependencyFe.getLevel(), dependencyFe.getPlatform()));
              }
          }
        }
        else  // we don't have an overide file.  Use the original logic.
        {        
          
          for (int i = 0; i < dependencyFeInfos.size();i++){
              FEDependencyInfo dependencyFeInfo = 
                    (FEDependencyInfo)dependencyFeInfos.get(i);
              
              if(nameOnly)
                  depsToDownload.add(dependencyFeInfo.getName());
              else
                  depsToDownload.add(dependencyFeInfo);               
          }
        }
       
        // Downloading self adds the current FE. Its info carries only a name and a build stream,
        // so it is grouped under that stream.
        if(_downloadSelf){
            if(nameOnly)
                depsToDownload.add(feInfo.getName());
            else{
                FEDependencyInfo depFeInfo = new FEDependencyInfo();
                depFeInfo.setName(feInfo.getName());
                depFeInfo.setBuildStream(feInfo.getBuildStream());
                depsToDownload.add(depFeInfo);
            }
        }
         
        
        // This filter walks the felement.xml dependencies even when the set came from an override
        // report. An override entry is therefore removed only if it matches one of them by name or
        // by FEDependencyInfo equality.
        for (Iterator dependencies = dependencyFeInfos.iterator();
             dependencies.hasNext();) {

            FEDependencyInfo fedi = (FEDependencyInfo) dependencies.next();
            String dependencyFeName = fedi.getName();
            
            // Soft dependencies are dropped from the set here instead of being downloaded.
            if(fedi.isSoft()){   
                
                if(nameOnly)
                    depsToDownload.remove(dependencyFeName);
                else
                    depsToDownload.remove(fedi);
                
                log("Skipping soft-dependency on FE [" + fedi.getName() + "]",
                    Project.MSG_DEBUG);
            }
            else{
                // A dependency whose felement.xml already exists locally is skipped, unless it is
                // the project itself or update mode asks for fresh copies.
                String feXml = FETools.locateFEXML(dependencyFeName,project);
                if(feXml != null &&
                   new File(feXml).exists() &&
                   !dependencyFeName.equals(project.getName()) &&
                   !_updateFes){                
                  
                    if(nameOnly)
                        depsToDownload.remove(dependencyFeName);
                    else
                        depsToDownload.remove(fedi);
                }
            }
        }
        
        return depsToDownload;
    }
    
    /**
     * Collect the names of the given FE dependency infos.
     * @param depFeInfosToDownload
     * @return Set - the dependency FE names
     */
    protected Set getDependencyFeNames(Set depFeInfosToDownload)
    {
        // Duplicate names collapse into one entry; an empty input gives an empty set.
        HashSet depsToDownload = new HashSet();
        
        for(Iterator i = depFeInfosToDownload.iterator(); i.hasNext();){
           FEDependencyInfo feDepInfo = (FEDependencyInfo)i.next();
           String name = feDepInfo.getName();
           
           depsToDownload.add(name);           
        }
        
        return depsToDownload;
    }
    
    /**
     * Download dependency FEs using an FTP connection.
     * 
     * @param feInfo -
     *            FEInfo - the FEInfo of the current FE.
     * @param fesByBuildStream
     *            - Map - the dependency FEs needed by the current FE,
     *            grouped by build stream.
     */
    protected void downloadUsingFtp(FEInfo feInfo, Map fesByBuildStream)
    {
        // Replaces any client left by an earlier call; every later remote operation in this class
        // goes through this field.
        _ftpClient = new FTPClient();
        
        // When all four lists are unset nothing is attempted, and execute then fails on its
        // leftover check if any set still holds names.
        if(_serverList != null ||
          _remoteDirList != null||
          _loginList != null||
          _passwordList != null){
           
            Vector servers = StringUtil.toVector(_serverList,",");
            Vector directories = StringUtil.toVector(_remoteDirList,",");
            Vector logins = StringUtil.toVector(_loginList,",");
            Vector passwords = StringUtil.toVector(_passwordList,",");
           
            // All four lists must have the same length. For example, two servers with one password
            // stop the task before any connection is made.
            if(servers.size() != directories.size() ||
               logins.size() != passwords.size() ||
               directories.size() != logins.size()){
                
                String msg = "Cannot proceed with FE download.  " +
                             			"Invalid number of servers(" +
                                         servers.size() + 
                                         ")/directories(" + 
                                         directories.size() + 
                                         ")/logins(" + 
                                         logins.size() + 
                                         ")/passwords(" + 
                                         passwords.size() + 
                                         ")";
                
                throw new BuildException(msg);
            }
            
            // Servers are tried in order. Once a call empties its set, _transferFailure becomes
            // false, so the retry loop for each later server ends before its first attempt.
            for(int i=0; i< servers.size(); i++){
                long startTime = System.currentTimeMillis();
                // With the default _retryCount of 1, each server gets at most one attempt unless
                // _retryIndefinitely is set. The time test applies only when _serverTimeout is
                // non-negative, and it then compares against _timeout.
                for (int retryAttempt = 0; 
                 _transferFailure && 
                 (retryAttempt < _retryCount || _retryIndefinitely) && 
                 (_serverTimeout < 0 || (System.currentTimeMillis() - startTime < _timeout));
                 retryAttempt++) {
                
                	String server = ((String)servers.get(i)).trim();
		           	String login = ((String)logins.get(i)).trim();
		        	String password = ((String)passwords.get(i)).trim();
		        	String remoteDir = ((String)directories.get(i)).trim();
                    
                    // Every stream is processed on each attempt, including streams whose set is
                    // already empty. _transferFailure after the attempt reflects only the stream
                    // handled last.
                    Iterator it = fesByBuildStream.keySet().iterator();
                    while(it.hasNext()){
                    	String stream = (String)it.next();
                    	_currentBuildStream = stream;
                    	Set depsToDownload = (Set)fesByBuildStream.get(stream);
                 
                        log("");
                        log("FTP server................................" + server);
                        log("FE_DOWNLOAD_DIR..........................." + remoteDir);
                        log("Build stream to search...................." + _currentBuildStream);
                        log("Search attempt for this build stream......" + retryAttempt);
                        log("Prereq FE download list..................." + depsToDownload);
                        
                        // The password is still encoded here; downloadDependencies decodes it.
                        downloadDependencies(feInfo, depsToDownload, server,
                                login, password, remoteDir);
                    }                                     
                }
            }
        }
    }
    
    /**
     * Download dependency FEs from the local file system
     * 
     * @param feInfo -
     *            FEInfo - the FEInfo of the current FE.
     * @param fesByBuildStream
     *            - Map - the dependency FEs needed by the current FE,
     *            grouped by build stream.
     */
    protected void downloadUsingFilesystem(FEInfo feInfo, Map fesByBuildStream)
    {  
        // FtpFsWrapper occupies the FTPClient field, so the same directory change, listing and
        // retrieval calls run against a filesystem tree.
        _ftpClient = new FtpFsWrapper();
        // Splits the trimmed directory list with StringUtil's default separator.
        Vector directories = StringUtil.toVector(_remoteDirList.trim());
        downloadUsingFilesystem(directories,feInfo,fesByBuildStream);
    }
    
    /**
     * Download dependency FEs from the local file system
     * @param directories - Vector - the directories to search.
     * @param feInfo - FEInfo - the FEInfo of the current FE.
     * @param fesByBuildStream - Map - the dependency FEs needed by the
     *            current FE, grouped by build stream.
     */
    protected void downloadUsingFilesystem(Vector directories,
                                           FEInfo feInfo, 
                                           Map fesByBuildStream){    
        
        
        for(int i=0; i< directories.size(); i++){
        String feDownloadDir = ((String)directories.get(i)).trim();
        
        long startTime = System.currentTimeMillis();	
                                
        // Uses <= where the FTP loop uses <, so the default _retryCount of 1 allows up to two
        // attempts per directory, numbered 0 and 1.
        for(int retryAttempt = 0; 
        _transferFailure && 
        (retryAttempt <= _retryCount || _retryIndefinitely)&& 
        (_serverTimeout < 0 || (System.currentTimeMillis()-startTime < _timeout));
        retryAttempt++){
                                
        Iterator it = fesByBuildStream.keySet().iterator();
        while(it.hasNext()){
        	String stream = (String)it.next();
        	_currentBuildStream = stream;
        	Set depsToDownload = (Set)fesByBuildStream.get(stream);
         
            log("");
            log("FE_DOWNLOAD_DIR..........................." + feDownloadDir);
            log("Build stream to search...................." + _currentBuildStream);
            log("Search attempt for this build stream......" + retryAttempt);
            log("Prereq FE download list...................." + depsToDownload);
            String remoteDir = null;
            // Server, login and password are null here: the password decode is skipped, connect
            // receives nulls, and the directory is both the starting point and the name logged as
            // the server.
            downloadDependencies(feInfo, depsToDownload,
            													null,
            													null,
            													null,
            													feDownloadDir);
        }
        }
        }
    }
    
    
    protected void processRemoteBuildLabel() throws IOException
    {
    	// Sources are tried in order until one gives a label: the env.DOWNLOAD_BUILD_LABEL
    	// property, a <build-label> for the current stream in felement.xml, the build label file
    	// near the FE root, and finally an indicator file on the server named by the
    	// current.buildlabel.indicator setting.
    	String buildLabel = project.getProperty("env.DOWNLOAD_BUILD_LABEL");
        // A blank value counts as unset and falls through to the next source.
        if(null != buildLabel && !"".equals(buildLabel.trim())) {
          log("Got build label from DOWNLOAD_BUILD_LABEL environment variable: [" +
        		   buildLabel + "]");
    	} else {
    	
    	   buildLabel = getBuildLabel(_feInfo,_currentBuildStream);
    	    
    	   if(null != buildLabel)
           {
    	     log("Got <build-label> for " + _currentBuildStream + " from felement.xml");
           }
    	   else {                        
            log("felement.xml contains no <build-label> for " + _currentBuildStream + ". Checking for Version file.");    	       
    		File buildLabelFile = locateBuildLabelFile();
        	buildLabel = BuildLabelHelper.getBuildLabel(buildLabelFile,
        			                                    getProject());
            if(null != buildLabel) {
        	  log("Got build label [" + buildLabel + "] from file: [" + 
        			  buildLabelFile.getAbsolutePath() + "]");
        	} else {	
    		  log("Unable to determine current build label from ["+buildLabelFile+"]. File is empty or does not exist.");
              String currBldLblInd = 
            	  SettingsMgr.getInstance().getProperty("current.buildlabel.indicator");	
              
              if(null != currBldLblInd &&  !"".equals(currBldLblInd))
              {
               buildLabel = getCurrentBuildLabel(currBldLblInd);
               if(null != buildLabel) {
                log("Got build label [" + buildLabel + "] from build label indicator file: [" + 
       			     currBldLblInd + "]");
               } else {
            	  log("Unable to determine current build label from [" + currBldLblInd + 
                      "]. File is empty or does not exist.");
               }
              } else {
           	     log("No current-build-indicator file exists.");
              }
            }
    	  }	
    	}
    	
    	
    	// The repository path is relative to the working directory, which downloadDependencies
    	// resets to the base directory before this call. With label L, the client moves into
    	// L/repository.
    	if(null != buildLabel && !"".equals(buildLabel))
        {
    		_currentBuildLabel = buildLabel;
    		String repository = buildLabel + "/" + "repository";
    		log("Searching repository ["
    				+ _ftpClient.printWorkingDirectory() + '/' + buildLabel
    				+ "/repository]");
    		boolean success = _ftpClient.changeWorkingDirectory(repository);
    		// On failure the working directory is unchanged, so the fitness search runs in the
    		// base directory instead.
    		if (!success) {
    			log("!!!Warning: Unable to locate current build directory ["
    					+ repository + "]");
    		}
    	}
        else
        {
    	 log("Could not determine build label. Searching repository ["
    			+ " " + _ftpClient.printWorkingDirectory() + " ]");
    	}
    }
    
    
    protected File locateBuildLabelFile()
    {
        File buildLabelFile = 
      	  BuildLabelHelper.locateBuildLabelFile(_feRoot,_currentBuildStream);
      
  		return buildLabelFile;
      
    }
    
    
    protected String getBuildLabel(FEInfo feInfo, String currentBuildStream) {
    	
    	String buildLabel = null;
    	Vector buildLabels = feInfo.getBuildLabels();
    	
    	// When several labels name the current stream, the last one wins. Labels without a stream
    	// are ignored, and a null current stream matches none, giving null.
    	for(Iterator it = buildLabels.iterator(); it.hasNext();) {
           BuildLabel label = (BuildLabel)it.next();
          
           if(label.getBuildStream() != null) {
        	 
        	 if(label.getBuildStream().equals(currentBuildStream))
               buildLabel = label.getValue();

           }
    	}
    	
    	return buildLabel;
	}

	/**
     * Retrieve the current build label
     */
    
    protected String getCurrentBuildLabel(String bldLblIndctr) {
    	
    	String buildLabel = null;
    			
    	File tmpFile = null;
    	try {                        
    		
    		// The indicator is read relative to the current working directory, which is the base
    		// directory when processRemoteBuildLabel calls this.
    		String bldLblFile = _ftpClient.printWorkingDirectory() + "/" + bldLblIndctr;
    		log("Looking for current build label indicator: "+  bldLblFile,
    				Project.MSG_INFO);
    		// The file is fetched into a temp file and only its first line is used; an empty file
    		// makes readLine return null.
    		tmpFile = File.createTempFile("build", "label");
    		OutputStream tmpStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
    		_ftpClient.retrieveFile(bldLblFile, tmpStream);
    		tmpStream.flush();
    		tmpStream.close();
    		BufferedReader reader = new BufferedReader(new FileReader(tmpFile));
    		buildLabel = reader.readLine();
    		reader.close();
    		tmpFile.delete();
    	} catch (IOException e) {
    		log("Could not read build label from build label indicator [ "
    				+ bldLblIndctr + " ]");
    	} finally {
    		// Also absorbs the NullPointerException raised when createTempFile failed and tmpFile
    		// is still null.
    		try {
    			tmpFile.delete();
    		} catch (Exception e) {
    		}
    	}
    	return buildLabel;
    }
    
    
    /**
     * @param feDepDownloadTable 
     */
    private void processBuildContentsOverride(BuildLocationTable feDepDownloadTable)
    {
      File bcoFile = getBuildContentsOverrideFile();
      
      if(null != bcoFile && bcoFile.exists())
      {
    	// The narrowed table is discarded and rebuilt from the full _buildLocationTable. When an
    	// override exists, the felement.xml level, version and platform filters therefore no
    	// longer apply.
    	feDepDownloadTable.clear();  
    	  
    	// If we're here, this means that we need to
    	// re-build feDepDownloadTable based on the
    	// contents of the build-contents.xml file.
    	
        BuildContentsReport bldContentsRpt = new BuildContentsReport(bcoFile);
    	
        for(Iterator i = bldContentsRpt.getDependentFEs().iterator();i.hasNext();)
        {
          BuildContentsReport.Dependent_FE dependencyFe = 
        	(BuildContentsReport.Dependent_FE)i.next();

          String level = dependencyFe.getLevel();
          String platform  = dependencyFe.getPlatform();

          boolean foundMatchingEntry = false;
          
          for(Iterator j = _buildLocationTable.iterator();j.hasNext();) {
        	 BuildLocationTableEntry entry = (BuildLocationTableEntry)j.next(); 
        	  
             // Name and level must match exactly, and platform ignoring case. The report's version
             // plays no part, and every matching entry is added, including repeats left by earlier
             // scans.
             if(entry.getFeName().equals(dependencyFe.getName()) &&
            	entry.getLevel().equals(level) && 
            	entry.getPlatform().equalsIgnoreCase(platform))
             {
            	feDepDownloadTable.addEntry(entry);
             }
          }
        }    
      }
	}


	/**
     * @return Map - A mapping of prereq feName to Vectors of
     * BuildLocationTableEntries
     */
    private Map getFeDepDownloadTableMap(BuildLocationTable feDepDownloadTable)
    {
    	// Groups entries by FE name in table order. For example, entries x/nt, x/aix and y/nt give
    	// {x=[nt,aix], y=[nt]}. checkLocalPrebuild uses this to see every location chosen for one
    	// FE.
    	HashMap feDepDownloadTableMap = new HashMap();
    	
    	for(Iterator i = feDepDownloadTable.iterator();i.hasNext();) {
    	  
          BuildLocationTableEntry buildLocEntry = (BuildLocationTableEntry) i.next();
    		
          String feName = buildLocEntry.getFeName();
    	  
          Vector feBldLocTableEntries = 
                (Vector)feDepDownloadTableMap.get(feName);
    	  
          if(feBldLocTableEntries == null)
    		feBldLocTableEntries = new Vector();
    	
          feBldLocTableEntries.add(buildLocEntry);
    	  feDepDownloadTableMap.put(feName,feBldLocTableEntries);
    	}
    	
    	return feDepDownloadTableMap;
	}


	/**
     * 
     * @param feInfo -
     *            FEInfo - the felement.xml meta data file.
     * @param depsToDownload
     *            - Set - A pre-populated set of FE dependency names.
     * @param server -
     *            String - The FTP server name or IP address. If using
     *            filesystem, this is null. 
     * @param user -
     *            String - The FTP user id. If using filesystem, this
     *            this is null (ignored).
     * @param pass -
     *            String - The FTP user password. If using filesystem,
     *            this is null (ignored).
     * @param remoteDir -
     *            String - The absolute path to the root of the FE repository.
     */
    protected final void downloadDependencies(FEInfo feInfo, 
    										  				   Set depsToDownload,
    										  				   String server,
    										  				   String user,
    										  				   String pass,
    										  				   String remoteDir)
     {     
        // Passwords arrive encoded and are decoded only when present; in filesystem mode the null
        // password is passed on as null.
        try {   
             // The password is passed in encoded form
        	if(pass != null)
                pass = PasswordUtils.decodePassword(pass);
            
            // A refused login returns straight away, skipping the final flag update, so
            // _transferFailure keeps its value and the retry loop can try again.
            boolean success = connect(server,user,pass);            
            if(!success) {
                log("Error: Unable to connect to server [ " + server + 
                    " ]. Skipping FE download for [ " + feInfo.getName() + 
                    " ].");
                return;
            }
            
            
            // Binary mode keeps the zip archives byte-for-byte intact.
            _ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Failing to enter remoteDir only warns; the following steps then run relative to
            // wherever the login left the client.
            success = _ftpClient.changeWorkingDirectory(remoteDir);
            if(!success){
                log("!!!Warning: Unable to locate remote directory [ " + 
                    remoteDir + " ]");
            }  
            
            // Entering the stream subdirectory is optional: it succeeds when remoteDir is the
            // repository root and fails when remoteDir already points inside a stream. Either way,
            // baseDir records where later passes restart.
            success = _ftpClient.changeWorkingDirectory(_currentBuildStream);
            String baseDir = _ftpClient.printWorkingDirectory();
            if(success){
            	log("FE_DOWNLOAD_DIR does not include build-stream, changed working dir to "+baseDir);
            }
            else{
            	log("FE_DOWNLOAD_DIR already includes build stream or is user-specified. working directory: "+baseDir);
            }
            
            _startTime = System.currentTimeMillis();
            // Both branches give 1. Without waiting, the counter drops to 0 inside the first pass,
            // so the loop runs once. With waiting it stays 1, and the loop ends only when the set
            // empties or the timeout throws.
            int downloadCounter = (_waitForDependencies ? 1 : 1); // Download dependencies
            while(downloadCounter >= 1 && depsToDownload.size() > 0) {
                if(!_waitForDependencies) {
                    downloadCounter--; // Pull down everything on the first iteration
				}
                
				String serverNm = null;
				if (null != server) {
					serverNm = server;
				} else {
					serverNm = remoteDir;
				}

				log("Connected to server [ " + serverNm + " ]");
				
				// Measured from _startTime, set at the top of this call. The BuildException is not
				// an IOException, so it escapes both this method and execute.
				if(System.currentTimeMillis() - _startTime > _timeout){
				        throw new BuildException("Timeout occured waiting for "
				                            + depsToDownload);
				}
				
				
				// Each pass searches from the base directory; the last pass left the working
				// directory in the repository or in a build it read.
				_ftpClient.changeWorkingDirectory(baseDir);
				// Resolving the label may move the client into <label>/repository, which is where
				// the fitness search below starts.
				processRemoteBuildLabel();
				
				// Only directories named like a wanted FE are searched. Their fitness files add
				// entries to the shared table, which still holds entries from earlier passes.
				Vector buildFitnessDirs = locateDependencyBuildFitnessDirs(depsToDownload);
				populateBuildLocationTable(buildFitnessDirs);
				
				log("BuildLocationTable -----------\n" + _buildLocationTable,
						Project.MSG_DEBUG);
				
				// Narrowing picks the entries that satisfy each dependency; the override step may
				// then replace them wholesale.
				BuildLocationTable feDepDownloadTable = getFeDependencyDownloadTable(feInfo);
				
				log("narrowed down table to " + feDepDownloadTable,
				     Project.MSG_DEBUG);
                
				// Apply the build contents override, if any
                processBuildContentsOverride(feDepDownloadTable);
				
				boolean waitLogged = false;
                
				// Removes from depsToDownload the name of each entry it processes, whether that
				// entry is downloaded now or judged current locally.
				downloadDependencyFes(waitLogged, 
											 feDepDownloadTable, 
											 feInfo, 
											 depsToDownload);

				// wait again if still dependencies to get
				if (depsToDownload.size() > 0) {
					// Sleeping happens only while waiting is on; otherwise the counter has already
					// ended the loop.
					if (_waitForDependencies) {
						if(!waitLogged){
							waitLogged=true;
							log("Waiting for prereq started:  " + new Date(System.currentTimeMillis()));
						}

						// wait
						try {
							Thread.sleep(_sleepTime);
						} catch (InterruptedException ignore) { }
					}            
				}        
			}

		// Disconnecting happens only on the normal path; an IOException or BuildException skips
		// it.
		_ftpClient.disconnect();   
            
     
		// need to join all threads that were spawned to do unzip
		int threadsToJoin = _unzipThreads.size();
		// Joining makes sure each extraction has finished before the renamed zip named by the
		// thread's tag is deleted. Nothing clears the vector, so threads from earlier calls are
		// joined again.
		for (int i = 0; i < threadsToJoin; i++) {
			TaskThread threadTask = (TaskThread)_unzipThreads.get(i);
			threadTask.waitForThread();            
			File feZip = new File((String)threadTask.getTag());
			feZip.delete();
		}
	} catch (IOException e) {
        log("Exception while downloading FEs [ " + e.getMessage() + " ]");
        e.printStackTrace();
        // An IOException anywhere marks the transfer as failed, but the check below still clears
        // the flag if the set happens to be empty.
        _transferFailure = true;
	}
                                  
        // An empty set means every name was satisfied, and the resulting false flag stops the
        // retry loops.
        if(depsToDownload.size() == 0)
            _transferFailure = false;
    }

    /**
     * @param prereqSourceFile
     * @param depFeName
     * @return true unless a local prereq source of the same stream has a
     *         different build label
     * @throws ParseException
     */
    protected boolean localPrebuildMatches(File prereqSourceFile,String depFeName) throws ParseException
    {
        // Stays true when no source has a label, when no label was resolved for this run, or when
        // no source shares the current label's stream.
        boolean prebuildMatches = true;
        
        PrereqSourceInfo prereqSourceInfo = new PrereqSourceInfo(prereqSourceFile.getAbsolutePath());
        
        for(Iterator s = prereqSourceInfo.getSources().iterator(); s.hasNext();)
        {
        	PrereqSourceInfo.PrereqSource prereqSource = (PrereqSourceInfo.PrereqSource)s.next();
        	String prereqLabel = prereqSource.getLabel();
            if(null == prereqLabel || null == _currentBuildLabel) {
            	continue;
            }
            // Only sources from the same stream are compared. For example, if the current label is
            // in stream S, a differing source label in S makes the local copy stale, while a label
            // from another stream is ignored.
            if(BuildLabelHelper.buildLabelStreamsMatch(prereqLabel,_currentBuildLabel))
            {			   	  
              if(!prereqLabel.equals(_currentBuildLabel)) {
        		  String msg = "Local " + depFeName + " does not match. Requested " +
        		                             depFeName + " build label [ " + 
        				                     _currentBuildLabel + " ]." + "Local " + depFeName + 
                                             " build label [ " + prereqLabel + " ].";
        		  log(msg);
        		  prebuildMatches = false;
        		  // The first mismatch decides the result.
        		  break;
        	  } else {
        	      log("Local " + depFeName + " buildlabel [ " + prereqLabel +
        			" ] matches the requested build label [ " + _currentBuildLabel + " ]");
        	  }
        	}
        }
        
	   return prebuildMatches;	
	}


	/**
     * 
     * @param feDepToDownloadEntry
     * @param feDownloadDir
     * @param feDepDownloadTableEntryMap
     * @return true if the FE has to be downloaded
     * @throws IOException
     */
    protected boolean checkLocalPrebuild(BuildLocationTableEntry feDepToDownloadEntry, 
                                         File feDownloadDir, Map feDepDownloadTableEntryMap) 
                                         throws IOException
    {
        String depFeName = feDepToDownloadEntry.getFeName();
        String depFePlatform = feDepToDownloadEntry.getPlatform();
        String depFeLevel = feDepToDownloadEntry.getLevel();
        // The key name.platform.level is the same one downloadDependencyFes adds after a
        // successful download.
        boolean alreadyDownloaded = _downloadedFeIds.contains(depFeName+"."+depFePlatform+"."+depFeLevel); 
        
        if(alreadyDownloaded)        
          return false;  
        else {	
          File prereqSourceFile = new File(feDownloadDir,"prereq_source.xml");
          
          
          // In plain mode, a local copy is kept if prereq_source.xml lists any source with the
          // entry's level and platform. A missing prereq_source.xml means download, and the caller
          // then wipes the directory first.
          if(!_updateFes && !_downloadSelf){
			  
        	if(prereqSourceFile.exists()){
        		PrereqSourceInfo prereqSourceInfo = new PrereqSourceInfo(prereqSourceFile.getAbsolutePath());
        		
        		Vector prereqSources = prereqSourceInfo.getSources();
        		for(Iterator s = prereqSources.iterator(); s.hasNext();)
        		{
        			PrereqSourceInfo.PrereqSource prereqSource = 
        						(PrereqSourceInfo.PrereqSource)s.next();
        			
        			if(prereqSource.getLevel().equals(depFeLevel) &&
        				prereqSource.getPlatform().equals(depFePlatform))	
        			{
        			  log("Checked prereq_source ["+prereqSourceFile.getAbsolutePath()+"].");
        			  log("Skipping download of [" + depFeName+"."+depFeLevel+"."+depFePlatform+
        					  		      "] - already downloaded");
        			  return false;
        			}
        		}
        	}
        
        	// Reached when no source matched the level and platform or the file is absent.
        	return true;
          } else { // Try to find an FE that matches the requested criteria
        	 
          // In update or self mode, the local copy is judged by build label instead of by level
          // and platform.
          try {
        	  
        	// A container without prereq_source.xml has no recorded origin and is replaced.
        	if(!prereqSourceFile.exists()) {
        	   log("Notice! The FE container ["+depFeName+"] exists but has no prereq_source.xml." +
        			" Replacing unknown prebuild.");
               return true;
        	}
        	  
        	if(localPrebuildMatches(prereqSourceFile,depFeName)) {
        	  return false;
        	} else {
               log( "Local " + depFeName + 
            		" prebuild does not match the requested build label and will be replaced.");
        	   return true;	 
        	}       
          } 
          catch(ParseException e) {
              // When a label cannot be parsed, the check falls back to coverage: each local source
              // must match some entry chosen for this FE by level and platform.
              log("Exception parsing build label. [" + e.getMessage() + "].");
              /*
               * Check the prereq_source for this fe.  If we find an
               * entry that is not represented in feDownloadTable, then
               * the existing version of this FE is out of date and needs
               * to be updated.
               */
              PrereqSourceInfo prereqSourceInfo = new PrereqSourceInfo(prereqSourceFile.getAbsolutePath());
              Vector prereqSources = prereqSourceInfo.getSources();
              // The map was built from the same table this entry came from, so the FE's list holds
              // at least this entry.
              Vector sourcesToDownload = 
            	  (Vector)feDepDownloadTableEntryMap.get(depFeName);
              int prereqSourcesFound=0;
              
              for(Iterator s = prereqSources.iterator(); s.hasNext();) {
            	  
            	  PrereqSourceInfo.PrereqSource prereqSource = (PrereqSourceInfo.PrereqSource)s.next();
              
            	  for(Iterator t = sourcesToDownload.iterator(); t.hasNext();) {
                    BuildLocationTableEntry feToDownload = (BuildLocationTableEntry)t.next();
                      
                    if(prereqSource.getLevel().equals(feToDownload.getLevel()) &&
                       prereqSource.getPlatform().equals(feToDownload.getPlatform()))
                    {
                      prereqSourcesFound++;
                      break;	
                    }		  
            	  }
          	  }

              // For example, a local prereq_source.xml with nt and aix sources, checked against a
              // table holding only the nt entry, counts 1 of 2 and forces a new download.
              if(prereqSourcesFound != prereqSources.size()) {
                log("Existing version of " + depFeName + " is out of date.");
                return true;
          	  }
          	return false;
          }
         }
        }
       }
      
    
    
    /**
     * @param waitLogged
     * @param feDepDownloadTable
     * @param feInfo
     * @param depsToDownload
     * @throws IOException
     */
    protected void downloadDependencyFes(boolean waitLogged,
                                         BuildLocationTable feDepDownloadTable,
    									 			               FEInfo feInfo,
    									 			               Set depsToDownload) 
    									 			      throws IOException
    {
		  
	// Built once per call so checkLocalPrebuild can see every entry chosen for each FE.
	Map feDepDownloadTableMap = getFeDepDownloadTableMap(feDepDownloadTable);
		  
	for(Iterator i = feDepDownloadTable.iterator(); i.hasNext();){
	    BuildLocationTableEntry feDepToDownloadEntry = (BuildLocationTableEntry) i.next();
		String depFeName = feDepToDownloadEntry.getFeName();
		String depFePlatform = feDepToDownloadEntry.getPlatform();
		String depFeLevel = feDepToDownloadEntry.getLevel();
		String depFeRemotePath = feDepToDownloadEntry.getRemotePath();
		Date depFeBuildDate = feDepToDownloadEntry.getBuildDate();
		FEVersion depFeVersion = feDepToDownloadEntry.getVersion();
		
		// Entries already downloaded in this run are skipped, and their names are not removed from
		// this set here.
		if(_downloadedFeIds.contains(depFeName+"."+depFePlatform+"."+depFeLevel)){
		  continue;
		}

        log("Found suitable FE to match " + depFeName, Project.MSG_VERBOSE);
        
        
        // Logged only when the caller passes true; downloadDependencies declares the flag false
        // just before each call.
        if(waitLogged)
        	log("Waiting stopped:  "+new Date(System.currentTimeMillis()));

        // All entries for the same FE share one local directory, whatever their platform or level.
        File localDownloadDir = getLocalFeDownloadDir(depFeName);
        String feId = 
               depFeName+"."+depFePlatform+"."+depFeLevel;
        boolean doDownload;
        
        // The current FE is checked even when no local directory exists, because in self mode
        // checkLocalPrebuild replaces a container that lacks prereq_source.xml.
        if(depFeName.equals(feInfo.getName())){ 
        	//download self
        	doDownload = 
        		  checkLocalPrebuild(feDepToDownloadEntry, 
                                             localDownloadDir,
                                             feDepDownloadTableMap);
                     
            if(doDownload){   	
              log("Downloading self --> "+depFeName);
              // The old container is wiped before the new archive lands in it. unzip then runs on
              // its own thread, so prereq_source.xml is written while extraction may still be
              // running.
              removeDir(localDownloadDir);
              downloadFE(depFeRemotePath,localDownloadDir,"fe.zip");
              unzip(localDownloadDir.getAbsolutePath(),"fe.zip",false);
              generatePrereqSourceXml(localDownloadDir,feDepToDownloadEntry);
              if(_includeSource)
                downloadFeSource(depFeName, depFeRemotePath, localDownloadDir);
        
              _downloadedFeIds.add(feId);
            }          
            // The name leaves the set whether or not a download was needed, since a current local
            // copy also satisfies it.
            depsToDownload.remove(depFeName);
            continue;
        } 
        else { //download prereq
          doDownload = false;
		  
		  // A missing directory leaves nothing local to check, so it is created and filled without
		  // consulting prereq_source.xml.
		  if(!localDownloadDir.exists()){
			localDownloadDir.mkdirs();
			doDownload = true;
		  }
		  else {
        	doDownload = checkLocalPrebuild(feDepToDownloadEntry,
        			                           localDownloadDir,
                                               feDepDownloadTableMap);  
            // A stale or unverifiable local copy is deleted whole; downloadFE recreates the
            // directory.
            if(doDownload)
              removeDir(localDownloadDir);
		  }
		  
		  if(doDownload){
            downloadFE(depFeRemotePath,localDownloadDir,"fe.zip");
            unzip(localDownloadDir.getAbsolutePath(),"fe.zip",false);
            File buildContentsFile = new File(project.getBaseDir(),"build_contents.xml");
            log("Adding dependency to Build Contents Report");
            generatePrereqSourceXml(localDownloadDir,feDepToDownloadEntry);
            if(_includeSource)
              downloadFeSource(depFeName, depFeRemotePath, localDownloadDir);
            _downloadedFeIds.add(feId);
	      }
           depsToDownload.remove(depFeName);
	     }
       }//end for	  
    }


	/**
	 * @param depFeName
	 * @param depFeRemotePath
	 * @param localDownloadDir
	 */
	protected void downloadFeSource(String depFeName, String depFeRemotePath, File localDownloadDir)
	{
		try{
		  // The source archive prebuild.zip comes from the same remote build directory and is left
		  // zipped. Any failure, including the BuildException from downloadFE, is only logged.
		  downloadFE(depFeRemotePath,localDownloadDir,"prebuild.zip");
		}
		catch(Exception e){
		log("Unable to download source for FE ["+depFeName+"]. "+e.getMessage());
		}
	}


	/**
	 * @param localDownloadDir
	 * @param feDepToDownloadEntry
     * @throws IOException
	 */
	protected void generatePrereqSourceXml(File localDownloadDir, BuildLocationTableEntry feDepToDownloadEntry) throws IOException
	{		  
		String depFePlatform = feDepToDownloadEntry.getPlatform();
		String depFeLevel = feDepToDownloadEntry.getLevel();
		String depFeRemotePath = feDepToDownloadEntry.getRemotePath();
		Date depFeBuildDate = feDepToDownloadEntry.getBuildDate();
		FEVersion depFeVersion = feDepToDownloadEntry.getVersion();
		
		
		File newPrereqSource = new File(localDownloadDir,"prereq_source.xml");
		// Records where this copy came from: level, platform, build date, version, remote path,
		// and the build label current at download time, which checkLocalPrebuild and
		// localPrebuildMatches compare in later runs.
		PrereqSourceInfo prereqSourceInfo = new PrereqSourceInfo(newPrereqSource.getAbsolutePath());
		prereqSourceInfo.addSource(depFeLevel,
								   depFePlatform,
								   depFeBuildDate,
								   depFeVersion,
								   "",
								   depFeRemotePath,
								   _currentBuildLabel);			
		// The XML is written to the same prereq_source.xml path the info was created from.
		FileOutputStream out = new FileOutputStream(new File(localDownloadDir,"prereq_source.xml"));
		prereqSourceInfo.writeXML(out);
		out.close();
	}


	/**
     * @param depFeName
     * @return the local directory the FE is downloaded to
     */
    protected File getLocalFeDownloadDir(String depFeName)
    {
        File localDownloadDir = null;
        
        // The first entry of alt.fe.containers takes precedence over the project's FE container;
        // for example, /work/a,/work/b puts FE x in /work/a/x.
        String altFeContainers = project.getProperty("alt.fe.containers");
        
        if(null != altFeContainers) {
          Vector altFeCntrDirs = StringUtil.toVector(altFeContainers,",");
          String dir = (String)altFeCntrDirs.get(0);
          localDownloadDir = new File(dir,depFeName);
        }
        
        if(null == localDownloadDir) {
          String feRoot = FETools.getFeContainer(project);
          localDownloadDir = new File(feRoot,depFeName);
        }
        return localDownloadDir;
    }


    /**
     * @param dir
     */
    protected void removeDir(File dir) throws IOException
    {
    	// Deletes depth-first so each directory is empty before its own delete. Failed deletes are
    	// not reported, and a null or missing directory is ignored.
    	if(null != dir && dir.exists()) {
    	  String[] list = dir.list();
    	  if(null != list) {
    	    for (int i = 0; i < list.length; i++){ 
    		  String s = list[i];
    		  File f = new File(dir,s);
    		  if(f.isDirectory()){
    		    removeDir(f);
    		  }
    		  else {
    		    f.delete();
          	  }
    	    }      
    	  }
          dir.delete();

    	}
    }


    /**
     * Checks each dependency of feInfo for a level override property.
     * A dependency without a platform is checked for a per-platform
     * override first and then for a platform-independent one. If there
     * is an override, the dependency is replaced by a new one with the
     * overridden level.
     * 
     * @param feInfo
     * @return Vector - the dependencies with overrides applied
     */
    private Vector checkFeDepInfosForLevelOverrides(FEInfo feInfo)
    {
    	Vector feDependencyInfos = feInfo.getFEDependencies();
    	Vector newDependencies = new Vector();

    	for (Iterator i = feDependencyInfos.iterator(); i.hasNext();) 
    	{
          FEDependencyInfo fedi = (FEDependencyInfo) i.next();
          boolean overrideFedi = false;

          // A platform-less dependency can fan out. For FE core and dependency util, each of
          // fe.dep.nt.core.util.level through fe.dep.hpux.core.util.level that is set adds its own
          // platform-specific dependency.
          if (fedi.getPlatform() == null) 
          {
        	// look at all platforms
        	for (int j = 0; j < PLATFORM_LIST.length; j++) 
        	{
        	  // Get the override property
        	  String levelProp = "fe.dep." + PLATFORM_LIST[j]
        			+ "." + feInfo.getName() + "."
        			+ fedi.getName() + ".level";

        	  String level = project.getProperty(levelProp);

              if (level != null) {
        	    log("Overriding " + fedi.getName());
			    overrideFedi = true;

			    // A named level type keeps only the type. A specified level keeps the string, so
			    // the later narrowing filters by that exact level.
			    int levelType = FEInfo.convertBuildLevel(level);

			    // a specified level keeps the level string itself
			    if (levelType == BuildConstants.BUILD_LEVEL_SPECIFIED)
			      newDependencies.add(new FEDependencyInfo(fedi
						.getName(), fedi.getVersion(), level,
						PLATFORM_LIST[j]));
			    else
				  newDependencies.add(new FEDependencyInfo(fedi
							.getName(), fedi.getVersion(),
						levelType, PLATFORM_LIST[j]));   				
        	  }
          	}

        	// The platform-free fe.dep.core.util.level is checked only when no platform property
        	// applied, and its result keeps a null platform.
        	if (!overrideFedi) {
              String levelProp = "fe.dep." + feInfo.getName() + "."
							 + fedi.getName() + ".level";

			  String level = project.getProperty(levelProp);

			  if (level != null) {
			    log("Overriding " + fedi);
				overrideFedi = true;

				int levelType = FEInfo.convertBuildLevel(level);

				if (levelType == BuildConstants.BUILD_LEVEL_SPECIFIED)
				  newDependencies.add(new FEDependencyInfo(fedi
							.getName(), fedi.getVersion(), level, null));
				else
				  newDependencies.add(new FEDependencyInfo(fedi
							.getName(), fedi.getVersion(), levelType, null));    					
              }
        	}
          } else {
            // A dependency with its own platform looks only at its own fe.dep.<platform> property.
            String levelProp = "fe.dep." + fedi.getPlatform() + "."
						+ feInfo.getName() + "."
						+ fedi.getName() + ".level";

			String level = project.getProperty(levelProp);

			if (level != null) {
			  log("Overriding " + fedi);
			  overrideFedi = true;

			  int levelType = FEInfo.convertBuildLevel(level);

			  if (levelType == BuildConstants.BUILD_LEVEL_SPECIFIED)
			    newDependencies.add(new FEDependencyInfo(fedi
							.getName(), fedi.getVersion(), level, fedi
							.getPlatform()));
			  else
			  	newDependencies.add(new FEDependencyInfo(fedi
							.getName(), fedi.getVersion(), levelType, fedi
							.getPlatform()));
			}
          }

          // Without an override the original info is kept. The returned Vector is new, so
          // appending the self dependency later leaves feInfo's list unchanged.
          if (!overrideFedi)
            newDependencies.add(fedi);
    	}
    	return newDependencies;
    }


    /**
     * Narrow the build location table down to the entries that satisfy
     * the dependencies of feInfo.
     * @param feInfo
     * @return BuildLocationTable - the entries to download
     */
    public BuildLocationTable getFeDependencyDownloadTable(FEInfo feInfo)
    {
        BuildLocationTable feDownloadTable = new BuildLocationTable();
        BuildLocationTable tmpTable;
        int level;
        Vector feDependencies = checkFeDepInfosForLevelOverrides(feInfo);
        // The self dependency asks for the latest build on any platform, using the FE's own
        // version.
        if (_downloadSelf) {
          FEDependencyInfo selfDepInfo = 
    	     new FEDependencyInfo(feInfo.getName(),feInfo.getVersion(),BuildConstants.BUILD_LEVEL_LAST,null);
			  feDependencies.add(selfDepInfo);
        }
        
        Iterator i = feDependencies.iterator();
        while(i.hasNext()){
            FEDependencyInfo feDependencyInfo = (FEDependencyInfo)i.next();

			// Disabled dependencies contribute no entries.
			if (feDependencyInfo.isDisabled(project))
				continue;
            
            // Filters apply in this order: name ignoring case, specified level, platform, then
            // version. Each filter returns a new table sharing the entry objects.
            tmpTable = _buildLocationTable.getTableByFE(feDependencyInfo.getName());
			log("FENAME : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);
			if(feDependencyInfo.isLevelSpecified())
			    tmpTable = tmpTable.getTableByLevel(feDependencyInfo.getSpecifiedBuildLevel());
			log("LEVEL : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);

			if(feDependencyInfo.getPlatform()!=null)
                tmpTable = tmpTable.getTableByPlatform(feDependencyInfo.getPlatform());
			log("PLATFORM : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);

			// Versions are compared with FEVersion.areVersionCompatible, passing the entry's
			// version first and the requested one second.
			tmpTable = tmpTable.getTableByVersion(feDependencyInfo.getVersion());
			log("VERSION : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);

			// For a level type, the good and committed filters apply as the type demands. The
			// latest-dated remaining entry then picks the level, and every entry with that level
			// is kept. For example, with x/nt at level A and x/nt and x/aix at a newer level B,
			// both B entries are kept.
			if(!feDependencyInfo.isLevelSpecified()){
				level = feDependencyInfo.getBuildLevel();
			
				// level types that require a good build
				if(level == BuildConstants.BUILD_LEVEL_LAST_GOOD ||
				level == BuildConstants.BUILD_LEVEL_LAST_GOOD_COMMITTED){
				tmpTable = tmpTable.getGood();
				log("GOOD : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);
				}

				// level types that require a committed build
				if(level == BuildConstants.BUILD_LEVEL_LAST_COMMITTED ||
				level == BuildConstants.BUILD_LEVEL_LAST_GOOD_COMMITTED ){
				tmpTable = tmpTable.getTableByCommitted("committed");
				log("COMMITTED : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);
				}

				BuildLocationTableEntry entry = tmpTable.getLast();

				// Nothing left after the filters means this dependency adds no entries, and its
				// name stays in the caller's set unless the override step supplies one.
				if(entry == null)
				continue;

				tmpTable = tmpTable.getTableByLevel(entry.getLevel());
				log("DATE : narrowed down feDownloadTable to \n" + tmpTable, Project.MSG_DEBUG);
			}
                
            // add all new entries to feDownloadTable
             Iterator e = tmpTable.iterator();
             while(e.hasNext()){
                 BuildLocationTableEntry entry = (BuildLocationTableEntry)e.next();
                 		// avoid duplicates
                 		if(!feDownloadTable.contains(entry)){
                 			// contains compares by identity, since BuildLocationTableEntry does
                 			// not override equals, so an entry reached through two dependencies is
                 			// added once.
                 			feDownloadTable.addEntry(entry);
                 		}
                 }
         }
        
        

        return feDownloadTable;
    }

    
    private Vector locateDependencyBuildFitnessDirs(Set depsToDownload) {
        
        Vector depFitnessDirs = new Vector();
        String repositoryFilename = null;
        
        try{

            log("Attempting to locate build fitness files in "+ _ftpClient.printWorkingDirectory());
            // Lists the working directory left by processRemoteBuildLabel, normally
            // <label>/repository or the base directory.
            FTPFile[] repositoryContents = _ftpClient.listFiles();
            if(repositoryContents != null){
                for(int i=0; i< repositoryContents.length; i++){
                    FTPFile repositoryFile = repositoryContents[i];
                    repositoryFilename = repositoryFile.getName();
                    String feName = repositoryFilename;
                                        
                    // Only entries named exactly like a wanted FE are searched, case-sensitively.
                    // The previous directory is restored afterwards so the relative names in the
                    // listing keep resolving.
                    if((repositoryFile.isSymbolicLink() || repositoryFile.isDirectory()) && depsToDownload.contains(feName)){
                       String prevDir = _ftpClient.printWorkingDirectory();
                        _ftpClient.changeWorkingDirectory(repositoryFilename);
   
                        log("Locating build_fitness.xml in remote directory [ "
								                 + _ftpClient.printWorkingDirectory()
								                 + " ]",
								                 Project.MSG_DEBUG);
                        
                        Vector bfFiles = locateBuildFitness(0);
                        depFitnessDirs.addAll(bfFiles);
                        _ftpClient.changeWorkingDirectory(prevDir);
                    }
                    else if(repositoryFilename.equals("build_fitness.xml")){
                        // A build_fitness.xml directly in this directory is recorded as well.
                        depFitnessDirs.add(_ftpClient.printWorkingDirectory());
                    }
                }
            }
            
        }
        catch(IOException e){
            // An IOException ends the scan and returns the directories found so far.
            log("Warning -> exception while locating build fitness for [ "
								+ repositoryFilename + " ]");
            e.printStackTrace();
        }        
        
        return depFitnessDirs;
    }   
    
    /**
     * Recurse through the build stream hierarchy looking for
     * build fitness files
     * @param depth - The current depth of the recursion
     * @return Vector - The updated locations of BF xmls
     */
    public Vector locateBuildFitness(int depth) {
        Vector depFitnessDirs = new Vector();

        // Depth 4 is the deepest level listed; the guard below returns an empty result for
        // anything deeper.
        try {
            // Stop the recursion if it has gone too deep
            if (depth > 4) {
                log("Stopping after depth " + depth + " in "
										+ _ftpClient.printWorkingDirectory(),
							Project.MSG_DEBUG);
							            
                return depFitnessDirs;
            }

            FTPFile[] files = _ftpClient.listFiles();
            if (files == null) {
							
							   log("Stopping after depth " + depth + " in "
										+ _ftpClient.printWorkingDirectory() + ".  Directory empty.",
								Project.MSG_DEBUG);
							
                return depFitnessDirs;
            }
            
            for (int i = 0; i < files.length; i++) {
            		// The search descends only into daily and test at depth 0, into every
            		// directory at depths 1 and 2, only into zipper at depth 3, and not at all
            		// from depth 4. For example, <fe>/daily/a/b/zipper/build_fitness.xml is
            		// reached at depth 4 and recorded as <fe>/daily/a/b/zipper.
            		if(files[i].isDirectory()) {
                	// Based off of the build stream hierarchy, enumerate the
                	// directories that we want to search through recursively
                    if((depth == 0 && !files[i].getName().equals("daily") && !files[i].getName().equals("test")) ||
                    			depth == 4 ||
                    			(depth == 3 && !files[i].getName().equals("zipper"))) {
						log("Stopping after depth " + depth + " in "
								+ _ftpClient.printWorkingDirectory(),
								Project.MSG_DEBUG);
                	    
             		} else {                    
                        String tmpLocation = _ftpClient.printWorkingDirectory();                        
                        // The working directory is saved and restored around each descent, so the
                        // loop's remaining names resolve in the right place.
                        _ftpClient.changeWorkingDirectory(files[i].getName());
                        
                        String spacer = "";
                        for(int d=0; d<depth; d++){
                        		spacer += "    ";
                        }
                        log("Recursing into " + spacer + files[i].getName(), Project.MSG_DEBUG);
                    
                    	depFitnessDirs.addAll(locateBuildFitness(depth + 1));
                    	_ftpClient.changeWorkingDirectory(tmpLocation);
                	}
            		} else {
                    // A fitness file is recorded at whatever depth it is listed, not only at the
                    // deepest level.
                    if (files[i].getName().equals("build_fitness.xml")) {                        
                   		depFitnessDirs.add(_ftpClient.printWorkingDirectory());
                	}
            	}            
        	}
        } catch (IOException e) {
			e.printStackTrace();
        }
        
        return depFitnessDirs;
    }
    
    public void populateBuildLocationTable(Vector buildFitnessDirs){
        // For each directory, retrieve build_fitness.xml and build_contents.xml
        // and add an entry to the build location table.
        try {
            for(int i=0; i< buildFitnessDirs.size(); i++){
                String buildFitnessDir = (String)buildFitnessDirs.get(i);                
                File tmpFile = File.createTempFile("build","fitness");
                // build_fitness.xml is fetched by absolute path into a temp file, which is parsed
                // and then deleted.
                _ftpClient.changeWorkingDirectory(buildFitnessDir);
                OutputStream tmpStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
                _ftpClient.retrieveFile(buildFitnessDir+"/"+"build_fitness.xml", tmpStream);
                tmpStream.flush();
                tmpStream.close();
                BuildFitnessInfo fitnessInfo = new BuildFitnessInfo(tmpFile.getAbsolutePath());
                tmpFile.delete();
                

                tmpFile = File.createTempFile("build", "contents");
                _ftpClient.changeWorkingDirectory(buildFitnessDir);        
                tmpStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
                // build_contents.xml supplies name, level and version. A report without a level
                // marks an incomplete build, which gets no table entry.
                _ftpClient.retrieveFile(buildFitnessDir+"/"+"build_contents.xml", tmpStream);
                tmpStream.flush();
                tmpStream.close();
                
                if (tmpFile.exists()) {
                    BuildContentsReport bcr = new BuildContentsReport(tmpFile);
                    tmpFile.delete();
                                        
                    // Attempt to handle the case of uncompleted builds.  Just
                    // skip the adding of an entry to the table if bcr property
                    // level doesn't exist.
                    if (bcr.getLevel() != null) {
                        // The recorded location is the working directory after the change, which
                        // addBuildLocationTableEntry splits into platform and commit state.
                        addBuildLocationTableEntry(_ftpClient.printWorkingDirectory(),fitnessInfo,bcr);
                    }
                }
            }
        }
        catch(IOException e){
            // An IOException stops processing of the remaining directories; entries already added
            // stay.
            e.printStackTrace();
        }    
    }
    
    /**
     * 
     * @param repsitoryFeDir
     * @param bfi
     * @param bcr
     */
    protected void addBuildLocationTableEntry(String repsitoryFeDir, BuildFitnessInfo bfi, BuildContentsReport bcr)
    {     
            File path = new File(repsitoryFeDir);
            
            // The path is read from the bottom up: the build directory's parent is the platform,
            // its parent the build type, and the next parent decides commit state. For
            // <fe>/daily/a/b/zipper, the platform is b and the state is uncommitted; a test
            // ancestor gives committed, and anything else gives unknown.
            path = path.getParentFile();
            String platform = path.getName();
            path = path.getParentFile();
            String buildType = path.getName();
            path = path.getParentFile();
            String committed = "unknown";
            
            if(path.getName().equals("daily"))
                committed = "uncommitted";
            else if(path.getName().equals("test"))
                committed = "committed";
            
            
            String level = bcr.getLevel();
            String version = bcr.getVersion();
            String feName = bcr.getName();

            // An entry counts as good only when the fitness status equals FE_FITNESS_QUALITY_GOOD,
            // which is the flag getGood filters on.
            BuildLocationTableEntry entry = 
                new BuildLocationTableEntry(feName,
                                            platform,
                                            level,
                                            new FEVersion(version),
                                            committed,
                                            bfi.getBuildStatus()==BuildConstants.FE_FITNESS_QUALITY_GOOD,
                                            bfi.getDate(),
                                            repsitoryFeDir);
            _buildLocationTable.addEntry(entry);
            
                
    }
    
    /*
     * Retrieves fileName from the remote path into toDir.
     */
    protected void downloadFE(String path, File toDir, String fileName)
    {
        // Creates the target directory when missing so the output file can be opened.
        if(!toDir.exists())
            toDir.mkdirs();
        
        try {
            
            
            log("");
            log("/////////////////////////////////////////////////////////////////////////////");
            log("// Downloading FE [ " + fileName + " ] from [ " + path + " ] to [ " + toDir + " ]");
            log("/////////////////////////////////////////////////////////////////////////////");
            log("");
            // The archive is fetched by its bare name after changing into the remote path.
            _ftpClient.changeWorkingDirectory(path);            
           	File toFile = new File(toDir, fileName);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile));
            boolean success;
            success = _ftpClient.retrieveFile(fileName, out);
            // A false result means the file was not retrieved; the partial local file is closed
            // and deleted before the task fails.
            if(!success){
            	out.flush();
            	out.close();
            	toFile.delete();
            	throw new BuildException("File [ " + fileName + " ] does not exist " +
                						 "in the following location [ " + path+ " ].");
            }
            out.flush();
            out.close();

        }
        catch (IOException e) {
            // IO errors become a BuildException, which stops the whole task rather than just this
            // FE.
            throw new BuildException("Error while retrieving " + fileName + " from " + path +
                                     ":  " + e.getMessage());
        } 
    }

    /**
     * @param path
     * @param file
     * @param protectExistingFiles
     */
    protected void unzip(String path, String file, boolean protectExistingFiles) {
		
		// rename the zip file after the unzip thread count to avoid
		// conflicts during multiple downloads
		File fileToUnzip = new File(path, file);
		// Each archive is renamed from the current thread count: the first fe.zip becomes 0.zip
		// and the next 1.zip. A later fe.zip download into the same directory therefore cannot
		// clash with one still being extracted.
		File newZip = new File(path, Integer.toString(_unzipThreads.size()) + ".zip");
		fileToUnzip.renameTo(newZip);
		fileToUnzip = null;

		WSUnZip unzipTask = new WSUnZip();
		unzipTask.setDest(new File(path));
		unzipTask.setSrc(newZip);
		unzipTask.setProject(project);
		unzipTask.setOverwrite(false);
		unzipTask.setTaskName(getTaskName());
		log("Extracting FE [ " + file + " ] to [ " + path + " ]");
		
		
		// The thread is tagged with the renamed zip's path; downloadDependencies later joins the
		// thread and deletes that file.
		TaskThread unzipThread = new TaskThread(unzipTask, newZip.getAbsolutePath());
		unzipThread.launch();		
		_unzipThreads.add(unzipThread);
    }
    
	/**
     * 
     * @param server
     * @param userid
     * @param pass
     * @return true if the server accepted the login
     * @throws IOException
     */
    protected boolean connect(String server, String userid, String pass)
    																throws IOException {
        log("Attempting to connect to " + server, Project.MSG_DEBUG);
        // USER and PASS are sent separately, and only the reply to the last command is judged.
        // FTPReply.isPositiveCompletion accepts 2xx codes, so 230 succeeds, while 530 disconnects
        // and returns false.
        _ftpClient.connect(server);
        
		String replyString = _ftpClient.getReplyString();
		if (null != replyString) {
			log(replyString, Project.MSG_DEBUG);
	    }        
        _ftpClient.user(userid);
        _ftpClient.pass(pass); 
        
        int reply = _ftpClient.getReplyCode();

        if (!FTPReply.isPositiveCompletion(reply)) {
            _ftpClient.disconnect();
            log("FTP server refused connection.", Project.MSG_ERR);
            return false;
        }
        else if (_ftpClient.isConnected()) {
							log("Connected", Project.MSG_DEBUG);
		}
        			    
        return true;                
    }        
    

    /**
     * One build found in the repository: FE name, platform, level, version, commit state
     * (committed, uncommitted or unknown), fitness, build date, and the remote directory to
     * download from. It does not override equals, so tables compare entries by identity.
     */
    class BuildLocationTableEntry
    {        
        private String fename;
        private String platform;
        private String level;
        private FEVersion version;
        private String committed;
        private Date buildDate;
        private boolean isGood = false;
        private String remotePath;
        
        public BuildLocationTableEntry(String feNm, 
                                       String pltFrm, 
                                       String lvl, 
                                       FEVersion vrsn, 
                                       String cmtd, 
                                       boolean isGd, 
                                       Date bldDte,
                                       String rmtPath) {  
            
            fename = feNm;
            platform = pltFrm;
            level = lvl;
            version = vrsn;
            committed = cmtd;
            buildDate = bldDte;
            isGood = isGd;
            remotePath = rmtPath;
        }

        public boolean isGood() {
            return isGood;
        }

        public String getFeName() {
            return fename;
        }

        public String getPlatform() {
            return platform;
        }

        public String getLevel() {
            return level;
        }
        
        public FEVersion getVersion() {
            return version;
        }
        
        public String getCommitted() {
            return committed;
        }
        
        public Date getBuildDate() {
            return buildDate;
        }
        
        public String getRemotePath() {
            return remotePath;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
			// Tab-separated, for the debug dumps of the tables; version and remote path are left
			// out.
			StringBuffer buffer = new StringBuffer();
			buffer.append(fename);
			buffer.append('\t');
	        buffer.append(platform);
	        buffer.append('\t');
	        buffer.append(level);
	        buffer.append('\t');
	        buffer.append(committed);
	        buffer.append('\t');
	        buffer.append(isGood);
	        buffer.append('\t');
	        buffer.append(buildDate);
	        return buffer.toString();
        }
    }
    /**
     * An ordered list of entries with filters that each build a new table sharing the same entry
     * objects; a filter leaves its source table unchanged.
     */
    class BuildLocationTable
    {
        ArrayList tableEntries = null;
        public BuildLocationTable()
        {
           tableEntries = new ArrayList();
        }
        public BuildLocationTable(int initialSize)
        {
            tableEntries = new ArrayList(initialSize);
        }
        public void addEntry(BuildLocationTableEntry entry){
            tableEntries.add(entry);
        }
        
        public void removeEntry(BuildLocationTableEntry entry){
            tableEntries.remove(entry);
        }
        
        public void clear() {
        	tableEntries.clear();
        }
          
        public boolean contains(Object elem){
            return tableEntries.contains(elem);
        }
        
        /**
         * The platform, FE name, level and commitment filters all compare ignoring case.
         */
        public BuildLocationTable getTableByPlatform(String platform){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getPlatform().equalsIgnoreCase(platform))
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }

        public BuildLocationTable getTableByFE(String feName){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getFeName().equalsIgnoreCase(feName))
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }

        public BuildLocationTable getTableByLevel(String level){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getLevel().equalsIgnoreCase(level))
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }
        
        public BuildLocationTable getTableByVersion(FEVersion version){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(FEVersion.areVersionCompatible(entry.getVersion().toString(),version.toString()))
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }
        
        public BuildLocationTable getTableByCommitted(String committed){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getCommitted().equalsIgnoreCase(committed))
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }
        
        public BuildLocationTable getGood(){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.isGood())
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }
        
        /**
         * Returns the entry with the latest build date, or null when the table is empty; ties keep
         * the earlier entry because after is strict.
         */
        public BuildLocationTableEntry getLast(){
            if(tableEntries.size()<1) return null;
            BuildLocationTableEntry toReturn = (BuildLocationTableEntry)tableEntries.get(0);
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getBuildDate().after(toReturn.getBuildDate()))
                    toReturn = entry;
            }
            return toReturn;
        }
        
        /**
         * Keeps only the entries whose build date equals the given one exactly.
         */
        public BuildLocationTable getTableByDate(Date date){
            BuildLocationTable toReturn = new BuildLocationTable();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                if(entry.getBuildDate().compareTo(date)==0)
                    toReturn.addEntry(entry);
            }
            return toReturn;
        }
        
        public String toString(){
            StringBuffer toReturn = new StringBuffer();
            for(Iterator i = tableEntries.iterator(); i.hasNext();){
                BuildLocationTableEntry entry = (BuildLocationTableEntry)i.next();
                toReturn.append(entry);
                toReturn.append('\n');
            }
            return toReturn.toString();
        }
        
        public Iterator iterator() {
          return tableEntries.iterator();
        }
    }


	/**
	 * Adds the current FE to the download list and switches checkLocalPrebuild into label
	 * comparison.
	 */
	protected boolean _downloadSelf = false;
    /**
     * Attempts per server or directory: the FTP loop allows _retryCount attempts, and the
     * filesystem loop allows one more.
     */
    protected int _retryCount = 1;
	/**
	 * Update mode fetches even dependencies already present locally, then keeps or replaces each
	 * one by build label.
	 */
	protected boolean _updateFes = false;
    /**
     * When true, the attempt count no longer limits the retry loops. They continue until a call
     * succeeds or, with a non-negative _serverTimeout, until _timeout elapses.
     */
    protected boolean _retryIndefinitely;

    
    public void setDownloadSelf(boolean downloadSelf){
            _downloadSelf = downloadSelf;
    }
    
    public void setServerList(String serverList){
        _serverList = serverList;
    }
    
    public void setPasswordList(String passwords){
        _passwordList = passwords;
    }
    
    public void setLoginList(String logins){
        _loginList = logins;
    }
    
    public void setRemoteDirectoryList(String directories){
        _remoteDirList = directories;
    }
    
    /**
     * The value is stored as given even when negative; a negative count lets neither retry loop
     * make an attempt unless retrying indefinitely.
     */
    public void setRetryCount(int _retryCount)
    {
        this._retryCount = _retryCount;
        if(_retryCount < 0)
            log("retrycount must be positive.  Defaulting to 0",Project.MSG_WARN);
    }   
    
    /**
     * Seconds are converted to milliseconds, so 90 becomes 90,000. A negative value stays negative
     * and disables the time check.
     */
    public void setServerTimeout(int timeout)
    {
        _serverTimeout = timeout * 1000;
        if(timeout < 0)
            log("timeout must be positive.  Defaulting to none",Project.MSG_WARN);
    }
    
    public void setRetryIndefinitely(boolean ri){
        _retryIndefinitely = ri;
    }    
    
    public void setUpdate(boolean ud) {
        _updateFes = ud;
	}
    
    /**
     * Also fetches each FE's prebuild.zip into its container, next to the unpacked archive.
     */
    public void setIncludeSource(boolean b) {
        _includeSource = b;
    }
}
