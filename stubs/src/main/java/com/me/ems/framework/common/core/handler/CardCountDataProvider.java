// Stand-in for the host's base class of a dashboard card's count producer.
package com.me.ems.framework.common.core.handler;

import java.util.Properties;
import org.json.simple.JSONArray;

public abstract class CardCountDataProvider {
    public abstract JSONArray getCountDataArray(String cardName, Properties cardProps);
}
