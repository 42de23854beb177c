/*
 * Shows SecondValue and ThirdValue only as far as the chosen comparison needs them. Visibility is
 * recomputed on initialization and on every non-null input change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ConditionalActionCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {				
		setVisibility();
		return null;
	}
	
	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{		
		if( changed == null ) {
			return false;
		}
		setVisibility();
		
		return true;
	}	

	private void setVisibility() {
		DynamicBuilderInputDefinition op = context.findInputDefinition( "ComparisonType" );
		DynamicBuilderInputDefinition arg2 = context.findInputDefinition( "SecondValue" );
		DynamicBuilderInputDefinition arg3 = context.findInputDefinition( "ThirdValue" );
		// The count includes the first value. So 2 shows SecondValue alone and 3 shows both:
		// "IS_EQUAL" gives 2, and "IS_BETWEEN" gives 3.
		int numArgs = getArgumentCount( op.getString() );
		if ( numArgs < 3 ) {
			arg3.setVisible( false );
		} else {
			arg3.setVisible( true );
		}		
		if ( numArgs < 2 ) {
			arg2.setVisible( false );
		} else {
			arg2.setVisible( true );
		}		
	}

	public static int getArgumentCount( String op ) {
		if ( op == null ) {
			return 1;
		}
		
		// Any operator containing "${" is treated as needing all three values, and this is checked
		// before the fixed names. A null or unknown name counts as one argument.
		if ( op.indexOf( "${" ) >= 0 ) {
			return 3;
		}
		
		if (op.equals("IS_TRUE") || op.equals("IS_FALSE"))
			return 1;
		
		if (op.equals("IS_EQUAL") ||
			op.equals("IS_NOT_EQUAL") ||
			op.equals("IS_GREATER_THAN") ||
			op.equals("IS_LESS_THAN") ||
			op.equals("MATCHES"))
			return 2;
			
		if (op.equals("IS_BETWEEN"))
			return 3;
			
		
		return 1;
	}


}
