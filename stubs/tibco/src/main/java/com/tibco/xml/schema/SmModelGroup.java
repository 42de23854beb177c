// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import java.util.Iterator;
import java.util.List;

/** A group of particles. */
public class SmModelGroup {

    private final List<? extends SmComponent> particles;

    SmModelGroup(List<? extends SmComponent> particles) {
        this.particles = particles;
    }

    /** The particles of the group, in schema order. */
    public Iterator getParticles() {
        return particles.iterator();
    }
}
