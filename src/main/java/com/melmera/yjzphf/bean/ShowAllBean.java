/*
 * Gson model of the recover settings; fields missing from the JSON stay 0 or null.
 */
package com.melmera.yjzphf.bean;

/** requestRecoverurl's answer: status 1 shows the recover tab, titled recovername, with the page at url. */
public class ShowAllBean {
    public int status;
    public String recovername;
    public String url;
}
