/*
 * A reusable dialog fragment with a title, a prompt, a cancel button and a confirm button. Callers
 * fill it through the setters before showing it, and those setters only store values in fields.
 * onCreateView inflates the layout, copies each non-null text into its view and makes that view
 * visible, then wires both buttons. Each button runs its stored callback if one exists and then
 * dismisses. Setters called after the view is created do not change what is shown, because the
 * texts are read only in onCreateView.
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
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

public class BaseDialogFragment extends DialogFragment {

    private TextView title,prompt;
    private Button cancel,confirm;
    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;
    private String titleTxt;
    private String promptTxt;
    private String cancelTxt;
    private String confirmTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so that only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent);
        View view = inflater.inflate(R.layout.dialog_base, container, false);
        title = (TextView) view.findViewById(R.id.tv_title);
        prompt = (TextView) view.findViewById(R.id.tv_prompt);
        cancel = (Button) view.findViewById(R.id.quit_cancel);
        confirm = (Button) view.findViewById(R.id.quit_confirm);
        // A null text leaves that view with the visibility the layout gives it, so only the parts
        // that were set are shown.
        if(titleTxt !=null){
            title.setText(titleTxt);
            title.setVisibility(View.VISIBLE);}
        if(promptTxt !=null){
            prompt.setText(promptTxt);
            prompt.setVisibility(View.VISIBLE);
        }
        if(cancelTxt !=null){
            cancel.setText(cancelTxt);
            cancel.setVisibility(View.VISIBLE);
        }
        if(confirmTxt !=null){
            confirm.setText(confirmTxt);
            confirm.setVisibility(View.VISIBLE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCancelClickListener!= null){
                    onCancelClickListener.onCancelClick(v);
                }
                // Dismissal happens after the callback runs, and also when no callback was set.
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onConfirmClickListener!= null){
                    onConfirmClickListener.onConfirmClick(v);
                }
                dismiss();
            }
        });
        return view;
    }
    /**
     * Stores the confirm label together with its callback. A null label leaves the confirm button
     * as the layout defines it, but clicks on it are still wired.
     */
    public void setOnConfirmClickListener(String confirm, OnConfirmClickListener onConfirmClickListener) {

        confirmTxt =confirm;
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setOnCancelClickListener(String cancel, OnCancelClickListener onCancelClickListener) {
        cancelTxt = cancel;
        this.onCancelClickListener = onCancelClickListener;
    }
    public void setTitle(String title){
        titleTxt =title;
    }
    public void setPrompt( String content ){
        promptTxt =content;
    }
    public interface OnConfirmClickListener {
        void onConfirmClick(View v);
    }

    public interface OnCancelClickListener {
        void onCancelClick(View v);
    }
}
