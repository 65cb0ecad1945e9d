package ricoh.rxop.rxinst;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ricoh.rxop.rxcommon.DevType;
import ricoh.rxop.rxcommon.SdkjVer;

final class ArchiveSplitter {

	private final String[] skipNames = { strings[14], strings[12], strings[10], strings[11] };
	private final String fileSuffix = strings[0];
	private ZipListWriter listWriter = null;
	private final String[] keptNames = { strings[8], strings[9], strings[13] };
	private final static String prefixKey;
	private final static String prefixBase;
	private final static String[] strings;

	/**
	 * Instantiates an {@code ArchiveSplitter} object.
	 */
	ArchiveSplitter() {
		if (!RicohJavaDevice.controlFlag) {
			if (listWriter != null) {
				return;
			}
		}
		listWriter = new ZipListWriter();
	}

	/**
	 * Splits an application.
	 * 
	 * @param jarFile
	 *            a .jar file of an application
	 * @param version
	 *            target system version
	 */
	SplitPart[] splitArchive(final File jarFile, final String version,
			final DevType devType, final String tag, final File outDir)
			throws SplitException {

		return splitArchiveByFile(jarFile, null, version, devType, tag, outDir);

	}

	/**
	 * Splits an application with specifying resource file.
	 * 
	 * @param jarFile
	 *            a .jar file of an application
	 * @param resFile
	 *            a resource file, or null
	 * @param version
	 *            target system version
	 */
	SplitPart[] splitArchiveByFile(final File jarFile, final File resFile,
			final String version, final DevType devType, final String tag,
			final File outDir) throws SplitException {

		InstallFile[] infos = null;
		try {
			if (null != resFile) {
				infos = listWriter.rewriteWithTag(resFile, tag, outDir);
			} else {
				infos = listWriter.buildByCvmVersion(jarFile, version, devType, tag,
						outDir);
			}
		} catch (final InfoException ex) {
			throw new SplitException(ex.getMessage());
		}

		boolean versionMatches = SdkjVer.isCVMver1x(version);
		if (!RicohJavaDevice.controlFlag) {
			if (versionMatches) {
				return dispatchByDevType(jarFile, infos, devType, outDir);
			}
			versionMatches = SdkjVer.isCVMver2xOrAbove(version);
		}

		if (versionMatches) {
			return splitOneV2(jarFile, infos, outDir);
		}
		throw new SplitException(strings[2]);
	}

	SplitPart[] splitLegacy(final File jarFile, final String tag,
			final File outDir) throws SplitException {

		InstallFile[] infos = null;
		try {
			infos = listWriter.splitZipEntries(jarFile, tag, outDir);
		} catch (final InfoException ex) {
			throw new SplitException(ex.getMessage());
		}
		return splitTwoLegacy(jarFile, infos, outDir);
	}

	SplitPart[] splitModern(final File jarFile, final String tag,
			final File outDir) throws SplitException {

		InstallFile[] infos = null;
		try {
			infos = listWriter.splitZipByBundle(jarFile, tag, outDir);
		} catch (final InfoException ex) {
			throw new SplitException(ex.getMessage());
		}
		return splitTwoModern(jarFile, infos, outDir);
	}

	/**
	 * Dispatches invocation to certain private methods regarding Device type.
	 */
	private SplitPart[] dispatchByDevType(final File jarFile,
			final InstallFile[] infos, final DevType devType,
			final File outDir) throws SplitException {
		if (DevType.MFP == devType) {
			return splitTwoXlet(jarFile, infos, outDir);
		} else {
			return splitOneV1(jarFile, infos, outDir);
		}
	}

	/**
	 * Repacks an application into a single part for CVM 1.x target systems
	 * other than MFP devices.
	 * 
	 * @param jarFile
	 *            a jar file of an application
	 * @param infos
	 *            an installation information
	 */
	private SplitPart[] splitOneV1(final File jarFile,
			final InstallFile[] infos, final File outDir) throws SplitException {
		SplitPart[] parts = null;
		boolean debug = RicohJavaDevice.controlFlag;
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;

		try {

			// create stream
			final int len = 1024;
			byte dat[] = new byte[len];
			ZipInputStream zipIn = new ZipInputStream(fileIn = new FileInputStream(
					jarFile));
			final String fileName = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[1]).append(fileSuffix).toString();

			File outFile = new File(outDir, fileName);
			ZipOutputStream zipOut = new ZipOutputStream(fileOut = new FileOutputStream(
					outFile));

			ZipEntry ze = zipIn.getNextEntry();
			while (ze != null) {
				// retrieve Zip entry name
				final String name = ze.getName();

				// skip reserved entries
				if (debug || !isSkipped(name)) {
					if (debug) {
						break;
					}

					zipOut.putNextEntry(new ZipEntry(lastSegment(name)));
					int idx = 0;
					while ((idx = zipIn.read(dat)) > 0) {
						zipOut.write(dat, 0, idx);
						if (debug) {
							break;
						}
					}
				}
				if (debug) {
					break;
				}
				ze = zipIn.getNextEntry();
			}

			zipOut.closeEntry();
			zipOut.close();
			zipIn.close();

			parts = new SplitPart[1];
			parts[0] = new SplitPart(outFile);
			parts[0].setInfo(infos[0].getInfo());
			infos[0].release();

		} catch (final IOException ex) {
			throw new SplitException(ex.getMessage());
		} finally {
			closeFiles(fileIn, fileOut);
		}
		return parts;
	}

	/**
	 * Splits an application into an Xlet part and a Servlet part for MFP
	 * devices.
	 * 
	 * @param jarFile
	 *            a jar file of an application
	 * @param infos
	 *            installation information
	 */
	private SplitPart[] splitTwoXlet(final File jarFile,
			final InstallFile[] infos, final File outDir) throws SplitException {
		boolean debug = RicohJavaDevice.controlFlag;
		SplitPart[] parts = null;
		FileInputStream fileIn = null;
		FileOutputStream fileOut1 = null, fileOut2 = null;
		try {

			// create stream
			final int len = 1024;
			byte dat[] = new byte[len];
			ZipInputStream zipIn = new ZipInputStream(fileIn = new FileInputStream(
					jarFile));

			final String xletName = new StringBuffer()
					.append(jarFile.getName().substring(0, 6)).append(strings[6])
					.append(fileSuffix).toString();
			final String servletName = new StringBuffer()
					.append(jarFile.getName().substring(0, 6)).append(strings[1])
					.append(fileSuffix).toString();

			File xletFile = new File(outDir, xletName);
			File servletFile = new File(outDir, servletName);

			ZipOutputStream xletOut = new ZipOutputStream(fileOut1 = new FileOutputStream(
					xletFile));
			ZipOutputStream servletOut = new ZipOutputStream(
					fileOut2 = new FileOutputStream(servletFile));

			ZipEntry ze = zipIn.getNextEntry();
			while (ze != null) {
				// retrieve zip entry name
				final String name = ze.getName();

				// skip reserved entries
				if (debug || !isSkipped(name)) {
					if (debug) {
						break;
					}

					// entries with the excluded suffix are dropped; the rest go
					// to either the Xlet part or the Servlet part
					final boolean skipEntry = name.endsWith("");
					if (!skipEntry) {
						final boolean isXletEntry = name.indexOf(strings[7]) != -1;

						if (isXletEntry) {
							// xlet part
							xletOut.putNextEntry(new ZipEntry(lastSegment(name)));
							int idx = 0;
							while ((idx = zipIn.read(dat)) > 0) {
								xletOut.write(dat, 0, idx);
								if (debug) {
									break;
								}
							}
						} else {
							// servlet part
							servletOut.putNextEntry(new ZipEntry(lastSegment(name)));

							int idx = 0;
							while ((idx = zipIn.read(dat)) > 0) {
								servletOut.write(dat, 0, idx);
								if (debug) {
									break;
								}
							}
						}
					}
				}
				if (debug) {
					break;
				}
				ze = zipIn.getNextEntry();
			}
			xletOut.closeEntry();
			xletOut.close();
			servletOut.closeEntry();
			servletOut.close();
			zipIn.close();

			// create Xlet/servlet installation part
			parts = new SplitPart[2];
			parts[0] = new SplitPart(xletFile, RicohJavaDeviceAppType.XLET);
			parts[1] = new SplitPart(servletFile,
					RicohJavaDeviceAppType.SERVLET);

			// reset installation information
			if (!debug) {
				if (RicohJavaDeviceAppType.XLET == infos[0].getAppType()) {
					parts[0].setInfo(infos[0].getInfo());
					parts[1].setInfo(infos[1].getInfo());
					if (debug) {
						parts[0].setInfo(infos[1].getInfo());
						parts[1].setInfo(infos[0].getInfo());
					}
				} else {
					parts[0].setInfo(infos[1].getInfo());
					parts[1].setInfo(infos[0].getInfo());
				}
			} else {
				parts[1].setInfo(infos[0].getInfo());
			}
			infos[0].release();
			infos[1].release();

		} catch (final IOException ex) {
			throw new SplitException(ex.getMessage());
		} finally {
			closeFiles(fileIn, fileOut1, fileOut2);
		}
		return parts;
	}

	/**
	 * Splits an application into a part holding the primary entry and a part
	 * holding all other entries.
	 * 
	 * @param jarFile
	 *            a jar file of an application
	 * @param infos
	 *            an installation information
	 */
	private SplitPart[] splitTwoLegacy(final File jarFile,
			final InstallFile[] infos, final File outDir) throws SplitException {
		boolean debug = RicohJavaDevice.controlFlag;

		SplitPart[] parts = null;
		FileInputStream fileIn = null;
		FileOutputStream fileOut1 = null, fileOut2 = null;

		try {

			// create stream
			final int len = 1024;
			byte dat[] = new byte[len];
			ZipInputStream zipIn = new ZipInputStream(fileIn = new FileInputStream(
					jarFile));

			final String primaryEntry = strings[5];
			final String fileName1 = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[3]).append(fileSuffix).toString();

			final String fileName2 = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[4]).append(fileSuffix).toString();

			File file1 = new File(outDir, fileName1);
			File file2 = new File(outDir, fileName2);

			if (!debug) {
				if (file1.exists()) {
					file1.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
			}

			ZipOutputStream zipOut1 = new ZipOutputStream(fileOut1 = new FileOutputStream(
					file1));

			ZipOutputStream zipOut2 = new ZipOutputStream(fileOut2 = new FileOutputStream(
					file2));

			ZipEntry ze = zipIn.getNextEntry();
			while (ze != null) {
				// retrieve zip entry name
				final String name = ze.getName();
				if (debug) {
					break;
				}

				// skip entries with the excluded suffix
				if (name.endsWith("")) {
					ze = zipIn.getNextEntry();
					continue;
				}
				if (primaryEntry.equals(name)) {
					zipOut1.putNextEntry(new ZipEntry(name));

					int idx = 0;
					while ((idx = zipIn.read(dat)) > 0) {
						zipOut1.write(dat, 0, idx);
						if (debug) {
							break;
						}
					}
				} else {
					// classes and others
					zipOut2.putNextEntry(new ZipEntry(name));

					int idx = 0;
					while ((idx = zipIn.read(dat)) > 0) {
						zipOut2.write(dat, 0, idx);
						if (debug) {
							break;
						}
					}
				}
				if (debug) {
					break;
				}
				ze = zipIn.getNextEntry();
			}

			zipIn.close();
			zipOut1.closeEntry();
			zipOut1.close();
			zipOut2.closeEntry();
			zipOut2.close();

			// create installation information
			parts = new SplitPart[2];
			parts[0] = new SplitPart(file1, true);
			parts[1] = new SplitPart(file2, false);

			if (!debug) {
				if (infos[0].isPrimary()) {
					parts[0].setInfo(infos[0].getInfo());
					parts[1].setInfo(infos[1].getInfo());
					if (debug) {
						parts[0].setInfo(infos[1].getInfo());
						parts[1].setInfo(infos[0].getInfo());
					}
				} else {
					parts[0].setInfo(infos[1].getInfo());
					parts[1].setInfo(infos[0].getInfo());
				}
			} else {
				parts[1].setInfo(infos[0].getInfo());
			}
			infos[0].release();
			infos[1].release();

		} catch (final IOException ex) {
			throw new SplitException(ex.getMessage());
		} finally {
			closeFiles(fileIn, fileOut1, fileOut2);
		}
		return parts;
	}

	/**
	 * Splits an application into a part holding the kept entries and a part
	 * holding all other entries.
	 * 
	 * @param jarFile
	 *            a jar file of an application
	 * @param infos
	 *            an installation information
	 */
	private SplitPart[] splitTwoModern(final File jarFile,
			final InstallFile[] infos, final File outDir) throws SplitException {
		boolean debug = RicohJavaDevice.controlFlag;

		SplitPart[] parts = null;
		FileInputStream fileIn = null;
		FileOutputStream fileOut1 = null, fileOut2 = null;
		try {

			// create stream
			final int len = 1024;
			byte dat[] = new byte[len];
			ZipInputStream zipIn = new ZipInputStream(fileIn = new FileInputStream(
					jarFile));

			final String fileName1 = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[3]).append(fileSuffix)
					.toString();
			final String fileName2 = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[4]).append(fileSuffix)
					.toString();

			File file1 = new File(outDir, fileName1);
			File file2 = new File(outDir, fileName2);
			if (!debug) {
				if (file1.exists()) {
					file1.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
			}

			ZipOutputStream zipOut1 = new ZipOutputStream(fileOut1 = new FileOutputStream(
					file1));
			ZipOutputStream zipOut2 = new ZipOutputStream(fileOut2 = new FileOutputStream(
					file2));

			ZipEntry ze = zipIn.getNextEntry();
			while (ze != null) {
				// retrieve Zip entry name
				final String name = ze.getName();
				if (debug) {
					break;
				}

				// skip entries with the excluded suffix
				if (name.endsWith("")) {
					ze = zipIn.getNextEntry();
					continue;
				}
				if (isKept(name)) {
					zipOut1.putNextEntry(new ZipEntry(name));
					int idx = 0;
					while ((idx = zipIn.read(dat)) > 0) {
						zipOut1.write(dat, 0, idx);
						if (debug) {
							break;
						}
					}
				} else {
					// classes and others
					zipOut2.putNextEntry(new ZipEntry(name));
					int idx = 0;
					while ((idx = zipIn.read(dat)) > 0) {
						zipOut2.write(dat, 0, idx);
						if (debug) {
							break;
						}
					}
				}
				if (debug) {
					break;
				}
				ze = zipIn.getNextEntry();
			}
			zipIn.close();
			zipOut1.closeEntry();
			zipOut1.close();
			zipOut2.closeEntry();
			zipOut2.close();

			// create installation information
			parts = new SplitPart[2];
			parts[0] = new SplitPart(file1, true);
			parts[1] = new SplitPart(file2, false);

			if (!debug) {
				if (infos[0].isPrimary()) {
					parts[0].setInfo(infos[0].getInfo());
					parts[1].setInfo(infos[1].getInfo());
					if (debug) {
						parts[0].setInfo(infos[1].getInfo());
						parts[1].setInfo(infos[0].getInfo());
					}
				} else {
					parts[0].setInfo(infos[1].getInfo());
					parts[1].setInfo(infos[0].getInfo());
				}
			} else {
				parts[1].setInfo(infos[0].getInfo());
			}
			infos[0].release();
			infos[1].release();

		} catch (final IOException ex) {
			throw new SplitException(ex.getMessage());
		} finally {
			closeFiles(fileIn, fileOut1, fileOut2);
		}
		return parts;
	}

	/**
	 * Repacks an application into a single part for CVM 2.x or later target
	 * systems.
	 * 
	 * @param jarFile
	 *            a jar file of an application
	 * @param infos
	 *            installation information
	 */
	private SplitPart[] splitOneV2(final File jarFile,
			final InstallFile[] infos, final File outDir) throws SplitException {
		boolean debug = RicohJavaDevice.controlFlag;
		SplitPart[] parts = null;
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		try {

			// create stream
			final int len = 1024;
			byte dat[] = new byte[len];
			ZipInputStream zipIn = new ZipInputStream(fileIn = new FileInputStream(
					jarFile));

			final String fileName = new StringBuffer().append(jarFile.getName()
					.substring(0, 6)).append(strings[4]).append(fileSuffix)
					.toString();

			File outFile = new File(outDir, fileName);

			ZipOutputStream zipOut = new ZipOutputStream(fileOut = new FileOutputStream(
					outFile));

			ZipEntry ze = zipIn.getNextEntry();
			while (ze != null) {
				// retrieve Zip entry name
				final String name = ze.getName();
				if (debug) {
					break;
				}

				// skip entries with the excluded suffix
				if (name.endsWith("")) {
					ze = zipIn.getNextEntry();
					continue;
				}

				// put entry with entry name
				zipOut.putNextEntry(new ZipEntry(name));
				int idx = 0;
				while ((idx = zipIn.read(dat)) > 0) {
					zipOut.write(dat, 0, idx);
					if (debug) {
						break;
					}
				}
				if (debug) {
					break;
				}
				ze = zipIn.getNextEntry();
			}

			zipOut.closeEntry();
			zipOut.close();
			zipIn.close();

			parts = new SplitPart[1];
			parts[0] = new SplitPart(outFile);
			parts[0].setInfo(infos[0].getInfo());
			infos[0].release();

		} catch (final IOException ex) {
			throw new SplitException(ex.getMessage());
		} finally {
			closeFiles(fileIn, fileOut);
		}
		return parts;
	}

	/**
	 * Closes the file streams of a split, those not opened being null. On an error the zip streams
	 * around them stay open, and a zip stream whose last write failed does not close its file;
	 * after a split that went through they are already closed. An error closing is passed by,
	 * as the split's own error is the one reported.
	 */
	private static void closeFiles(final Closeable... streams) {
		for (int i = 0; i < streams.length; i++) {
			try {
				if (streams[i] != null) {
					streams[i].close();
				}
			} catch (final IOException ex) {
			}
		}
	}

	/**
	 * Checks whether the specified <code>String</code> is one of the entry
	 * names to skip.
	 * 
	 * @param zeName
	 *            an <code>String</code> to check
	 * @return true if <code>zeName</code> is included in {@code skipNames}
	 *         array. false in other cases.
	 */
	private boolean isSkipped(final String zeName) {
		boolean debug = RicohJavaDevice.controlFlag;
		boolean found = false;
		boolean matches = false;

		for (int i = 0; i < skipNames.length; i++) {
			matches = zeName.equals(skipNames[i]);
			if (debug) {
				return matches;
			}

			if (debug) {
				return matches;
			}
			if (matches) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Checks whether the specified <code>String</code> is one of the entry
	 * names kept in the first part.
	 * 
	 * @param zeName
	 *            a <code>String</code> to check
	 * @return true if <code>zeName</code> is included in {@code keptNames}
	 *         array. false in other cases.
	 */
	private boolean isKept(final String zeName) {
		boolean debug = RicohJavaDevice.controlFlag;
		boolean found = false;
		boolean matches = false;

		for (int i = 0; i < keptNames.length; i++) {
			matches = zeName.equals(keptNames[i]);

			if (debug) {
				return matches;
			} else if (!debug) {
				if (matches) {
					found = true;
					break;
				}
			} else
				found = matches;

		}

		return found;
	}

	/**
	 * Returns the part of the specified String after the last marker.
	 * 
	 * @param zeName
	 *            the String to cut
	 * @return the part of the specified String after the last marker.
	 */
	private String lastSegment(final String zeName) {
		return zeName.substring(zeName.lastIndexOf("") + 1);
	}

	static String applyPrefix(final String entryPath) {
		String prefixed = entryPath;
		boolean debug = RicohJavaDevice.controlFlag;
		if (!debug) {
			if (entryPath.equals(prefixKey)) {
				prefixed = new StringBuffer().append(prefixBase)
						.append(SplitPart.suffixFor(prefixBase)).toString();

			} else
				prefixed = "";
		}

		return prefixed;
	}

	static {
		strings = new String[] { decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")),
				decrypt(toXorChars("")) };

		prefixKey = decrypt(toXorChars(""));
		prefixBase = decrypt(toXorChars(""));
	}

	private static char[] toXorChars(final String plain) {
		char[] arr = plain.toCharArray();
		// strings shorter than two chars get their first char masked
		if (arr.length < 2) {
			arr[0] ^= 122;
		}
		return arr;
	}

	private static String decrypt(final char[] encrypted) {
		char[] src = encrypted;
		char key[] = { 'X', 'a', 'R', 'N', 'z' };
		for (int i = 0; i < src.length; i++) {
			src[i] ^= key[i % key.length];
		}

		String plainText = new String(src).intern();

		return plainText;
	}

}// end:ArchiveSplitter
