package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.WebAppModelStateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * A Model State Manager to handle model containers that are stored into
 * variables. This is necessary in case the model containers are actually
 * referencing parent models.  In that case, we can't guarantee that the 
 * parent model will be realized before the model container, so the model
 * state facility won't be able to restore a reference to the parent. To 
 * avoid this problem, we handle all local model containers by converting
 * them directly to objects, I.e., we will restore the reference directly
 * rather than finding it in the model states.
 * 
 * Also note that model containers embedded in lists are not handled by this
 * mechanism. They can not work correctly unless full fledged model state
 * support is added and they are named and found in the standard state 
 * manager system.
 */

public class ModelContainerStateManager extends WebAppModelStateManager {

	/**
	 * This method is redefined to add ModelContainerDescriptors
	 * for local ModelContainer and save the restorable in the data.
	 */
	protected void saveModelData(Set data, WebAppAccess instanceData) {
		// Give super method a shot.
		super.saveModelData(data,instanceData);
		// The base class collects its model states first, and the container descriptors are added
		// after. Because data is a Set, a descriptor that equals one already there is not added
		// twice.
		Variables variables = instanceData.getVariables();
		// Iterate over all variables.
		for (Iterator names = variables.getIterator(); names.hasNext();) {
			String name = (String) names.next();
			Object value = variables.getObject(name);
			// If this is a ModelContainer, add model container descriptor.
			if ((name != null) && (value instanceof ModelContainer)) {
				ModelContainer mc = (ModelContainer) value;
				// Each descriptor serializes the container right away, so it keeps the state the
				// container has at save time.
				data.add(new ModelContainerDescriptor(instanceData,name,mc));
			}
		}

	}

	/**
	 * This class captures the ModelContainer by converting the object into a
	 * byte array and storing that in the object. This assumes the model 
	 * container is Serializable.
	 */
	public class ModelContainerDescriptor implements Serializable, Restorable {

		// The model containing this variable
		private transient WebAppAccess containingModel;

		// The name of the variable in the model
		private String name;

		// The Model Container kept as bytes.
		private byte[] data;

		public ModelContainerDescriptor(WebAppAccess parent, String name, ModelContainer value) {
			this.containingModel = parent;
			this.name = name;
			// If writing fails, the stack trace is printed and data holds whatever bytes were
			// written. Reading them back later yields null, and restore then leaves the variable
			// unchanged.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ObjectOutputStream s = new ObjectOutputStream(out);
				s.writeObject(value);
				s.flush();
				out.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			data = out.toByteArray();
		}

		/**
		 * Re-creates the ModelContainer in the containing Model based on the
		 * byte array.
		 */
		public void restore() {
			if (data == null) {
				return;
			}
			// containingModel is transient, so it must be set on this instance. A descriptor that
			// was itself deserialized has no model here, and restore, equals and hashCode all
			// depend on it.
			Variables variables = containingModel.getVariables();
			// Every call deserializes a new copy, so the variable gets a new object, not the
			// instance that was captured.
			Object value = getObjectValue();
			if (value != null) {
				variables.setObject(name, value);
			}
		}

		/**
		 * Returns the object we are working with, deserialized from the
		 * byte array, or null if it can't be read.
		 */
		private Object getObjectValue() {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				ObjectInputStream s = new ObjectInputStream(in);
				// Reading needs the container's classes to be loadable. Any failure, including
				// ClassNotFoundException, is caught below and gives null.
				Object value = s.readObject();
				in.close();
				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Equals based on contents of state and variable name and model reference.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof ModelContainerDescriptor)) {
				return false;
			}
			ModelContainerDescriptor other = (ModelContainerDescriptor) o;
			if (!other.containingModel.equals(containingModel)) {
				return false;
			}
			if (!other.name.equals(name)) {
				return false;
			}
			return Arrays.equals(other.data, this.data);
		}

		/**
		 * The hash code is calculated by summing a containing model hash
		 * with the values of data.
		 */
		public int hashCode() {
			// Adds signed bytes to the model hash. Equal arrays give equal sums, which keeps this
			// consistent with equals. Overflow wraps silently. Example: a model hash of 10 and
			// data {3, -5} give 8.
			int sum = containingModel.hashCode();
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					sum += data[i];
				}
			}
			return sum;
		}

		/**
		 * Useful for debugging descriptor.
		 */
		public String toString() {
			String c = "null";
			// Deserializes the data on every call; if it can't be read, the output shows "null".
			ModelContainer mc = (ModelContainer) getObjectValue();
			if (mc != null) {
				c = mc.getModelName();
			}

			return "[ModelContainer: name = " + name + ", " + c + "]";
		}
	}
}
