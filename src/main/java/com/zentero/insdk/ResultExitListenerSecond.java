/*
 * Dismisses its dialog, then finishes the container activity after setting result code 200 so the
 * caller receives that code.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class ResultExitListenerSecond
    implements android.content.DialogInterface.OnClickListener
{
	final ContainerActivity activity;

	ResultExitListenerSecond(ContainerActivity activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(200);
        activity.finish();
	}
}
