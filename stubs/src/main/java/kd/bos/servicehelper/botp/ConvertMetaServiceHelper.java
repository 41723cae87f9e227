// Stand-in of the host platform: conversion metadata: table ids (kept in T_BOTP_TableDefine) and link sets.
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.standin.Database;

public class ConvertMetaServiceHelper {

    /** The table's id, given once (the next free number) and kept. */
    public static synchronized TableDefine loadTableDefine(String entityNumber, String tableEntity) {
        String find = "SELECT FTABLEID FROM T_BOTP_TableDefine WHERE FENTITYNUMBER = ? AND FTABLEKEY = ?";
        List<Map<String, Object>> found = Database.query(find, entityNumber, tableEntity);
        if (found.isEmpty()) {
            Database.batch("INSERT INTO T_BOTP_TableDefine (FTABLEID, FENTITYNUMBER, FTABLEKEY)"
                    + " SELECT COALESCE(MAX(FTABLEID), 0) + 1, ?, ? FROM T_BOTP_TableDefine",
                    List.<Object[]>of(new Object[]{entityNumber, tableEntity}));
            found = Database.query(find, entityNumber, tableEntity);
        }
        return new TableDefine(((Number) found.get(0).get("FTABLEID")).longValue());
    }

    /**
     * The entity's tracker table and link tables (the bill head's, then the entry's), named after its table
     * (bos_entityobject's tablename, else T_ and its number) and created when missing.
     */
    public static LinkSetElement loadLinkSet(String entityNumber) {
        String alias = EntityMetadataCache.getDataEntityType(entityNumber).getAlias();
        String table = alias != null ? alias : "T_" + entityNumber.toUpperCase();
        List<LinkSetItemElement> items = List.of(new LinkSetItemElement(table + "_LK"),
                new LinkSetItemElement(table + "_E_LK"));
        Database.batch("CREATE TABLE IF NOT EXISTS " + table + "_TC (FID BIGINT, FTBILLID BIGINT, FTTABLEID BIGINT,"
                + " FTID BIGINT, FSBILLID BIGINT, FSTABLEID BIGINT, FSID BIGINT)", List.<Object[]>of(new Object[0]));
        for (LinkSetItemElement item : items) {
            Database.batch("CREATE TABLE IF NOT EXISTS " + item.getTableName() + " (FENTRYID BIGINT, FPKID BIGINT,"
                    + " FSEQ INT, FSTABLEID BIGINT, FSBILLID BIGINT, FSID BIGINT)", List.<Object[]>of(new Object[0]));
        }
        return new LinkSetElement(table + "_TC", items);
    }
}
