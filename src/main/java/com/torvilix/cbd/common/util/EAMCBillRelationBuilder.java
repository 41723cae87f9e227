/*
 * Writes and removes the link records between bills of a source type and bills of a target type by
 * running SQL directly against the tables. The constructor resolves both table definitions and the
 * target database route once. saveRelation and deleteRations then stamp each RelationRow with the
 * source and target table ids and a fresh id. They resolve the tracker and link table names from
 * the target's link set and work on those tables over the target route. Last, they touch
 * T_BOTP_BillTracker on the basedata route. The callers' RelationRow objects are changed in place.
 */
package com.torvilix.cbd.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * 构建单据关联关系
 *
 */
public class EAMCBillRelationBuilder {

    /**
     * Used only for its table id, which is written into source-table columns.
     */
    private TableDefine sourceTableDefine;

    private TableDefine targetTableDefine;

    private String targetBillType;

    /**
     * Built from the target entity's DBRouteKey. It is used for the tracker and link tables, while
     * T_BOTP_BillTracker always goes to DBRoute.basedata.
     */
    private DBRoute targetDbRoute;


    /**
     * Each loadTableDefine call passes the same bill type as both arguments. The metadata lookup
     * for the target supplies its database route key.
     */
    public EAMCBillRelationBuilder(String sourceBillType, String targetBillType) {
        this.sourceTableDefine = ConvertMetaServiceHelper.loadTableDefine(sourceBillType, sourceBillType);
        this.targetTableDefine = ConvertMetaServiceHelper.loadTableDefine(targetBillType, targetBillType);
        MainEntityType targetEntityType = MetadataServiceHelper.getDataEntityType(targetBillType);
        String dbRouteKey = targetEntityType.getDBRouteKey();
        this.targetDbRoute = new DBRoute(dbRouteKey);
        this.targetBillType = targetBillType;
    }

    public void saveRelation(List<RelationRow> rows) {

        Long sourceTableId = this.sourceTableDefine.getTableId();
        Long targetTableId = this.targetTableDefine.getTableId();
        for (RelationRow relationRow : rows) {
            // One new global id per row, later written as FID in T_BOTP_BillTracker.
            long pk = DBServiceHelper.genGlobalLongId();
            relationRow.setsTableId(sourceTableId);
            relationRow.settTableId(targetTableId);
            relationRow.setId(pk);

        }

        // 1.获取中间表表名
        LinkSetElement loadLinkSet = ConvertMetaServiceHelper.loadLinkSet(this.targetBillType);
        //2.  保存双单据溯源关系
        saveBizRelation(rows,loadLinkSet.getTrackerTable(),((LinkSetItemElement) loadLinkSet.getItems().get(1)).getTableName());

        //3. 保存关系
        try (TXHandle h = TX.requiresNew()) {
            // The handle comes from TX.requiresNew, so this insert runs in a new transaction
            // scope, apart from the caller's. It runs only after the tracker and link table writes
            // have finished.
            saveSysRelation(rows);
        }
    }

    /**
     * Builds one parameter array per row for a batched insert. The SQL uses positional
     * placeholders, so the order the parameters are added has to match the column list.
     */
    private void saveSysRelation(List<RelationRow> rows) {
        List<Object[]> batchParameters = new ArrayList<>();
        for (RelationRow row : rows) {
            List<SqlParameter> params = new ArrayList<>();
            params.add(new SqlParameter(":FID", java.sql.Types.BIGINT, row.getId()));
            params.add(new SqlParameter(":FSTABLEID", java.sql.Types.BIGINT, row.getsTableId()));
            params.add(new SqlParameter(":FSBILLID", java.sql.Types.BIGINT, row.getsBillid()));
            params.add(new SqlParameter(":FTTABLEID", java.sql.Types.BIGINT, row.gettTableId()));
            params.add(new SqlParameter(":FTBILLID", java.sql.Types.BIGINT, row.getTbillId()));
            // Each row gets the current time at the moment its parameters are built, typed as
            // DATE.
            params.add(new SqlParameter(":FCREATETIME", java.sql.Types.DATE, new Date()));
            batchParameters.add(params.toArray(new SqlParameter[params.size()]));
        }


        String sql = "INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?)";
        // Runs on the basedata route, not targetDbRoute.
        DB.executeBatch(DBRoute.basedata,sql, batchParameters);
    }

    /**
     * tc is the tracker table name and lk is the link table name, both from the target's link set.
     * For each row it builds three parameter sets: a tracker insert, a link delete and a link
     * insert. These run as three batches on the target route.
     */
    private void saveBizRelation(List<RelationRow> rows,String tc,String lk) {
        List<Object[]> tcBatchParameters = new ArrayList<>();
        List<Object[]> lkBatchParameters = new ArrayList<>();
        List<Object[]> deleteBatchParameters = new ArrayList<>();
        for (RelationRow row : rows) {
            // The tracker row gets its own new id, separate from the id stamped on the
            // RelationRow.
            Long idTc = DBServiceHelper.genGlobalLongId();
            List<SqlParameter> paramsTc = new ArrayList<>();
            paramsTc.add(new SqlParameter(":FID", java.sql.Types.BIGINT, idTc));
            paramsTc.add(new SqlParameter(":FTBillId", java.sql.Types.BIGINT, row.getTbillId()));
            paramsTc.add(new SqlParameter(":FTTableId", java.sql.Types.BIGINT, row.gettTableId()));
            // FTId takes the row's target entry id, and FSId below takes its source entry id.
            paramsTc.add(new SqlParameter(":FTId", java.sql.Types.BIGINT, row.getTtid()));
            paramsTc.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            paramsTc.add(new SqlParameter(":FSTableId", java.sql.Types.BIGINT, row.getsTableId()));
            paramsTc.add(new SqlParameter(":FSId", java.sql.Types.BIGINT, row.getTsId()));
            tcBatchParameters.add(paramsTc.toArray(new SqlParameter[paramsTc.size()]));

            Long idLk = DBServiceHelper.genGlobalLongId();
            List<SqlParameter> paramsLk = new ArrayList<>();
            paramsLk.add(new SqlParameter(":FEntryId", java.sql.Types.BIGINT, row.getTtid()));
            // FPKId is a new global id for each link row, and FSeq is always 1.
            paramsLk.add(new SqlParameter(":FPKId", java.sql.Types.BIGINT, idLk));
            paramsLk.add(new SqlParameter(":FSeq", java.sql.Types.INTEGER, 1));
            paramsLk.add(new SqlParameter(":FSTableId", java.sql.Types.BIGINT, row.getsTableId()));
            paramsLk.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            paramsLk.add(new SqlParameter(":FSId", java.sql.Types.BIGINT, row.getTsId()));


            List<SqlParameter> deleteLk = new ArrayList<>();
            deleteLk.add(new SqlParameter(":FEntryId", java.sql.Types.BIGINT, row.getTtid()));
            deleteLk.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            deleteLk.add(new SqlParameter(":FSId", java.sql.Types.BIGINT, row.getTsId()));

            lkBatchParameters.add(paramsLk.toArray(new SqlParameter[paramsLk.size()]));
            deleteBatchParameters.add(deleteLk.toArray(new SqlParameter[deleteLk.size()]));

        }

        // Table names cannot be bound as parameters, so they are joined into the SQL text; the
        // values are bound positionally.
        String sqlTc = new StringBuilder()
                .append
                        ("INSERT INTO ")
                .append(tc)
                .append
                        (" (FID, FTBillId, FTTableId,FTId,FSBillId,FSTableId,FSId) VALUES (?, ?,?,?, ?,?,?)").toString();


        DB.executeBatch(this.targetDbRoute, sqlTc, tcBatchParameters);

        String deleteSql = new StringBuilder()
                .append
                        ("delete from  ")
                .append(lk)
                .append
                        (" where  FEntryId= ? and FSBillId= ? and FSId=?").toString();

        // Deleting rows with the same entry, source bill and source entry before the insert means
        // that saving the same relation again replaces its link row instead of adding a second
        // one.
        DB.executeBatch(this.targetDbRoute, deleteSql, deleteBatchParameters);

        String sqlLk = new StringBuilder()
                .append
                        ("INSERT INTO ")
                .append(lk)
                .append
                        (" (FEntryId, FPKId, FSeq,FSTableId,FSBillId,FSId) VALUES (?, ?,?,?, ?,?)").toString();


        DB.executeBatch(this.targetDbRoute, sqlLk, lkBatchParameters);

    }

    /**
     * Mirror of saveBizRelation for removal. Tracker rows are deleted by source and target bill id
     * only, so every tracker row for that bill pair goes, whatever its entry. Link rows are
     * deleted by target entry, source bill and source entry.
     */
    private void deleteArRation(List<RelationRow> rows,String tc,String lk) {
        List<Object[]> deleteBatchParameters = new ArrayList<>();
        List<Object[]> tcBatchParameters = new ArrayList<>();
        for (RelationRow row : rows) {

            List<SqlParameter> params = new ArrayList<>();
            params.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            params.add(new SqlParameter(":FTBillId", java.sql.Types.BIGINT, row.getTbillId()));
            tcBatchParameters.add(params.toArray(new SqlParameter[params.size()]));

            List<SqlParameter> deleteLk = new ArrayList<>();
            deleteLk.add(new SqlParameter(":FEntryId", java.sql.Types.BIGINT, row.getTtid()));
            deleteLk.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            deleteLk.add(new SqlParameter(":FSId", java.sql.Types.BIGINT, row.getTsId()));


            deleteBatchParameters.add(deleteLk.toArray(new SqlParameter[deleteLk.size()]));
        }

        String sqlTc = new StringBuilder()
                .append
                        ("delete from  ")
                .append(tc)
                .append
                        (" where FSBillId= ? and FTBillId= ?").toString();


        String deleteSql = new StringBuilder()
                .append
                        ("delete from  ")
                .append(lk)
                .append
                        (" where  FEntryId= ? and FSBillId= ? and FSId=?").toString();
        // The tracker delete runs before the link delete, both on the target route.
        DB.executeBatch(this.targetDbRoute, sqlTc, tcBatchParameters);
        DB.executeBatch(this.targetDbRoute, deleteSql, deleteBatchParameters);
    }

    /**
     * Deletes from T_BOTP_BillTracker by source and target bill id on the basedata route. If the
     * list repeats a bill pair, it just runs another delete that matches nothing.
     */
    private void deleteRation(List<RelationRow> rows) {
        List<Object[]> params = new ArrayList<>();
        for (RelationRow row : rows) {
            List<SqlParameter> paramsLk = new ArrayList<>();

            paramsLk.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, row.getsBillid()));
            paramsLk.add(new SqlParameter(":FTBillId", java.sql.Types.BIGINT, row.getTbillId()));

            params.add(paramsLk.toArray(new SqlParameter[paramsLk.size()]));
        }

        String sql = "delete from T_BOTP_BillTracker where FSBillId= ? and FTBillId= ?";
        DB.executeBatch(DBRoute.basedata, sql, params);
    }

    /**
     * Follows the same order as saveRelation. The rows are stamped and the link set is resolved,
     * then the tracker and link rows are deleted, and last the T_BOTP_BillTracker rows in a new
     * transaction scope.
     */
    public void deleteRations(List<RelationRow> rows) {
        Long sourceTableId = this.sourceTableDefine.getTableId();
        Long targetTableId = this.targetTableDefine.getTableId();
        for (RelationRow relationRow : rows) {
            long pk = DBServiceHelper.genGlobalLongId();
            relationRow.setsTableId(sourceTableId);
            relationRow.settTableId(targetTableId);
            relationRow.setId(pk);

        }
        LinkSetElement loadLinkSet = ConvertMetaServiceHelper.loadLinkSet(this.targetBillType);
        // The link table name is taken from the second item of the link set's items, as in
        // saveRelation.
        deleteArRation(rows,loadLinkSet.getTrackerTable(),((LinkSetItemElement) loadLinkSet.getItems().get(1)).getTableName());

        // 删除关系
        try (TXHandle h = TX.requiresNew()) {
            deleteRation(rows);
        }
    }
}
