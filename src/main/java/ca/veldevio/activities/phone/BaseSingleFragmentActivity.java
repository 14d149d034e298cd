/*
 * Activity base that shows one fragment, supplied by the subclass through getSingleFragment, in
 * the full-screen container of basic_fragment_activity. The fragment is added after creation and
 * only on a fresh start.
 */
package ca.veldevio.activities.phone;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.R;

public abstract class BaseSingleFragmentActivity extends BaseActivity
{
    protected static final String FIRST_FRAGMENT_TAG = BaseSingleFragmentActivity.class.getCanonicalName();
    
    /**
     * The no-argument constructor enables the landscape card.
     */
    public BaseSingleFragmentActivity()
    {
    	this(true);
    }
    
    public BaseSingleFragmentActivity(boolean landscapeCardSupported)
    {
    	super(landscapeCardSupported);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_fragment_activity);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) 
        {
        	try
    		{
        		loadFirstFragment();
    		}
    		catch (Exception e)
    		{
    			// A null fragment from the subclass ends up here and is only logged, so the
    			// container stays empty.
    			e.printStackTrace();
    		}
        }   
    }

    private void loadFirstFragment() throws Exception
    {
    	Fragment theFragment = getSingleFragment();
    	
    	if (theFragment == null)
        {
            throw new Exception(getClass().getSimpleName() + " must implement getSingleFragment()");
        }
        
    	// there is no state to restore
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag lets the fragment be found later with findFragmentByTag.
        transaction.add(R.id.full_screen_fragment, theFragment, FIRST_FRAGMENT_TAG);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }
    
    protected abstract Fragment getSingleFragment();
}
