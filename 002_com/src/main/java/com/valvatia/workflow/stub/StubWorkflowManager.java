package com.valvatia.workflow.stub;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.workflow.Activity;
import com.valvatia.workflow.ProcessDefinition;
import com.valvatia.workflow.ProcessInstance;
import com.valvatia.workflow.Transaction;
import com.valvatia.workflow.WorkflowManager;
import com.valvatia.workflow.WorkflowManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StubWorkflowManager implements WorkflowManager {
    public static final String DEFAULT_STATE_FILE = "processdata.ser";
    public static final String DEFAULT_STATE_DIRECTORY = "workflow";
    public static final String WORKFLOW_STATE_FILE_NAME = "valvatia.workflow.state.file.name";
    public static final String WORKFLOW_STATE_DIRECTORY_NAME = "valvatia.workflow.state.directory.name";


    private transient boolean transactionActive = false;
    private Map processInstanceDataMap = new Hashtable();
    private File stateDataFile;

    public StubWorkflowManager() {
    }

    /**
     * Find a process definition in the workflow system using the specified
     * package ID and process ID.
     *
     * @param packageID A unique identifier for the package in the
     *                  workflow system.  This id could be a file name in
     *                  very simple systems or a URL or something more
     *                  complex.
     * @param processID An identifier for this process in the package.
     * @return A process definition for the given package and process IDs.
     */
    public ProcessDefinition findProcessDefinition(String packageID, String processID) {
        return new StubProcessDefinition(packageID, processID);
    }

    /**
     * Create a process definition instance.
     *
     * @param t The transaction in which to create the object
     * @param def The process definition that describes the instance
     * @param userID The id of the user on whose behalf the process is being created
     * @return The created process instance, or null if creation failed.
     */
    public ProcessInstance createProcessInstance(
    Transaction t,
    ProcessDefinition def,
    String userID) {
        t = beginScope(t);
        Exception error = null;
        try {
            // A definition not made by this manager fails this cast and is handled like any other
            // creation failure.
            StubProcessDefinition realDef = (StubProcessDefinition)def;
            // create an id for this process instance
            String processInstanceID = createProcessID(t, realDef);
            // create data holding instance for the process instance
            StubProcessInstanceData pid = new StubProcessInstanceData();
            pid.setUserID(userID);
            pid.setProcessDefinition((StubProcessDefinition)def);
            // add the instance to the map of processInstanceDataMap
            this.processInstanceDataMap.put(processInstanceID, pid);
            // return accessor for instance data
            ProcessInstance pi = new StubProcessInstance(this, processInstanceID);
            return pi;
        } catch (Exception e) {
            error = e;
            return null;
        } finally {
            finishScope(t, error);
        }
    }

    /**
     * Find the process instance in the workflow system using the specified
     * identifier.
     *
     * @param t The transaction in which to find the object.
     * @param processInstanceID An Identifier for this instance in the
     *                          workflow system.
     * @return The found process instance or null if none is found.
     */
    public ProcessInstance findProcessInstance(Transaction t, String processInstanceID) {
        t = beginScope(t);
        Exception error = null;
        try {
            // Hashtable rejects null keys, so a null ID throws here and is treated as a failure
            // rather than as "not found".
            StubProcessInstanceData pid = this.getInstanceData(t, processInstanceID);
            if (pid == null) {
                return null;
            } else {
                // instance method of workflow manager does all of the work
                ProcessInstance pi = new StubProcessInstance(this, processInstanceID);
                return pi;
            }
        } catch (Exception e) {
            error = e;
            return null;
        } finally {
            finishScope(t, error);
        }
    }

    /**
     * Remove a process instance from the workflow system.
     *
     * @param t The transaction in which to remove the object.
     * @param proc The process instance to remove
     */
    public void removeProcessInstance(Transaction t, ProcessInstance proc) {
        Exception ex = null;
        t = beginScope(t);
        try {
            // A null instance is a no-op, but the scope still opens and commits.
            if (proc != null) {
                String processInstanceID = proc.getID(t);

								// remove instance from collection of instances
								this.processInstanceDataMap.remove(processInstanceID);
            }
        } catch (Exception e) {
            ex = e;
        } finally {
            finishScope(t, ex);
        }
    }

    /**
     * Gets the current activities assigned to the given user.
     *
     * @param t The transaction in which to find the assigned activities.
     * @param assignee A unique identifier for the assignee in the workflow
     *                 system.
     * @return A collection of Activities
     */
    public Collection getAssignedActivities(Transaction t, String assignee) {
        List l = new ArrayList();
				// Runs outside beginScope: t is passed through unchanged and nothing is committed
				// here.
				Iterator i = this.processInstanceDataMap.keySet().iterator();
				while (i.hasNext()) {
					StubProcessInstance spi = new StubProcessInstance(this, (String)i.next());
					StubActivity a = spi.getCurrentActivity(t);
					if (a != null) {
						if (a.getUserID(t) != null) {
							// assignee must be non-null once any current activity has a user, or
							// this throws NullPointerException.
							if (assignee.equals(a.getUserID(t))) {
								l.add(a);		
							}
						}
					}
				}
        return l;
    }

		/**
		 * Creates a transaction object for this workflow system.
		 * @return The transaction object.
		 */
    public synchronized Transaction createTransaction() {
        while (transactionActive) {
            // Interrupts are swallowed; the loop keeps waiting until the flag clears.
            try { wait(); } catch (InterruptedException ie) {}
        }
        transactionActive = true;
        return new InstancePersistor();
    }


		/**
		 * Commit all of the changes made in a transaction.
		 * @param t A transaction object generated from a previous call to
		 *          the createTransaction method.
		 */
		public synchronized void commitTransaction(Transaction t) {
				try {
						InstancePersistor ip = getInstancePersistor(t);
						if (ip != null) {
								ip.commit();
						}
				} finally {
						// Cleared whatever t is, even null or a foreign transaction, so this call
						// always releases the lock. notify wakes one waiter, which is enough
						// because only one may proceed.
						transactionActive = false;
						notify();
				}
		}


		 /**
			* Rollback all of the changes made in a transaction.
			* @param t A transaction object generated from a previous call to
			*          the createTransaction method.
			*/
		 public synchronized void rollbackTransaction(Transaction t) {
				try {
						InstancePersistor ip = getInstancePersistor(t);
						if (ip != null) {
								ip.rollback();
						}
				} finally {
						transactionActive = false;
						notify();
				}
		}


		private String createProcessID(Transaction t, StubProcessDefinition def) {
				// The ID is the definition name, the current milliseconds, "-", and a number from
				// 0 to 9999. For example, name "Loop" at 1000 ms with 42 gives "Loop1000-42".
				String pid = def.getName(t) + System.currentTimeMillis() + "-" +
						 (int)(Math.random()*10000);
				return pid;
		}


		StubProcessInstanceData getInstanceData(Transaction t, String processInstanceID) {
				return
						 (StubProcessInstanceData)this.processInstanceDataMap.get(processInstanceID);
		}


		/**
		 * Create a new transaction if t is null otherwise get the real transaction
		 * stored in t.
		 */
		Transaction beginScope(Transaction t) {
				if (t == null) {
						return new AutoTransaction(this);
				} else if (t instanceof AutoTransaction) {
						// Unwrapping gives nested calls a plain transaction, which finishScope
						// leaves alone. Only the outermost scope, the one that received null,
						// commits or rolls back.
						return ((AutoTransaction)t).realTransaction;
				} else {
						return t;
				}
		}


		/**
		 * If t is an automatic transaction, commit its real transaction when e is
		 * null, otherwise roll it back and throw e wrapped.  Any other transaction
		 * is left alone.
		 */
		void finishScope(Transaction t, Exception e) {
				if (t instanceof AutoTransaction) {
						if (e != null) {
								rollbackTransaction(((AutoTransaction)t).realTransaction);
								// Thrown from a finally block, this replaces the null returned by
								// the catch. With a null transaction a failure surfaces as
								// WrappedException; with the caller's transaction the method
								// returns null and the caller decides.
								throw new WrappedException(e);
						} else {
								commitTransaction(((AutoTransaction)t).realTransaction);
						}
				}
		}

		private InstancePersistor getInstancePersistor(Transaction t) {
				if (t == null) {
						return null;
				}

				if (t instanceof AutoTransaction) {
						t = ((AutoTransaction)t).realTransaction;
				}

				if (!(t instanceof InstancePersistor)) {
						return null;
				}

				return (InstancePersistor)t;
		}


		private File getStateDataFile() {
				// Resolved once per manager; later property changes are not seen.
				if (this.stateDataFile != null) {
						return this.stateDataFile;
				}

				// Find the directory and file name for the state data file.
				String stateFileDirName =
						com.valvatia.BSConfig.getHomedirCanonical();
				String subDirName = com.valvatia.BSConfig.getProperty(
						WORKFLOW_STATE_DIRECTORY_NAME,
						DEFAULT_STATE_DIRECTORY);
				if (subDirName != null) {
						// The path is the canonical home directory, then the subdirectory (default
						// "workflow"), then the file name (default "processdata.ser").
						stateFileDirName = StringUtil.strcat(stateFileDirName,
								 File.separator, subDirName);
				}
				String stateFileName = com.valvatia.BSConfig.getProperty(
						WORKFLOW_STATE_FILE_NAME,
						DEFAULT_STATE_FILE);

				// Make sure the directory exists.  If not create it.
				File dir = new File(stateFileDirName);
				if (!dir.exists()) {
						dir.mkdirs();
				}

				this.stateDataFile = new File(dir, stateFileName);
				return this.stateDataFile;
		}




    class InstancePersistor implements Transaction {
				/**
				 * Field initializers run before the constructor body, so the file is resolved
				 * before the load below.
				 */
				File file = getStateDataFile();
				Map savedInstanceDataMap = new Hashtable();


				InstancePersistor() {
						// if we have data in memory already, save it off.
						if (processInstanceDataMap != null &&
								 processInstanceDataMap.size() > 0) {
								// A deep copy, written and read back as commit writes the map, so a
								// rollback also undoes changes made to existing instances. A map that
								// cannot be written (commit fails on it too) keeps the shared objects,
								// as the transaction must still start.
								try {
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										ObjectOutputStream oos = new ObjectOutputStream(bos);
										oos.writeObject(processInstanceDataMap);
										oos.close();
										savedInstanceDataMap = (Map)new ObjectInputStream(
												 new ByteArrayInputStream(bos.toByteArray())).readObject();
								} catch (Exception e) {
										savedInstanceDataMap.putAll(processInstanceDataMap);
								}
						} else {
								// otherwise, load the data from the state file.
								FileInputStream fis = null;
								try {
										// Reached only when memory is empty. Any failure,
										// including a missing or unreadable file, starts from an
										// empty map. savedInstanceDataMap then stays empty, so a
										// rollback leaves memory empty and the next transaction
										// reloads the file.
										fis = new FileInputStream(file);
										ObjectInputStream ois = new ObjectInputStream(fis);
										processInstanceDataMap = (Map)ois.readObject();
										ois.close();
								} catch (Exception e) {
										if (fis != null) {
												try { fis.close(); } catch (Exception ce) {}
										}
										processInstanceDataMap = new Hashtable();
								}
						}
				}


				void commit() {
						FileOutputStream fos = null;
						try {
								// Rewrites the whole map, so every stored object must be
								// serializable. A write failure is thrown wrapped, and the
								// transaction still ends.
								fos = new FileOutputStream(file);
								ObjectOutputStream oos = new ObjectOutputStream(fos);
								oos.writeObject(processInstanceDataMap);
								oos.close();
						} catch (Exception e) {
								if (fos != null) {
										try { fos.close(); } catch (Exception ce) {}
								}
								throw new WrappedException(e);
						}
				}


				void rollback() {
						processInstanceDataMap = savedInstanceDataMap;
				}
    }



    static class AutoTransaction implements Transaction {
				Transaction realTransaction;
				AutoTransaction(StubWorkflowManager mgr) {
						// Blocks in createTransaction while any transaction is active. A thread
						// that already holds a transaction must pass it rather than null, or it
						// waits on itself forever.
						this.realTransaction = mgr.createTransaction();
				}
    }



    // test program
    public static void main(String[] args) {
				// make a bunch of simulataneous threads.
				Thread[] threads = new Thread[5];
				for (int i=0; i<threads.length; i++){
						threads[i] = new Thread(
								 new Runnable() {public void run() {StubWorkflowManager.doTest();}});
						threads[i].setName("Thread " + (i+1));
						threads[i].start();
				}
    }

    private static void doTest() {
				WorkflowManager mgr = null;
				Transaction t = null;
				try {
						mgr = WorkflowManagerFactory.
								 getInstance().getWorkflowManager();
						t = mgr.createTransaction();

						for (int i=0; i<5; i++) {
								Collection tasks = mgr.getAssignedActivities(t, "TheUser");
								if (tasks.size() == 0) {
										ProcessDefinition def = mgr.findProcessDefinition("c:/tmp/test.xml", "Loop");
										ProcessInstance proc = mgr.createProcessInstance(t, def, null);
										Map values = new Hashtable();
										values.put("Message", "Cool!");
										proc.start(t, values);
								} else {
										Iterator taskIterator = tasks.iterator();
										while (taskIterator.hasNext()) {
												Activity task = (Activity)taskIterator.next();
												Thread.sleep((long)(Math.random()*1000));
												task.complete(t);
												System.out.println("=== " + Thread.currentThread().getName() + " proc vars = " + task.getProcessInstance(t).getVariables(t));
										}
								}
						}
						mgr.commitTransaction(t);
				} catch (Exception e) {
						if (mgr != null) {
								mgr.rollbackTransaction(t);
						}
						e.printStackTrace();
				}
    }

    // test program
    public static void main2(String[] args) {
				WorkflowManager mgr = null;
				Transaction t = null;
				try {
						mgr = WorkflowManagerFactory.
								 getInstance().getWorkflowManager();
						t = mgr.createTransaction();

						ProcessDefinition def = mgr.findProcessDefinition("c:/Cobra_workspace/c1/WEB-INF/processdefs/HR.xml", "VacationRequest");
						ProcessInstance proc = mgr.createProcessInstance(t, def, null);
						Map values = new Hashtable();
						values.put("Submitter", "Fred");
						proc.start(t, values);

						while (!proc.isFinished(t)) {
								String[] users = {"Fred", "manager" };
								for (int i=0; i<users.length; i++) {
								Collection tasks = mgr.getAssignedActivities(t, users[i]);
								System.out.println("Tasks for " + users[i] + " = " + tasks);
								Iterator taskIterator = tasks.iterator();
								while (taskIterator.hasNext()) {
										Activity task = (Activity)taskIterator.next();
										if (users[i].equals("manager")) {
												Map statusMap = new Hashtable();
												if (Math.random() > .5) {
														statusMap.put("Status", "Approved");
												} else {
														statusMap.put("Status", "Denied");
												}
												task.getProcessInstance(t).setVariables(t, statusMap);
										}
										task.complete(t);
								}
								}
						}
						mgr.commitTransaction(t);
				} catch (Exception e) {
						if (mgr != null) {
								mgr.rollbackTransaction(t);
						}
						e.printStackTrace();
				}
    }


}
