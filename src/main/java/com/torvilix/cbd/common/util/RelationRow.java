/*
 * Bean with a getter and setter per field and no logic or checks. Every field is a boxed Long, so
 * an unset id reads null rather than 0, and unboxing it throws. Accessor names keep the field
 * casing as written, such as getsTableId and gettTableId.
 */
package com.torvilix.cbd.common.util;

/**
 * 单据关联关系的一行：源单与目标单的表id、单据id、分录id
 */
public class RelationRow {

    private Long id;
    private Long sTableId;
    private Long sBillid;
    private Long tTableId;
    private Long tbillId;
    private Long ttid;
    private Long tsId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getsTableId() {
        return sTableId;
    }

    public void setsTableId(Long sTableId) {
        this.sTableId = sTableId;
    }

    public Long getsBillid() {
        return sBillid;
    }

    public void setsBillid(Long sBillid) {
        this.sBillid = sBillid;
    }

    public Long gettTableId() {
        return tTableId;
    }

    public void settTableId(Long tTableId) {
        this.tTableId = tTableId;
    }

    public Long getTbillId() {
        return tbillId;
    }

    public void setTbillId(Long tbillId) {
        this.tbillId = tbillId;
    }

    public Long getTtid() {
        return ttid;
    }

    public void setTtid(Long ttid) {
        this.ttid = ttid;
    }

    public Long getTsId() {
        return tsId;
    }

    public void setTsId(Long tsId) {
        this.tsId = tsId;
    }
}
