/*
 * Wraps a plain JNDI LDAP context and retries each of its directory and naming operations once
 * after the connection drops. Each public operation forwards to the wrapped context inside a loop;
 * the first CommunicationException makes the private reconnect build a replacement context from
 * the current context's environment and connect controls, and the call is tried again on it. A
 * second CommunicationException, or a failed reconnect, ends the call with the first exception.
 * Other NamingExceptions pass straight to the caller without a retry. The static factories are the
 * only way to build an instance, and a configuration flag decides whether they return this wrapper
 * or a plain InitialLdapContext.
 */
package com.valvatia.dir;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * InitialLdapContext subclass that implements automatic reconnection.
 * Every operation is delegated to a wrapped context; when it fails with a
 * {@link javax.naming.CommunicationException}, a new context is created from
 * the original environment and connect controls (and so for the same user)
 * and the operation is retried once.
 * To disable this approach, set <tt>valvatia.directory.ldap.disableReconnect</tt>
 * to <tt>true</tt>
 *
 */
public class BSInitialLdapContext extends InitialLdapContext {
    /**
     * The context that does every operation; reconnect swaps it for a replacement, so each method
     * reads the field again on every pass of its retry loop rather than caching it. Environment
     * changes made through this wrapper are stored here, which is how they survive a reconnect.
     */
    private InitialLdapContext ctx;

    /**
     * Replaces the wrapped context with a fresh one built from its environment
     * and connect controls.
     * @param originalException rethrown if the new context can't be created
     * @throws CommunicationException
     */
    private void reconnect(CommunicationException originalException) throws CommunicationException {
        // Kept as a placeholder so both log messages still name something when the lookup below
        // fails before the assignment; if the environment simply has no principal entry, the
        // lookup yields null and that null is what gets logged.
        String name = "<unknown>";
        try {
            // A principal stored as a non-String makes this cast throw ClassCastException, which
            // the catch below turns into a warning followed by the original
            // CommunicationException.
            name = (String) ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL);
            // The old reference is kept so it can be closed only after the field points at the
            // replacement.
            InitialLdapContext oldCtx = ctx;
            // The right-hand side is built entirely from the old context before the field is
            // assigned, so if construction throws, ctx still refers to the old context and the
            // caller gets the original exception. Because the environment is taken from ctx, any
            // addToEnvironment or removeFromEnvironment changes made earlier carry over, for
            // example a changed principal or credentials.
            ctx = new InitialLdapContext(ctx.getEnvironment(), ctx.getConnectControls());
            try {
                // Closed after the swap so nothing here reads the old context again; callers that
                // still hold enumerations or contexts obtained from it are not redirected.
                oldCtx.close();
            } catch (NamingException closeEx) {
                // The old context is no longer used; a failure to close it does not affect the new one.
            }
            // Logged at information level only after the replacement exists, formatted with the
            // principal read above; the wording comes from the message bundle entry.
            String errMsg = StringUtil.printf(Messages.getString("BSInitialLdapContext.0"), name); //$NON-NLS-1$
            LogEvent.writeLogEntry(Severity.INFORMATION, Component.DIR_SERVICES, errMsg);
            // Returning here skips the catch below, which only runs when building the replacement
            // or reading the old environment fails.
            return;
        } catch (Exception e) {
            // Any exception type lands here, not only NamingException, so a failure to reconnect
            // never replaces the exception the caller sees.
            String errMsg = StringUtil.printf(Messages.getString("BSInitialLdapContext.1"), name); //$NON-NLS-1$
            // The reconnect failure is kept in the warning log together with its throwable, since
            // it is not passed to the caller.
            LogEvent.writeLogEntryMsgWithThrowable(Severity.WARNING, Component.DIR_SERVICES, errMsg, e);
            // The caller sees the communication failure that started the reconnect, not the reason
            // the reconnect failed; the retry loops then end because this exception leaves them.
            throw originalException;
        }
    }
    
    /**
     * Read once when the class is initialised, so changing the property later has no effect on the
     * factories until the class is loaded again. Only the factories consult it; an instance
     * already built keeps reconnecting regardless.
     */
    private static boolean disableReconnect =
        BSConfig.getPropertyBoolean("valvatia.directory.ldap.disableReconnect"); //$NON-NLS-1$

    /**
     * Static convenience method. If <tt>disableReconnect</tt> is
     * false, then it generates a 
     * {@link com.valvatia.dir.BSInitialLdapContext}. Otherwise,
     * it simply generates an 
     * {@link javax.naming.ldap.InitialLdapContext}.
     * @return An {@link javax.naming.ldap.InitialLdapContext} or
     *         a {@link com.valvatia.dir.BSInitialLdapContext},
     *         depending on whether <tt>disableReconnect</tt> is true.
     * @throws NamingException
     */
    public static InitialLdapContext allocInitialLdapContext() throws NamingException {
        // With reconnect disabled the caller gets a plain context from the default JNDI
        // environment, with no retry on connection loss.
        if (disableReconnect) {
            return new InitialLdapContext();
        }
        // Otherwise the wrapper is built through the private constructor, which opens its own
        // wrapped context from the same default environment.
        return new BSInitialLdapContext();
    }
    
    /**
     * Static convenience method. If <tt>disableReconnect</tt> is
     * false, then it generates a 
     * {@link com.valvatia.dir.BSInitialLdapContext}. Otherwise,
     * it simply generates an 
     * {@link javax.naming.ldap.InitialLdapContext}.
     * @return An {@link javax.naming.ldap.InitialLdapContext} or
     *         a {@link com.valvatia.dir.BSInitialLdapContext},
     *         depending on whether <tt>disableReconnect</tt> is true.
     * @throws NamingException
     */
    public static InitialLdapContext allocInitialLdapContext(Hashtable environment, Control[] connCtls) throws NamingException {
        // Same choice as the no-argument factory, with the caller's environment and connect
        // controls given to whichever context is built.
        if (disableReconnect) {
            // The environment and controls go straight to the plain context; nothing here copies
            // or inspects them.
            return new InitialLdapContext(environment, connCtls);
        }
        // The same environment and controls are later what reconnect reads back from the wrapped
        // context, so a reconnect authenticates as the same principal.
        return new BSInitialLdapContext(environment, connCtls);
    }

    /**
     * Implicitly calls super(), which initialises the superclass from the default JNDI
     * environment. That superclass state is separate from ctx, which all overridden operations
     * here use, so it is closed at once.
     */
    private BSInitialLdapContext() throws NamingException {
        // The implicit super() has already built the superclass's own context; closing it right
        // away leaves only ctx in use, since every operation this class overrides goes to ctx.
        super.close();
        // Built after the superclass is closed; if this throws, the constructor fails and no
        // wrapper reaches the caller.
        ctx=new InitialLdapContext();        
    }

    /**
     * The superclass is given the same environment and controls, so this object and ctx start from
     * identical settings. The superclass's context is closed at once, since operations use ctx only.
     */
    private BSInitialLdapContext(Hashtable environment, Control[] connCtls) throws NamingException {
        // The superclass receives the same settings, so it opens its own connection first, which
        // is then closed on the next line.
        super(environment, connCtls);
        // Closing here uses the superclass close rather than the overridden close below, which
        // would act on ctx, still unset at this point.
        super.close();
        // The wrapped context that receives every call; it holds the environment and connect
        // controls that reconnect copies later.
        ctx=new InitialLdapContext(environment, connCtls);        
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getAttributes(java.lang.String, java.lang.String[])
     */
    public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
        // A null originalException marks the first attempt. Trace: the call throws
        // CommunicationException e1, so originalException becomes e1, reconnect swaps ctx, and the
        // loop tries again; if that second try throws e2, e1 is rethrown and e2 is dropped. If
        // reconnect itself fails it throws e1 at once. Any other NamingException skips the catch
        // and reaches the caller unchanged.
        CommunicationException originalException=null;
        while (true) {
            try {
                // Read through the field on each pass, so the retry uses the context reconnect
                // just installed.
                Attributes atts=ctx.getAttributes(name, attrIds);
                return atts;
            } catch(CommunicationException e) {
                // Only the first failure triggers a reconnect, which caps each call at two
                // attempts and one new context.
                if(originalException==null) {
                    originalException=e;
                    // The call resolves to the private overload because the argument is a
                    // CommunicationException, not a Control array.
                    reconnect(originalException);
                } else {
                    // The first exception is rethrown because it describes the failure that
                    // started the sequence.
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getAttributes(javax.naming.Name)
     */
    public Attributes getAttributes(Name name) throws NamingException {
        // Same single-retry loop as the attribute-list overload; this form returns every attribute
        // of the entry from whichever context answers.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getAttributes(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getAttributes(javax.naming.Name, java.lang.String[])
     */
    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        // Single-retry loop; the requested attribute ids go unchanged to the retry, so the second
        // attempt asks for exactly the same set.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getAttributes(name, attrIds);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getAttributes(java.lang.String)
     */
    public Attributes getAttributes(String name) throws NamingException {
        // String-name form of the all-attributes read, retried once in the same way.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getAttributes(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#createSubcontext(javax.naming.Name)
     */
    public Context createSubcontext(Name name) throws NamingException {
        // The retry repeats the whole create on the new context, so it runs whether or not the
        // first attempt had any effect before the connection failed.
        CommunicationException originalException=null;
        while (true) {
            try {
                // The subcontext comes from the wrapped plain context, not from this class, so
                // operations on it are not retried by this wrapper.
                Context ctxResult=ctx.createSubcontext(name);
                return ctxResult;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#createSubcontext(java.lang.String)
     */
    public Context createSubcontext(String name) throws NamingException {
        // String-name form of the create above, with the same repeat-on-retry behaviour and an
        // unwrapped result.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.createSubcontext(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#getConnectControls()
     */
    public Control[] getConnectControls() throws NamingException {
        // Answered by the wrapped context; these are the controls reconnect passes to the
        // replacement, so after a reconnect the same controls come back from the new context.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getConnectControls();
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#getRequestControls()
     */
    public Control[] getRequestControls() throws NamingException {
        // Read from whichever context is current; reconnect copies only the environment and
        // connect controls, so request controls set earlier are not present on a replacement
        // unless set again.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getRequestControls();
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#getResponseControls()
     */
    public Control[] getResponseControls() throws NamingException {
        // Taken from the current wrapped context, so after a reconnect they belong to the
        // replacement rather than to the context that ran the earlier operations.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getResponseControls();
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#createSubcontext(javax.naming.Name, javax.naming.directory.Attributes)
     */
    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
        // Creates the entry with its attributes on the current context; a retry sends the same
        // name and attributes again to the replacement.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.createSubcontext(name, attrs);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#createSubcontext(java.lang.String, javax.naming.directory.Attributes)
     */
    public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
        // String-name form of the create-with-attributes call, retried once with the same
        // arguments.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.createSubcontext(name, attrs);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getSchema(javax.naming.Name)
     */
    public DirContext getSchema(Name name) throws NamingException {
        // Schema access goes through the same one-retry loop; the returned schema context comes
        // from the wrapped context, so reads on it are not retried by this class.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getSchema(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getSchema(java.lang.String)
     */
    public DirContext getSchema(String name) throws NamingException {
        // String-name form of the schema lookup, retried the same way.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getSchema(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getSchemaClassDefinition(javax.naming.Name)
     */
    public DirContext getSchemaClassDefinition(Name name) throws NamingException {
        // Returns the class definitions of the named entry from the current context, with the same
        // single retry.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getSchemaClassDefinition(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#getSchemaClassDefinition(java.lang.String)
     */
    public DirContext getSchemaClassDefinition(String name) throws NamingException {
        // String-name form of the class-definition lookup, retried once.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getSchemaClassDefinition(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#extendedOperation(javax.naming.ldap.ExtendedRequest)
     */
    public ExtendedResponse extendedOperation(ExtendedRequest request) throws NamingException {
        // The whole request object is resent on the replacement context after a reconnect, so the
        // retry runs the same extended operation again.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.extendedOperation(request);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#getEnvironment()
     */
    public Hashtable getEnvironment() throws NamingException {
        // Also the source reconnect reads, so the table returned here holds the settings a
        // replacement would be built from.
        CommunicationException originalException=null;
        while (true) {
            try {
                Hashtable result=ctx.getEnvironment();
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#newInstance(javax.naming.ldap.Control[])
     */
    public LdapContext newInstance(Control[] reqCtls) throws NamingException {
        // The derived context is made from the current ctx and returned as it is, so it is a plain
        // context without this class's reconnect loop.
        CommunicationException originalException=null;
        while (true) {
            try {
                LdapContext result=ctx.newInstance(reqCtls);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#composeName(javax.naming.Name, javax.naming.Name)
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        // Composition is delegated to ctx like every other call and sits inside the same loop, so
        // a CommunicationException here would also trigger a reconnect.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.composeName(name, prefix);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#getNameParser(javax.naming.Name)
     */
    public NameParser getNameParser(Name name) throws NamingException {
        // The parser comes from the current wrapped context; a retry asks the replacement for it.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getNameParser(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#getNameParser(java.lang.String)
     */
    public NameParser getNameParser(String name) throws NamingException {
        // String-name form of the parser lookup, retried once.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getNameParser(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#list(javax.naming.Name)
     */
    public NamingEnumeration list(Name name) throws NamingException {
        // Only the call that starts the listing is retried; the enumeration comes straight from
        // ctx, so a CommunicationException while iterating it reaches the caller without a
        // reconnect.
        CommunicationException originalException=null;
        while (true) {
            try {
                NamingEnumeration result=ctx.list(name);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#list(java.lang.String)
     */
    public NamingEnumeration list(String name) throws NamingException {
        // String-name form of list, with the same limit: failures during iteration are outside
        // this loop.
        CommunicationException originalException=null;
        while (true) {
            try {
                NamingEnumeration result=ctx.list(name);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#listBindings(javax.naming.Name)
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        // Bindings listing retried once at the start; iterating the returned enumeration is not
        // covered by the retry.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.listBindings(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#listBindings(java.lang.String)
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
        // String-name form of listBindings, same one-retry rule for the starting call only.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.listBindings(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(javax.naming.Name, javax.naming.directory.Attributes)
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
        // Attribute-matching search started once more on the replacement context if the first
        // start fails; reading the results is not retried.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, matchingAttributes);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(javax.naming.Name, javax.naming.directory.Attributes, java.lang.String[])
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
        // Same as the matching search above, with the returned-attribute list passed unchanged to
        // the retry.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, matchingAttributes, attributesToReturn);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(javax.naming.Name, java.lang.String, javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
        // Filter search; the same filter and SearchControls go to the retry, and the result
        // enumeration is tied to whichever context produced it.
        CommunicationException originalException=null;
        while (true) {
            try {
                NamingEnumeration result=ctx.search(name, filter, cons);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(javax.naming.Name, java.lang.String, java.lang.Object[], javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
        // Filter-expression search; filterArgs are sent to the wrapped context unchanged on both
        // attempts, and iterating the results is not retried.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, filterExpr, filterArgs, cons);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(java.lang.String, javax.naming.directory.Attributes)
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
        // String-name form of the attribute-matching search, retried once at the start.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, matchingAttributes);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(java.lang.String, javax.naming.directory.Attributes, java.lang.String[])
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
        // String-name form with a returned-attribute list, retried once with the same arguments.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, matchingAttributes, attributesToReturn);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(java.lang.String, java.lang.String, javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
        // String-name filter search, retried once; the enumeration again comes unwrapped from ctx.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, filter, cons);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#search(java.lang.String, java.lang.String, java.lang.Object[], javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
        // String-name filter-expression search, with the same single retry on the starting call
        // only.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.search(name, filterExpr, filterArgs, cons);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#addToEnvironment(java.lang.String, java.lang.Object)
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // The property is set on ctx, and reconnect builds replacements from ctx's environment, so
        // a value added here carries into any later replacement context.
        CommunicationException originalException=null;
        while (true) {
            try {
                Object result=ctx.addToEnvironment(propName, propVal);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#lookup(javax.naming.Name)
     */
    public Object lookup(Name name) throws NamingException {
        // Looks up through the current context; the object returned is whatever ctx produces and
        // is not wrapped by this class.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.lookup(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#lookup(java.lang.String)
     */
    public Object lookup(String name) throws NamingException {
        // String-name lookup with the same single retry and unwrapped result.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.lookup(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#lookupLink(javax.naming.Name)
     */
    public Object lookupLink(Name name) throws NamingException {
        // Link-preserving lookup retried once; like lookup, the result is returned as the wrapped
        // context gives it.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.lookupLink(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#lookupLink(java.lang.String)
     */
    public Object lookupLink(String name) throws NamingException {
        // String-name form of lookupLink, retried once.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.lookupLink(name);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#removeFromEnvironment(java.lang.String)
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        // Removing from ctx's environment means a later reconnect builds the replacement without
        // this property, matching what the caller removed.
        CommunicationException originalException=null;
        while (true) {
            try {
                Object result=ctx.removeFromEnvironment(propName);
                return result;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#composeName(java.lang.String, java.lang.String)
     */
    public String composeName(String name, String prefix) throws NamingException {
        // String form of name composition, delegated and retried like the Name form.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.composeName(name, prefix);
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#getNameInNamespace()
     */
    public String getNameInNamespace() throws NamingException {
        // Read from the current context, so after a reconnect it reports the replacement's full
        // name, built from the same environment.
        CommunicationException originalException=null;
        while (true) {
            try {
                return ctx.getNameInNamespace();
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#bind(javax.naming.Name, java.lang.Object)
     */
    public void bind(Name name, Object obj) throws NamingException {
        // A retried bind runs again on the replacement context regardless of how far the first
        // attempt got before the connection failed.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.bind(name, obj);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#bind(javax.naming.Name, java.lang.Object, javax.naming.directory.Attributes)
     */
    public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
        // Bind with attributes; the retry sends the same object and attributes again.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.bind(name, obj, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#bind(java.lang.String, java.lang.Object)
     */
    public void bind(String name, Object obj) throws NamingException {
        // String-name bind, repeated once on the replacement after a communication failure.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.bind(name, obj);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#bind(java.lang.String, java.lang.Object, javax.naming.directory.Attributes)
     */
    public void bind(String name, Object obj, Attributes attrs) throws NamingException {
        // String-name bind with attributes, repeated once in the same way.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.bind(name, obj, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#close()
     */
    public void close() throws NamingException {
        // Closes the wrapped context, not the superclass, which the constructors have already
        // closed. If this close fails with a CommunicationException, reconnect builds a
        // replacement and the loop closes that one, so a successful retry leaves a closed
        // replacement in ctx.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.close();
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#destroySubcontext(javax.naming.Name)
     */
    public void destroySubcontext(Name name) throws NamingException {
        // The retry repeats the destroy on the replacement context with the same name.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.destroySubcontext(name);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#destroySubcontext(java.lang.String)
     */
    public void destroySubcontext(String name) throws NamingException {
        // String-name form of destroySubcontext, repeated once after a communication failure.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.destroySubcontext(name);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#modifyAttributes(javax.naming.Name, javax.naming.directory.ModificationItem[])
     */
    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
        // The same ModificationItem array goes to the retry, so every modification in it is sent
        // again to the replacement.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.modifyAttributes(name, mods);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#modifyAttributes(javax.naming.Name, int, javax.naming.directory.Attributes)
     */
    public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
        // mod_op is one of the DirContext add, replace or remove codes and is passed unchanged on
        // both attempts.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.modifyAttributes(name, mod_op, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#modifyAttributes(java.lang.String, javax.naming.directory.ModificationItem[])
     */
    public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
        // String-name form of the item-array modify; the retry resends the whole array.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.modifyAttributes(name, mods);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#modifyAttributes(java.lang.String, int, javax.naming.directory.Attributes)
     */
    public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
        // String-name form with an operation code, retried once with the same code and attributes.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.modifyAttributes(name, mod_op, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#rebind(javax.naming.Name, java.lang.Object)
     */
    public void rebind(Name name, Object obj) throws NamingException {
        // Rebind replaces any existing binding, and a retry performs it again on the replacement
        // context.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rebind(name, obj);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#rebind(javax.naming.Name, java.lang.Object, javax.naming.directory.Attributes)
     */
    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
        // Rebind with attributes, repeated once with the same arguments after a communication
        // failure.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rebind(name, obj, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#rebind(java.lang.String, java.lang.Object)
     */
    public void rebind(String name, Object obj) throws NamingException {
        // String-name rebind, repeated once on the replacement.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rebind(name, obj);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#rebind(java.lang.String, java.lang.Object, javax.naming.directory.Attributes)
     */
    public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
        // String-name rebind with attributes, repeated once in the same way.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rebind(name, obj, attrs);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#reconnect(javax.naming.ldap.Control[])
     */
    public void reconnect(Control[] connCtls) throws NamingException {
        // The public reconnect with connect controls; if it fails with a CommunicationException,
        // the private reconnect builds a replacement from the old context's environment and
        // connect controls, and the loop then applies the caller's connCtls to that replacement.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.reconnect(connCtls);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    // The argument's type selects the private overload, not this public one, so
                    // the method does not call itself here.
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#rename(javax.naming.Name, javax.naming.Name)
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        // A retried rename is sent again to the replacement context with the same old and new
        // names.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rename(oldName, newName);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#rename(java.lang.String, java.lang.String)
     */
    public void rename(String oldName, String newName) throws NamingException {
        // String-name rename, repeated once after a communication failure.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.rename(oldName, newName);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.ldap.LdapContext#setRequestControls(javax.naming.ldap.Control[])
     */
    public void setRequestControls(Control[] requestControls) throws NamingException {
        // Sets controls on the current context only; because reconnect does not copy request
        // controls, a later replacement starts without them.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.setRequestControls(requestControls);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#unbind(javax.naming.Name)
     */
    public void unbind(Name name) throws NamingException {
        // Unbind retried once on the replacement with the same name.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.unbind(name);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.naming.Context#unbind(java.lang.String)
     */
    public void unbind(String name) throws NamingException {
        // String-name unbind, the last of the forwarding methods, with the same two-attempt limit
        // and first-exception rethrow.
        CommunicationException originalException=null;
        while (true) {
            try {
                ctx.unbind(name);
                return;
            } catch(CommunicationException e) {
                if(originalException==null) {
                    originalException=e;
                    reconnect(originalException);
                } else {
                    throw originalException;
                }
            }
        }
    }
}
