/*
 * Defines two persistence calls for an add-on: one saves a new configuration for a customer, the
 * other updates a single configuration by its ID; both return a Hashtable and may throw
 * DCAPIException.
 */
package com.me.smp.bitlockermanagement.core.addon.handler;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Hashtable;
import java.util.Map;

public interface BLMAddOnInterface
{
	public Hashtable persistConfiguration(final Long customerID, final Map jsonHashMap, final DCUser userData) throws DCAPIException;

	public Hashtable persistModifiedSingleConfig(final Long configID, final Long customerID, final Map jsonHashMap, final DCUser userData) throws DCAPIException;
}
