/*
 * Gson model that reads only the status field of a response.
 */
package com.melmera.yjzphf.bean;

public class UploadVideoResponse {
    public int status;
}
