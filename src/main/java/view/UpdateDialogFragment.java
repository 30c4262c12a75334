/*
 * Update prompt dialog: it inflates dialog_update and sends a tap on the confirm button to
 * onConfirmClick and any other tap to onCancelClick. It then always dismisses itself, whether or
 * not a listener is set.
 */
package view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvera.think.eraire.R;

/*版本更新提示*/
public class UpdateDialogFragment extends DialogFragment {

    /**
     * May stay null; clicks then only dismiss the dialog.
     */
    private OnDialogClickListener onDialogClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before the content is set so that the dialog window shows no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    if (v.getId() == R.id.bt_update_confirm) {
                        onDialogClickListener.onConfirmClick(v);
                    } else {
                        onDialogClickListener.onCancelClick(v);
                    }
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still attached.
                dismiss();
            }
        };
        view.findViewById(R.id.bt_update_cancel).setOnClickListener(click);
        view.findViewById(R.id.bt_update_confirm).setOnClickListener(click);
        return view;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onCancelClick(View view);

        void onConfirmClick(View view);
    }
}
