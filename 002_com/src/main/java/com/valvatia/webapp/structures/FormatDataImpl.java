package com.valvatia.webapp.structures;

import com.valvatia.webapp.FormatData;

/**
 * Format settings of one field.
 */
public class FormatDataImpl extends BaseDataImpl implements FormatData
{
}
