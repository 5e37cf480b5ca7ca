/*
 * Builds the SQL for a view that lists the computers of a dynamic custom group with their
 * BitLocker policy counts, last agent contact and BitLocker add-on status. getSQLString reads the
 * group id and deployment status from the request and assembles column, join, criteria and
 * grouping fragments. It hands them to getDCGQueryForCG, which splices them into the group's own
 * query from CustomGroupingHandler. A HAVING clause may then be appended for the status. The
 * SCRITERIA placeholder is replaced last, with the view's filter criteria from getVariableValue.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BLMDynamicCGSystemGroupAction extends DMSqlViewRetrieverAction
{
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = BLMDynamicCGSystemGroupAction.class.getName();

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception
    {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * The gid parameter must be a decimal number, or Long.parseLong throws and no query is
     * returned.
     */
    public String getSQLString(ViewContext viewCtx) throws Exception
    {
        HttpServletRequest request = viewCtx.getRequest();
        String customGroupIDstr = DMIAMEncoder.encodeSQL(request.getParameter("gid"));
        String status = DMIAMEncoder.encodeSQL(request.getParameter("deploymentStatus"));
        Long customGroupId = Long.parseLong(customGroupIDstr);
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // COUNT(Policy.POLICY_ID) counts every matching BitLocker policy reached through the
        // group's filter chain. COUNT(ResourcePolicy.POLICY_ID) counts only those with a
        // ResourcePolicy row for the computer, because the LEFT JOIN leaves nulls that COUNT
        // skips. For example, three policies with one applied give 3 and 1.
        String columnStr = "SELECT Resource.RESOURCE_ID AS \"Resource.RESOURCE_ID\" , Resource.NAME AS \"Resource.NAME\" , AgentContact.LAST_CONTACT_TIME AS \"AgentContact.LAST_CONTACT_TIME\", FilterToCustomGroupRel.GROUP_RESOURCE_ID AS \"FilterToCustomGroupRel.GROUP_RESOURCE_ID\", uesComponentSubQuery.\"UES_REMARKS\", uesComponentSubQuery.\"UES_VERSION\", BLMResourceDetail.IS_AVAILABLE AS \"BLMResourceDetail.IS_AVAILABLE\", uesComponentSubQuery.\"UES_STATUS\",COUNT(Policy.POLICY_ID) AS \"policy_count\", COUNT(ResourcePolicy.POLICY_ID) AS \"applied_policy_count\" ";
        // The subquery keeps only agent status rows of the add-on named BitLocker and joins on
        // ManagedComputer. Neither ManagedComputer nor the Computer table used in the criteria is
        // joined in this string, so they must come from the group's own query.
        String joinStr = "LEFT JOIN BLMResourceDetail ON Resource.RESOURCE_ID=BLMResourceDetail.RESOURCE_ID INNER JOIN SecurityManagedResource ON Resource.RESOURCE_ID=SecurityManagedResource.RESOURCE_ID INNER JOIN FilterToCustomGroupRel ON FilterToCustomGroupRel.GROUP_RESOURCE_ID=" + customGroupId + " INNER JOIN Filter ON FilterToCustomGroupRel.FILTER_ID=Filter.FILTER_ID INNER JOIN FilterToCollection ON Filter.FILTER_ID=FilterToCollection.FILTER_ID INNER JOIN CfgDataToCollection ON FilterToCollection.COLLECTION_ID=CfgDataToCollection.COLLECTION_ID INNER JOIN CFGDataToPolicy ON CfgDataToCollection.CONFIG_DATA_ID=CFGDataToPolicy.CONFIG_DATA_ID INNER JOIN Policy ON CFGDataToPolicy.POLICY_ID=Policy.POLICY_ID INNER JOIN PolicyToCustomerRel ON Policy.POLICY_ID=PolicyToCustomerRel.POLICY_ID LEFT JOIN ResourcePolicy ON  ( ( Policy.POLICY_ID = ResourcePolicy.POLICY_ID ) AND ( Resource.RESOURCE_ID = ResourcePolicy.RESOURCE_ID ) )" + 
                "LEFT JOIN (SELECT UESAgentStatusToResource.RESOURCE_ID, UESAgentStatusToResource.STATUS AS \"UES_STATUS\", UESAgentStatusToResource.REMARKS AS \"UES_REMARKS\", UESAgentStatusToResource.AGENT_VERSION AS \"UES_VERSION\" FROM UESAgentStatusToResource INNER JOIN AddOns ON UESAgentStatusToResource.ADD_ON_ID=AddOns.ADD_ON_ID WHERE  ( AddOns.ADD_ON_NAME= 'BitLocker') ) uesComponentSubQuery ON ManagedComputer.RESOURCE_ID=uesComponentSubQuery.RESOURCE_ID "; 
        // Without the All_Managed_Computer role, the user sees only computers mapped to their
        // login in UserResourceMapping.
        if(!DMUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
        	joinStr = joinStr + "INNER JOIN UserResourceMapping ON  ( ( SecurityManagedResource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID ) AND ( UserResourceMapping.LOGIN_ID = " + loginID + " ) )";	
        }
        // The criteria starts with AND because it is spliced after the group's existing WHERE
        // conditions. It keeps policies of the current customer that are not deleted, are of type
        // BitLocker and have status 2. SCRITERIA stays as literal text until the final replace.
        String whereCriteriaStr = "AND ( (Policy.IS_DELETED = 'false') AND ( Policy.POLICY_TYPE = 'BitLocker')  AND ( Policy.STATUS = 2 ) AND ( PolicyToCustomerRel.CUSTOMER_ID = "  + customerId + " ) AND ( Computer.OS_PLATFORM = " + 1
                + " )  AND ( FilterToCustomGroupRel.GROUP_RESOURCE_ID = " + customGroupId + " ) )  AND ( SCRITERIA ) ";
        String groupByStr = "GROUP BY Resource.RESOURCE_ID, Resource.NAME, AgentContact.LAST_CONTACT_TIME, FilterToCustomGroupRel.GROUP_RESOURCE_ID, uesComponentSubQuery.\"UES_REMARKS\", uesComponentSubQuery.\"UES_VERSION\", BLMResourceDetail.IS_AVAILABLE, uesComponentSubQuery.\"UES_STATUS\"";
        String sql = getDCGQueryForCG(customGroupId, columnStr, joinStr, whereCriteriaStr, groupByStr); 
        // A null or "all" status adds no HAVING. "0" keeps computers with no applied policy or no
        // contact time. "1" keeps those with at least one applied policy and a contact time. Any
        // other value adds nothing.
        if(status !=null  && !status.equalsIgnoreCase("all")) {
        	switch(status) {
	        	case "0":sql = sql + " HAVING ((COUNT(ResourcePolicy.POLICY_ID) = 0) OR (AgentContact.LAST_CONTACT_TIME IS NULL))";
	        	break;
	        	case "1":sql = sql + "HAVING ((COUNT(ResourcePolicy.POLICY_ID) >= 1) AND (AgentContact.LAST_CONTACT_TIME IS NOT NULL))";
	        	break;
	        	default:break;
        	}
        }
        String placeHolder = "SCRITERIA";
        // This runs after the HAVING step and replaces every occurrence of SCRITERIA in the
        // finished query.
        sql = sql.replace(placeHolder, getVariableValue(viewCtx, placeHolder));
        logger.log(Level.INFO, "Query after applying filter criteria  : {0}", sql);
        return sql;
    }

    // Rebuilds the custom group's query with the given columns, joins, criteria and grouping
    public String getDCGQueryForCG(Long customGroupId, String columnStr, String joinStr, String whereCriteriaStr, String groupByStr)
    {
        String sql = new CustomGroupingHandler().getDCGSQLQuery(customGroupId);
        // Everything before the first FROM is replaced by columnStr, dropping the group's own
        // select list. With no FROM, the query is kept whole. The sql string is refreshed from the
        // buffer after each edit, so indexes found in sql stay valid in the buffer.
        int fromIndex = sql.indexOf("FROM");
        StringBuffer cgCriteriaQueryStrBuff = new StringBuffer(sql);
        if (fromIndex != -1)
        {
            sql = cgCriteriaQueryStrBuff.replace(0, fromIndex, columnStr).toString();
        }
        int whereIndex = sql.indexOf("WHERE");
        // The joins are inserted only when the query already has a WHERE clause. Without one, the
        // criteria below would be appended with no WHERE before them.
        // A GROUP BY before joinEnd lies in the inserted joins, not in the group's own query.
        int joinEnd = 0;
        if (whereIndex != -1 && customGroupId > -1)
        {
            sql = cgCriteriaQueryStrBuff.insert(whereIndex, joinStr).toString();
            joinEnd = whereIndex + joinStr.length();
        }
        // Example: "SELECT x FROM R WHERE a=1 GROUP BY x" becomes the new columns, "FROM R", the
        // joins, "WHERE a=1", the criteria, and then the new GROUP BY.
        int groupIndex = sql.lastIndexOf("GROUP BY");
        if (groupIndex >= joinEnd)
        {
            sql = cgCriteriaQueryStrBuff.insert(groupIndex, whereCriteriaStr).toString();
        }
        else
        {
            sql = cgCriteriaQueryStrBuff.insert(sql.length(), whereCriteriaStr).toString();
        }

        int updatedGroupIndex = sql.lastIndexOf("GROUP BY");
        if (updatedGroupIndex >= joinEnd)
        {
            // Everything from the last GROUP BY to the end is cut, including any clause the group
            // query placed after it. groupByStr then goes in at that spot.
            cgCriteriaQueryStrBuff.replace(updatedGroupIndex, cgCriteriaQueryStrBuff.length(), " ");
            sql = cgCriteriaQueryStrBuff.insert(updatedGroupIndex, groupByStr).toString();
        }
        else
        {
            // When the group query has no GROUP BY of its own, the grouping is appended after the
            // criteria.
            sql = cgCriteriaQueryStrBuff.insert(sql.length(), groupByStr).toString();
        }
        return sql;
    }

    /**
     * Only SCRITERIA is looked up in the parent. Any other name, or an empty or null result,
     * yields the always-true (1=1), so "AND ( SCRITERIA )" still forms valid SQL.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName)
    {
        String crit = "";
        if (variableName.equalsIgnoreCase("SCRITERIA"))
        {
            crit = super.getVariableValue(viewCtx, variableName);
        }
        if (crit == null || crit.equals(""))
        {
            crit = "(1=1)";
        }

        return crit;
    }
}
