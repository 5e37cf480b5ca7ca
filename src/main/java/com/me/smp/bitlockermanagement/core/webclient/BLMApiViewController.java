/*
 * Adjusts the select query of the BitLocker and TPM report API views before it runs.
 * updateSelectQuery shapes columns and ordering, and setCriteria adds filters. Both read the CV
 * name from the request's view configuration, and both leave the query alone when that
 * configuration is null or the name matches neither report. The filters are optional domain and
 * resource-id equality conditions, taken from the request parameters and ANDed onto whatever
 * criteria the query already holds.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMApiViewController extends ApiViewController {

    private Logger logger = Logger.getLogger("BLMLogger");
    private String sourceClass = BLMApiViewController.class.getName();

    /**
     * Names are compared ignoring case, so "tpmreportview" selects the TPM branch. Each branch
     * first edits its own columns, then passes the query to BitLockerDataProvider and keeps the
     * query it returns. Only then does it check for a default sort, so any sort columns the
     * provider adds are seen before the fallback is applied.
     */
    @Override
    public SelectQuery updateSelectQuery(SelectQuery query, APIRequest request) {
        String sourceMethod = "updateSelectQuery";
        RequestMapper.Entity.Request requestObj = request.getRequest();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = requestObj.getViewConfiguration();
        HashMap criteriaMap = request.getParameterList();
        if(viewConfiguration !=null) {
            BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            String cvName = viewConfiguration.getCvName();
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "CV Name " + cvName + " invoked");
            if(cvName.equalsIgnoreCase("TPMReportView")) {
                query = selectQueryForTPMReport(query);
                query = bitLockerDataProvider.getBitLockerInstalledAndAvailableQuery(query, true);
                verifyAndAddResourceOrderByClause(query);
            } else if(cvName.equalsIgnoreCase("BitLockerReportView")) {
                query = selectQueryForBitLockerReport(query);
                query = bitLockerDataProvider.getBitLockerInstalledAndAvailableQuery(query, true);
                verifyAndAddResourceOrderByClause(query);
            }
        }
        return query;
    }

    /**
     * Adds a Resource.RESOURCE_ID sort column, with its order flag false, only when the query has
     * no sort columns. A sort already chosen is left in place; otherwise results still come back
     * in a fixed order. Callers ignore the return value because the query is changed in place.
     */
    private SelectQuery verifyAndAddResourceOrderByClause(SelectQuery query) {
        logger.info(sourceClass + " : " + "verifyAndAddResourceOrderByClause" + ":: " + "invoked");
        List sortColumns = query.getSortColumns();
        if (sortColumns.size() < 1 ) {
            query.addSortColumn(new SortColumn("Resource", "RESOURCE_ID", false));
            logger.log(Level.INFO, "SortColumn added manually");
        }
        return query;
    }

    /**
     * Leaves the BitLocker report query's columns as they are; it only logs and returns the same
     * query.
     */
    private SelectQuery selectQueryForBitLockerReport(SelectQuery query){
        logger.info(sourceClass + " : " + "selectQueryForBitLockerReport" + ":: " + "invoked");

        return query;
    }

    private SelectQuery selectQueryForTPMReport(SelectQuery query){
        logger.info(sourceClass + " : " + "selectQueryForTPMReport" + ":: " + "invoked");
        // Drops BLMResourceDetail.IS_AVAILABLE from the TPM view's selected columns before the
        // data provider step runs.
        query.removeSelectColumn(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"));
        return  query;
    }

    /**
     * Unlike updateSelectQuery, this passes the request's parameter map down so the report helpers
     * can build filters from it. An unrecognised CV name leaves the query's criteria untouched.
     */
    public SelectQuery setCriteria(SelectQuery query, APIRequest request) {
        String sourceMethod = "setCriteria";
        RequestMapper.Entity.Request requestObj = request.getRequest();
        HashMap criteriaMap = request.getParameterList();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = requestObj.getViewConfiguration();
        if(viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "CV Name " + cvName + " invoked");
            if("BitLockerReportView".equalsIgnoreCase(cvName)) {
                query = setCriteriaForBitLockerReport(query, criteriaMap);
            } else if(cvName.equalsIgnoreCase("TPMReportView")) {
                query = setCriteriaForTPMReport(query, criteriaMap);
            }
        }
        return query;
    }

    private SelectQuery setCriteriaForTPMReport(SelectQuery query, HashMap criteriaMap) {
        logger.info(sourceClass + " : " + "setCriteriaForTPMReport" + ":: " +" invoked");
        // Starts from the query's existing criteria, which may be null, then ANDs in the domain
        // filter and after it the resource-id filter. Each filter is skipped when its parameter is
        // absent or empty. For domainfilter=CORP, no residfilter and a query without criteria, the
        // result is just DOMAIN_NETBIOS_NAME = CORP.
        Criteria criteria = query.getCriteria();
        Criteria domainCriteria =
                getFilterCri(criteriaMap, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "domainfilter");
        criteria = getJoinedCriteria(criteria, domainCriteria);
        Criteria residFilterCri = getFilterCri(criteriaMap, Column.getColumn("Resource", "RESOURCE_ID"), "residfilter");
        criteria = getJoinedCriteria(criteria, residFilterCri);
        query.setCriteria(criteria);
        return query;
    }

    private SelectQuery setCriteriaForBitLockerReport(SelectQuery query, HashMap criteriaMap) {
        logger.info(sourceClass + " : " + "setCriteriaForBitLockerReport" + ":: " +" invoked");
        // Applies the same two filters as the TPM report, on the same columns and with the same
        // parameter keys.
        Criteria criteria = query.getCriteria();
        Criteria domainCriteria =
                getFilterCri(criteriaMap, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "domainfilter");
        criteria = getJoinedCriteria(criteria, domainCriteria);
        Criteria residFilterCri = getFilterCri(criteriaMap, Column.getColumn("Resource", "RESOURCE_ID"), "residfilter");
        criteria = getJoinedCriteria(criteria, residFilterCri);
        query.setCriteria(criteria);
        return query;
    }

    /**
     * Combines two possibly null criteria. When both are present the result is criteria AND
     * filterCri; when only the first is present it is returned unchanged; otherwise filterCri is
     * returned. That last case gives null when both are null, which leaves the query unfiltered.
     */
    private Criteria getJoinedCriteria(Criteria criteria, Criteria filterCri) {
        if(criteria != null && filterCri != null){
            criteria = criteria.and(filterCri);
        }
        else if(criteria != null){
            criteria = criteria;
        }
        else{
            criteria = filterCri;
        }
        return criteria;
    }
    private Criteria getFilterCri(HashMap criteriaMap, Column column, String aKey) {
        // String.valueOf turns a missing map entry into the text "null", which the check below
        // treats like an empty value. The key is lowercased before lookup, so the map's keys must
        // be lowercase to match.
        String filterValue = String.valueOf(criteriaMap.get(aKey.toLowerCase()));
        Criteria cri = null;
        if(!"null".equalsIgnoreCase(filterValue) && !"".equalsIgnoreCase(filterValue)) {
            // The raw parameter string is compared for equality against the column.
            cri = new Criteria(column, filterValue, QueryConstants.EQUAL, Boolean.FALSE);
        }
        return cri;
    }
    
}
