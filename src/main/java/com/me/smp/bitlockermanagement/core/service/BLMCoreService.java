/*
 * Lifecycle service for the BitLocker module, driven by the framework's service calls. On create,
 * it hands the module's Jersey controller supplier to the controller loader under the DC API. On
 * synchronous start, it goes through synchronousInitiate and handleSystem to register one computer
 * listener with the SoM handler and one custom group listener. Stop and both destroy methods only
 * log; initialize and asynchronousInitiate are empty, so asynchronousStart does nothing. The
 * static logger and class name are assigned in the constructor, so handleSystem must not run
 * before an instance exists.
 */
package com.me.smp.bitlockermanagement.core.service;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMCoreHandler;
import com.me.dc.common.core.DCProvider;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.smp.bitlockermanagement.api.jersey.BitLockerManagementJerseyController;
import com.me.smp.bitlockermanagement.core.listener.BLMCGListenerImpl;
import com.me.smp.bitlockermanagement.core.listener.BLMDomainListenerImpl;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMCoreService extends AbstractServiceImpl implements ServiceHandlerAPI
{
    /**
     * Static, yet reassigned by each constructor call; the static registration methods read it in
     * their log lines.
     */
    private static String sourceClass;
    /**
     * Null until the first instance is built; every static method that logs depends on this
     * assignment having happened.
     */
    private static Logger logger = null;

    public BLMCoreService()
    {
        logger = Logger.getLogger("BLMLogger");
        sourceClass = BLMCoreService.class.getName();
    }

    @Override
    public void synchronousCreate(DataObject dataObject) throws Exception
    {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Creating BLMCoreService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");

        // A method reference is passed rather than the controllers themselves, so the loader
        // obtains the controller classes only when it calls the supplier.
        JerseyControllerLoader.getInstance()
                .addControllerClasses(DCProvider.DCAPI, new Supplier[]{BitLockerManagementJerseyController::getBitLockerManagementJerseyControllers});
    }

    @Override
    public void synchronousStart() throws Exception
    {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Starting BLMCoreService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");

        // Listener registration is tied to the synchronous start path; asynchronousStart registers
        // nothing.
        synchronousInitiate();
    }

    @Override
    public void asynchronousStart() throws Exception
    {
        asynchronousInitiate();
    }

    @Override
    public void synchronousStop() throws Exception
    {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Stoping BLMCoreService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public void synchronousInitiate()
    {
        handleSystem();
    }

    @Override
    public void asynchronousInitiate()
    {
    }

    @Override
    public void synchronousDestroy()
    {
        // synchronousDestroy and destroy share one routine, so both paths log the same messages
        // and release nothing.
        destroyBLMService();
    }

    @Override
    public void destroy()
    {
        destroyBLMService();
    }

    private void destroyBLMService()
    {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Destroying BLMCoreService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }


    /**
     * Public and static, so it can run outside the lifecycle; each call creates and adds fresh
     * listener objects.
     */
    public static void handleSystem()
    {
        registerListenersForBLM();
    }
    private static void registerListenersForBLM()
    {
        // The computer listener is registered before the custom group listener.
        registerBLMCompListener();
        registerBLMCGListener();
    }

    /**
     * Synchronized on the class, so concurrent calls add their listeners one at a time.
     */
    private static synchronized void registerBLMCompListener() {
        String sourceMethod = "registerBLMCompListener";
        BLMDomainListenerImpl blmComputerListener = new BLMDomainListenerImpl();
        SoMCoreHandler.getInstance().addSoMListener(blmComputerListener);
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "Added computer listeners for BLM module");
    }


    private static synchronized void registerBLMCGListener() {
        String sourceMethod = "registerBLMCGListener";
        BLMCGListenerImpl blmCGListener = new BLMCGListenerImpl();
        CustomGroupUtil.addCustomGroupListener(blmCGListener);
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "Added Custom Group listeners for BLM module");
    }
}
