// Stand-in of the host platform: an entity's type (number, app, display name, DB route, table alias, properties).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;

public class MainEntityType implements IDataEntityType {

    private String name;
    private String appId;
    private String alias;
    private String dbRouteKey;
    private LocaleString displayName;
    private final DynamicPropertyCollection properties = new DynamicPropertyCollection();

    public MainEntityType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DynamicPropertyCollection getProperties() {
        return properties;
    }
}
