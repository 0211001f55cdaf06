/*
 * Callbacks carrying the page index the wizard just moved to.
 */
package com.torbezo.common.wizard;

 public interface OnStaticWizardPageChangeListener {
	
	 public void onWizardMoveToNext(int newPageIndex);
	 
	 public void onWizardMoveToPrevious(int newPageIndex);
	
}
