package com.ibm.wplc.build.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;

import org.apache.tools.zip.ZipLong;

/**
 * This class is used to map files in a zip archive. It reads the central
 * header of the archive directly, as a 'dumb', fully parsing zip
 * implementation.
 * 
 * 
 */
public class ZipIndex {

	// Tracks the ZipFile we are mapping
	private File zipFile = null;
	// Tracks the FIS we are using
	private FileInputStream fis = null;
	// Byte offset of the central repository header
	private long headerOffset = 0;
	// size of of the central header in bytes
	private long headerSize = 0;
	// Size of the EOCD record when the archive has no comment.
	private long eocdSize = 22;
	// Variable to tell whether we're debugging
	private boolean debug = false;
	// Hashmap that we use for tracking entries in the archive
	private HashMap entries = null;
	// How many entries there are in the central header
	private int entriesCount = 0;
	// Standard "Local File Header" signature for PKZIP.
	protected static final ZipLong LFH_SIG = new ZipLong(0X04034b50L);
	// Standard "data descriptor" signature for PKZIP.
	protected static final ZipLong DD_SIG = new ZipLong(0X08074b50L);
	// Standard "Central File Header" signature for PKZIP.
	protected static final ZipLong CFH_SIG = new ZipLong(0X02014b50L);
	// Standard "End of Central Directory" signature for PKZIP
	protected static final ZipLong EOCD_SIG = new ZipLong(0X06054b50L);

	/**
	 * Default constructor which takes a non-null zip file which exists from the
	 * local file system. Fails with an exception if zipFile is null, is a
	 * non-zip file or doesn't exist.
	 * 
	 * @param zipFile
	 *            The zip file you want to look at.
	 * @throws FileNotFoundException
	 *             Thrown if the file is null or doesn't exist.
	 * @throws IOException
	 *             Thrown if the file is not a zip archive or is otherwise
	 *             corrupted.
	 */
	public ZipIndex(File zipFile) throws FileNotFoundException, IOException {
		// The table is created before validation, so lookups on a failed instance are never
		// blocked by a null map.
		this.entries = new HashMap();
		if (zipFile != null && zipFile.exists()) {
			this.zipFile = zipFile;
			try {
				this.loadCentralHeader();
			} catch (IOException ioe) {
				throw ioe;
			} finally {
				// fis is assigned within loadCentralHeader, so it is non-null here unless opening
				// the stream itself failed.
				if (fis != null) fis.close();
			}
		} else {
			throw new FileNotFoundException("File: [" + zipFile
					+ "] does not exist");
		}
	}

	/**
	 * Secondary constructor which takes a non-null zip file which exists from
	 * the local file system and a choice as to whether we are debugging.
	 * Failures with an exception if zipFile is null, is a non-zip file or
	 * doesn't exist.
	 * 
	 * @param zipFile
	 *            The zip file you want to look at.
	 * @param debug
	 *            Determines if you're debugging or not
	 * @throws FileNotFoundException
	 *             Thrown if the file is null or doesn't exist.
	 * @throws IOException
	 *             Thrown if the file is not a zip archive or is otherwise
	 *             corrupted.
	 */
	public ZipIndex(File zipFile, boolean debug) throws FileNotFoundException,
			IOException {
		this.entries = new HashMap();
		this.debug = debug;
		if (zipFile != null && zipFile.exists()) {
			this.zipFile = zipFile;
			try {
				this.loadCentralHeader();
			} catch (IOException ioe) {
				throw ioe;
			} finally {
				if (fis != null) fis.close();
			}
		} else {
			throw new FileNotFoundException("File: [" + zipFile
					+ "] does not exist");
		}
	}

	/**
	 * Called to skip to the offset that the central header is at. If the header
	 * offset has been identified successfully, then it will skip to that offset
	 * and then read through each of the records and put them into the hashtable
	 * for string value look up.
	 * 
	 * @throws IOException
	 */
	protected void loadCentralHeader() throws IOException {
		byte[] data = new byte[4];
		int amtRead = 0;
		// Locating the header opens and closes its own stream. A fresh stream is opened
		// afterwards, so skip() counts from the start of the file.
		this.locateCentralHeader();
		fis = new FileInputStream(zipFile);
		fis.skip(headerOffset);
		amtRead = fis.read(data, 0, 4);
		if (amtRead < 4) {
			throw new IOException(
					"Premature end of stream. "
							+ " Could not read 4 bytes for central header signature.");
		}
		if (equalArrays(data, CFH_SIG.getBytes())) {
			if (debug) {
				System.out.println("Located start of central header!");
			}
			this.populateTable();
			fis.close();
		} else {
			throw new IOException(
					"Failed to identify central header signature.  Zipfile may be corrupt");
		}
	}

	/**
	 * This is a method that finds the 'header' offset for the central directory
	 * within the EOCD.
	 * 
	 * We realize that there can exist a variable length comment at this end of
	 * this file, before this marker.
	 * 
	 * TODO: scan back looking for the EOCD_SIG so that we can grab
	 * variable length comments.
	 * 
	 * @throws IOException
	 */
	private void locateCentralHeader() throws IOException {
		// Only an archive with no trailing comment works: the EOCD record must be exactly the last
		// 22 bytes.
		long fileSize = zipFile.length();
		byte[] data = new byte[4];
		int amtRead = 0;
		long location = 0;
		// A stream left over from an earlier call makes this method return without reading, so
		// headerOffset stays unchanged.
		if (fis == null) {
			fis = new FileInputStream(zipFile);
		} else {
			// This would mean that the file stream already exists, i.e. is open
			// already
			return;
		}
		if (debug) {
			System.out.println("Size of file we're scanning is: ["
					+ zipFile.length() + "] bytes.");
		}
		amtRead = fis.read(data, 0, 4);
		if (amtRead < 4) {
			throw new IOException(
					"Premature end of stream. "
							+ " Could not read 4 bytes for end of central header signature.");
		}
		if (!equalArrays(data, LFH_SIG.getBytes())) {
			throw new IOException(
					"File is not in ZIP format.  Local header for first entry not present.");
		}
		// The first four bytes have already been consumed, so the skip is relative to offset 4.
		// For example, a 1000-byte file gives 1000-22-4 = 974, which lands on byte 978, the EOCD
		// start.
		long position = fileSize
				-
				// Go back from the end over the 22 byte EOCD record
				eocdSize
				// and over the 4 bytes already read from the start
				- 4;
		if (position < 4) {
			throw new IOException(
					"File is not in ZIP format."
							+ "  Offset computation does not align with file size.");
		}
		// Okay, we know that we're greater than 4 so try to
		// seek there
		fis.skip(position);
		// Skipped to the offset where we anticipate the
		// signature of the central header to be.
		amtRead = fis.read(data, 0, 4);
		if (amtRead < 4) {
			throw new IOException(
					"Premature end of stream."
							+ " Could not read 4 bytes to look for end of central header marker.");
		}
		if (!equalArrays(data, EOCD_SIG.getBytes())) {
			throw new IOException(
					"Could not locate central header end marker."
							+ "  TODO: Scanback parsing to handle variable sized comments.");
		}
		if (debug) {
			System.out
					.println("Located end of central header!  Looking for offsets.");
		}
		// Skip four more bytes so we can get a two byte
		// numeric value, followed by another.
		fis.skip(4);
		amtRead = fis.read(data, 0, 2);
		if (amtRead != 2) {
			throw new IOException(
					"Failure to read entry count from data block after central header");
		}
		entriesCount = this.reorder16Bit(data);
		if (debug) {
			System.out
					.println("Number of entries in central header is: ["
							+ entriesCount + "].");
		}
		// Skip another 2 bytes so we can get another 2 byte value which should
		// mirror above
		fis.skip(2);
		amtRead = fis.read(data, 0, 4);
		if (amtRead < 4) {
			throw new IOException(
					"Premature end of stream. "
							+ " Could not read central header size.");
		}
		headerSize = 0;
		headerSize = reorder32Bit(data);
		if (debug) {
			System.out.println("Size of central header: [" + headerSize
					+ "] bytes.");
		}
		if (headerSize < 0) {
			throw new IOException(
					"Reordering of central header size returned negative value."
							+ "  Size invalid.");
		}
		amtRead = fis.read(data, 0, 4);
		if (amtRead < 4) {
			throw new IOException(
					"Premature end of stream. "
							+ " Could not read central header offset.");
		}
		headerOffset = 0;
		headerOffset = reorder32Bit(data);
		if (debug) {
			System.out.println("Offset of central header: [" + headerOffset
					+ "] bytes.");
		}
		if (headerOffset < 0) {
			throw new IOException(
					"Reordering of offset returned negative value."
							+ "  Offset invalid.");
		}
		if (debug) {
			System.out.println("Located file header.  Zipfile.");
		}
		fis.close();
	}

	private boolean equalArrays(byte[] array1, byte[] array2) {
		boolean retVal = true;
		if (array1.length == array2.length) {
			for (int i = 0; i < array1.length; i++) {
				if (array1[i] != array2[i]) {
					retVal = false;
					break;
				}
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Assembles four little-endian bytes into an unsigned value from 0 to 2^32-1.
	 */
	private long reorder32Bit(byte[] data) {
		long tempLong = 0;
		char tempChar = 0;
		if (data.length < 4) {
			tempLong = -1;
		} else {
			// Move into first short data
			tempChar |= data[0];
			// Masking drops the sign extension of a negative byte. For example, 0xF0 becomes
			// 0x00F0, not 0xFFF0.
			tempChar &= 0xFF;
			tempChar |= (data[1] << 8);
			tempLong |= tempChar;
			tempChar = 0;
			// Move second short data into the appropriate section.
			tempChar |= data[2];
			tempChar &= 0xFF;
			tempChar |= (data[3] << 8);
			// The char is widened to long before the shift, so a high half of 0x8000 or more
			// does not sign-extend: 0x80000000 comes out as 2147483648.
			tempLong |= ((long) tempChar << 16);
			// fX's for padding with the leading ones
			// of two's complement.
			tempLong &= 0xFFFFFFFFFFFFFFFFL;
		}
		return tempLong;
	}

	private int reorder16Bit(byte[] data) {
		int tempInt = 0;
		if (data.length < 2) {
			tempInt = -1;
		} else {
			tempInt |= data[0];
			// Masking clears the sign extension from the low byte before the high byte is ORed in.
			// The final mask keeps the value within 0..0xFFFF.
			tempInt &= 0xFF;
			tempInt |= (data[1] << 8);
			tempInt &= 0xFFFF;
		}
		return tempInt;
	}

	/**
	 * The loop expects the stream to sit just after a central header signature. Each iteration
	 * reads one fixed 42-byte record and then its variable fields.
	 */
	private void populateTable() throws IOException {
		for (int i = 0; i < this.entriesCount; i++) {
			ZipEntryMetaData metaData = new ZipEntryMetaData();
			int zipVersion = 0;
			int extractVersion = 0;
			int genFlag = 0;
			int compMethod = 0;
			long time = 0;
			long crc = 0;
			long cmpLength = 0;
			long uncmpLength = 0;
			int fnameLength = 0;
			int cExtraLength = 0;
			int commentLength = 0;
			int diskNum = 0;
			int internalAttributes = 0;
			long externalAttributes = 0;
			long localZEOffset = 0;
			String name = "";
			byte[] extra = null;
			String comment = "";
			// A 64 KiB buffer holds the largest possible 16-bit name, extra or comment length.
			byte[] data = new byte[0x10000];
			int amtRead = 0;
			// The read order must follow the central header layout. The fields read here are
			// version made by, version needed, flags, method, DOS time/date, CRC, sizes and
			// lengths.
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read version for header entry: [" + i + "]");
			}
			zipVersion = reorder16Bit(data);
			metaData.setVersion(zipVersion);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read compression for header entry: [" + i
								+ "]");
			}
			extractVersion = reorder16Bit(data);
			metaData.setExtractVersion(extractVersion);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read compression for header entry: [" + i
								+ "]");
			}
			genFlag = reorder16Bit(data);
			metaData.setGenFlag(genFlag);
			amtRead = fis.read(data, 0, 2);
			// This reads the compression method. The message text names the wrong field.
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read extraction version requirement for header entry: ["
								+ i + "]");
			}
			compMethod = reorder16Bit(data);
			metaData.setCompressionMethod(compMethod);
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException(
						"Failed to read file time for header entry: [" + i
								+ "]");
			}
			time = reorder32Bit(data);
			metaData.setTime(time);
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException("Failed to read crc for header entry: ["
						+ i + "]");
			}
			crc = reorder32Bit(data);
			metaData.setCRC(crc);
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException("Failed to read compressed length: ["
						+ i + "]");
			}
			cmpLength = reorder32Bit(data);
			metaData.setCompressedSize(cmpLength);
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException(
						"Failed to read uncompressed compressed length: ["
								+ i + "]");
			}
			uncmpLength = reorder32Bit(data);
			metaData.setUncompressedSize(uncmpLength);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read filename length for entry: [" + i
								+ "]");
			}
			fnameLength = reorder16Bit(data);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read extra field length for entry: [" + i
								+ "]");
			}
			cExtraLength = reorder16Bit(data);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read comment length for entry: [" + i + "]");
			}
			commentLength = reorder16Bit(data);
			// This reads the disk-number start field.
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read comment length for entry: [" + i + "]");
			}
			diskNum = reorder16Bit(data);
			metaData.setDiskNum(diskNum);
			amtRead = fis.read(data, 0, 2);
			if (amtRead != 2) {
				throw new IOException(
						"Failed to read internal attributes for entry: [" + i
								+ "]");
			}
			internalAttributes = reorder16Bit(data);
			metaData.setInternalAttributes(internalAttributes);
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException(
						"Failed to read external attributes for entry: [" + i
								+ "]");
			}
			externalAttributes = reorder32Bit(data);
			metaData.setExternalAttributes(externalAttributes);
			// This reads the local header offset.
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException(
						"Failed to read external attributes for entry: [" + i
								+ "]");
			}
			localZEOffset = reorder32Bit(data);
			metaData.setLocalZEOffset(localZEOffset);
			// An empty name is never set, so the entry is stored under the key "" in the map.
			if (fnameLength > 0) {
				amtRead = fis.read(data, 0, fnameLength);
				if (amtRead != fnameLength) {
					throw new IOException("Failed to read filename for entry: ["
							+ i + "]");
				}
				byte[] strArray = new byte[fnameLength];
				for (int j = 0; j < fnameLength; j++) {
					strArray[j] = data[j];
				}
				// TODO Address filename translation issue.
				if (!PlatformHelper.isZOS()) {
					name = new String(strArray);
				} else {
					name = new String(strArray, "ISO-8859-1");
				}
				metaData.setName(name);
				if (debug) {
					System.out.println("Read filename: [" + name + "]");
				}
			}
			if (cExtraLength > 0) {
				amtRead = fis.read(data, 0, cExtraLength);
				if (amtRead != cExtraLength) {
					throw new IOException("Failed to read filename for entry: ["
							+ i + "]");
				}
				byte[] extraArray = new byte[cExtraLength];
				for (int j = 0; j < cExtraLength; j++) {
					extraArray[j] = data[j];
				}
				extra = extraArray;
				metaData.setExtra(extra);
			}
			if (commentLength > 0) {
				amtRead = fis.read(data, 0, commentLength);
				if (amtRead != commentLength) {
					throw new IOException("Failed to read filename for entry: ["
							+ i + "]");
				}
				byte[] strArray = new byte[commentLength];
				for (int j = 0; j < commentLength; j++) {
					strArray[j] = data[j];
				}
				// TODO Address comment translation issue.
				if (!PlatformHelper.isZOS()) {
					comment = new String(strArray);
				} else {
					comment = new String(strArray, "ISO-8859-1");
				}
				metaData.setComment(comment);
			}
			// After we finish parsing out details, we should be at the next
			// header for another entry or at the end of the archive header
			// table (see the ZIP spec)
			amtRead = fis.read(data, 0, 4);
			if (amtRead != 4) {
				throw new IOException(
						"Failed to read next block to determine if central header entry or end of directory");
			}
			byte[] bytes = new byte[4];
			for (int j = 0; j < 4; j++) {
				bytes[j] = data[j];
			}
			if (!equalArrays(bytes, CFH_SIG.getBytes())) {
				// Reaching the EOCD before entriesCount is used up does not stop the loop. The
				// next iteration then reads EOCD bytes as an entry.
				if (equalArrays(bytes, EOCD_SIG.getBytes())) {
					if (debug) {
						System.out.println("Found end of table.");
					}
					if (i + 1 == this.entriesCount) {
						if (debug) {
							System.out
									.println("Found all entries.  Count matched number identified!");
						}
					}
				} else {
					throw new IOException(
							"Read to what should be next entry, but encountered invalid signature: "
									+ Long.toHexString(reorder32Bit(bytes)));
				}
			} else {
				if (debug) {
					System.out.println("Found next entry.");
				}
			}
			// Entries are keyed by name. A duplicate name replaces the earlier entry, so the map
			// can hold fewer items than entriesCount.
			entries.put(metaData.getName(), metaData);
		}
	}

	/**
	 * Method to get the entry data for a particular entry in the zip archive.
	 * If the entry does not exist then null is returned. Likewise, if the
	 * hashtable of entries is null, then null is returned.
	 * 
	 * @param name
	 *            The name of the entry you want metadata on
	 * @return metadata for the entry or null
	 */
	public ZipEntryMetaData getMetaData(String name) {
		ZipEntryMetaData retVal = null;
		if (entries != null && name != null) {
			retVal = (ZipEntryMetaData) entries.get(name);
		}
		return retVal;
	}

	/**
	 * Method to get the entry data for a particular entry in the zip archive.
	 * If the entry does not exist then null is returned. Likewise, if the
	 * hashtable of entries is null, then null is returned.
	 * 
	 * @param ze
	 *            The entry you want metadata for
	 * @return metadata for the entry or null
	 */
	public ZipEntryMetaData getMetaData(ZipEntry ze) {
		ZipEntryMetaData retVal = null;
		if (ze != null) {
			// Lookup requires an exact name match, including any trailing slash on directories.
			retVal = getMetaData(ze.getName());
		}
		return retVal;
	}

	/**
	 * Method to return an Iterator over the zip file meta data contents. The
	 * iterator may be empty if there are no contents, and this will only return
	 * null if the entries table is null.
	 * 
	 * @return An Iterator of ZipEntryMetaData objects, or a null
	 */
	public Iterator getMetaDataEntries() {
		Collection col = null;
		Iterator itr = null;
		if (entries != null) {
			col = entries.values();
		}
		if (col != null) {
			itr = col.iterator();
		}
		return itr;
	}

	/**
	 * @return An array of String entries detailing the entries in the archive.
	 */
	public String[] getEntryNames() {
		// The array size comes from the map, not from entriesCount, so duplicate names leave no
		// empty slots.
		String[] names = null;
		Iterator itr = null;
		if (entries != null) {
			names = new String[entries.size()];
		}
		itr = this.getMetaDataEntries();
		if (itr != null) {
			int i = 0;
			while (itr.hasNext()) {
				ZipEntryMetaData metaData = (ZipEntryMetaData) itr.next();
				names[i] = metaData.getName();
				i++;
			}
		}
		return names;
	}
}
