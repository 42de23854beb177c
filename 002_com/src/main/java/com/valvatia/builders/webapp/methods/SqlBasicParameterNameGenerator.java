/*
 * Maps each 1-based parameter position that SqlStatementBuilder.countParameters finds to a name
 * such as "Parameter2Value". For example, two parameters give 1 to "Parameter1Value" and 2 to
 * "Parameter2Value", and zero parameters give an empty map.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.SqlStatementBuilder;

import java.util.HashMap;
import java.util.Map;

public class SqlBasicParameterNameGenerator implements SqlParameterNameGenerator
{
    public Map getReadableParameterNames(String sqlStagtement)
    {
        Map positionToNameMap = new HashMap();
        int parameterCount = SqlStatementBuilder.countParameters(sqlStagtement);
        
        for (int i = 1; i <= parameterCount; i++)
        {
            positionToNameMap.put(new Integer(i), "Parameter" + i + "Value");
        }
        
        return positionToNameMap;   
    }
}
