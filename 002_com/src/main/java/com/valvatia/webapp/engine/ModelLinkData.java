/*
 * Pairs a model name with a dot-separated action path that the copy constructor extends and
 * createActionPath joins without changing state.
 */
package com.valvatia.webapp.engine;

public class ModelLinkData {

    private String modelName;

    private String action;

    /**
     * Copies the model name and appends action after a dot: source action "a" plus "b" gives
     * "a.b".
     */
    public ModelLinkData(ModelLinkData modelLinkData, String action) {
        this.modelName = modelLinkData.modelName;
        this.action = modelLinkData.action + "." + action;
    }

    public ModelLinkData(String modelName, String action) {
        this.modelName = modelName;
        this.action = action;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * @param modelName
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getAction() {
        return action;
    }

    /**
     * @param action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * With no stored path, returns action as given; an empty or null action returns the stored
     * path unchanged.
     */
    public String createActionPath(String action) {
        String actionPath;
        if (this.action == null) {
            actionPath = action;
        } else {
            if (action != null && action.length() > 0) {
                actionPath = this.action + "." + action;
            } else {
                actionPath = this.action;
            }
        }
        return actionPath;
    }
}
