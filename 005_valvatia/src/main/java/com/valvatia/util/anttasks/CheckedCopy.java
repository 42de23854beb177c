/*
 * Ant task that wraps one engine object from the checkedcopy package and forwards every attribute
 * getter and setter, the log call and execute to it. Ant calls the setters for the build file's
 * attributes before execute, so the engine is already configured when it runs.
 */
package com.valvatia.util.anttasks;

import java.io.File;

import org.apache.tools.ant.Task;

public class CheckedCopy extends Task
{
    /**
     * The engine is created with the task and holds all settings; the task itself keeps no state.
     */
    com.valvatia.util.checkedcopy.CheckedCopy engine = new com.valvatia.util.checkedcopy.CheckedCopy();

	public void execute() {
        engine.execute();
	}

	public boolean getCreateManifest() {
		return engine.getCreateManifest();
	}

	public boolean getDoCopy() {
		return engine.getDoCopy();
	}

	public File getFromDir() {
		return engine.getFromDir();
	}

	public File getManifestFile() {
		return engine.getManifestFile();
	}

	public boolean getRemoveMatchingFiles() {
		return engine.getRemoveMatchingFiles();
	}

	public File getToDir() {
		return engine.getToDir();
	}

	/**
	 * Overrides Task.log, so messages go to the engine's log method instead of Task's own.
	 */
	public void log(String msg) {
		engine.log(msg);
	}

	public void setCreateManifest(boolean b) {
		engine.setCreateManifest(b);
	}

	public void setDoCopy(boolean b) {
		engine.setDoCopy(b);
	}

	public void setFromDir(File file) {
		engine.setFromDir(file);
	}

	public void setManifestFile(File file) {
		engine.setManifestFile(file);
	}

	public void setRemoveMatchingFiles(boolean b) {
		engine.setRemoveMatchingFiles(b);
	}

	public void setToDir(File file) {
		engine.setToDir(file);
	}

	/**
	 * Ant maps an excludeList attribute to this setter; the string reaches the engine unparsed.
	 */
	public void setExcludeList(String list)
	{
		engine.setExcludeList(list);
	}
	
	public String getExcludeList()
	{
		return engine.getExcludesList();
	}


}
