/*
 * One multipart form entry. The constructor chosen sets type and fills only the matching payload
 * field; the others stay null.
 */
package cn.galdetix.abase.common;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * One form-data entry: a text ("Text"), a file ("File") or several files under one name ("Files").
 */
public class FromDataBean implements Serializable {
    /**
     * Luban switches on this tag and rewrites file or files in place for the File and Files kinds;
     * Text entries are left untouched.
     */
    public String type;
    public String paramName;
    public String text;
    public File file;
    public List<File> files;

    public FromDataBean(String paramName, String text) {
        this.type = "Text";
        this.paramName = paramName;
        this.text = text;
    }

    public FromDataBean(String paramName, File file) {
        this.type = "File";
        this.paramName = paramName;
        this.file = file;
    }

    public FromDataBean(String paramName, List<File> files) {
        this.type = "Files";
        this.paramName = paramName;
        this.files = files;
    }
}
