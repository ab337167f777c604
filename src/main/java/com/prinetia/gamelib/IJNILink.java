/*
 * Lifecycle contract: receives its Activity, follows start, stop, pause and resume, and saves or
 * restores Bundle state.
 */
package com.prinetia.gamelib;

import android.app.Activity;
import android.os.Bundle;

public interface IJNILink {

	public void setContext(Activity pCtx);
	
	public void start(); 
	public void stop(); 
	public void pause(); 
	public void resume();
	
	public void saveState(final Bundle pOutState); 
	public void restoreState(final Bundle pSavedInstanceState);
}
