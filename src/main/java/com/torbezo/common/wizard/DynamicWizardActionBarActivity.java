package com.torbezo.common.wizard;

import android.os.Bundle;

/** Activity class to work with wizards with an dynamic amount of pages.*/
public abstract class DynamicWizardActionBarActivity extends WizardActionBarActivity {

	/**
	 * The first page comes from the subclass's onGetNextPage and appears without a transition;
	 * the base onCreate fetches and shows it, so there is nothing more to set up here.
	 */
	@Override
	public void onSetUpWizard(Bundle savedInstanceState) {
	}
	
}
