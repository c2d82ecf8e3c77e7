// Test-scope stand-in for the device's GL: Robolectric has no EGL, so libGDX's GLES 2.0 check
// (AndroidGraphics.checkGL20) cannot run; this Robolectric shadow answers that GLES 2.0 is there.
package com.pridalix.msa.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
