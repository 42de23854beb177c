package com.valvatia.designer.profiles;

// Keeps track of how many references there have been to a ProfileSetContext.
// The first reference makes the reference count 1, a second one makes it 2
// and so on.
class ContextReference
{
  private int refCount;
  private ProfileSetContext context;
  
  ContextReference(ProfileSetContext ctx) { context = ctx; }
  ProfileSetContext context()             { return context;}
  // True when the context is referenced exactly once.
  boolean oneReference()                  { return refCount == 1; }
  // True when no one has referenced the context yet, or all references
  // have been removed again.
  boolean released()                      { return refCount <= 0; }
  void addRef()                           { ++refCount; }
  void removeRef() 
  { 
    // When the last reference goes away, detach all observers and drop the context.
    --refCount; 
    // Only the exact drop to zero clears the context, so a removeRef on an already released
    // reference just drives the count negative and released() stays true.
    if (refCount == 0) {
      context.deleteObservers();
      context = null;
    }
  }
}
