// Stand-in for the host's agent meta data: the files the agents download live under the
// client-data folder of server.home (per customer; collections and domains below it). Each domain's
// meta-data.json and the customer's master-meta-data.json list what is there, with versions the
// agents compare to know when to download again.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import org.json.JSONObject;

public class DCMetaDataUtil {
    public static final String DS_GLOBAL_DATA = "DS_GLOBAL_DATA";
    private static final String META_DATA_FILE = "meta-data.json";
    private static final String MASTER_META_DATA_FILE = "master-meta-data.json";

    public String getClientDataDir(Long customerId) {
        return System.getProperty("server.home") + File.separator + getClientDataDirRelative(customerId);
    }

    public String getClientDataDirRelative(Long customerId) {
        return "client-data" + File.separator + customerId;
    }

    public String getCollnFolderPath(Long customerId, Long collectionId) {
        return getClientDataDir(customerId) + File.separator + "collections" + File.separator + collectionId;
    }

    public String getXMLFilePathForColln(Long customerId, Long collectionId, String fileName) {
        return getCollnFolderPath(customerId, collectionId) + File.separator + fileName;
    }

    public String getXMLFilePathForDomain(Long customerId, String domainName, String fileName) {
        return domainFolder(customerId, domainName) + File.separator + fileName;
    }

    /** Writes the data object's rows to the file as XML: one element per row, one per column. */
    public void generateXML(DataObject dataObject, String fileName) throws DataAccessException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DataObject>\n");
        for (String table : dataObject.getTableNames()) {
            for (Iterator<Row> rows = dataObject.getRows(table); rows.hasNext(); ) {
                Row row = rows.next();
                xml.append("  <").append(table).append('>');
                for (String column : row.getColumns()) {
                    Object value = row.get(column);
                    xml.append('<').append(column).append('>').append(value == null ? "" : escape(value.toString())).append("</").append(column).append('>');
                }
                xml.append("</").append(table).append(">\n");
            }
        }
        write(Path.of(fileName), xml.append("</DataObject>\n").toString());
    }

    /** Records in the domain's meta data that it includes the key's file. */
    public void addOrUpdateMetaData(String metaDataKey, Long customerId, String domainName) {
        Path file = Path.of(domainFolder(customerId, domainName), META_DATA_FILE);
        JSONObject metaData = read(file);
        if (!metaData.has(metaDataKey)) {
            metaData.put(metaDataKey, new JSONObject().put("file", SoMApiFactoryProvider.getDcMetaDataAPI().getMetaDataFileNameForKey(metaDataKey)).put("version", 0));
            write(file, metaData.toString(2));
        }
    }

    /** Raises the version of the keys' files in each domain's meta data. */
    public void generateMetaData(DcMetaDataObject metaDataObject) {
        for (String domainName : metaDataObject.domains) {
            for (String metaDataKey : metaDataObject.metaDataKeys) {
                addOrUpdateMetaData(metaDataKey, metaDataObject.customerID, domainName);
                Path file = Path.of(domainFolder(metaDataObject.customerID, domainName), META_DATA_FILE);
                JSONObject metaData = read(file);
                JSONObject entry = metaData.getJSONObject(metaDataKey);
                entry.put("version", entry.getInt("version") + 1);
                write(file, metaData.toString(2));
            }
        }
    }

    public void addOrUpdateMasterRepository(String repositoryName, String path, String fileName, String dataType, Long customerId) {
        Path file = Path.of(getClientDataDir(customerId), MASTER_META_DATA_FILE);
        JSONObject master = read(file);
        JSONObject repositories = master.optJSONObject("repositories") != null ? master.getJSONObject("repositories") : new JSONObject();
        repositories.put(repositoryName, new JSONObject().put("path", path).put("file", fileName).put("type", dataType));
        write(file, master.put("repositories", repositories).toString(2));
    }

    /** Raises the version of the customer's master meta data. */
    public void generateMasterMetaData(Long customerId) {
        Path file = Path.of(getClientDataDir(customerId), MASTER_META_DATA_FILE);
        JSONObject master = read(file);
        write(file, master.put("version", master.optInt("version") + 1).toString(2));
    }

    private String domainFolder(Long customerId, String domainName) {
        return getClientDataDir(customerId) + File.separator + "domains" + File.separator + domainName;
    }

    private static JSONObject read(Path file) {
        try {
            return Files.exists(file) ? new JSONObject(Files.readString(file, StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
