/*
 * Contract for a page element builder: a name, a string value, an untyped page location and
 * builder inputs, plus a method to invoke it.
 */
package com.valvatia.builders;

import com.valvatia.generation.BuilderInputs;

public interface PageElementBuilderAPI
{
  void invokeBuilder();
  String getName();
  void setName( String name );
  Object getPageLocation();
  void setPageLocation( Object PageLocation );
  String getValue();
  void setValue( String value );
  BuilderInputs getBuilderInputs();
}
