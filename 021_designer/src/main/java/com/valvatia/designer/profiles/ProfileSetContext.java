/*
 * Holds one profile set that is being edited in a project, and reports its changes to editor
 * observers. open() loads an EditableProfileSet through ProfileSetAccess and registers this
 * context as an observer of it. Each change it hears sets a needs-save flag and forces a
 * recalculation of profile values, and then it notifies its own observers with an event object.
 * Saving goes back through ProfileSetAccess and, on success, clears the flag and reloads the set.
 * openAs moves the context to a new key in ProfileSetContextManager before it reloads under the
 * new ID. The nested event classes are the payloads sent to observers, and the confirm-and-delete
 * methods edit the loaded set directly.
 */
package com.valvatia.designer.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ProfileSetContext extends Observable implements Observer
{

    /**
     * Does the loading, saving and last-modified lookups for the set named by ID.
     */
    private ProfileSetAccess psAccess = new ProfileSetAccess();

    /**
     * Null until open() succeeds, and null again for a moment inside reopen(); the editing and
     * saving methods dereference it, so they require the set to be opened first.
     */
    private EditableProfileSet eps;

    /**
     * Key of the set in ProfileSetAccess and, together with project, in ProfileSetContextManager;
     * openAs replaces it.
     */
    private String        ID;

    /**
     * Null when the context is built from an EditableProfileSet; openAs passes it to the manager,
     * where a null project gives a key of the ID alone.
     */
    private IProject      project;

    /**
     * @param project
     *            The project
     * @param ID
     *            The profileset name
     */
    ProfileSetContext(IProject project, String ID)
    {
        // Package-private, so contexts for a project come from
        // ProfileSetContextManager.getContext; nothing is loaded until open().
        this.ID = ID;
        this.project = project;

    }

    public ProfileSetContext(EditableProfileSet eps)
    {
        // With a set supplied, open() returns at once without reading storage. The ID follows the
        // set's name and stays null for a null set. Unlike open(), this constructor does not
        // register the context as an observer of eps.
        this.eps = eps;
        if (eps != null)
        {
            ID = eps.getName();
        }
    }

    /**
     * @return The editable ProfileSet - or null if the ProfileSet has not been
     *         opened.
     */
    public EditableProfileSet getEditableProfileSet()
    {
        return eps;
    }

    /**
     * @return The ID of the ProfileSet
     */
    public String getID()
    {
        return ID;
    }

    public IProject getProject()
    {
        return project;
    }

    /**
     * @return The time of the last update
     */
    public long getLastModified()
    {
        // Looks up by ID in ProfileSetAccess without touching eps, so it can be called before the
        // set is opened.
        return psAccess.getLastModified(ID);
    }

    /**
     * This provides a means for editors to temporarily disable selection
     * processing so that they can do thier own updating, based on whether a
     * selection event is recieved.
     */
    private boolean selectionProcessingEnabled = true;

    /**
     * Owner of the current disablement, compared by identity and not by equals.
     */
    private Object  selectionProcesingSource;

    public boolean isSelectionProcessingEnabled(Object source)
    {
        // Only the source that disabled processing sees false; every other caller gets true, so
        // one editor's pause does not affect the others.
        if (selectionProcesingSource == source)
            return selectionProcessingEnabled;
        return true;
    }

    public void disableSelectionProcessing(Object source)
    {
        // Has no effect while processing is already disabled, so the first source to disable keeps
        // ownership until it re-enables.
        if (selectionProcessingEnabled)
        {
            selectionProcesingSource = source;
            selectionProcessingEnabled = false;
        }
    }

    public void enableSelectionProcessing(Object source)
    {
        // Ignored unless the owning source calls it. The source reference is left in place, but
        // with the flag true the check returns true for it anyway.
        if (selectionProcesingSource == source && !selectionProcessingEnabled)
        {
            selectionProcessingEnabled = true;
        }
    }

    /**
     * Exceptions when validating
     */
    public static class ValidationException extends Exception
    {
        /**
         * Values that getMessage switches on to choose the message prefix.
         */
        static final int    MISSING_FIELD = 1;

        static final int    INVALID_FIELD = 2;

        public final int    flag;

        /**
         * The label of the offending field, appended after the prefix; isSetValidForSave passes a
         * localized field label here, not a profile set ID.
         */
        public final String ID;

        public ValidationException(String ID, int flag)
        {
            this.flag = flag;
            this.ID = ID;
        }

        public String getMessage()
        {
            // Starts empty, so a flag other than the two constants yields just the ID. For
            // example, MISSING_FIELD with the description label gives the missing-field text
            // followed by that label.
            String msg = "";
            switch (flag)
            {
                case MISSING_FIELD:
                    msg = Messages
                            .getString("ProfileSetContext.The_following_field_is_missing_or_empty"); //$NON-NLS-1$
                    break;
                case INVALID_FIELD:
                    msg = Messages
                            .getString("ProfileSetContext.The_following_field_is_invalid"); //$NON-NLS-1$
                    break;
                default:
            }
            msg = msg + ID;
            return msg;
        }
    }

    /**
     * Checks to see if the ProfileSet can be saved. i.e. has a valid name,
     * description, etc.
     * 
     * @throws ValidationException
     *             If it is not valid to save
     */
    public void isSetValidForSave() throws ValidationException
    {
        // Requires an opened set that is also a ProfileSetDescription. Only the description is
        // checked, and a value made only of whitespace counts as missing.
        ProfileSet set = getEditableProfileSet().getProfileSet();

        String desc = ((ProfileSetDescription) set).getDescription();
        if (desc == null || desc.trim().length() == 0)
        {
            throw new ValidationException(Messages
                    .getString("ProfileSetContext.Description"), //$NON-NLS-1$
                    ValidationException.MISSING_FIELD);
        }
    }

    public static boolean isSetNameValid(String psName)
    {
        // A name passes only if it is non-empty and made solely of letters, digits, dots and
        // underscores, as Character defines letters and digits, so non-ASCII letters pass too. For
        // example, "my_set.v2" is valid, while "my set" fails at the space.
        if (psName == null || psName.length() == 0)
        {
            return false;
        }
        boolean isValid = true;
        for (int i = 0; i < psName.length(); i++)
        {
            char c = psName.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '_'))
            {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    public boolean save(boolean force) throws ProfileSetChangedException,
            WrappedRuntimeException
    {
        // force goes straight to ProfileSetAccess; a false result leaves the flag, the loaded set
        // and observers untouched.
        boolean ok = psAccess.save(getEditableProfileSet(), force);
        if (ok)
        {
            // Observers get the clean SaveEvent and then the persisted event before reopen. reopen
            // then removes every observer of the old set, reloads it, and sends another
            // SaveEvent(false).
            getEditableProfileSet().resetOriginalProfileSet();
            setNeedsSave(false, new SaveEvent(false));
            setChanged();
            notifyObservers(new ProfileSetPersistedEvent());
            try
            {
                // Only DoesNotExistException is swallowed here; a WrappedRuntimeException from the
                // reload propagates out of save.
                reopen();
            }
            catch (DoesNotExistException e)
            {
                // Ignore - we have just saved it, so it does exist
            }
        }
        return ok;
    }

    public boolean saveAs(String name, String desc, boolean force)
            throws ProfileSetChangedException, WrappedRuntimeException,
            ProfilesetExistsException
    {
        EditableProfileSet eps = getEditableProfileSet();
        // A null desc keeps the set's current description.
        String d = desc == null ? ((ProfileSetDescription) eps.getProfileSet())
                .getDescription()
                : desc;
        boolean ok = psAccess.saveAs(eps, name, d, force);
        // Unlike save, success only clears the dirty flag: the context keeps its ID and loaded
        // set, and no persisted event is sent.
        if (ok)
        {
            setNeedsSave(false, new SaveEvent(false));
        }

        return ok;

    }

    /**
     * Dirty flag, written only through setNeedsSave.
     */
    boolean needsSave = false;

    /**
     * Called by the loaded EditableProfileSet, which this context observes after open(). Any
     * change marks the set dirty and forwards arg unchanged to this context's observers.
     */
    public void update(Observable o, Object arg)
    {
        // Here pass an object if needed for downstream listeners
        // (i.e. an exception, etc)
        setNeedsSave(true, arg);
    }

    public boolean openAs(String ID) throws DoesNotExistException,
            WrappedRuntimeException
    {
        // The manager entry moves to the new key before ID changes, because changeID looks it up
        // by the old ID. If the load then fails, the context stays under the new ID with no set
        // loaded.
        ProfileSetContextManager.getInstance().changeID(project, this.ID, ID);
        this.ID = ID;
        return reopen();
    }

    boolean reopen() throws DoesNotExistException, WrappedRuntimeException
    {
        // Removes every observer of the old set, this context included, so edits to it are no
        // longer forwarded; open() then loads the set again.
        if (eps != null)
        {
            eps.deleteObservers();
        }
        eps = null;
        return open();

    }

    public boolean open() throws DoesNotExistException, WrappedRuntimeException
    {
        // Returns true when the set is already loaded. Otherwise it either loads the set and
        // returns true, or throws from psAccess.get, which leaves eps null.
        if (eps != null)
        {
            return true;
        }
        eps = psAccess.get(ID);
        eps.addObserver(this);
        // Force a recalculation of the profile values after loading
        eps.getProfileSet().calculateProfileValues(true);
        setChanged();
        // The freshly loaded set is announced as clean.
        notifyObservers(new SaveEvent(false));
        return true;
    }

    public void setNeedsSave(boolean needssave)
    {
        setNeedsSave(needssave, new SaveEvent(needssave));
    }

    public void setNeedsSave(boolean needssave, Object obj)
    {
        // Every call forces a recalculation and notifies observers, even if the flag does not
        // change. obj is whatever payload the caller chose, such as one of the event classes
        // below.
        needsSave = needssave;

        if (eps != null)
        {
            eps.getProfileSet().calculateProfileValues(true);
        }

        setChanged();
        notifyObservers(obj);
    }

    public boolean needsSave()
    {
        return needsSave;
    }

    public static boolean isValidCharacters(String name)
    {
        // Same as isValidCharacters(name, false).
        return isValidCharacters(name, false);
    }

    public static boolean isValidCharacters(String name, boolean allowUnderscore)
    {
        // The forbidden characters come from a message resource, with a separate list used when
        // underscores are allowed. The name fails if it contains any single character from that
        // list.
        String badString = (allowUnderscore) ? Messages
                .getString("ProfileSetContext.bad_characters_underscore") //$NON-NLS-1$
                : Messages.getString("ProfileSetContext.bad_characters"); //$NON-NLS-1$
        for (int i = 0; i < badString.length(); i++)
        {
            String curChar = badString.substring(i, i + 1);
            if (name.indexOf(curChar) > -1)
                return false;
        }
        return true;
    }

    public void calculateProfileValues(boolean forceRecalc)
    {
        // Does nothing while no set is loaded, and unlike setNeedsSave it sends no notification.
        if (eps != null)
        {
            eps.getProfileSet().calculateProfileValues(forceRecalc);
        }

    }

    // Events that get pushed to the editor clients
    public static class ProfileNameChangeEvent
    {
        /**
         * Name of the profile before the rename; newname holds the name after it.
         */
        public final String oldname;

        public final String newname;

        public ProfileNameChangeEvent(String oldname, String newname)
        {
            this.oldname = oldname;
            this.newname = newname;
        }
    }

    public static class StructureChangedEvent
    {
        /**
         * What raised the change; deleteEntries and deleteProfiles pass this context.
         */
        public final Object source;

        public StructureChangedEvent(Object source)
        {
            this.source = source;
        }
    }

    public static class ProfileStructureChangedEvent extends
            StructureChangedEvent
    {

        public ProfileStructureChangedEvent(Object source)
        {
            super(source);
        }

    }

    public static class EntryStructureChangedEvent extends
            StructureChangedEvent
    {

        public EntryStructureChangedEvent(Object source)
        {
            super(source);
        }

    }

    public static class ValueChangedEvent
    {
        public final Object source;

        public ValueChangedEvent(Object source)
        {
            this.source = source;
        }

    }

    public static class SaveEvent
    {

        /**
         * True when observers should show the set as dirty; open and save send false.
         */
        public final boolean saveNeeded;

        public SaveEvent(boolean saveneeded)
        {
            saveNeeded = saveneeded;
        }

    }

    public static class NonDataEvent
    {
    }

    public static class ProfileSetPersistedEvent
    {
    }

    public static class ProfileSetRecalculatedEvent
    {
    }

    public static class ProfileSetDeletedEvent
    {
        /**
         * ID of the profile set that was deleted.
         */
        public final String id;

        public ProfileSetDeletedEvent(String id)
        {
            this.id = id;
        }

    }

    public void deleteEntries(Shell shell, IStructuredSelection selection)
    {
        // Button 0, OK, is the default; the anonymous subclass gives that default button the
        // confirmation help ID.
        MessageDialog dialog = new MessageDialog(
                shell,
                Messages.getString("ProfileSetContext.Remove_Entries"), //$NON-NLS-1$
                null,
                Messages.getString("ProfileSetContext.Are_you_sure_remove"), //$NON-NLS-1$
                MessageDialog.QUESTION,
                new String[]
                { Messages.getString("ProfileSetContext.OK"), //$NON-NLS-1$
                        Messages.getString("ProfileSetContext.Cancel") }, //$NON-NLS-1$
                0)
        {
            protected Button createButton(Composite parent, int id,
                    String label, boolean defaultButton)
            {
                Button b = super.createButton(parent, id, label, defaultButton);
                if (defaultButton)
                {
                    DesignerContext.getInstance().setHelpIDForControl(b,
                            "generic_confirmation_dialog");
                }
                return b;
            }
        };

        int i = ((Window) dialog).open();
        // Any result other than 0, including closing the dialog, returns without touching the set.
        if (i != 0)
        {
            return;
        }

        // Each selected element must be a ProfileDefEntry and a NamedObject. Entries are removed
        // by name, and one notification covers the whole batch.
        ProfileSet set = getEditableProfileSet().getProfileSet();

        Iterator it = selection.toList().iterator();
        while (it.hasNext())
        {
            ProfileDefEntry entry = (ProfileDefEntry) it.next();
            set.removeDefEntry(((NamedObject) entry).getName());
        }
        setNeedsSave(true, new EntryStructureChangedEvent(this));
    }

    public void deleteProfilesWithConfirm(Shell shell,
            IStructuredSelection selection)
    {
        MessageDialog dialog = new MessageDialog(
                shell,
                Messages.getString("ProfileSetContext.Delete_Profile"), //$NON-NLS-1$
                null,
                Messages.getString("ProfileSetContext.Delete_Profile_sure"), //$NON-NLS-1$
                MessageDialog.QUESTION,
                new String[]
                { Messages.getString("ProfileSetContext.OK"), //$NON-NLS-1$
                        Messages.getString("ProfileSetContext.Cancel") }, //$NON-NLS-1$
                0)
        {
            protected Button createButton(Composite parent, int id,
                    String label, boolean defaultButton)
            {
                Button b = super.createButton(parent, id, label, defaultButton);
                if (defaultButton)
                {
                    DesignerContext.getInstance().setHelpIDForControl(b,
                            "generic_confirmation_dialog");
                }
                return b;
            }
        };

        int i = ((Window) dialog).open();
        // As in deleteEntries, only OK, index 0, goes on to delete.
        if (i != 0)
        {
            return;
        }
        deleteProfiles(selection);
    }

    public boolean deleteProfiles(IStructuredSelection selection)
    {
        // Needs no dialog, so callers can use it directly. Any exception, including a failed cast
        // of a selected element, is reported through DesignerContext and gives false. Profiles
        // removed before the failure stay removed, and no notification is sent for them.
        ProfileSet set = getEditableProfileSet().getProfileSet();

        try
        {
            Iterator it = selection.iterator();

            while (it.hasNext())
            {
                Profile p = (Profile) it.next();
                // The default profile is never removed
                if (!((NamedObject) p).getName().equals("Default"))
                    set.removeProfile(((NamedObject) p).getName());
            }
            setNeedsSave(true, new ProfileStructureChangedEvent(this));
            return true;
        }
        catch (Exception e)
        {
            DesignerContext.getInstance().handleException(
                    Messages.getString("ProfileSetManagePage.Edit_Profile"), e); //$NON-NLS-1$
        }
        return false;
    }

}
