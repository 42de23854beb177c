/*
 * Exposes per-formatter maps of format, validate and translate expressions.
 */
package com.valvatia.methods;

import java.util.Map;

public interface InternationalizedInputFieldFormatter {
    Map getFormatExpressionMap();
    Map getValidateExpressionMap();
    Map getTranslateExpressionMap();
}
