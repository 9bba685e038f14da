/*
 * Gson model of the code request response: status and msg_id.
 */
package com.melmera.yjzphf.bean;

/** requestValidation's answer: msg_id names the code that was sent. */
public class ValidationResponse {
    public int status;
    public String msg_id;
}
