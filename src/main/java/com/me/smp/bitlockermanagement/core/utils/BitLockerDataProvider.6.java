package com.me.smp.bitlockermanagement.core.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyDriveBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyKPTBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyResourceBean;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider
{
    private static String sourceClass = BitLockerDataProvider.class.getName();

    private static Logger logger = Logger.getLogger("BLMLogger");

    // Builds the resource -> drive -> recovery key hierarchy for the matching resources.
    @Override
    public List<BLMRecKeyResourceBean> getKeyProtectorIds(Long resourceId, String resourceName, Long bldId, String driveName,
                                                          Long kptId, String key, Integer start, Integer limit,
                                                          Boolean includeAudit
    ) throws Exception
    {
        String sourceMethod = "getAllKeyProtectorIds ";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[] {sourceClass, sourceMethod});
        List<BLMRecKeyResourceBean> blmRecKeyResourceBeanList = new ArrayList<>();
        List<BLMRecKeyDriveBean> blmRecKeyDriveBeanList = new ArrayList<>();
        List<BLMRecKeyKPTBean> blmRecKeyKPTBeanList = new ArrayList<>();
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        Long customerID= CustomerInfoUtil.getInstance().getCustomerId();
        Long techId =0L;
        try
        {
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            // BitLockerDrive and ManagedComputer are inner joins, so only resources having both
            // are returned. The other joins are outer, and missing rows there leave the resource
            // in the result.
            selectQuery.addJoin(new Join("Resource","BitLockerDrive",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},2));
            selectQuery.addJoin(new Join("Resource","ManagedComputer",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},2));
            selectQuery.addJoin(new Join("Resource","SecurityManagedResource",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},1));
            selectQuery.addJoin(new Join("BitLockerDrive","BitLockerStatus",new String[]{"BLD_ID"}, new String[]{"BLD_ID"},1));
            selectQuery.addJoin(new Join("BitLockerDrive","BitLockerDriveToProtectorType",new String[]{"BLD_ID"}, new String[]{"BLD_ID"},1));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType","BLMRecoveryKeyDetail",new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"},1));

                // The audit table is outer-joined on the resource, so a resource with no audit
                // rows still comes back. Its columns are selected only when this join exists.
                if (includeAudit) {
                    selectQuery.addJoin(new Join("Resource","BLMRecoveryKeyDetailAudit",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},1));
                }
            // Results are always limited to the current customer's resources.
            criteria= new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID, 0);
            // Only positive IDs act as filters, so 0 or a negative value means no filter. A null
            // ID, name or key throws on unboxing or isEmpty, so callers pass 0 or "" for fields
            // they leave out.
            if(resourceId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("Resource","RESOURCE_ID"),resourceId, 0));
            // Non-empty names use pattern comparison 12 with case sensitivity off. An empty string
            // adds no filter.
            if(!resourceName.isEmpty())
                criteria= criteria.and(new Criteria(Column.getColumn("Resource","NAME"),(Object)resourceName, 12,false));
            if(bldId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("BitLockerDrive","BLD_ID"),bldId, 0));
            if(!driveName.isEmpty())
                criteria= criteria.and(new Criteria(Column.getColumn("BitLockerDrive","DRIVE_LETTER"),(Object)driveName,12,false));
            if(kptId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"),kptId, 0));
            if(!key.isEmpty())
                if (includeAudit) {
                    // With audit included, a key can match either the live detail or an audit row.
                    // The OR is placed inside the AND chain, so customer and other filters still
                    // apply to both sides.
                    criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),(Object)key,12,false).or(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","KEY_PROTECTOR_ID"),(Object)key,12,false)));
                }
                else
                {
                    criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),(Object)key,12,false));
                }
            // Users without the All_Managed_Computer role see only resources mapped to their
            // login. The inner join on UserResourceMapping plus the LOGIN_ID filter drop every
            // resource that has no mapping for techId.
            if(!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer"))
            {
                Join userMapJoin= new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},2);
                Criteria loginCrit= new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),techId,0);
                selectQuery.addJoin(userMapJoin);
                criteria=criteria.and(loginCrit);
            }

            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID","RESOURCE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME","RESOURCE.NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME","RESOURCE.DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID","MANAGEDCOMPUTER.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS","MANAGEDCOMPUTER.MANAGED_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME","FRIENDLY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "RESOURCE_ID","SECURITYMANAGEDRESOURCE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID","SECURITYMANAGEDRESOURCE.SECURITY_MNGD_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "BLD_ID","BITLOCKERDRIVE.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "RESOURCE_ID","BITLOCKERDRIVE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID","BITLOCKERDRIVE.DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER","BITLOCKERDRIVE.DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BS_ID","BITLOCKERSTATUS.BS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID","BITLOCKERSTATUS.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID","BITLOCKERSTATUS.PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID","BITLOCKERDRIVETOPROTECTORTYPE.BLD2KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID","BITLOCKERDRIVETOPROTECTORTYPE.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID","BITLOCKERDRIVETOPROTECTORTYPE.KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID","BLMRECOVERYKEYDETAIL.RECOVERY_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "BLD2KPT_ID","BLMRECOVERYKEYDETAIL.BLD2KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID","BLMRECOVERYKEYDETAIL.KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "CREATED_TIME","BLMRECOVERYKEYDETAIL.CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "MODIFIED_TIME","BLMRECOVERYKEYDETAIL.MODIFIED_TIME"));

            if (includeAudit) {
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID","BLMRECOVERYKEYDETAILAUDIT.RECOVERY_KEY_AUDIT_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_ID","BLMRECOVERYKEYDETAILAUDIT.DRIVE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID","BLMRECOVERYKEYDETAILAUDIT.KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "CREATED_TIME","BLMRECOVERYKEYDETAILAUDIT.CREATED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "MODIFIED_TIME","BLMRECOVERYKEYDETAILAUDIT.MODIFIED_TIME"));
            }


            selectQuery.setCriteria(criteria);
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource","NAME"), true);
            selectQuery.addSortColumn(sortCol,0);
            // The range is applied to the joined result rows, not to resources. One resource with
            // several drives or keys spans several rows, so start and limit do not count
            // resources, and the list can be shorter than limit.
            selectQuery.setRange(new Range(start, limit));
            DataObject dataObject= SyMUtil.getPersistence().get(selectQuery);



            if(!dataObject.isEmpty()){
                Iterator resourceItr = dataObject.getRows("Resource");
                while(resourceItr.hasNext()){
                    BLMRecKeyResourceBean blmRecKeyResourceBean= new BLMRecKeyResourceBean();
                    Row resourceRow = (Row) resourceItr.next();
                    blmRecKeyResourceBean.setResourceID((Long)resourceRow.get("RESOURCE_ID"));
                    blmRecKeyResourceBean.setResourceName((String) resourceRow.get("NAME"));
                    blmRecKeyResourceBean.setDomainName((String) resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    Row managedComputer= dataObject.getRow("ManagedComputer",new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),resourceRow.get("RESOURCE_ID"),0));
                    if(managedComputer!= null)
                    {
                        blmRecKeyResourceBean.setFriendlyName((String) managedComputer.get("FRIENDLY_NAME"));
                        // A MANAGED_STATUS of 61 alone is not enough for status 61. The resource
                        // must also have a SecurityManagedResource row. Otherwise it is reported
                        // as 62, the same as any other managed status.
                        if(((Integer)managedComputer.get("MANAGED_STATUS"))==61)
                        {
                            Row securityManagedRow= dataObject.getRow("SecurityManagedResource",new Criteria(Column.getColumn("SecurityManagedResource","RESOURCE_ID"),resourceRow.get("RESOURCE_ID"),0));
                            if(securityManagedRow!= null)
                                blmRecKeyResourceBean.setResourceStatus(61);
                            else
                                blmRecKeyResourceBean.setResourceStatus(62);
                        }
                        else
                        {
                            blmRecKeyResourceBean.setResourceStatus(62);
                        }
                    }
                    else
                    {
                        blmRecKeyResourceBean.setFriendlyName("");
                        // No ManagedComputer row matched this resource, so the status is -1 and
                        // the friendly name is empty instead of null.
                        blmRecKeyResourceBean.setResourceStatus(-1);
                    }
                    Iterator bitLockerDriveItr= dataObject.getRows("BitLockerDrive",new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"),blmRecKeyResourceBean.getResourceID(),0));
                    // The drive and key lists are rebuilt for each resource and drive, so beans
                    // never share a list with the previous iteration.
                    blmRecKeyDriveBeanList= new ArrayList<>();
                    while(bitLockerDriveItr.hasNext()){
                        BLMRecKeyDriveBean blmRecKeyDriveBean= new BLMRecKeyDriveBean();

                        Row blmDriveRow = (Row) bitLockerDriveItr.next();
                        blmRecKeyDriveBean.setBldID((Long) blmDriveRow.get("BLD_ID"));
                        blmRecKeyDriveBean.setDriveID((String) blmDriveRow.get("DEVICE_ID"));
                        blmRecKeyDriveBean.setDriveName((String) blmDriveRow.get("DRIVE_LETTER"));
                        Iterator bitLockerStatusItr =dataObject.getRows("BitLockerStatus",new Criteria(Column.getColumn("BitLockerStatus","BLD_ID"),blmRecKeyDriveBean.getBldID(),0));
                        if(!bitLockerStatusItr.hasNext()){
                            // A drive with no BitLockerStatus row still gets "{--}" rather than a
                            // null volume ID.
                            blmRecKeyDriveBean.setVolumeID("{--}");
                        }
                        while(bitLockerStatusItr.hasNext()){
                            Row bitLockerStatusRow= (Row) bitLockerStatusItr.next();
                            blmRecKeyDriveBean.setVolumeID((String) bitLockerStatusRow.get("PERSISTENT_VOLUME_ID"));
                            // An empty or null PERSISTENT_VOLUME_ID becomes "{--}". If several
                            // status rows match, the last one read wins.
                            blmRecKeyDriveBean.setVolumeID(blmRecKeyDriveBean.getVolumeID()!=null && !blmRecKeyDriveBean.getVolumeID().isEmpty()?blmRecKeyDriveBean.getVolumeID():"{--}");

                        }
                        blmRecKeyKPTBeanList= new ArrayList<>();
                        Criteria bld2KptCriteria= new Criteria(Column.getColumn("BitLockerDriveToProtectorType","BLD_ID"),blmRecKeyDriveBean.getBldID(),0);
                        bld2KptCriteria=bld2KptCriteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"),Integer.valueOf(3),0));
                        // Only the row whose KPT_ID is 3 is looked up, so a drive's keys come
                        // solely from that protector-type link. getRow yields one row, so if
                        // several rows match, the others are ignored.
                        Row bld2kptRow=dataObject.getRow("BitLockerDriveToProtectorType",bld2KptCriteria);
                        if(bld2kptRow!=null)
                        {
                            Object bld2kptID= bld2kptRow.get("BLD2KPT_ID");
                            Criteria blmRecKeyCriteria= new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"),bld2kptID,0);
                            if(!key.isEmpty())
                                blmRecKeyCriteria= blmRecKeyCriteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),(Object)key,12,false));
                            Iterator blmRecKeyItr = dataObject.getRows("BLMRecoveryKeyDetail",blmRecKeyCriteria );
                            while(blmRecKeyItr.hasNext()){
                                BLMRecKeyKPTBean blmRecKeyKPTBean= new BLMRecKeyKPTBean();
                                Row blmRecKeyRow = (Row) blmRecKeyItr.next();
                                blmRecKeyKPTBean.setKptID((Long) blmRecKeyRow.get("RECOVERY_KEY_ID"));
                                blmRecKeyKPTBean.setKey((String) blmRecKeyRow.get("KEY_PROTECTOR_ID"));
                                blmRecKeyKPTBean.setCreatedTime((Long) blmRecKeyRow.get("CREATED_TIME"));
                                blmRecKeyKPTBean.setModifiedTime((Long) blmRecKeyRow.get("MODIFIED_TIME"));
                                // The audit flag tells live recovery keys apart from audit
                                // entries. Audit entries carry RECOVERY_KEY_AUDIT_ID in the kptID
                                // field.
                                blmRecKeyKPTBean.setAudit(false);
                                blmRecKeyKPTBeanList.add(blmRecKeyKPTBean);
                            }
                        }

                                if (includeAudit) {
                                    // Audit rows are matched to the drive by DEVICE_ID through
                                    // DRIVE_ID, not by BLD_ID. They were joined to Resource, so
                                    // this filter is what ties each audit row to one drive of that
                                    // resource.
                                    Criteria blmAuditRecKeyCriteria= new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","DRIVE_ID"),blmRecKeyDriveBean.getDriveID(),0);
                                    if(!key.isEmpty())
                                        blmAuditRecKeyCriteria= blmAuditRecKeyCriteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","KEY_PROTECTOR_ID"),(Object)key,12,false));
                                    Iterator blmAuditRecKeyItr = dataObject.getRows("BLMRecoveryKeyDetailAudit",blmAuditRecKeyCriteria );
                                    while(blmAuditRecKeyItr.hasNext()){
                                        BLMRecKeyKPTBean blmRecKeyKPTBean= new BLMRecKeyKPTBean();
                                        Row blmRecKeyRow = (Row) blmAuditRecKeyItr.next();
                                        blmRecKeyKPTBean.setKptID((Long) blmRecKeyRow.get("RECOVERY_KEY_AUDIT_ID"));
                                        blmRecKeyKPTBean.setKey((String) blmRecKeyRow.get("KEY_PROTECTOR_ID"));
                                        blmRecKeyKPTBean.setCreatedTime((Long) blmRecKeyRow.get("CREATED_TIME"));
                                        blmRecKeyKPTBean.setModifiedTime((Long) blmRecKeyRow.get("MODIFIED_TIME"));
                                        blmRecKeyKPTBean.setAudit(true);
                                        blmRecKeyKPTBeanList.add(blmRecKeyKPTBean);
                                    }
                                }


                        blmRecKeyDriveBean.setKeyprotectorList(blmRecKeyKPTBeanList);
                        // A drive is kept only if it has at least one key row, live or audit. A
                        // resource is then kept only if at least one of its drives was kept, so
                        // filters that match no key leave the resource out of the result.
                        if(!blmRecKeyKPTBeanList.isEmpty())
                            blmRecKeyDriveBeanList.add(blmRecKeyDriveBean);
                    }
                    blmRecKeyResourceBean.setDriveList(blmRecKeyDriveBeanList);
                    if(!blmRecKeyDriveBeanList.isEmpty())
                        blmRecKeyResourceBeanList.add(blmRecKeyResourceBean);
                }
            }

            return blmRecKeyResourceBeanList;
        }
        catch (Exception e){
            // The failure is logged with the class and method name and then rethrown unchanged, so
            // callers still see the original exception.
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception...").toString(), e);
            throw e;
        }

    }

}
