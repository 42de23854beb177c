/*
 * Holds one service-call argument as four strings set by the constructor, plus a schema type that
 * can be added afterwards through its setter.
 */
package com.valvatia.builders.webapp.methods;

public class ServiceCallMethodsDataArg{
    
    String _name;
    String _namespace;
    String _classname;
    String _value;
    /**
     * Starts null, so getSchemaType returns null until setSchemaType is called; each later call
     * replaces the earlier value.
     */
    String _schemaType = null;

    public ServiceCallMethodsDataArg(String name, String namespace, String classname, String value){
        _name = name;
        _namespace = namespace;
        _classname = classname;
        _value = value;
    }
    
    public void setSchemaType(String type)
    {
        _schemaType = type;
    }
    
    public String getSchemaType()
    {
        return _schemaType;
    }
    
    public String getName(){
        return _name;
    }
    public String getNamespace(){
        return _namespace;
    }
    public String getClassname(){
        return _classname;
    }
    public String getValue(){
        return _value;
    }
   
}
