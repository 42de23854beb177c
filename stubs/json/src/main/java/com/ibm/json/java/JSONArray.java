// Stand-in for the JSON array type of a JSON library that comes with the portal server (not fetched).
package com.ibm.json.java;

import java.util.ArrayList;

/**
 * A JSON array: its items in order.
 */
public class JSONArray extends ArrayList
{
}
