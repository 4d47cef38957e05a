/*
 * The saved scan images to upload: remote path names and the matching local files, index for
 * index. Public and @Expose so that GSONUtils writes it.
 */
package com.google.zxing.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BatchUploadNoType {
    @Expose
    public List<String> imgPathNames;
    @Expose
    public List<String> files;

    public void setImgPathNames(List<String> imgPathNames) {
        this.imgPathNames = imgPathNames;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
