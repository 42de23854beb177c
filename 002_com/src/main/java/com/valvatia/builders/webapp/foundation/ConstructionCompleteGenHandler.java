/*
 * Queues each builder call that arrives during the Construction phase and replays them, in arrival
 * order, through the inherited handler once Construction completes, before the inherited
 * phaseComplete runs. Calls made in any other phase pass straight through.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds back builder calls made during the construction phase and runs them
 * once that phase is complete.
 */
public class ConstructionCompleteGenHandler extends WebAppGenHandler
{
  private List pendingBuilderCalls = new ArrayList();

  @Override
  public void doBuilderCall(BuilderCall builderCall)
  {
	  if ("Construction".equals(context.getGenerationPhase())) {
			pendingBuilderCalls.add(builderCall);
	  } else {
		super.doBuilderCall(builderCall);
	  }
  }
  
  @Override
  public void phaseComplete(String phaseName, boolean isLastPhase)
  {
	  if ("Construction".equals(phaseName)) {
		  Iterator i = pendingBuilderCalls.iterator();
		  while (i.hasNext()) {
			  BuilderCall builderCall = (BuilderCall) i.next();
			  super.doBuilderCall(builderCall);
		  }
	  }
	  super.phaseComplete(phaseName, isLastPhase);
  }
}
