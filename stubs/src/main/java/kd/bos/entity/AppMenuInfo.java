// Stand-in of the host platform: one menu of an application.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {

    private String id;
    private String parentId;
    private String formId;
    private LocaleString name;
    private String params;
    private Object paramType;
    private Object openType;
    private Object permission;
    private Object naviVector;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Object getParamType() {
        return paramType;
    }

    public void setParamType(Object paramType) {
        this.paramType = paramType;
    }

    public Object getOpenType() {
        return openType;
    }

    public void setOpenType(Object openType) {
        this.openType = openType;
    }

    public Object getPermission() {
        return permission;
    }

    public void setPermission(Object permission) {
        this.permission = permission;
    }

    public Object getNaviVector() {
        return naviVector;
    }

    public void setNaviVector(Object naviVector) {
        this.naviVector = naviVector;
    }
}
