/*
 * Serves the configuration API for BitLocker policies by passing each call to a new
 * BLMConfigHandler. Each method logs any exception at SEVERE along with the class and method name.
 * It then returns a fallback instead of throwing. Methods that take Properties return the input
 * unchanged on failure. constructSingleConfigProps and deleteCollection return an empty Properties
 * instead.
 */
package com.me.smp.bitlockermanagement.api.v1.controller;

import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.server.factory.ConfigAPIFactory;
import com.me.smp.bitlockermanagement.core.utils.BLMConfigHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMConfigImplement implements ConfigAPIFactory{

    private Logger logger = Logger.getLogger("BLMLogger");
    /**
     * Logged with each method's name as the first two parameters of the log message.
     */
    private String sourceClass = BLMConfigImplement.class.getName();

    /**
     * Builds the properties for one configuration collection and action for the given login; on
     * failure an empty Properties is returned.
     */
    @Override
    public Properties constructSingleConfigProps(ConfigCollection collectionObj,String action, Long loginId){
        String sourceMethod="constructSingleConfigProps";
        Properties props = new Properties();
        try{
            props = new BLMConfigHandler().constructSingleConfigProps(collectionObj,action, loginId );
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while constructSingleConfigProps of BLM config properties for collection creation:: {2}", new Object[]{sourceClass, sourceMethod, ex});
        }
        return props;
    }

    /**
     * Saves a new collection from the properties; on failure the input properties come back as
     * they were passed in.
     */
    @Override
    public Properties persistCollection(Properties props){
        String sourceMethod="persistCollection";
        try{
            props = new BLMConfigHandler().persistCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while persistCollection of BLM config properties for collection creation:: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }
    /**
     * Saves changes to an existing collection; on failure the input is returned unchanged.
     */
    @Override
    public Properties persistModifiedCollection(Properties props){
        String sourceMethod="persistModifiedCollection";
        try{
            props = new BLMConfigHandler().persistModifiedCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while persistModifiedCollection of BLM config properties for collection creation:: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }

    /**
     * Deletes the collection with this ID; the log on failure shows the still-empty props, and an
     * empty Properties is returned.
     */
    @Override
    public Properties deleteCollection(Long collectionID){
        String sourceMethod="deleteCollection";
        Properties props = new Properties();
        try{
            props = new BLMConfigHandler().deleteCollection(collectionID);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while deleteCollection of BLM config properties for collection :: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }
    
    /**
     * Deploys a collection described by the properties, returning the handler's result or the
     * unchanged input.
     */
    @Override
    public Properties deployCollection(Properties props){
        String sourceMethod="deployCollection";
        try{
            props = new BLMConfigHandler().deployCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while deployCollection of BLM config properties for collection creation:: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }

    /**
     * Saves and then deploys a new collection in one handler call.
     */
    @Override
    public Properties persistAndDeployCollection(Properties props){
        String sourceMethod="persistAndDeployCollection";
        try{
            props = new BLMConfigHandler().persistAndDeployCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while persistAndDeployCollection of BLM config properties for collection creation:: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }
    /**
     * Saves and deploys changes to an existing collection in one handler call.
     */
    @Override
    public Properties persistAndDeployModifiedCollection(Properties props){
        String sourceMethod="persistAndDeployModifiedCollection";
        try{
            props = new BLMConfigHandler().persistAndDeployModifiedCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "{0} : {1} Exception while persistAndDeployModifiedCollection of BLM config properties for collection creation:: {2} {3}", new Object[]{sourceClass, sourceMethod, props, ex});
        }
        return props;
    }
    }
