package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder-specific API of the Comment builder. It gives access to the builder inputs
 * when calling the Comment builder from within another builder.
 * The Comment builder is a way for the model developer to put some text into a model.
 */
public class Comment extends BaseBuilderAPI
{
	/**
	 * Interface containing Builder Specific static values
	 */
	public static interface BuilderStaticValues
	{
		/**
		 * Passed to the base class as the builder definition ID for this builder.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.core.Comment"; //$NON-NLS-1$
		public final static String 	Name = "Name"; //$NON-NLS-1$
		/**
		 * CommentGenHandler reads this key. Leaving it unset blanks any stale BuilderCallComment.
		 */
		public final static String 	Comment = "Comment"; //$NON-NLS-1$
	}

	/**
	 * <b>Name.</b> 
	 */
	public String getName() {return builderInputs.getString("Name",null);}

	/**
	 * <b>Name.</b> 
	 */
	public void setName( String value) { setStringInput("Name",value);}

	/**
	 * <b>Comment.</b> Comment to put in the model
	 */
	public String getComment() {return builderInputs.getString("Comment",null);}

	/**
	 * <b>Comment.</b> Comment to put in the model
	 */
	public void setComment( String value) { setStringInput("Comment",value);}

	/**
	 * Creates a new Comment API object
	 */
	public Comment (BuilderCall parent,GenContext gc) 
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames(new String[]{});
	}

	@Override
	public void initializeBuilderInputs()
	{
		// CommentGenHandler uses the Name input as the name of the saved comment object.
		this.setName("Model Comment");
	}

}
