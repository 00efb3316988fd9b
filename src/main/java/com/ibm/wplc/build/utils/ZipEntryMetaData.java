package com.ibm.wplc.build.utils;

/**
 * This class is used to contain metadata about an entry in a zip/jar file, as
 * read from the central (indexing) header that lives at the end of the zip.
 * 
 */
public class ZipEntryMetaData {

	// User permissions
	private int userPerms = 6;
	// Group permissions
	private int groupPerms = 4;
	// World permissions
	private int worldPerms = 4;
	// Raw Internal Attributes
	private int internalAttributes = 0;
	// Raw External Attributes
	private long externalAttributes = 0;
	// String for the file name
	private String fileName = null;
	// Tells if this entry is a directory
	private boolean isDirectory = false;
	// Data block from extra field
	private byte[] extraData = null;
	// If UNIX, tells if this file is a symbolic link
	private boolean isSymlink = false;
	// If UNIX, tells if this attribute set was from UNIX or other file system
	private boolean isUNIX = false;
	// Stores the crc for the file
	private long crc = 0;
	// Compressed size of the file
	private long cmpSize = 0;
	// Uncompressed size of the file
	private long uncmpSize = 0;
	// Offset of local file header in the file
	private long localZEOffset = 0;
	// Disk number file starts on
	private int diskNum = 0;
	// Comment associated with the file
	private String comment = null;
	// Version of the ZIP file
	private int zipVersion = 0;
	// Extraction Version needed
	private int extractVersion = 0;
	// General Purpose Flag
	private int genFlag = 0;
	// Time that the file was modified on
	private long time = 0;
	// Compression method of the entry
	private int compressionMethod = 0;
	// Symbolic Link
	private static final int S_IFLNK = 0xA000;
	// Directory
	private static final int DIR_FLAG = 16;
	// Unix Platform
	private static final int PLATFORM_UNIX = 3;
	// Windows/DOS Platform
	private static final int PLATFORM_FAT = 0;

	/**
	 * @return The permissions set on the file for its owner
	 */
	public int getUserPermissions() {
		return userPerms;
	}

	/**
	 * @return The permissions set on the file for its group
	 */
	public int getGroupPermissions() {
		return groupPerms;
	}

	/**
	 * @return The permissions set on the file for the world
	 */
	public int getWorldPermissions() {
		return worldPerms;
	}

	/**
	 * @param perms
	 *            Sets the user permissions being used.
	 */
	public void setUserPermissions(int perms) {
		// Each permission class is a three-bit rwx value, so input is clamped to 0..7; for
		// example, 9 becomes 7 and -1 becomes 0.
		if (perms < 0) {
			perms = 0;
		}
		if (perms > 7) {
			perms = 7;
		}
		this.userPerms = perms;
	}

	/**
	 * @param perms
	 *            Sets the group permissions being used.
	 */
	public void setGroupPermissions(int perms) {
		if (perms < 0) {
			perms = 0;
		}
		if (perms > 7) {
			perms = 7;
		}
		this.groupPerms = perms;
	}

	/**
	 * @param perms
	 *            Sets the world permissions being used.
	 */
	public void setWorldPermissions(int perms) {
		if (perms < 0) {
			perms = 0;
		}
		if (perms > 7) {
			perms = 7;
		}
		this.worldPerms = perms;
	}

	/**
	 * @param value
	 *            The integer representation of the internal file system
	 *            attributes for this file.
	 */
	public void setInternalAttributes(int value) {
		this.internalAttributes = value;
	}

	/**
	 * @param value
	 *            The long value defining the external attributes. This value is
	 *            OS dependent
	 */
	public void setExternalAttributes(long value) {
		this.externalAttributes = value;
		// isUNIX must already be set (through setVersion) before this call, or Unix mode bits are
		// ignored and only the DOS directory bit is checked.
		if (isUNIX) {
			// In Unix archives the high 16 bits hold st_mode. For example, 0x81A40000 is mode
			// 0100644, giving user 6, group 4 and world 4.
			int perms = 0;
			// perms = value >> 16; perms gets shifted down to our target bits.
			perms |= value >> 16;
			// mask off the unix bits for the word that we don't want
			perms &= 0x7;
			// Set the internal value appropriately
			this.setWorldPermissions(perms);
			perms = 0;
			perms |= value >> 19;
			perms &= 0x7;
			this.setGroupPermissions(perms);
			perms = 0;
			perms |= value >> 22;
			perms &= 0x7;
			this.setUserPermissions(perms);

			// This checks if the attributes indicate a symbolic link
			if (((value >> 16 & S_IFLNK) ^ S_IFLNK) == 0) {
				this.setIsSymlink(true);
			} else {
				this.setIsSymlink(false);
			}
			// if the attributes indicate a directory, set as a directory
			if (((value & DIR_FLAG) ^ DIR_FLAG) == 0) {
				this.setIsDirectory(true);
			}
		} else {
			// if the attributes indicate a directory, set as a directory and
			// set perms to 755
			if (((value & DIR_FLAG) ^ DIR_FLAG) == 0) {
				this.setIsDirectory(true);
				this.setUserPermissions(7);
				this.setGroupPermissions(5);
				this.setWorldPermissions(5);
			}
		}
	}

	/**
	 * 
	 * 
	 * @param unix
	 *            Tells whether the external attributes are in UNIX format
	 */
	public void setIsUnix(boolean unix) {
		this.isUNIX = unix;
	}

	/**
	 * @return Whether the external attributes are in UNIX format.
	 */
	public boolean isUnix() {
		return isUNIX;
	}

	/**
	 * @param symlink
	 *            Tells whether this entry is a symbolic link
	 */
	public void setIsSymlink(boolean symlink) {
		this.isSymlink = symlink;
	}

	/**
	 * @return Whether this entry is a symbolic link.
	 */
	public boolean isSymlink() {
		return isSymlink;
	}

	/**
	 * @return External attributes, which should match what the operating system
	 *         expects.
	 */
	public long getExternalAttributes() {
		return externalAttributes;
	}

	/**
	 * @return Standard set of internal attributes used by ZIP.
	 */
	public int getInternalAttributes() {
		return internalAttributes;
	}

	/**
	 * @param name
	 *            Set the name of the file.
	 */
	public void setName(String name) {
		this.fileName = name;
		// This throws on a null name. A trailing slash or backslash marks a directory even when
		// the attributes do not.
		if (name.endsWith("/") || name.endsWith("\\")) {
			this.setIsDirectory(true);
		}
	}

	/**
	 * @return The name of the file.
	 */
	public String getName() {
		return fileName;
	}

	/**
	 * @param data
	 *            This sets a raw extra field - no assumptions are made about
	 *            the contents of the array.
	 */
	public void setExtra(byte[] data) {
		// A null argument stores null. Otherwise a copy is stored, so later changes to the
		// caller's array do not affect this entry.
		byte[] copy = null;
		if (data != null) {
			copy = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				copy[i] = data[i];
			}
		}
		extraData = copy;
	}

	/**
	 * @return A byte array of the extra field from the zip file.
	 */
	public byte[] getExtra() {
		// This returns the stored array itself, not a copy.
		return extraData;
	}

	/**
	 * @param value
	 *            The raw string comment
	 */
	public void setComment(String value) {
		this.comment = value;
	}

	/**
	 * @return The raw string comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param value
	 *            The disk number that this file starts on
	 */
	public void setDiskNum(int value) {
		diskNum = value;
	}

	/**
	 * @return The disk number that the file starts on
	 */
	public int getDiskNum() {
		return diskNum;
	}

	/**
	 * @param value
	 *            The 32 bit CRC for the entry object.
	 */
	public void setCRC(long value) {
		this.crc = value;
	}

	/**
	 * @return The 32 bit CRC for the entry object.
	 */
	public long getCRC() {
		return crc;
	}

	/**
	 * @param value
	 *            The value of the compressed size
	 */
	public void setCompressedSize(long value) {
		this.cmpSize = value;
	}

	/**
	 * @return The compressed size of the entry object.
	 */
	public long getCompressedSize() {
		return cmpSize;
	}

	/**
	 * @param value
	 *            The value of the uncompressed size
	 */
	public void setUncompressedSize(long value) {
		this.uncmpSize = value;
	}

	/**
	 * @return The uncompressed size of the entry object.
	 */
	public long getUncompressedSize() {
		return uncmpSize;
	}

	/**
	 * @param value
	 *            The time
	 */
	public void setTime(long value) {
		this.time = value;
	}

	/**
	 * @return The time the file was modified
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param value
	 *            The compression method used for the file.
	 */
	public void setCompressionMethod(int value) {
		this.compressionMethod = value;
	}

	/**
	 * @return The compression method used for the file.
	 */
	public long getCompressionMethod() {
		// The value is stored as an int but returned widened to long.
		return compressionMethod;
	}

	/**
	 * 
	 * @param value
	 *            The General Purpose Flag.
	 */
	public void setGenFlag(int value) {
		this.genFlag = value;
	}

	/**
	 * 
	 * @return The General Purpose Flag.
	 */
	public int getGenFlag() {
		return genFlag;
	}

	/**
	 * 
	 * @param value
	 *            The version that zip used when writing the file.
	 */
	public void setVersion(int value) {
		this.zipVersion = value;

		// A "made by" platform byte of 3 denotes UNIX attributes
		if (((zipVersion >> 8 & 0xFF) ^ PLATFORM_UNIX) == 0)
			this.setIsUnix(true);

	}

	/**
	 * 
	 * @return The version that zip used when writing the file.
	 */
	public int getVersion() {
		return zipVersion;
	}

	/**
	 * 
	 * @param value
	 *            The extraction version needed to read the file.
	 */
	public void setExtractVersion(int value) {
		this.extractVersion = value;
	}

	/**
	 * 
	 * @return The extraction version needed to read the file.
	 */
	public int getExtractVersion() {
		return extractVersion;
	}

	/**
	 * 
	 * @param value
	 *            The offset of the Local Zip Entry
	 */
	public void setLocalZEOffset(long value) {
		this.localZEOffset = value;
	}

	/**
	 * 
	 * @return The offset of the Local Zip Entry
	 */
	public long getLocalZEOffset() {
		return localZEOffset;
	}

	/**
	 * @param directory
	 *            Just marks this as a directory
	 */
	public void setIsDirectory(boolean directory) {
		this.isDirectory = directory;
	}

	/**
	 * @return Whether this entry is a directory.
	 */
	public boolean isDirectory() {
		return isDirectory;
	}
}
