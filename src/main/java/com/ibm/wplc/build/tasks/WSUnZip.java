/*
 * Ant expand task that unpacks a zip and restores the Unix permissions and symbolic links recorded
 * for its entries. The setters pass the same source, destination, verbose and overwrite values
 * both to the inherited Expand task and to a UnixZip helper. execute first builds a ZipIndex of
 * per-entry metadata. It then runs either the helper's external unzip or the inherited expansion,
 * which calls the overridden expandFile for each archive. expandFile writes entries, recreates
 * links and fills _filesToPermission; execute applies those permissions once extraction is done,
 * and can then delete the zip.
 */
package com.ibm.wplc.build.tasks;

import com.ibm.wplc.build.utils.FileOrder;
import com.ibm.wplc.build.utils.PlatformHelper;
import com.ibm.wplc.build.utils.TimeStampHelper;
import com.ibm.wplc.build.utils.UnixZip;
import com.ibm.wplc.build.utils.ZipEntryMetaData;
import com.ibm.wplc.build.utils.ZipIndex;
import com.ibm.ws.io.ExtFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.StreamPumper;
import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.util.FileUtils;

public class WSUnZip extends Expand{
	
	/**
	 * Gets the same src, dest, verbose and overwrite values as the superclass, and is used only on
	 * the external-unzip path in execute.
	 */
	private UnixZip _unixZipper = new UnixZip();
	/**
	 * Own copy of the added patternsets, because expandFile re-applies them when choosing which
	 * extracted files get permissions.
	 */
	private Vector _patternsets = new Vector();

	protected File _wsZipFile; 
	protected File _wsDestDir;
	protected boolean _verbose = false;
	protected boolean _overwrite = true;
	protected boolean _cleanUp = false;
	
	/**
	 * Built in execute; while it is null, expandFile looks up no metadata, so nothing is recorded
	 * for permissions.
	 */
	protected ZipIndex _index = null;
	/**
	 * Maps an absolute extracted path to its metadata. expandFile fills it and execute reads it
	 * only after extraction, so permissions are set on files that are already fully written.
	 */
	protected Hashtable _filesToPermission = null;
	
	protected long _startTime = 0;
	protected long _endTime = 0;
	protected boolean _logTimes = false;
	public WSUnZip() {
		super();
	}

	public void setSrc(File src){
		super.setSrc(src);
		_wsZipFile = src;
		_unixZipper.setZipfile(src);		
	}
	
	public void setDest(File dest){
		super.setDest(dest);
		_wsDestDir = dest;
		_unixZipper.setDestdir(dest);
	}
	
	public void setVerbose(boolean verbose){
		_verbose = verbose;
		_unixZipper.setVerbose(verbose);
	}
	
	public void setCleanup(boolean cleanup){
		_cleanUp = cleanup;
	}
	
	public void setOverwrite(boolean overwrite){
		super.setOverwrite(overwrite);
		_overwrite = overwrite;
		_unixZipper.setOverwrite(overwrite);
	}
	/**
	 * Adds timestamped start and finish lines with the total time; while it is on, expandFile
	 * skips its own start line.
	 */
	public void setTimestamp(boolean b){
		_logTimes = b;
	}
	
	public void addPatternset(PatternSet patternset) {
		super.addPatternset(patternset);
		_patternsets.addElement(patternset);
	}
	
	public void execute()throws BuildException {
		_startTime = System.currentTimeMillis();
		if(_logTimes)
			log("Expanding " + _wsZipFile.getAbsolutePath() + " [" + TimeStampHelper.format(_startTime) + "]");
		_filesToPermission = new Hashtable();
		try{
			// expandFile consults this index for every entry, so it must exist first; any failure
			// reading it aborts the build.
			_index = new ZipIndex(_wsZipFile,_verbose);
		}
		catch(Exception exp){
			throw new BuildException(exp, getLocation());
		}
		// The external unzip is tried only on non-Windows hosts without ExtFile. The map stays
		// empty there, because expandFile records entries only when ExtFile is available.
		if (!PlatformHelper.isWindows() && !ExtFile.isExtendedFunctionalityAvailable()) {
			_unixZipper.setProject(this.getProject());
			if (_unixZipper.isUnzipProgramInstalled()) {					
				_unixZipper.executeUnzip();
			}
			else {
				super.execute();
			}
		}
		else {
			// The inherited expansion calls expandFile below; without ExtFile the map stays empty
			// and only the no-permissioning message is logged.
			super.execute();
			//sort the file names in descending order before restoring permissions
			if(_filesToPermission.isEmpty()){
				log("no files needed permissioning",Project.MSG_INFO);
			}
			else{
				String[] fileNames = new String[_filesToPermission.size()];
				fileNames = (String[])_filesToPermission.keySet().toArray(fileNames);
				fileNames = FileOrder.sortDescending(fileNames);
				for(int i=0;i<fileNames.length;i++){
					ZipEntryMetaData metaData = (ZipEntryMetaData)_filesToPermission.get(fileNames[i]);
					
					if(metaData == null){
						log("Data for file: [" + fileNames[i] + "] was null",Project.MSG_WARN);
					}
					else{
						if(ExtFile.isExtendedFunctionalityAvailable()){
							try{
								log("Setting permissions on file: " + fileNames[i],Project.MSG_DEBUG);
								log("File listed as symlink:      " + metaData.isSymlink(),Project.MSG_DEBUG);
								log("File listed as directory:    " + metaData.isDirectory(),Project.MSG_DEBUG);
								log("File user perms are:         " + metaData.getUserPermissions(),Project.MSG_DEBUG);
								log("File group perms are:        " + metaData.getGroupPermissions(),Project.MSG_DEBUG);
								log("File world perms are:        " + metaData.getWorldPermissions(),Project.MSG_DEBUG);
								ExtFile extFile = new ExtFile(fileNames[i]);
								extFile.setUserPermissions(metaData.getUserPermissions());
								extFile.setGroupPermissions(metaData.getGroupPermissions());
								extFile.setWorldPermissions(metaData.getWorldPermissions());
							}
							catch(Exception exp){
								log("Error occurred restoring permissions to " + fileNames[i] + " due to " + exp.getMessage(),Project.MSG_ERR);
								// The first failure ends the loop, so files later in the sorted
								// order keep the permissions they were extracted with.
								throw new BuildException(exp, getLocation());
							}
						}
					}
				}
			}
			
		}
		
		_endTime = System.currentTimeMillis();
		//if we're logging times, make sure we have an entry marked fort the end of the task
		if(_logTimes)
			log("Finished Expanding " + _wsZipFile.getAbsolutePath() + " [" + TimeStampHelper.format(_endTime) + " (" + TimeStampHelper.formatTotal(_startTime, _endTime) + ")]");
		
		// Runs after _endTime is taken, so deleting the zip is not counted in the logged total.
		if(_cleanUp)
			cleanUp();
		
		//This is to forcibly release the memory currently referenced by the ObjectGraph
		_unixZipper = null;
		// After these fields are released the instance cannot be configured again, because setSrc,
		// setDest, setVerbose and setOverwrite all call the now-null helper.
		_wsZipFile = null;
		_wsDestDir = null;
		_index = null;
		_filesToPermission.clear();
		_filesToPermission = null;
	}
	
	/**
	 * The flag check also covers direct calls; a failed delete only logs a warning and does not
	 * fail the build.
	 */
	protected void cleanUp() {
		//only clean up if we're told to
		if(!_cleanUp)
			return;
		
		if(_wsZipFile.delete())
			log(_wsZipFile.getAbsolutePath() + "has been deleted", Project.MSG_INFO);
		else
			log(_wsZipFile.getAbsolutePath() + "could not be deleted", Project.MSG_WARN);			
	}
	
	/**
	 * Overrides Expand's per-archive step. Without ExtFile it defers entirely; otherwise it reads
	 * the entries itself so that links can be recreated and permission data gathered.
	 */
	protected void expandFile(FileUtils fileUtils, File srcF, File dir){
		if (!ExtFile.isExtendedFunctionalityAvailable()) {
			log("ExtFile is not available, deferring to superclass implementation", Project.MSG_DEBUG);
			super.expandFile(fileUtils,srcF,dir);			
			return;
		}
		
		if(!_logTimes)
			log("Expanding: " + srcF + " into " + dir,Project.MSG_INFO);
				
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(srcF));
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {				
				// Rejects names such as ../x that resolve outside dir before anything is written
				// for that entry.
				ensureEntryInsideDir(fileUtils, dir, ze.getName());
				ZipEntryMetaData metaData = null;
				boolean symlink = false;
								
				if(_index != null){
					//try to get the metaData from the index			
					metaData = _index.getMetaData(ze.getName());
					if(metaData != null){
						//a symlink entry stores the link target as its contents
						if(metaData.isSymlink())
							symlink = true;
					}
					else{
						// The entry is still extracted, but it is never recorded, so it gets no
						// restored permissions.
						log("MetaData for file: [" + ze.getName() + "] was null.",Project.MSG_WARN);
					}					
				}
				
				if(!symlink){				
					// Uses Expand's own extraction, so the mapper, overwrite and date handling
					// work as for a plain expand.
					extractFile(fileUtils, srcF, dir, zis,ze.getName(), new Date(ze.getTime()), ze.isDirectory(), getMapper());
					if(metaData != null){	
						// The recorded path is dir joined with the raw entry name, not a mapped
						// name.
						File temp = new File(dir,ze.getName());
						
						//right.. we're doing this because the user may have included a Patternset
						//
						if(_patternsets != null && !_patternsets.isEmpty()){							
							String name = ze.getName();
							PatternSet p;
							boolean included = false;
                            for (int v = 0; v < _patternsets.size(); v++) {                                
                                p = (PatternSet) _patternsets.elementAt(v);                                
                                String[] incls = p.getIncludePatterns(getProject());                                
                                if (incls == null || incls.length == 0) {
                                	incls = new String[1];
                                	incls[0] = "**";
                                }
                                for (int w = 0; w < incls.length; w++) {
                                    included = DirectoryScanner.match(incls[w], name);
                                    if (included) {                                        
                                        break;
                                    }
                                }
                                if (!included) {   
                                	break;
                                }
                                String[] excls = p.getExcludePatterns(getProject());
                                if (excls != null) {
                                    for (int w = 0; w < excls.length; w++) {
                                        included = !DirectoryScanner.match(excls[w], name);
                                        if (!included) {   
                                        	break;
                                        }
                                    }
                                }
                                
                            }
                            if(included)
                            	_filesToPermission.put(temp.getAbsolutePath(),metaData);
						}
						else{
						 	_filesToPermission.put(temp.getAbsolutePath(),metaData);
						}
					}					
				}
				else{
					log("Restoring link: [" + ze.getName() + "]",Project.MSG_DEBUG);
					
					// The entry's bytes are the link target. run() is called directly, so the
					// whole entry is copied into memory on this thread before the loop moves on.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					StreamPumper pump = new StreamPumper(zis,buffer);
					pump.run();
					byte[] data = buffer.toByteArray();
					
					if(data.length > 0){
						String linkString = null;
						// On z/OS the target bytes are decoded as ISO-8859-1 rather than in the
						// platform's default charset.
						if(!PlatformHelper.isZOS())
							linkString = new String(data);
						else
				        	linkString = new String(data,"ISO-8859-1");
				        
				        File link = new File(linkString);
				        File temp = new File(dir,ze.getName());
				        // Its folder must resolve inside dir with links followed, as Ant checks for
				        // files, or a link under an earlier link would be made outside dir.
				        ensureEntryInsideDir(fileUtils, dir.getCanonicalFile(), temp.getParentFile().getCanonicalPath());
				        File parent = temp.getParentFile();
				        if(parent != null){
				        	if(!parent.exists())
				        		parent.mkdirs();
				        }
				        if(temp.exists() && _overwrite){
				        	//if we've chosen to overwrite the existing file, delete the
				        	//file.
				        	log("Overwriting " + temp.getAbsolutePath() + " with a symbolic link to " + link.getAbsolutePath(),Project.MSG_VERBOSE);
				        	
				        	// Ant's Delete task, wired to this task's project, location and
				        	// target, removes a whole directory tree including empty folders, and
				        	// with failOnError it throws instead of warning.
				        	Delete delete = new Delete();
				        	delete.setTaskName(getTaskName());
				        	delete.setProject(getProject());
				        	delete.setLocation(getLocation());
				        	delete.setOwningTarget(getOwningTarget());
				        	delete.setIncludeEmptyDirs(true);
				        	delete.setFailOnError(true);
				        	if(temp.isDirectory()){
				        		delete.setDir(temp);
				        	}
				        	else{
				        		delete.setFile(temp);
				        	}
				        	
				        	try{				        		
				        		delete.execute();				        		
				        	}
				        	catch(BuildException exp){
				        		log("Failed to remove existing " + (temp.isDirectory() ? "directory " : "file ") + temp.getAbsolutePath(),Project.MSG_ERR);
				        		
				        		//make sure that the exception location is set..				        		
								if(exp.getLocation() == null)
									exp.setLocation(getLocation());
								
								// A BuildException is not an IOException, so it skips the outer
								// catch unchanged; the finally block still closes the stream.
								throw exp; 
				        	}			        	
				        	
				        }
				        ExtFile.createSymlink(temp,link);					
					}	
					else{
						//ok, so we didn't manage to get any bytes of data out of the buffer
						// -- this might mean that the link is empty
						log("Error restoring symlink: " + ze.getName(),Project.MSG_ERR);
					}
					
				}
			}
			
			log("Expansion complete",Project.MSG_VERBOSE);
		}
		catch (IOException exp){	
			// Also catches rejections from ensureEntryInsideDir, so one escaping entry stops the
			// whole expansion.
			throw new BuildException("Error expanding " + srcF.getAbsolutePath(), exp, getLocation());
		}
		finally {
			if (zis != null) {
				try {
					// Errors on close are ignored so that they cannot hide an earlier exception or
					// fail a run that succeeded.
					zis.close();
				}
				catch (IOException exp) {					
				}
			}
		}
		
	}

	/**
	 * Compares normalized paths as strings: path must equal base or start with base plus a
	 * separator. For base /out, an entry ../out2/a resolves to /out2/a and is rejected even though
	 * it shares the /out text.
	 */
	private void ensureEntryInsideDir(FileUtils fileUtils, File dir, String name) throws IOException {
		String base = fileUtils.normalize(dir.getAbsolutePath()).getPath();
		String path = fileUtils.resolveFile(dir, name).getPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry [" + name + "] resolves outside of " + base);
		}
	}
}
