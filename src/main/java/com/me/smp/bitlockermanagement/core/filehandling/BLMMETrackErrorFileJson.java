/*
 * Keeps BitLocker error-tracking and recovery-key-view counters in one JSON file, by default
 * conf/BLMMEData.json under the server.home system property, or at a path the caller gives. Every
 * read and update reloads the whole file through getParamsFromFile, and every update rewrites the
 * whole file through writeParamsToFile, so no state is held between calls. Error data is nested by
 * customer ID, then error type, then error ID. The lookup methods return "customerIdEmpty",
 * "errorTypeEmpty" or "errorIdEmpty" to show which level is missing, and the update methods take
 * those same strings as their type argument.
 */
package com.me.smp.bitlockermanagement.core.filehandling;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BLMMETrackErrorFileJson {

	private static Logger logger = Logger.getLogger("BLMLogger");
	private static String sourceClass = BLMMETrackErrorFileJson.class
			.getName();
	private static final String BLM_ERROR_FILE_PATH = "conf"
			+ File.separator + "BLMMEData.json";

	/**
	 * A null filePath selects the default file. A missing or empty file, text that fails to parse,
	 * or a top-level value that is not an object each yields an empty JSONObject, never null.
	 */
	public static JSONObject getParamsFromFile(String filePath) {
		String sourceMethod = "getParamsFromFile";
		JSONObject trackingJSON = new JSONObject();
		JSONParser jsonParser = new JSONParser();
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			String trackingFile = filePath != null ? filePath
					: (System.getProperty("server.home") + File.separator
							+ BLM_ERROR_FILE_PATH);
			String trackingFileDetails = ApiFactoryProvider
					.getFileAccessAPI().readFileIntoString(trackingFile);
			if (trackingFileDetails == null	|| trackingFileDetails.isEmpty()) {
				logger.info("File is not present" + BLM_ERROR_FILE_PATH);
				return trackingJSON;
			}
			trackingJSON = (JSONObject) jsonParser.parse(trackingFileDetails);
		} catch (Exception e) {
			logger.severe(sourceClass + " : " + sourceMethod + "::"
					+ "Error while getting FeatureTrackin value"
					+ e.getMessage());
		}
		return trackingJSON;
	}

	/**
	 * Overwrites the target file with the serialized object; a failure is logged and not rethrown.
	 */
	public static void writeParamsToFile(JSONObject trackParams, String filePath) {
		String sourceMethod = "writeParamsToFile";
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			String trackingFile = filePath != null ? filePath
					: (System.getProperty("server.home") + File.separator
							+ BLM_ERROR_FILE_PATH);
			ApiFactoryProvider.getFileAccessAPI().writeFile(trackingFile,
					trackParams.toJSONString().getBytes());
		} catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod
					+ "::" + "Error while writing featureTrackingParams", e);
		}
	}

	/**
	 * Example: with file content {"5":{"tpm":{"e1":3}}}, customer "5", type "tpm" and key "e1"
	 * return 3, key "e2" returns "errorIdEmpty", and type "os" returns "errorTypeEmpty". Any
	 * exception, such as a level that is not an object, ends in "customerIdEmpty".
	 */
	public static Object getErrorTrackingParams(String filePath,
			String customerID, String errorType, String key) {
		String sourceMethod = "getErrorTrackingParams";
		JSONObject trackingJSON = new JSONObject();
		JSONObject customerIDJSON = new JSONObject();
		JSONObject errorTypeJSON = new JSONObject();
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			customerIDJSON = getParamsFromFile(filePath);
			if (!customerIDJSON.containsKey(customerID)) {
				return "customerIdEmpty";
			} else {
				errorTypeJSON = (JSONObject) customerIDJSON.get(customerID);
				if (!(errorTypeJSON.containsKey(errorType))) {
					return "errorTypeEmpty";
				} else {
					trackingJSON = (JSONObject) errorTypeJSON.get(errorType);
					if (!trackingJSON.containsKey(key)) {
						return "errorIdEmpty";
					} else {
						return trackingJSON.get(key);
					}
				}
			}

		} catch (Exception e) {
			logger.severe(sourceClass + " : " + sourceMethod + "::"
					+ "Error while getting error details" + e.getMessage());
		}

		return "customerIdEmpty";
	}

	@SuppressWarnings("unchecked")
	public static boolean updateErrorKeyParams(String filePath, String type,
			String customerID, String errorType, String errorID, Object value) {
		JSONObject errorTypeJson = new JSONObject();
		JSONObject errorIDJson = new JSONObject();
		boolean result = false;
		String sourceMethod = "updateErrorKeyParams";
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			JSONObject trackingJSON = getParamsFromFile(filePath);

			// The type decides how much of the existing tree is kept. "errorTypeEmpty" reuses the
			// customer's object. "errorIdEmpty" reuses both the customer's object and its
			// error-type object. Any other type starts both from empty objects, so the customer's
			// entry becomes just this one error type holding this one ID.
			switch (type) {
			// no error type present for the customer
			case "errorTypeEmpty":
				errorTypeJson = (JSONObject) trackingJSON.get(customerID);
				break;
			// no error ID present
			case "errorIdEmpty":
				errorTypeJson = (JSONObject) trackingJSON.get(customerID);
				errorIDJson = (JSONObject) errorTypeJson.get(errorType);
				break;
			default:
				break;
			}
			// add key and its corresponding  values and update it
			errorIDJson.put(errorID, value);
			errorTypeJson.put(errorType, errorIDJson);
			// finally put updated values
			trackingJSON.put(customerID, errorTypeJson);
			writeParamsToFile(trackingJSON,filePath);
			result = true;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					sourceClass + " : " + sourceMethod
							+ "::"
							+ "Exception occured while BLM error count:{0}",
					new Object[] { e });
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static boolean updateViewedRecKeyParams(String filePath, String type,
			String customerID, Object value, Boolean recKeyCorrupt) {
		JSONObject customerIDJson = new JSONObject();
		boolean result = false;
		String sourceMethod = "updateErrorKeyParams";
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			JSONObject trackingJSON = getParamsFromFile(filePath);

			if (recKeyCorrupt) {
				trackingJSON.put("rec_key_corrupt", value);
			} else {
				// Unless the type is "errorIdEmpty", the existing "RKV" object is reused. With
				// "errorIdEmpty", a fresh object replaces it, so the new "RKV" holds only this
				// customer's value.
				if (!("errorIdEmpty".equals(type))){
					customerIDJson = (JSONObject) trackingJSON.get("RKV");
				}
				// add key and its corresponding values and update it
				customerIDJson.put(customerID, value);
				// finally put updated values
				trackingJSON.put("RKV", customerIDJson);
			}
			// write the file again with updated values
			writeParamsToFile(trackingJSON,filePath);
			result = true;
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					sourceClass + " : " + sourceMethod
							+ "::"
							+ "Exception occured while BLM error count:{0}",
					new Object[] { e });
		}
		return result;
	}

	/**
	 * With recKeyCorrupt true, it returns the top-level "rec_key_corrupt" value, or 0 when that
	 * key is absent. Otherwise it looks up the customer under "RKV", returning "errorIdEmpty" when
	 * "RKV" is missing and "customerIdEmpty" when the customer is. An exception on that second
	 * path returns null.
	 */
	public static Object getViewedRecoveryKeyParams(String customerID, String filePath, Boolean recKeyCorrupt) {
		JSONObject trackingJSON = new JSONObject();
		Object value = null;
		String sourceMethod = "getViewedRecoveryKeyParams";
		try {
			logger.fine(sourceClass + " : " + sourceMethod + "::"
					+ "invoked");
			trackingJSON = getParamsFromFile(filePath);
			if (recKeyCorrupt) {
				if (trackingJSON.containsKey("rec_key_corrupt")) {
					value = trackingJSON.get("rec_key_corrupt");
				} else {
					value = 0;
				}
			} else {
				if (!trackingJSON.containsKey("RKV")) {
					return "errorIdEmpty";
				} else {
					JSONObject viewedRecKeyJson = (JSONObject) trackingJSON
							.get("RKV");
					if (!viewedRecKeyJson.containsKey(customerID)) {
						return "customerIdEmpty";
					} else {
						return viewedRecKeyJson.get(customerID);
					}

				}
			}
		} catch (Exception e) {
			logger.info(sourceClass + " : " + sourceMethod + "::"
					+ "Error while getting ViewedRecoveryKey count "
					+ e.getMessage());
		}
		return value;
	}

}
