package com.torbezo.common.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Base Fragment subclass for pages in a Wizard <pre>
 * Here are the most important steps for a basic setup of the page:
 * 1. Override {@link WizardPageFragment#validateContent()} to validate the page elements and controls
 * 2. Use {@link WizardPageFragment#requestStateInformationUpdate()} to get all user inputted information
 * </pre> */
public abstract class WizardPageFragment extends Fragment {

	/**
	 * Never null; incoming state is merged into it, not swapped in.
	 */
	private Bundle mStateInformation = new Bundle();
	private MovePageRequestListener mOnMovePageRequestListener;
	
	/** Set an event listener to move between pages */
	public void setOnMovePageRequestListener(MovePageRequestListener listener) {
		mOnMovePageRequestListener = listener;
	}
	
	/** Dispatches a move to next request event for this page */
	protected void triggerMoveToNextRequest() {
		// A request made before a listener is set is dropped.
		if (mOnMovePageRequestListener != null) {
			mOnMovePageRequestListener.onMoveToNextRequest();
		}
	}
	
	/** Dispatches a move to previous request event for this page */
	protected void triggerMoveToPreviousRequest() {
		if (mOnMovePageRequestListener != null) {
			mOnMovePageRequestListener.onMoveToPreviousRequest();
		}
	}
	
	/**
	 * Override this method to do validation for a page.
	 * 
	 * @return Return whether page is valid or not.
	 */
	public boolean validateContent() {
		return true;
	}

	/**
	 * Override this method to control the display of the next button. 
	 * 
	 * @return Return whether the next button should be displayed or not.
	 */
	public boolean shouldDisplayNextAction() {
		return true;
	}

	/**
	 * Override this method to control the display of the back button. 
	 * When false, the close button will be displayed. When true, the back
	 * button will depend on whether it's the first page or not.
	 * @return Return whether the close button should be displayed.
	 */
	public boolean shouldDisplayBackAction() {
		return true;
	}
		
	/** Gets all state information in the page fragment
	 * @return The Page state information */
	public Bundle getPageStateInformation() {
		// Refreshed on every call, so the wizard reads the page's current input.
		requestStateInformationUpdate();
		return mStateInformation;
	}
	
	/** Sets the state information to the page fragment  
	 * @param stateInformation The page state information */	
	public void setStateInformation(Bundle stateInformation) {
		// Null is ignored; keys already present are overwritten.
		if(stateInformation != null) {
			mStateInformation.putAll(stateInformation);
		}
	}

	/** Gets the saved state information. <br>
	 * Make sure to call {@link #requestStateInformationUpdate()} manually before calling this method in case the population of the state <br>
	 * is not done implicitly somewhere else, e.g. in {@link #validateContent()} 
	 * @return Page State information*/
	protected Bundle getInternalPageStateInformation() {
		// Returns the live bundle without refreshing it.
		return mStateInformation;
	}
	
	/** Override this method to populate state information. <br>
	 * This method is called when getting the state information of the current page. */
	public abstract void requestStateInformationUpdate();

    /** Listener interface on a page to dispatch events for switching to the next or previous page*/
    public interface MovePageRequestListener {
    	/** Gets called when a move to the next page is requested*/
    	public void onMoveToNextRequest();
    	/** Gets called when a move to the previous page is requested*/
    	public void onMoveToPreviousRequest();
    }
    
}
