/*
 * Base activity that marks its window secure and, when the landscape card is enabled, opens
 * MembershipCardActivity as the device turns from portrait to landscape. The orientation listener
 * is built in onPostCreate and runs only while the activity is resumed. onResume also clears the
 * open-card flag, so the card can be shown again after returning.
 */
package ca.veldevio.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ca.veldevio.ui.membership_package.MembershipCardActivity;

public class BaseActivity extends AppCompatActivity
{
	private OrientationEventListener orientationEventListener;
	private boolean wasPortrait = true;
	private boolean isCardOpen;
	private boolean landscapeCardSupported = true;

	/**
	 * Subclasses must pass the flag; it is read once in onPostCreate, so changing it later through
	 * the setter does not add or remove the listener.
	 */
	public BaseActivity(boolean landscapeCardSupported)
	{
		this.landscapeCardSupported = landscapeCardSupported;
	}

	public void setLandscapeCardSupported(boolean landscapeCardSupported)
	{
		this.landscapeCardSupported = landscapeCardSupported;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Prevent capturing screenshots
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		if (landscapeCardSupported)
		{
			orientationEventListener = new OrientationEventListener(this)
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					boolean isLandscape = false;
					// Landscape means within 10 degrees of 90 or 270, so 95 counts and 120 does
					// not; every other reading, including unknown (-1), counts as portrait.
					if ((260 <= orientation && orientation <= 280) || (80 <= orientation && orientation <= 100))
					{
						isLandscape = true;
					}

					// Fires only on a portrait-to-landscape change, and at most once until
					// onResume clears isCardOpen.
					if (!isCardOpen && wasPortrait && isLandscape)
					{
						Intent intent = new Intent(getBaseContext(), MembershipCardActivity.class);
						startActivity(intent);
						isCardOpen = true;
						wasPortrait = false;
					}
					wasPortrait = !isLandscape;
				}
			};

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//Prevent taking screenshots
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		isCardOpen = false;
		if (orientationEventListener != null)
		{
			orientationEventListener.enable();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (orientationEventListener != null)
		{
			orientationEventListener.disable();
		}
	}

}
