/*
 * Builds a non-cancelable alert dialog whose title and message come from the fragment's argument
 * bundle. Callers set them through setTitle and setMessage before the dialog is created.
 * onCreateDialog reads the bundle without a null check, so at least one of the two setters must
 * run first. show adds the fragment in a transaction of its own rather than through the superclass
 * method.
 */
package asia.utopia.musicoff.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import asia.utopia.musicoff.R;

@SuppressLint("ValidFragment")
public class ConfirmDialogFragment extends DialogFragment
{
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TITLE = "title";
	
	public interface OnConfirmListener extends DialogInterface.OnClickListener
	{
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle bundle = getArguments();
		String title = bundle.getString(EXTRA_TITLE);
		String message = bundle.getString(EXTRA_MESSAGE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		// A null listener means the OK button only dismisses the dialog.
		builder.setPositiveButton(getString(R.string.ok), null);
		return builder.create();
	}
	
	public void setTitle(String title)
	{
		// Reusing the existing bundle lets title and message be set in either order without one
		// replacing the other.
		Bundle arg = getArguments();
		if(arg == null)
		{
			arg = new Bundle();
		}
		arg.putString(EXTRA_TITLE, title);
		setArguments(arg);
	}
	
	public void setMessage(String message)
	{
		Bundle arg = getArguments();
		if(arg == null)
		{
			arg = new Bundle();
		}
		arg.putString(EXTRA_MESSAGE, message);
		setArguments(arg);
	}
	
	public void show(FragmentManager manager, String tag)
	{
		FragmentTransaction tr = manager.beginTransaction();
		tr.add(this, tag);
		// Allowing state loss lets show be called after the host has saved its state, but then the
		// dialog may not survive a later state restore.
		tr.commitAllowingStateLoss();
	}
}
