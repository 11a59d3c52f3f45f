package com.dalbedor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host set-up, registered for every test in robolectric.properties: Android prepares a managed
 * dialog each time showDialog shows it, while Robolectric's ShadowActivity prepares it only when
 * it creates it. This shadow prepares an existing dialog again before Robolectric shows it.
 */
@Implements(Activity.class)
public class PreparingShadowActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
					ClassParameter.from(Bundle.class, args));
		}
		return super.showDialog(id, args);
	}
}
