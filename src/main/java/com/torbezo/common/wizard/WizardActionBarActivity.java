package com.torbezo.common.wizard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/** Base Activity class for implementing a wizard, containing an ActionBar and animations. It handles all the logic when switching between pages and displays them into a single view.
 * <pre>
 * Here are the most important steps for initialization with {@link StaticWizardActionBarActivity}:
 * 1. Use {@link StaticWizardActionBarActivity#addWizardPage(Class)} to add pages to the wizard
 * 2. Use {@link StaticWizardActionBarActivity#setWizardPageChangeListener(OnStaticWizardPageChangeListener)} to be alerted when the active page changes
 * </pre> */
public abstract class WizardActionBarActivity extends ActionBarActivity {

	/**
	 * These resource ids stay 0 until onCreateView reads them from the theme.
	 */
	private int mRightOutResId;
    private int mLeftOutResId;
	private int mNextIconResId;
	private int mBackIconResId;
	private int mDoneIconResId;
	private int mCloseIconResId;
	private int mNextTextResId;
	private int mDoneTextResId;
	private int mRightInResId;
    private int mLeftInResId;
    boolean mDoDisplayNextIcon = true;
    boolean mDoDisplayDoneIcon = true;
	
	private MenuItem mNextMenuItem;
	private Handler mHandler;
	protected WizardPageFragment mSelectedFragment;
	protected Bundle mStateInformation;

	
	/**
	 * Given to each attached page so the page can move the wizard itself.
	 */
	private WizardPageFragment.MovePageRequestListener mMovePageRequestListener = new WizardPageFragment.MovePageRequestListener() {

		@Override
		public void onMoveToNextRequest() {
			moveToNext();
		}

		@Override
		public void onMoveToPreviousRequest() {
			moveToPrevious();
		}
	};

	/**
	 * Theme attributes are read again for every view this activity inflates.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View view = super.onCreateView(parent, name, context, attrs);
		initActionBarAttributes(context, attrs, R.attr.wizardActionIconStyle);
		initTransitionsAttributes(context, attrs, R.attr.wizardTransitionStyle);
		return view;
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = super.onCreateView(name, context, attrs);
		initActionBarAttributes(context, attrs, R.attr.wizardActionIconStyle);
		initTransitionsAttributes(context, attrs, R.attr.wizardTransitionStyle);
		return view;
	}

	/**
	 * Get custom attributes for the ActionBar icons.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initActionBarAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WizardIcons, defStyle, R.style.WizardActionIcons);
		// Indices are positions in R.styleable.WizardIcons and must follow its declared order.
		mNextIconResId = a.getResourceId(R.styleable.WizardIcons_wizIcon2Next, -1);
		mBackIconResId = a.getResourceId(R.styleable.WizardIcons_wizIcon5Back, -1);
		mDoneIconResId = a.getResourceId(R.styleable.WizardIcons_wizIcon3Done, -1);
		mCloseIconResId = a.getResourceId(R.styleable.WizardIcons_wizIcon4Close, -1);
		mNextTextResId = a.getResourceId(R.styleable.WizardIcons_wizIcon6NextText, -1);
		mDoneTextResId = a.getResourceId(R.styleable.WizardIcons_wizIcon7DoneText, -1);
		mDoDisplayNextIcon = a.getBoolean(R.styleable.WizardIcons_wizIcon0ShowNext, true);
		mDoDisplayDoneIcon = a.getBoolean(R.styleable.WizardIcons_wizIcon1ShowDone, true);

		// A missing id means the theme lacks the wizard attributes, so the activity stops here
		// instead of showing missing icons or titles.
		if (mCloseIconResId == -1 || mNextIconResId == -1
				|| mDoneIconResId == -1 || mNextTextResId == -1 
				|| mDoneTextResId == -1 || mBackIconResId == -1) {
			throw new RuntimeException("Please use the Wizard theme!");
		}
		a.recycle();
	}

    /**
     * Get custom attributes for the page transitions.
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void initTransitionsAttributes(Context context, AttributeSet attrs,
                                        int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WizardTransitions, defStyle, R.style.WizardTransitions);
        mRightInResId = a.getResourceId(R.styleable.WizardTransitions_wizTrans0ForwardEnter, -1);
        mLeftOutResId = a.getResourceId(R.styleable.WizardTransitions_wizTrans1ForwardExit, -1);
        mRightOutResId = a.getResourceId(R.styleable.WizardTransitions_wizTrans2BackExit, -1);
        mLeftInResId = a.getResourceId(R.styleable.WizardTransitions_wizTrans3BackEnter, -1);

        // Same check for the four transition animations.
        if (mRightInResId == -1 || mLeftOutResId == -1
                || mRightOutResId == -1 || mLeftInResId == -1) {
            throw new RuntimeException("Please use the Wizard theme!");
        }
        a.recycle();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_wizard_single_fragmentpanel_view);
		// Created before onSetUpWizard, which may already call switchPage and so post to this
		// handler.
		mHandler = new Handler();
		onSetUpWizard(savedInstanceState);
		mSelectedFragment = onGetNextPage();
		switchPage(mSelectedFragment, TransitionDirection.NONE);
		
		// Assigning this after switchPage still works: the page attaches only when the posted
		// transaction runs, so onAttachFragment already sees this bundle. A page restored by
		// super.onCreate attached before it and is given the bundle here.
		if (savedInstanceState != null) {
			mStateInformation = savedInstanceState;
			Fragment restoredPage = getSupportFragmentManager().findFragmentById(R.id.frameLayoutFragmentPanel);
			if (restoredPage instanceof WizardPageFragment) {
				((WizardPageFragment) restoredPage).setStateInformation(mStateInformation);
			}
		}
		else {
			mStateInformation = new Bundle();
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	


	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Every attached page becomes the current one and receives the listener and the state
		// gathered so far.
		if (fragment instanceof WizardPageFragment) {
			mSelectedFragment = (WizardPageFragment) fragment;
			mSelectedFragment
					.setOnMovePageRequestListener(mMovePageRequestListener);
			mSelectedFragment.setStateInformation(mStateInformation);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.internal_wizard_menu, menu);
		// setActionbarIcon needs this item; it is null until the menu is created.
		mNextMenuItem = menu.findItem(R.id.menu_wizard_next);
		setActionbarIcon();
		return super.onCreateOptionsMenu(menu);
	}

	/** Switches the Actionbar icons depending on which page is selected */
	private void setActionbarIcon() {
		// On the last page Next turns into Done.
		if (!hasNextPage()) {
			mNextMenuItem.setIcon(getDoneIconDrawable());
			mNextMenuItem.setTitle(mDoneTextResId);
		} else {
			mNextMenuItem.setIcon(getNextIconDrawable());
            mNextMenuItem.setTitle(mNextTextResId);
		}

		if (mSelectedFragment == null
				|| !mSelectedFragment.shouldDisplayNextAction()) {
			mNextMenuItem.setVisible(false);
		}

		// Home moves back when a previous page exists, otherwise it closes the wizard
		if (mSelectedFragment != null && hasPreviousPage() && 
			mSelectedFragment.shouldDisplayBackAction()) {
			getSupportActionBar().setLogo(mBackIconResId);
		} else {
            getSupportActionBar().setLogo(mCloseIconResId);
		}
	}
	
	/** Gets the Drawable for the Next icon
	 * @return the Drawable depending on the current theme */
	private Drawable getNextIconDrawable() {
        Drawable drawable = null;
		// Null when the theme turns the icon off, leaving only the title.
		if (mDoDisplayNextIcon) {
            drawable = getResources().getDrawable(mNextIconResId);
        }
        return drawable;
	}

	/** Gets the Drawable for the Done icon
	 * @return the Drawable depending on the current theme */
	private Drawable getDoneIconDrawable() {
        Drawable drawable = null;
        if (mDoDisplayDoneIcon) {
            drawable = getResources().getDrawable(mDoneIconResId);
        }
        return drawable;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_wizard_next) {
			moveToNext();
		}
		else if(item.getItemId() == android.R.id.home) {
			// Home does what Back does, so it closes the wizard when the close icon is shown.
			onBackPressed();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/** Moves the wizard to the next page or completes the wizard when called on the last page */
	public final void moveToNext() {
		// An invalid page keeps the wizard in place. All pages share one flat bundle, so a key put
		// by a later page overwrites the same key from an earlier page.
		if (mSelectedFragment.validateContent()) {
			mStateInformation.putAll(mSelectedFragment.getPageStateInformation());
			if (hasNextPage()) {
				mSelectedFragment = onGetNextPage();
				switchPage(mSelectedFragment, TransitionDirection.FORWARD);
			} else {
				// The activity closes only when onWizardComplete returns true.
				if (onWizardComplete(mStateInformation)) {
					finish();
				}
			}
		}
	}

	public void moveToPrevious() {
        // On the first page, going back closes the wizard.
        if (hasPreviousPage()) {
			switchPage(onGetPreviousPage(), TransitionDirection.BACKWARD);
		}
		else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// A page that hides the back action makes the Back key close the wizard instead of going
		// back a page.
		if(mSelectedFragment.shouldDisplayBackAction()) {
			moveToPrevious();
		}
		else {
			finish();
		}
	}


	protected final void switchPage(final WizardPageFragment fragment,
			final TransitionDirection direction) {
		// The replacement runs 50 ms later, so mSelectedFragment may already point at a page that
		// is not shown yet. The menu is refreshed after the commit is issued.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (direction) {
				case FORWARD:
					getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(mRightInResId, mLeftOutResId)
                            .replace(R.id.frameLayoutFragmentPanel,
                                    fragment).commit();
                    break;
                case BACKWARD:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(mLeftInResId, mRightOutResId)
                            .replace(R.id.frameLayoutFragmentPanel,
                                    fragment).commit();
					break;
				case NONE:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frameLayoutFragmentPanel, fragment)
							.commit();
					break;
				default:
					break;
				}
				supportInvalidateOptionsMenu();
			}
		}, 50);
	}

	/**
	 * Called within {@link Activity#onCreate(Bundle)}: this is where you will
	 * initialize your page switching, as well as configuring the wizard by
	 * adding the first pages, registering listeners and so on.
	 * 
	 */
	public abstract void onSetUpWizard(Bundle savedInstanceState);

	/**
	 * Checks if the wizard has a next page.
	 * 
	 * @return True when has next page, false otherwise.
	 */
	protected abstract boolean hasNextPage();

	/**
	 * Gets the next page fragment.
	 * 
	 * @return Next page fragment.
	 */
	protected abstract WizardPageFragment onGetNextPage();

	/**
	 * Checks if the wizard has a previous page.
	 * 
	 * @return True when has previous page, false otherwise.
	 */
	protected abstract boolean hasPreviousPage();

	/**
	 * Gets the previous page fragment.
	 * 
	 * @return Previous page fragment.
	 */
	protected abstract WizardPageFragment onGetPreviousPage();

	/**
	 * Callback when the wizard completes. This could send the user to another
	 * activity, or start a thread that saves all parsed data.
	 * 
	 * @param stateInformation
	 *            State Information of every single page.
	 * @return True when the wizard should close, else false.
	 */
	protected abstract boolean onWizardComplete(Bundle stateInformation);

	public static enum TransitionDirection {
		FORWARD, BACKWARD, NONE
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Page state is stored before super and comes back as mStateInformation in onCreate.
		outState.putAll(mStateInformation);
		super.onSaveInstanceState(outState);
	}

}
