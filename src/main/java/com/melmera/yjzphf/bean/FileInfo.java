/*
 * Plain holder of a file's name, path and size, equal only to itself.
 */
package com.melmera.yjzphf.bean;

/** A file found on the device or exported. */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
}
