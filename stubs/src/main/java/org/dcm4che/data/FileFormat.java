/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no registry serves: the format of a DICOM
 * file; callers pass null, and the reader finds the format from the file itself.
 */
package org.dcm4che.data;

public class FileFormat {
}
