package com.valvatia.generation;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.implementation.BaseGenContainer;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.BuilderCallTimingTrace;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.util.WrappedException;

import java.util.List;

/**
 * Entry points for model generation.
 */
public class GenerationManager {
    /**
     * These are context attribute keys. The ProfileDataManager overload of generate sets them,
     * then resets them to null once generation completes normally.
     */
    public static final String HTTP_REQUEST = "BS_HTTPRequest";
    public static final String MODEL_INSTANCE_CREATOR = "BS_ModelInstanceCreator";

    /**
     * Tracks how deeply generate calls are nested on each thread. isGenerationActive reads this
     * depth for the current thread only.
     */
    private static CallDepthTracker callDepthTracker = new CallDepthTracker();

    /**
     * The default phases in run order. They are used by the plain entry points, and by the
     * phase-array overload when it is given null or an empty array.
     */
    private final static String[] defaultPhases = {
            GenContext.PHASE_CONSTRUCTION, GenContext.PHASE_POSTCONSTRUCTION,
            GenContext.PHASE_MODIFICATION, GenContext.PHASE_VALIDATION,
            GenContext.PHASE_PROCESS, GenContext.PHASE_EXTERNALIZE
    };

    private GenerationManager() { // Static methods only
    }

    /**
     * Top level Entrypoint to the generator module.
     * This is where an empty {@link com.valvatia.generation.GenContainer} is created and
     * the generation of builder calls begins.
     * <p/>
     *
     * @param src           A {@link com.valvatia.generation.GenerationSource} created from xml.
     * @param profileData   A {@link com.valvatia.generation.ProfileData} object.
     * @param isDesignTime If this is being called from the design time environment, this should be set to true.
     * @return {@link com.valvatia.generation.GenContainer}
     */
    public static GenContainer generate(GenerationSource src, ProfileData profileData, boolean isDesignTime) {
        GenContainer container = new BaseGenContainer(src, isDesignTime);
        BaseGenContext context = new BaseGenContext(container, isDesignTime, profileData, src);
        generate(context, defaultPhases);
        return container;
    }

    /**
     * Top level entrypoint to the generator module which allows extra builder calls to be injected at the
     * beginning and end of the model.  Using this method implies that design time generation is being performed.
     *
     * @param src           A {@link com.valvatia.generation.GenerationSource} created from xml.
     * @param profileData   A {@link com.valvatia.generation.ProfileData} object.
     * @param precedeList   The additional builder calls to insert before the model's current list.
     * @param followList    The additional builder calls to append after the model's current list.
     * @return {@link com.valvatia.generation.GenContainer}
     * @see com.valvatia.generation.GenerationManager#generate(GenerationSource, ProfileData, boolean)
     */
    public static GenContainer generate(
            GenerationSource src,
            ProfileData profileData,
            List precedeList,
            List followList) {
        // This overload always generates in design-time mode.
        boolean isDesignTime = true;
        GenContainer container = new BaseGenContainer(src, isDesignTime);
        BaseGenContext context = new BaseGenContext(container, isDesignTime, profileData, src);
        // The extra calls must be registered before the phases run.
        context.setExtraBuilderCalls(precedeList, followList);
        generate(context, defaultPhases);
        return container;
    }

    /**
     * A special version of the model generator which allows you to supply your own GenContainer.
     * <p/>
     * The phase array must either be null or it must include
     * only Generation Phases that are defined on GenContext.
     * If the phase array does not start with the Construction phase, it is prepended.
     *
     * @see com.valvatia.generation.GenContext
     */
    public static GenContainer generate(
            GenerationSource src,
            ProfileData profileData,
            boolean isDesignTime,
            GenContainer container,
            String[] generationPhaseArray) {

        // A null container means a new BaseGenContainer is built from src.
        if (container == null) {
            container = new BaseGenContainer(src, isDesignTime);
        }

        if ((generationPhaseArray == null) || (generationPhaseArray.length == 0)) {
            // NOTE: defaultPhases happen to be in phase order.
            generationPhaseArray = defaultPhases;
        }
        else {
            // The null entry is replaced in the caller's own array, so the caller will see
            // Construction there afterwards.
            if (generationPhaseArray[0] == null) {
                // A null first phase stands for the Construction phase.
                generationPhaseArray[0] = GenContext.PHASE_CONSTRUCTION;
            }
            else {
                // Construction is prepended in a new array, and the caller's array is left as it
                // was. For example, {Validation, Process} becomes {Construction, Validation,
                // Process}.
                if (!generationPhaseArray[0].equals(GenContext.PHASE_CONSTRUCTION)) {
                    String[] tmp = new String[generationPhaseArray.length + 1];
                    tmp[0] = GenContext.PHASE_CONSTRUCTION;
                    for (int i = 0; i < generationPhaseArray.length; i++) {
                        tmp[i + 1] = generationPhaseArray[i];
                    }
                    generationPhaseArray = tmp;
                }
            }
        }

        BaseGenContext context = new BaseGenContext(container, isDesignTime, profileData, src);
        generate(context, generationPhaseArray);
        return container;
    }

    /**
     * Generates with the HTTP request and model instance creator of the given
     * ProfileDataManager available as context attributes during generation.
     */
    public static GenContainer generate(GenerationSource src, ProfileData profileData, boolean isDesignTime,
            GenContainer genContainer, ProfileDataManager profileDataManager) {
        if (genContainer == null) {
            genContainer = new BaseGenContainer(src, isDesignTime);
        }
        BaseGenContext context = new BaseGenContext(genContainer, isDesignTime, profileData, src);
        // profileDataManager must be non-null. Its request and creator are visible to builders
        // through the context for the duration of generation.
        context.setAttribute(HTTP_REQUEST, profileDataManager.getHttpServletRequest());
        context.setAttribute(MODEL_INSTANCE_CREATOR, profileDataManager.getModelInstanceCreator());
        generate(context, defaultPhases);
        // These are cleared only on normal completion, because an exception from generate skips
        // these lines.
        context.setAttribute(HTTP_REQUEST, null);
        context.setAttribute(MODEL_INSTANCE_CREATOR, null);
        return genContainer;
    }

    /**
     * Runs each phase in array order and tells the context which phase is the last.
     */
    private static void generate(BaseGenContext context, String[] generationPhaseArray) {
        // deliberately synchronized on the sourceModel
        synchronized (context.getSourceModel()) {
            try {
                // Trace start and the depth increment are balanced by the finally block below.
                BuilderCallTimingTrace.startTrace(context);
                callDepthTracker.increment();
                int iLastPhase = generationPhaseArray.length - 1;
                for (int i = 0; i <= iLastPhase; i++) {
                    final String genPhase = generationPhaseArray[i];
                    // True only for the final entry, which is Externalize with the default array.
                    context.performGenerationPhase(genPhase, i == iLastPhase);
                }
            }
            catch (WrappedException w) {
                // Rethrown unchanged so it is not logged and wrapped a second time by the handlers
                // below.
                throw w;
            }
            // catch & log Exception (non-fatal) or Error (fatal):
            catch (Exception ge) {
                // Falls back to the class name when the message is null or empty, so the log and
                // the wrapper always carry text.
                String geMsg = ge.getMessage();
                if (geMsg == null || geMsg.length() == 0)
                    geMsg = ge.getClass().getName();

                // Console output happens only at design time. The log entries are written either
                // way.
                if (context.isDesignTime()) {
                    System.out.println(geMsg);
                    ge.printStackTrace();
                }
                LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, geMsg);
                LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ge);
                WrappedException wrap = new WrappedException(ge, geMsg);
                // Callers can get the container, in whatever state it reached before the failure,
                // from the wrapper under this key.
                wrap.putProperty("valvatia.GenContainer", context.getGenContainer());
                throw wrap;
            }
            catch (Throwable ex) {
                // Errors and other non-Exception throwables are always printed, whether or not it
                // is design time. They are wrapped without the container property.
                System.out.println(Messages.getString("GenerationManager.0"));
                ex.printStackTrace();
                String msg = ex.getMessage();
                if (msg == null || msg.length() == 0)
                    msg = ex.getClass().getName();
                LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, msg);
                LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
                throw new WrappedException(ex, msg);
            }
            finally {
                // Runs on every exit path, so the depth counter returns to its previous value
                // after a normal run or a failure.
                callDepthTracker.decrement();
                BuilderCallTimingTrace.endTrace();
            }
        }
    }

    /**
     * True only while the current thread is inside generate. Generations running on other threads
     * are not seen.
     */
    public static boolean isGenerationActive() {
        return callDepthTracker.getCurrent() > 0;
    }

    /**
     * Each thread gets its own counter, starting at zero.
     */
    private static class CallDepthTracker extends ThreadLocal {
        private int getCurrent() {
            return ((Integer) get()).intValue();
        }

        private void increment() {
            set(new Integer(getCurrent() + 1));
        }

        private void decrement() {
            set(new Integer(getCurrent() - 1));
        }

        protected Object initialValue() {
            return new Integer(0);
        }
    }
}
