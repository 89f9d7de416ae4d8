/*
 * Dialog fragment that asks why a person should be removed from Endorse and reports the choice to
 * a listener set through setOnRemovePersonListener.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class EndorseRemovePersonDialogFragment extends DialogFragment {
  private static final String[] items = { "I don't know this person", "Duplicate profile", "Not a person" };
  private OnRemovePersonListener onRemovePersonListener;
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Remove from Endorse")
      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        // Cancel only dismisses the dialog.
        public void onClick(DialogInterface dialog, int which) {
          // Cancel
        }
      }).setItems(items, new DialogInterface.OnClickListener() {
        // Each of the three reasons leads to the same argument-free removePerson call, because the
        // selected index is not passed on; if no listener was set, nothing happens.
        public void onClick(DialogInterface dialog, int which) {
          if (onRemovePersonListener != null) {
            onRemovePersonListener.removePerson();
          }
        }
      });

    return builder.create();
  }
  
  public void setOnRemovePersonListener(OnRemovePersonListener onRemovePersonListener) {
    this.onRemovePersonListener = onRemovePersonListener;
  }
  
  public interface OnRemovePersonListener {
    void removePerson();
  }
}
