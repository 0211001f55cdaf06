/*
 * Keeps an ordered list of page fragment classes and a cursor into it. Each next or previous step
 * moves the cursor, notifies the listener with the new index, then builds a fresh fragment from
 * that class. Pages must be added before the base onCreate asks for the first page, which is
 * inside onSetUpWizard.
 */
package com.torbezo.common.wizard;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class StaticWizardActionBarActivity extends WizardActionBarActivity {
	/**
	 * -1 until the first onGetNextPage moves it to 0.
	 */
	private int mSelectedPage = -1;
	private List<Class> mWizardFragments;
	private OnStaticWizardPageChangeListener mWizardPageChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mWizardFragments = new ArrayList<Class>();
		
		// Restored one before the saved page, because super.onCreate moves on to it with
		// onGetNextPage.
		if (savedInstanceState != null) {
			mSelectedPage = savedInstanceState.getInt("staticwizardactivity.page") - 1;
		}	
		
		super.onCreate(savedInstanceState);
	}
	
	public int addWizardPage(Class wizardFragment){
		mWizardFragments.add(wizardFragment);
		// Returns the new page's index, for example 0 for the first page added.
		return mWizardFragments.size() - 1;
	}
	
	public void insertWizardPage(int index, Class wizardFragment){
		// Pages at and after index shift up by one, so inserting at or before the cursor changes
		// which class the current index names.
		mWizardFragments.add(index, wizardFragment);
	}
	
	public void setWizardPageChangeListener(OnStaticWizardPageChangeListener wizardPageChangeListener){
		mWizardPageChangeListener = wizardPageChangeListener;
	}
	
	@Override
	protected boolean hasNextPage() {
		// With three pages, a cursor of 2 gives 2 < 2, so the last page reports no next page.
		return mSelectedPage < mWizardFragments.size() - 1;
	}
	
	@Override
	protected WizardPageFragment onGetNextPage() {
		mSelectedPage++;
		if (mWizardPageChangeListener != null) {
			mWizardPageChangeListener.onWizardMoveToNext(mSelectedPage);
		}
		try {
			// Every visit creates a new instance through the no-argument constructor. If that
			// fails the trace is printed and null returned after the listener was already told.
			return (WizardPageFragment) mWizardFragments.get(mSelectedPage).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("staticwizardactivity.page", mSelectedPage);
		
	}

	@Override
	protected boolean hasPreviousPage() {
		return mSelectedPage > 0;
	}

	@Override
	protected WizardPageFragment onGetPreviousPage() {
		mSelectedPage--;
		if (mWizardPageChangeListener != null) {
			mWizardPageChangeListener.onWizardMoveToPrevious(mSelectedPage);
		}
		try {
			return (WizardPageFragment) mWizardFragments.get(mSelectedPage).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

}
