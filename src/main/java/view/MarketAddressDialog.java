/*
 * A small dialog fragment that offers two actions on a shop delivery address: change and delete.
 * onCreateView clears the window title and background, inflates the layout and wires both options
 * to the listener set through setOnDialogClickListener. A click passes the clicked view to the
 * matching callback and then dismisses the dialog.
 */
package view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

/*商品收货地址阴影*/
public class MarketAddressDialog extends DialogFragment {

    private TextView changeOption, deleteOption;

    private OnDialogClickListener onDialogClickListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_market_address, container, false);
        changeOption = (TextView) view.findViewById(R.id.tv_add_dialog_change);
        deleteOption = (TextView) view.findViewById(R.id.tv_add_dialog_delete);

        changeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is inside the null check, so with no listener set a click does nothing
                // and the dialog stays open.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onChangeClick(v);
                    dismiss();
                }
            }
        });
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDeleteClick(v);
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * The listener is read when an option is clicked, so it can be set before or after the view is
     * created.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onChangeClick(View v);
        void onDeleteClick(View v);
    }
}
