// Stand-in for the JSON object type of a JSON library that comes with the portal server (not fetched).
package com.ibm.json.java;

import java.util.LinkedHashMap;

/**
 * A JSON object: its members by name, in the order they were read.
 */
public class JSONObject extends LinkedHashMap
{
}
