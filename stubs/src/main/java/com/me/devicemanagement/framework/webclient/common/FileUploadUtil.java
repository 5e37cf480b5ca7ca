// Stand-in for the host's check of a name an agent sends that becomes part of a file name: a name
// that could leave its folder or is not a plain file name is refused.
package com.me.devicemanagement.framework.webclient.common;

public class FileUploadUtil {
    public static boolean hasVulnerabilityInFileName(String name) {
        return name.contains("..") || name.contains("/") || name.contains("\\") || name.contains(":")
                || name.chars().anyMatch(c -> c < 0x20 || "<>\"|?*".indexOf(c) >= 0);
    }
}
