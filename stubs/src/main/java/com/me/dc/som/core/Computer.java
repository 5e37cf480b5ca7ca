// Stand-in for the host's description of a computer as an agent names it.
package com.me.dc.som.core;

public class Computer {
    public final String computerName;
    public final String domainName;
    public final Long customerId;
    public final String uniqueValue;
    public Integer osPlatform;

    public Computer(String computerName, String domainName, Long customerId, String uniqueValue) {
        this(computerName, domainName, customerId, uniqueValue, null);
    }

    public Computer(String computerName, String domainName, Long customerId, String uniqueValue, Integer osPlatform) {
        this.computerName = computerName;
        this.domainName = domainName;
        this.customerId = customerId;
        this.uniqueValue = uniqueValue;
        this.osPlatform = osPlatform;
    }

    public void setOsPlatForm(int osPlatform) {
        this.osPlatform = osPlatform;
    }
}
