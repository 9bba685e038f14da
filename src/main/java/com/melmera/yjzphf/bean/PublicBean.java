/*
 * Data for one MineAdapter row: a drawable resource id and its label text.
 */
package com.melmera.yjzphf.bean;

/** A menu row: icon and label. */
public class PublicBean {
    public int drawable;
    public String content;

    public PublicBean(int drawable, String content) {
        this.drawable = drawable;
        this.content = content;
    }
}
