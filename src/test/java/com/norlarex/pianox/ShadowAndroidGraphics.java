package com.norlarex.pianox;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** EGL has no native library on the JVM: the check for OpenGL ES 2.0 passes, as on a phone. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	/**
	 * Robolectric runs this body in place of AndroidGraphics.checkGL20.
	 */
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
