/*
 * Supplies the controller classes to register for BitLocker management, as a new set built on each
 * call that holds one class.
 */
package com.me.smp.bitlockermanagement.api.jersey;

import com.me.smp.bitlockermanagement.api.v1.controller.BitLockerManagementController;

import java.util.HashSet;
import java.util.Set;

public class BitLockerManagementJerseyController {
	/**
	 * Private so the class is used only through its static method.
	 */
	private BitLockerManagementJerseyController() {
	}
	
	public static Set<Class<?>> getBitLockerManagementJerseyControllers() {
		Set<Class<?>> bitLockerManagementControllersSet = new HashSet();
		bitLockerManagementControllersSet.add(BitLockerManagementController.class);

		return bitLockerManagementControllersSet;
	}
}
