package cmn.l6java.core;

public class L6SyncFlag {
	private boolean m_flag = false;
	/**
	 * The flag lives behind both this object's monitor and m_sync_object's. m_sync_object's is taken
	 * first, and they are the same object by default.
	 */
	private volatile Object m_sync_object = this;
	  
	/**
	*  Creates the flag with the given initial state.
	*/	
	public L6SyncFlag(boolean initial_state) {
	  this.m_flag = initial_state;
	}	
	
	/**
	*  Set it to another object, if you want to synchronize on a different object
	*  Default it the object itself
	* 
	*  @param sync_object
	*/
	public void SetSyncObject(Object sync_object) {
	  if(this.m_sync_object == null) {
		 // A null object only arises if null was passed in earlier, and then the flag is guarded
		 // by this object's monitor alone.
		 this.m_sync_object = sync_object; 
	  } else {
	
		  // Locks the old object while switching, so a call already in progress finishes under the
		  // lock it started with.
		  synchronized(this.m_sync_object) {
			 this.m_sync_object = sync_object;
		  }
	  }
	}	
	
	/**
	*  Sets the flag thread-safely 
	* 
	*  @param state  boolean
	*/
	public void SetState(boolean state) {
	  Object sync = this.m_sync_object;
	  if(sync == null) {
		 synchronized(this) {
			 this.m_flag = state; 
		 }
	  } else {
		  synchronized(sync) {
			 synchronized(this) {
				 this.m_flag = state;
			 }
		  }
	  }	
	}
	
	/**
	*  Grabs the state flag.  Thread-safe.  
	* 
	*  @return        State
	*/
	public boolean GetState()
	{
	  Object sync = this.m_sync_object;
	  if(sync == null) {
		 synchronized(this) {
			 return this.m_flag; 
		 }
	  } else {
		  synchronized(sync) {
			 synchronized(this) {
				 return this.m_flag;
			 }
		  }
	  }
	}	
}
