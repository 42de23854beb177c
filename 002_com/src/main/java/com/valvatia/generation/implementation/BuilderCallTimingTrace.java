package com.valvatia.generation.implementation;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.util.StringUtil;

/**
 * Provides logging support for builder call trace information.
 *
 */
public class BuilderCallTimingTrace {

    /**
	 * The name of the log category used by the BuilderCall trace code.  This category
	 * should be an info-level category.
	 */
	private static final String CATEGORY_NAME = "valvatia.system.builderCallTiming";
	/**
	 * Every public entry point checks this for null and then does nothing, so tracing costs
	 * nothing when no category is available.
	 */
	private static LogCategory logCategory;
	static {
	    logCategory = LogCategory.getInfoLevelInstance(CATEGORY_NAME);
	}

	/**
	 * Returns true if the BuilderCall trace logging is on.
	 * @return true if a builder call trace is enabled.
	 */
	public static boolean isEnabled() {
		return logCategory != null && logCategory.isDebugEnabled();
	}


	/**
	 * Each thread gets its own TraceInstanceData, created on first use. Nested generations on one
	 * thread share one trace tree, and threads never see each other's trace.
	 */
	private static ThreadLocal instanceData =
		new ThreadLocal() {
			protected Object initialValue() {
				return new TraceInstanceData();
			}
	};

	/**
	 * Returns this thread's trace data, or null if there is no log category.
	 */
	private static TraceInstanceData getInstanceData() {
		if (logCategory == null) {
		    return null;
		}
		return (TraceInstanceData) instanceData.get();
	}
	/**
	 * Sets up for a builder call trace.
	 *
	 * This method should be called when the generation is started.  It must be paired with a
	 * call to this object's endTrace.
	 *
	 * If a trace is already in progress, only the GenContext is updated; the running
	 * trace continues and is reported when it ends.
	 */
	public static void startTrace(GenContext genContext) {
		TraceInstanceData data = getInstanceData();
		if (data == null) {
		    return;
		}
		data.genContext = genContext;
		// A null root means no trace is running. A nested startTrace keeps the current tree and
		// only swaps the GenContext used to label calls begun after it.
		if (data.rootActionStatus == null) {
			data.rootActionStatus = createRootActionStatus(genContext);
			data.currentActionStatus = data.rootActionStatus;
		}
	}
	/**
	 * Indicates that the specified builder call is beginning.
	 *
	 * Note that every call to this method should be paired with a call to finishCall.
	 */
	public static void beginCall(BuilderCall builderCall) {
		TraceInstanceData data = getInstanceData();
		if (data == null) {
		    return;
		}

		// The constructor reads data.genContext, and the next line needs currentActionStatus, so
		// startTrace must already have run on this thread.
		ActionStatus traceCall = new BuilderCallActionStatus(builderCall);
		data.currentActionStatus.append(traceCall);
		// The new call becomes current, so calls begun before its finishCall nest as its children.
		data.currentActionStatus = traceCall;
	}
	/**
	 * Indicates that the builder call in which we are currently engaged has completed.
	 * This method should be paired with a call to beginCall.
	 */
	public static void finishCall() {
		TraceInstanceData data = getInstanceData();
		if (data == null) {
		    return;
		}
		data.currentActionStatus.endTrace();
		// Moves back up one level. Each finishCall must match exactly one beginCall, or later
		// calls attach to the wrong node.
		data.currentActionStatus = data.currentActionStatus.getParent();
	}

	/**
	 * Ends the BuilderCall trace.
	 *
	 * This method should be called at the end of a generation.  The trace is only
	 * logged once all builder calls have finished.
	 */
	public static void endTrace() {
		TraceInstanceData data = getInstanceData();
		if (data == null) {
		    return;
		}
		// The trace is logged only when every begun call has finished. Otherwise the tree stays
		// open and a later endTrace can still report it.
		if (data.currentActionStatus == data.rootActionStatus) {
			data.rootActionStatus.endTrace();
			String trace = StringUtil.strcat("\n", data.rootActionStatus.toString());
			logCategory.info(trace);
			// Clearing the root lets the next startTrace build a fresh tree. currentActionStatus
			// still points at the old root until then.
			data.rootActionStatus = null;
		}
	}

	/**
	 * Creates the root ActionStatus for the specified genContext.
	 *
	 */
	private static ActionStatus createRootActionStatus(GenContext genContext) {
		ActionStatus result =
			new ActionStatus("Generate "+ genContext.getSourceModel().getModelID(), 0) {

			protected boolean isTimingEnabled() {
				return true;
			}
			public boolean isTracingEnabled() {
				return true;
			}

		};

		return result;
	}

	/**
	 * Thread-local data related to tracing.
	 */
	private static class TraceInstanceData {

		/** The ActionStatus for the entire trace. */
		private ActionStatus rootActionStatus;
		/** The currently executing ActionStatus. */
		private ActionStatus currentActionStatus;
		/**
		 * The GenContext which is being generated.
		 * (We need this because not all BuilderCalls
		 * have direct access to a GenContext, and we
		 * need certain build context in order to
		 * enhance BuilderCall traces with names.)
		 **/
		private GenContext genContext;
	}

	/**
	 * This class implements the ActionStatus interface (for use in the
	 * generation processing trace) for a given BuilderCall.
	 *
	 */
	private static class BuilderCallActionStatus extends ActionStatus {

		/**
		 * The type and id of the BuilderCall, taken when it begins: the trace is written after the
		 * generation, when the call may have released its model XML.
		 */
		private String actionType, actionId;

		/**
		 * Constructor, sets the corresponding BuilderCall.
		 * @param builderCall
		 */
		public BuilderCallActionStatus(BuilderCall builderCall) {
			// The label comes from setModelName below, not from this constructor argument.
			super("", -1);
			TraceInstanceData data = BuilderCallTimingTrace.getInstanceData();
			actionType = StringUtil.strcat(".", builderCall.getBuilderDef().getName());
			actionId = builderCall.getReadableName();
			// Falls back to the builder call ID when there is no readable name.
			if (StringUtil.isEmpty(actionId)) {
				actionId = builderCall.getBuilderCallID();
			}
			String modelName = data.genContext.getSourceModel().getModelID();
			String phase = data.genContext.getGenerationPhase();
			// The phase is marked when the context's real phase differs from the reported one. For
			// example, "P (temporary): M" for phase "P" and model "M".
			if (data.genContext instanceof BaseGenContext) {
				String realPhase = ((BaseGenContext) data.genContext).realGenerationPhase;
				if (! realPhase.equals(phase)) {
					phase = StringUtil.strcat(phase, " (temporary)");
				}
			}
			String modelNamePlusPhase = phase +": "+modelName;
			setModelName(modelNamePlusPhase);
		}

		/**
		 * Returns the ActionType for this BuilderCall, as used
		 * by the ActionStatus.
		 */
		public String getActionType() {
			return actionType;
		}

		/**
		 * Returns the ActionId for this BuilderCall, as used
		 * by the ActionStatus.
		 */
		public String getActionId() {
			return actionId;
		}

		/**
		 * Timing is always enabled here.
		 */
		protected boolean isTimingEnabled() {
			return true;
		}

		/**
		 * Tracing is always enabled here.
		 */
		public boolean isTracingEnabled() {
			return true;
		}
	}
}
