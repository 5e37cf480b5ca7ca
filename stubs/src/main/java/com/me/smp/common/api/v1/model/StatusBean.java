// Stand-in for the host's bean of a status shown in the UI: its id, text, icon and style class.
package com.me.smp.common.api.v1.model;

public class StatusBean {
    private Integer statusID;
    private String status;
    private String imagePath;
    private String classPath;

    public void setStatusID(Integer statusID) {
        this.statusID = statusID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }
}
