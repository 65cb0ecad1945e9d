/*
 * Builds the text listing files used to install an application package, from either a descriptor
 * file or the entries of a zip archive. Each zip-reading method walks the archive's entries in
 * order and writes one line per kept entry: a constant prefix, the entry name, a space, the
 * caller's tag and the entry's directory. These lines go into one or two files under an output
 * directory, which are returned as InstallFile objects. Name lists and a path marker decide which
 * entries are dropped and which file a line goes to. Deleting old output and closing streams in
 * finally blocks are skipped while RicohJavaDevice.branchFlag is set. I/O failures become
 * InfoException carrying only the message.
 */
package ricoh.rxop.rxinst;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ricoh.rxop.rxcommon.DevType;
import ricoh.rxop.rxcommon.SdkjVer;

/**
 * Instances hold just the two final name lists; everything else, including the constants table and
 * the two tag values, is static and shared by all instances.
 */
final class ZipListWriter {
    /**
     * tagPrefix and tagSuffix are read only by resolveTag, which compares against the first and
     * builds its result from the second.
     */
    private static String tagPrefix = xorDecode(toXorChars(""));
    private static String tagSuffix = xorDecode(toXorChars(""));
    /**
     * Full entry paths that every zip-walking method except writeZipListing skips; matching is
     * exact and case-sensitive through isIgnoredName.
     */
    private final String[] ignoredNames;

    /**
     * Methods pick constants from this table by fixed index: output file names, line prefixes,
     * markers and error text. Inserting or reordering an element therefore changes every output
     * file.
     */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    /**
     * Fills both lookup lists from the constants table; they never change afterwards and are
     * compared by exact string equality.
     */
    ZipListWriter()
    {
        ignoredNames = new String[] {
                strings[11],
                strings[5],
                strings[7],
                strings[6]
        };
        // bundledNames is a final field declared further down, so this constructor is the one
        // place it can be assigned.
        bundledNames = new String[] {
            strings[9],
            strings[8],
            strings[10]
        };
    }

    /**
     * Copies targetJad line by line into the file named by strings[12] in outDir. In each line,
     * only the first occurrence of the marker strings[13] is replaced with tag. The input file is
     * deleted in the finally block whether or not the copy succeeded, so a caller that retries
     * needs a fresh copy. With the flag set the output file is still created but nothing is copied
     * into it.
     */
    InstallFile[] rewriteWithTag(File targetJad, String tag, File outDir) throws InfoException
    {
        BufferedReader localReader = null;
        BufferedWriter outputWriter = null;
        try
        {
            localReader = new BufferedReader(new FileReader(targetJad));
            File outputFile = new File(outDir, strings[12]);
            if(outputFile.exists() && !RicohJavaDevice.branchFlag)
                outputFile.delete();
            outputWriter = new BufferedWriter(new FileWriter(outputFile));
            String lineBuffer = localReader.readLine();
            // The do-while runs only if the first readLine returned a line, so an empty input
            // produces an empty output file rather than a single blank line.
            if(!RicohJavaDevice.branchFlag && lineBuffer != null)
                do
                {
                    // Replace the first occurrence of the marker with the tag
                    int markerPos = lineBuffer.indexOf(strings[13]);
                    if(markerPos != -1)
                        lineBuffer = (new StringBuffer()).append(lineBuffer.substring(0, markerPos)).append(tag).append(lineBuffer.substring(markerPos + strings[13].length())).toString();
                    outputWriter.write(lineBuffer, 0, lineBuffer.length());
                    // newLine writes the platform line separator, so the output's line endings can
                    // differ from those of the input.
                    outputWriter.newLine();
                } while((lineBuffer = localReader.readLine()) != null);
            outputWriter.flush();
            InstallFile[] resultArr = {
                new InstallFile(outputFile)
            };
            return resultArr;
        } catch(IOException ioe)
        {
            // Only the message text is kept; the original exception and its stack trace are not
            // attached.
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            // This runs before the streams are closed and on every exit path, including the
            // exception path.
            targetJad.delete();
            try
            {
                if(outputWriter != null && !RicohJavaDevice.branchFlag)
                    outputWriter.close();
            }
            catch(IOException ioe) { }
            try
            {
                if(localReader != null && !RicohJavaDevice.branchFlag)
                    localReader.close();
            }
            catch(IOException ioe) { }
        }
    }

    /**
     * Dispatches on the runtime version string. A 1.x version goes to the device-type split, a
     * 2.x-or-above version goes to the single flat list, and anything else throws InfoException
     * with strings[24].
     */
    InstallFile[] buildByCvmVersion(File sourceZip, String cvmVersion, DevType targetDevice, String tag, File outDir) throws InfoException
    {
        boolean versionMatches = SdkjVer.isCVMver1x(cvmVersion);
        // When the flag is set, this block is skipped, so the 1.x test result alone decides the
        // outcome. In that case a 1.x version reaches extractZipEntries and any other version
        // throws.
        if(!RicohJavaDevice.branchFlag)
        {
            if(versionMatches)
                return buildFromZipByDevType(sourceZip, targetDevice, tag, outDir);
            versionMatches = SdkjVer.isCVMver2xOrAbove(cvmVersion);
        }
        if(versionMatches)
            return extractZipEntries(sourceZip, tag, outDir);
        else
            throw new InfoException(strings[24]);
    }

    /**
     * For MFP, splits the archive into two lists, strings[20] for xlets and strings[22] for
     * servlets, and returns both typed accordingly. For LP, writes every kept entry to strings[22]
     * alone. Any other device type returns null without touching the archive. In both file-writing
     * branches the last line is strings[3] + tag + strings[23], written without a trailing
     * newline.
     */
    private InstallFile[] buildFromZipByDevType(File sourceZip, DevType targetDevice, String tag, File outDir) throws InfoException
    {
        BufferedWriter xletOutput = null;
        BufferedWriter servletOutput = null;
        ZipFile zipArchive = null;
        if(DevType.MFP == targetDevice)
        {
            try {
                zipArchive = new ZipFile(sourceZip);
                Enumeration entryEnum = zipArchive.entries();
                File xletFile = new File(outDir, strings[20]);
                File servletFile = new File(outDir, strings[22]);
                if(xletFile.exists() && !RicohJavaDevice.branchFlag)
                    xletFile.delete();
                if(servletFile.exists() && !RicohJavaDevice.branchFlag)
                    servletFile.delete();
                xletOutput = new BufferedWriter(new FileWriter(xletFile));
                servletOutput = new BufferedWriter(new FileWriter(servletFile));
                while(entryEnum.hasMoreElements())
                {
                    ZipEntry currentEntry = (ZipEntry)entryEnum.nextElement();
                    String entryPath = currentEntry.getName();
                    // Drops entries matched by the suffix test and any whose full path is in
                    // ignoredNames.
                    if(!entryPath.endsWith("") && !isIgnoredName(entryPath))
                    {
                        int dirIdx = entryPath.lastIndexOf("");
                        // dirIdx splits the path: entryName is everything after it and entryDir
                        // everything up to and including it. If lastIndexOf returns -1, entryName
                        // is the whole path and entryDir is empty.
                        String entryName = entryPath.substring(dirIdx + 1);
                        String entryDir = entryPath.substring(0, dirIdx + 1);
                        // Example: prefix P = strings[2], entryName "A.class", tag "T", entryDir
                        // "lib" gives "PA.class Tlib". The tag is followed directly by the
                        // directory with no separator in between.
                        String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(entryDir).toString();
                        // Entries whose path contains the marker go to the xlet list, the rest to the servlet list
                        if(entryPath.indexOf(strings[21]) != -1)
                        {
                            xletOutput.write(resourceLine, 0, resourceLine.length());
                            xletOutput.newLine();
                        } else
                        {
                            servletOutput.write(resourceLine, 0, resourceLine.length());
                            servletOutput.newLine();
                        }
                    }
                }

                // The xlet list gets no closing property line; only the servlet list receives it
                // below.
                xletOutput.flush();
                String tagEnding = strings[23];
                String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(tagEnding).toString();
                // This final line has no newLine, so the servlet file ends without a line
                // terminator.
                servletOutput.write(sysPropLine, 0, sysPropLine.length());
                servletOutput.flush();
            } catch(IOException ioe)
            {
                throw new InfoException(ioe.getMessage());
            }
            finally
            {
                if(zipArchive != null && !RicohJavaDevice.branchFlag)
                    try { 
                    	zipArchive.close(); 
                    } catch(IOException ioe) { }
                    
                if(xletOutput != null && !RicohJavaDevice.branchFlag)
                    try { 
                    	xletOutput.close(); 
                    } catch(IOException ioe) { }
                    
                if(servletOutput != null && !RicohJavaDevice.branchFlag)
                    try { 
                    	servletOutput.close(); 
                    } catch(IOException ioe) { }
            }
            // Fresh File objects for the same paths are returned. Close errors were swallowed
            // above, so reaching this point does not prove the files were fully written.
            return new InstallFile[] {
                new InstallFile(new File(outDir, strings[20]), RicohJavaDeviceAppType.XLET), new InstallFile(new File(outDir, strings[22]), RicohJavaDeviceAppType.SERVLET)
            };
        }
        // Same per-entry line format as the MFP branch, but every kept entry goes into a single
        // file.
        if(DevType.LP == targetDevice)
        {
            BufferedWriter lpWriter = null;
            try {
                zipArchive = new ZipFile(sourceZip);
                Enumeration entryEnum = zipArchive.entries();
                File lpFile = new File(outDir, strings[22]);
                lpFile.mkdirs();
                if(lpFile.exists() && !RicohJavaDevice.branchFlag)
                    lpFile.delete();
                lpWriter = new BufferedWriter(new FileWriter(lpFile));
                while(entryEnum.hasMoreElements())
                {
                    ZipEntry currentEntry = (ZipEntry)entryEnum.nextElement();
                    String entryPath = currentEntry.getName();
                    if(!entryPath.endsWith("") && !isIgnoredName(entryPath))
                    {
                        int dirIdx = entryPath.lastIndexOf("");
                        String entryName = entryPath.substring(dirIdx + 1);
                        String entryDir = entryPath.substring(0, dirIdx + 1);
                        String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(entryDir).toString();
                        lpWriter.write(resourceLine, 0, resourceLine.length());
                        lpWriter.newLine();
                    }
                }

                String tagEnding = strings[23];
                String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(tagEnding).toString();
                // Written last and without a newline, after all entry lines.
                lpWriter.write(sysPropLine, 0, sysPropLine.length());
                lpWriter.flush();
            } catch(IOException ioe)
            {
                throw new InfoException(ioe.getMessage());
            }
            finally
            {
                if(zipArchive != null && !RicohJavaDevice.branchFlag)
                    try { 
                    	zipArchive.close(); 
                    } catch(IOException ioe) { }
                    
                if(lpWriter != null && !RicohJavaDevice.branchFlag)
                    try { 
                    	lpWriter.close(); 
                    } catch(IOException ioe) { }
            }
            return new InstallFile[] {
                new InstallFile(new File(outDir, strings[22]))
            };
        } else
        {
            // Callers must handle null here; buildByCvmVersion passes it straight through.
            return null;
        }
    }

    /**
     * Writes two lists, the main file strings[0] and the tag file strings[4]. Only an entry whose
     * full path equals strings[15] goes to the main file; every other kept entry goes to the tag
     * file. The property line strings[3] + tag + strings[1] is appended last to the tag file
     * without a newline. The result marks the main file with true and the tag file with false.
     */
    InstallFile[] splitZipEntries(File zipSource, String tag, File outDir) throws InfoException
    {
        BufferedWriter regularWriter = null;
        BufferedWriter tagWriter = null;
        ZipFile inputZip = null;
        try
        {
            inputZip = new ZipFile(zipSource);
            Enumeration entryEnum = inputZip.entries();
            File mainFile = new File(outDir, strings[0]);
            File tagFile = new File(outDir, strings[4]);
            if(mainFile.exists() && !RicohJavaDevice.branchFlag)
                mainFile.delete();
            if(tagFile.exists() && !RicohJavaDevice.branchFlag)
                tagFile.delete();
            regularWriter = new BufferedWriter(new FileWriter(mainFile));
            tagWriter = new BufferedWriter(new FileWriter(tagFile));
            while(entryEnum.hasMoreElements())
            {
                ZipEntry currentZipEntry = (ZipEntry)entryEnum.nextElement();
                String entryPath = currentZipEntry.getName();
                if(!entryPath.endsWith("") && !isIgnoredName(entryPath))
                {
                    int dirIdx = entryPath.lastIndexOf("");
                    // Unlike buildFromZipByDevType, the name is the full path, so the directory
                    // appears twice in each line: once inside the name and again after the tag.
                    String entryName = entryPath;
                    String entryDir = entryPath.substring(0, dirIdx + 1);
                    String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(entryDir).toString();

                    if(strings[15].equals(entryPath))
                    {
                        regularWriter.write(resourceLine, 0, resourceLine.length());
                        regularWriter.newLine();
                    } else
                    {
                        tagWriter.write(resourceLine, 0, resourceLine.length());
                        tagWriter.newLine();
                    }
                }
            }

            String tagEnding = strings[1];
            String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(tagEnding).toString();
            // The main file never gets this property line; only the tag file does.
            tagWriter.write(sysPropLine, 0, sysPropLine.length());
            regularWriter.flush();
            tagWriter.flush();
            InstallFile[] result = {
                new InstallFile(mainFile, true), new InstallFile(tagFile, false)
            };
            return result;
        } catch(IOException ioe)
        {
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            try
            {
                if(inputZip != null && !RicohJavaDevice.branchFlag)
                    inputZip.close();
                if(regularWriter != null && !RicohJavaDevice.branchFlag)
                    regularWriter.close();
                if(tagWriter != null && !RicohJavaDevice.branchFlag)
                    tagWriter.close();
            }
            catch(IOException ioe) { }
        }
    }

    /**
     * Same two output files as splitZipEntries, but entries are routed by membership in
     * bundledNames instead of a single fixed path. Both files start with the same property line,
     * each terminated by a newline. That header comes first here, whereas splitZipEntries writes
     * it last.
     */
    InstallFile[] splitZipByBundle(File zipSource, String tag, File outDir) throws InfoException
    {
        BufferedWriter regularWriter = null;
        BufferedWriter tagWriter = null;
        ZipFile inputZip = null;
        try {
            inputZip = new ZipFile(zipSource);
            Enumeration entryEnum = inputZip.entries();
            File mainFile = new File(outDir, strings[0]);
            File tagFile = new File(outDir, strings[4]);
            if(mainFile.exists() && !RicohJavaDevice.branchFlag)
                mainFile.delete();
            if(tagFile.exists() && !RicohJavaDevice.branchFlag)
                tagFile.delete();
            regularWriter = new BufferedWriter(new FileWriter(mainFile));
            tagWriter = new BufferedWriter(new FileWriter(tagFile));

            String tagEnding = strings[1];
            String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(tagEnding).toString();
            // Header precedes all entry lines. Example: two bundled entries and three others give
            // the main file 1 + 2 lines and the tag file 1 + 3 lines.
            regularWriter.write(sysPropLine, 0, sysPropLine.length());
            regularWriter.newLine();
            tagWriter.write(sysPropLine, 0, sysPropLine.length());
            tagWriter.newLine();

            while(entryEnum.hasMoreElements())
            {
                ZipEntry currentZipEntry = (ZipEntry)entryEnum.nextElement();
                String entryPath = currentZipEntry.getName();
                if(!entryPath.endsWith("") && !isIgnoredName(entryPath))
                {
                    int dirIdx = entryPath.lastIndexOf("");
                    String entryName = entryPath;
                    String entryDir = entryPath.substring(0, dirIdx + 1);
                    String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(entryDir).toString();
                    // Exact full-path lookup; a bundled name stored under a different directory
                    // prefix will not match.
                    if(isBundledName(entryPath))
                    {
                        regularWriter.write(resourceLine, 0, resourceLine.length());
                        regularWriter.newLine();
                    } else
                    {
                        tagWriter.write(resourceLine, 0, resourceLine.length());
                        tagWriter.newLine();
                    }
                }
            }

            regularWriter.flush();
            tagWriter.flush();
            InstallFile[] result = {
                new InstallFile(mainFile, true), new InstallFile(tagFile, false)
            };
            return result;
        } catch(IOException ioe)
        {
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            try
            {
                // Each close has its own try, so a failure closing the archive still lets both
                // writers be closed.
                if(inputZip != null && !RicohJavaDevice.branchFlag)
                    inputZip.close();
            }
            catch(IOException ioe) { }
            try
            {
                if(regularWriter != null && !RicohJavaDevice.branchFlag)
                    regularWriter.close();
            }
            catch(IOException ioe) { }
            try
            {
                if(tagWriter != null && !RicohJavaDevice.branchFlag)
                    tagWriter.close();
            }
            catch(IOException ioe) { }
        }
    }

    /**
     * Flat single-list variant used for 2.x-or-above runtimes. It writes the property line
     * strings[3] + tag + strings[1] first, then one line per kept entry in archive order, all into
     * strings[12].
     */
    private InstallFile[] extractZipEntries(File sourceZip, String tag, File outDir) throws InfoException
    {
        BufferedWriter outputWriter = null;
        ZipFile zipArchive = null;
        try
        {
            zipArchive = new ZipFile(sourceZip);
            Enumeration entryEnum = zipArchive.entries();
            File outputFile = new File(outDir, strings[12]);
            if(outputFile.exists() && !RicohJavaDevice.branchFlag)
                outputFile.delete();
            outputWriter = new BufferedWriter(new FileWriter(outputFile));
            String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(strings[1]).toString();
            outputWriter.write(sysPropLine, 0, sysPropLine.length());
            outputWriter.newLine();

            while(entryEnum.hasMoreElements())
            {
                ZipEntry currentZipEntry = (ZipEntry)entryEnum.nextElement();
                String entryPath = currentZipEntry.getName();
                if(!entryPath.endsWith("") && !isIgnoredName(entryPath))
                {
                    int dirIdx = entryPath.lastIndexOf("");
                    String entryName = entryPath;
                    String entryDir = entryPath.substring(0, dirIdx + 1);
                    String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(entryDir).toString();
                    outputWriter.write(resourceLine, 0, resourceLine.length());
                    outputWriter.newLine();
                }
            }

            outputWriter.flush();
            InstallFile[] result = {
                new InstallFile(outputFile)
            };
            return result;
        } catch(IOException ioe)
        {
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            try
            {
                if(zipArchive != null && !RicohJavaDevice.branchFlag)
                    zipArchive.close();
            }
            catch(IOException ioe) { }
            try
            {
                if(outputWriter != null && !RicohJavaDevice.branchFlag)
                    outputWriter.close();
            }
            catch(IOException ioe) { }
        }
    }

    /**
     * Lists every archive entry that passes the suffix test into strings[12]; ignoredNames is not
     * consulted here. No property line is written. Each line inserts strings[14] between the tag
     * and the directory. Returns a single InstallFile rather than an array.
     */
    InstallFile writeZipListing(File zipSource, String tag, File outDir) throws InfoException
    {
        BufferedWriter outputWriter = null;
        ZipFile zipArchive = null;
        try
        {
            zipArchive = new ZipFile(zipSource);
            Enumeration entryEnum = zipArchive.entries();
            File outputFile = new File(outDir, strings[12]);
            outputFile.mkdirs();
            if(outputFile.exists() && !RicohJavaDevice.branchFlag)
                outputFile.delete();
            outputWriter = new BufferedWriter(new FileWriter(outputFile));
            while(entryEnum.hasMoreElements())
            {
                ZipEntry currentZipEntry = (ZipEntry)entryEnum.nextElement();
                String entryPath = currentZipEntry.getName();
                if(!entryPath.endsWith(""))
                {
                    int dirIdx = entryPath.lastIndexOf("");
                    String entryName = entryPath;
                    String entryDir = entryPath.substring(0, dirIdx + 1);
                    // Example: with P = strings[2] and S = strings[14], entry "x/A.class", tag "T"
                    // and directory "x/" give "Px/A.class TSx/".
                    String resourceLine = (new StringBuffer()).append(strings[2]).append(entryName).append(" ").append(tag).append(strings[14]).append(entryDir).toString();
                    outputWriter.write(resourceLine, 0, resourceLine.length());
                    outputWriter.newLine();
                }
            }

            outputWriter.flush();
            return new InstallFile(outputFile);
        } catch(IOException ioe)
        {
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            try
            {
                if(zipArchive != null && !RicohJavaDevice.branchFlag)
                    zipArchive.close();
            }
            catch(IOException ioe) { }
            try
            {
                if(outputWriter != null && !RicohJavaDevice.branchFlag)
                    outputWriter.close();
            }
            catch(IOException ioe) { }
        }
    }

    /**
     * Writes a single property line, strings[3] + tag + strings[25], to strings[12] in outDir
     * without reading any archive.
     */
    InstallFile writeSingleEntry(String tag, File outDir) throws InfoException
    {
        BufferedWriter propWriter = null;
        String entryName = strings[25];
        File outputFile = new File(outDir, strings[12]);
        try
        {
            outputFile.mkdirs();
            if(outputFile.exists() && !RicohJavaDevice.branchFlag)
                outputFile.delete();
            propWriter = new BufferedWriter(new FileWriter(outputFile));
            String sysPropLine = (new StringBuffer()).append(strings[3]).append(tag).append(entryName).toString();
            propWriter.write(sysPropLine, 0, sysPropLine.length());
            propWriter.newLine();
            propWriter.flush();
            // This close runs regardless of the flag. The second close in finally has no effect on
            // an already closed BufferedWriter.
            propWriter.close();
        } catch(IOException ioe)
        {
            throw new InfoException(ioe.getMessage());
        }
        finally
        {
            try
            {
                if(propWriter != null && !RicohJavaDevice.branchFlag)
                    propWriter.close();
            }
            catch(IOException ioe) { }
        }
        return new InstallFile(outputFile);
    }

    /**
     * Writes mount lines for each available media into strings[12] under mediaDir. Every line is
     * strings[3] + mount + template, and each template is a constant prefix followed by tag. In
     * variant mode a header line strings[19] + tag comes first, and each media also gets a servlet
     * line between its xlet and LP lines.
     */
    InstallFile writeMediaMounts(File mediaDir, ArrayList mediaEntries, String tag, boolean variantMode) throws InfoException
    {
        String xletSourceTemplate = (new StringBuffer()).append(strings[17]).append(tag).append("").toString();
        String servletSourceTemplate = (new StringBuffer()).append(strings[18]).append(tag).append("").toString();
        String lpSourceTemplate = (new StringBuffer()).append(strings[16]).append(tag).append("").toString();

        BufferedWriter outputWriter = null;
        File outputFile = new File(mediaDir, strings[12]);
        try
        {
            outputFile.mkdirs();
            if(outputFile.exists() && !RicohJavaDevice.branchFlag)
                outputFile.delete();
            outputWriter = new BufferedWriter(new FileWriter(outputFile));
            if(variantMode && !RicohJavaDevice.branchFlag)
            {
                String sysPropLine = (new StringBuffer()).append(strings[19]).append(tag).toString();
                outputWriter.write(sysPropLine, 0, sysPropLine.length());
                outputWriter.newLine();
            }
            // When the flag is set, the loop breaks on its first pass, so only the output file
            // itself is created. The start index of 1 in that case does not change this.
            for(int idx = variantMode && RicohJavaDevice.branchFlag ? 1 : 0; idx < mediaEntries.size(); idx++)
            {
                // Each element must be a RicohJavaDeviceMedia. Any other type raises
                // ClassCastException, which is not caught by the IOException handler.
                RicohJavaDeviceMedia media = (RicohJavaDeviceMedia)mediaEntries.get(idx);
                if(RicohJavaDevice.branchFlag)
                    break;
                // Only available media get mount lines
                if(!media.isAvailable())
                    continue;
                String mount = media.getMount();
                String outLine = (new StringBuffer()).append(strings[3]).append(mount).append(xletSourceTemplate).toString();
                outputWriter.write(outLine, 0, outLine.length());
                outputWriter.newLine();
                // Example: two media, one unavailable. Without variant mode the file has 2 lines
                // (xlet and LP); in variant mode it has 1 header + 3 lines.
                if(variantMode)
                {
                    outLine = (new StringBuffer()).append(strings[3]).append(mount).append(servletSourceTemplate).toString();
                    outputWriter.write(outLine, 0, outLine.length());
                    outputWriter.newLine();
                }
                outLine = (new StringBuffer()).append(strings[3]).append(mount).append(lpSourceTemplate).toString();
                outputWriter.write(outLine, 0, outLine.length());
                outputWriter.newLine();
            }

            outputWriter.flush();
            outputWriter.close();
        } catch(IOException e)
        {
            throw new InfoException(e.getMessage());
        }
        finally
        {
            try
            {
                if(outputWriter != null && !RicohJavaDevice.branchFlag)
                    outputWriter.close();
            }
            catch(IOException ioe) { }
        }
        return new InstallFile(outputFile);
    }

    /**
     * Linear scan with case-sensitive equality against the full entry path; a null argument throws
     * NullPointerException.
     */
    private boolean isIgnoredName(String s)
    {
        for(int i = 0; i < ignoredNames.length; i++)
            if(s.equals(ignoredNames[i]))
                return true;

        return false;
    }

    private final String bundledNames[];
    /**
     * Same exact-match rule as isIgnoredName, used only by splitZipByBundle to choose the main
     * file.
     */
    private boolean isBundledName(String s)
    {
        boolean found = false;
        for(int i = 0; i < bundledNames.length; i++)
            if(s.equals(bundledNames[i]))
            {
                found = true;
                break;
            }

        return found;
    }

    /**
     * With the flag set, the tag is returned unchanged. Otherwise, any tag other than tagPrefix
     * becomes an empty string, and a tag equal to tagPrefix becomes tagSuffix followed by
     * TagCodec.encode(tagSuffix). With the flag clear, a null tag throws NullPointerException from
     * equals.
     */
    static String resolveTag(String tag)
    {
        String resolved = tag;
        if(!RicohJavaDevice.branchFlag)
        {
            if(!resolved.equals(tagPrefix))
            	resolved = "";
            else
            	resolved = (tagSuffix + TagCodec.encode(tagSuffix));
        }
        	
        return resolved;
    }

    // Applies the single-character key to one-character literals
    private static char[] toXorChars(final String input)
    {
        // toCharArray yields a new array, so the caller's string is untouched. The loop body runs
        // only for a length of exactly 1: i starts at 1, runs once, then stops at 2. Longer and
        // empty inputs are returned unchanged.
        char ca[] = input.toCharArray();
        for(int i = ca.length; i < 2 && i != 0; i++)
            ca[0] ^= 0x1d;

        return ca;
    }

    // Decodes a literal with a five-byte repeating xor key
    private static String xorDecode(char ca[])
    {
        // The array is modified in place, and the key byte depends only on position modulo 5.
        // Example: position 7 gives 7 % 5 = 2, so it is xored with 0x4f. A one-character input has
        // already been xored with 0x1d, so its combined key is 0x1d ^ 0x3b = 0x26.
        int count = ca.length;
        String result = null;
        int offset = 0;
        do
        {
            switch(offset % 5)
            {
            case 0:
                ca[offset] ^= 0x3b;
                break;

            case 1:
                ca[offset] ^= 0x4b;
                break;

            case 2:
                ca[offset] ^= 0x4f;
                break;

            case 3:
                ca[offset] ^= 0x76;
                break;

            default:
                ca[offset] ^= 0x1d;
                break;
            }
            offset++;
        } while(offset < count);

        result = new String(ca);
        // Interning returns the canonical instance, so equal constants across the table share one
        // String object.
        return result.intern();
    }

}
