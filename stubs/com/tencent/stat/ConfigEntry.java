/* Stand-in for the stat SDK's server configuration entry: a row of StatStore's "config" table. */
package com.tencent.stat;

import org.json.JSONObject;

class ConfigEntry {
    int id;
    JSONObject content;
    String type;
    int timestamp;

    ConfigEntry(int id) {
        this.id = id;
    }
}
