/*
 * Serializable pair of an image key and its local file path, carried inside UploadModle lists.
 */
package com.melraren.runningfish.bean;

import java.io.Serializable;

public class UploadImage implements Serializable {
    /**
     * A fixed version id keeps Java-serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String key;

    private String local_path;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }


}
