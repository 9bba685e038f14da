/*
 * Gson model that reads only the status field of a response.
 */
package com.melmera.yjzphf.bean;

public class UserEdit {
    public int status;
}
