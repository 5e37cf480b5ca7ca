/*
 * Supplies the controller classes to register for the BitLocker export endpoint, as a new set
 * built on each call that holds one class.
 */
package com.me.smp.bitlockermanagement.api.jersey;

import com.me.smp.bitlockermanagement.api.v1.controller.BitLockerManagementOPController;

import java.util.HashSet;
import java.util.Set;

public class BitLockerManagementOPJerseyController {

	public static Set<Class<?>> getBitLockerManagementOPJerseyControllers() {
		Set<Class<?>> bitLockerMgmtOPControllersSet = new HashSet();
		bitLockerMgmtOPControllersSet.add(BitLockerManagementOPController.class);
		return bitLockerMgmtOPControllersSet;
	}


}
