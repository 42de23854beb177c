/*
 * Captures, for one attribute declaration of an XML Schema read through the Xerces schema API, the
 * facts a caller needs to describe or check its values: its name, a value-type label, a declared
 * default and the facet restrictions of its simple type. All data is gathered once in the
 * package-private constructor, which looks up a default in the enclosing complex type, derives the
 * value-type label, then walks the type's facets and lexical patterns. Afterwards the object only
 * exposes the stored values through getters, apart from getEnumeratedValues, which reads the type
 * again on each call.
 */
package com.valvatia.xml.schema;

import com.valvatia.util.StringUtil;

import java.util.List;
import java.util.Vector;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class AttributePathData {
    private XSSimpleTypeDefinition type;
    private String name;
    private String defaultValue;
    private String fixedValue;
    private String use;
    private String xPathRef;
    
    private List<String> enumeratedValues = new Vector<String>();
    private String pattern;
    /**
     * The three length limits use -1 for a facet the type does not declare.
     */
    private int length = -1;
    private int minLength = -1;
    private int maxLength = -1;
    private String minInclusive;
    private String maxInclusive;
    private String minExclusive;
    private String maxExclusive;
    /**
     * Lexical value of every facet processed, in list order, whatever its kind.
     */
    private List<String> facets = new Vector<String>();
    private String valueType;
    public static final String VALUE_TYPE_COMPLEX = "complex";
    public static final String VALUE_TYPE_DOUBLE = "double";
    public static final String VALUE_TYPE_FLOAT = "float";

    AttributePathData(String xPathRef, XSAttributeDeclaration attribute)
    {
      this.xPathRef = xPathRef;
      this.name = attribute.getName();
      this.type = attribute.getTypeDefinition();
	  // A null label from XSTypeUtil is replaced with VALUE_TYPE_COMPLEX further down, so
	  // valueType is never null once the constructor returns.
	  this.valueType = XSTypeUtil.getValueTypeString(this.type.getBuiltInKind());
    	
      try {
          XSObjectList xsObject = null;
          // The default comes from the attribute use in the enclosing complex type, matched by
          // attribute name; the first use with that name and a VC_DEFAULT constraint wins, and an
          // attribute with no enclosing complex type keeps a null default.
          XSComplexTypeDefinition xsComplextType = attribute.getEnclosingCTDefinition();
          if (xsComplextType != null) {
              xsObject = xsComplextType.getAttributeUses();
          }
          if (xsObject != null) {
    	      for(int i=0; i<xsObject.getLength(); i++) {
    	          XSObject item = xsObject.item(i);
    	          if (item instanceof XSAttributeUse) {
        	          XSAttributeUse xsAttr = (XSAttributeUse) item;
        	          String theName = xsAttr.getAttrDeclaration().getName();
        	          if (this.name.equals(theName) && xsAttr.getConstraintType() == XSConstants.VC_DEFAULT) {
        	              String defaultValue = xsAttr.getConstraintValue();
        	              this.defaultValue = defaultValue;
        	              break;
        	          }
    	          }  
    	      }
          }
      }
      catch (Exception ex){
    	  // Any failure during the lookup leaves the attribute with no default rather than
    	  // stopping construction.
    	  this.defaultValue = null;
      }

      if (this.valueType == null) {
          this.valueType = AttributePathData.VALUE_TYPE_COMPLEX;
      }
    	
      /*
       * Gather facet data 
       */
      XSObjectList facetList = this.type.getFacets();
	  for(int i=0; i < facetList.getLength(); i++) {
          XSFacet facet = (XSFacet) facetList.item(i);
          processFacet(facet);
      }
      // Pattern facets are multi-value facets, so they are read from the type's lexical pattern list.
      StringList patternList = this.type.getLexicalPattern();
      // Each pass overwrites the field, so only the last pattern is kept: patterns [A-Z]+ then
      // [0-9]+ leave [0-9]+; an empty list leaves whatever the facet loop stored.
      for(int i=0; i < patternList.getLength(); i++) {
          this.pattern = patternList.item(i);
      }
    }

    /**
     * 
     * Process the facet data and store off some pertinent information
     */
    private void processFacet(XSFacet facet)
    {
    		// Every facet's lexical value is recorded first, then the kinds below are also copied
    		// into their own fields; a later facet of the same kind overwrites an earlier one,
    		// except enumerations, which accumulate.
    		this.facets.add(facet.getLexicalFacetValue());
    		
		// Store off some of the usual suspects
		short facetKind = facet.getFacetKind();
		if (XSSimpleTypeDefinition.FACET_ENUMERATION == facetKind) {
			this.enumeratedValues.add(facet.getLexicalFacetValue());
		}
		else if (XSSimpleTypeDefinition.FACET_MININCLUSIVE == facetKind) {
			this.minInclusive = facet.getLexicalFacetValue();
		}
		else if (XSSimpleTypeDefinition.FACET_MAXINCLUSIVE == facetKind) {
			this.maxInclusive = facet.getLexicalFacetValue();
		}
		else if (XSSimpleTypeDefinition.FACET_MINEXCLUSIVE == facetKind) {
			this.minExclusive = facet.getLexicalFacetValue();
		}
		else if (XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE == facetKind) {
			this.maxExclusive = facet.getLexicalFacetValue();
		}
		else if (XSSimpleTypeDefinition.FACET_PATTERN == facetKind) {
			this.pattern = facet.getLexicalFacetValue();
		}
		else if (XSSimpleTypeDefinition.FACET_LENGTH == facetKind) {
		    // The current value, -1 unless set before, is the fallback handed to safeParseInt for
		    // the lexical number.
		    this.length = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.length);
		}
		else if (XSSimpleTypeDefinition.FACET_MINLENGTH == facetKind) {
		    this.minLength = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.minLength);
		}
		else if (XSSimpleTypeDefinition.FACET_MAXLENGTH == facetKind) {
		    this.maxLength = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.maxLength);
		}
    }

    /**
     * @return the valueType
     */
    public String getValueType() {
        return valueType;
    }
    
    /**
     * @return the xPathRef
     */
    public String getXPathRef() {
        return xPathRef;
    }
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * @return the fixedValue
     */
    public String getFixedValue() {
        return fixedValue;
    }
    
    /**
     * @return the use
     */
    public String getUse() {
        return use;
    }
    
    /**
     * @return the minInclusive
     */
    public String getMinInclusive() {
        return minInclusive;
    }
    
    /**
     * @return the maxInclusive
     */
    public String getMaxInclusive() {
        return maxInclusive;
    }
    
    /**
     * @return the minExclusive
     */
    public String getMinExclusive() {
        return minExclusive;
    }
    
    /**
     * @return the maxExclusive
     */
    public String getMaxExclusive() {
        return maxExclusive;
    }
    
    /**
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }
    
    /**
     * @return the length
     */
    public int getLength() {
        return length;
    }
    
    /**
     * @return the minLength
     */
    public int getMinLength() {
        return minLength;
    }
    
    /**
     * @return the maxLength
     */
    public int getMaxLength() {
        return maxLength;
    }
        
    /**
     * get the enumerated values if any
     */
    public List<String> getEnumeratedValues() {
    		
        // A fresh list is built from the type's lexical enumeration on every call, so changes a
        // caller makes to it do not reach this object; with no type the list is empty.
        List<String> result = new Vector<String>();
        if (this.type != null) {
            StringList sl = this.type.getLexicalEnumeration();
            for(int i=0; i<sl.getLength(); i++) {
                result.add(sl.item(i));
            }
        }
        
        return result;
    }

    /**
     * return a string representation
     */
    public String toString() {
        StringBuffer returnData = new StringBuffer();
        returnData.append("Attribute Name: " + getName() + ", ");

        if (this.valueType != null)
        {
        	returnData.append("ValueType: " + this.valueType + ", ");
        }
                     
        // Drops the trailing comma and space left by the last appended part; e.g. name id with
        // value type complex gives Attribute Name: id, ValueType: complex followed by a newline.
        returnData.setLength(returnData.length() - 2);
        returnData.append("\n");
        
        return returnData.toString();
    }

}
