/*
 * A search dialog pinned to the top of the screen at full display width, with a text field and a
 * search button. The constructors only set cancel behaviour. The views are found and the window is
 * sized in onCreate, so showKeyboard and the focus reset in setOnDismissListener do nothing before
 * the dialog has been created. The button passes the current text and the clicked view to the
 * search listener but does not close the dialog.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalvera.think.eraire.R;

public class SearchTopDialog extends Dialog {
    private Button searchBtn;
    private EditText searchTxt;
    private OnSearchClickListener onSearchClickListener;
    private Context context;
    InputMethodManager inputManager;
    public SearchTopDialog(Context context) {
        this(context, R.style.Theme_Dialog_From_Bottom);
    }

    public SearchTopDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init() {
        // Touching outside the dialog or pressing back closes it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);
        initViews();
        initValues();
    }

    private void initValues() {
        Window wd = getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is the full display width in pixels, read from the context given to the
        // constructor. The height keeps the window's existing value.
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.TOP;
        wd.setAttributes(lp);
    }

    private void initViews() {
        searchTxt = (EditText) findViewById(R.id.et_search_dia);
        // Empties the field each time the dialog is created.
        searchTxt.setText("");
        searchBtn = (Button) findViewById(R.id.bt_search_dia);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed, including an empty string; nothing checks for
                // blank input.
                String text =searchTxt.getText().toString();
                if(onSearchClickListener!=null)
                    onSearchClickListener.onSearchClick(text, v);
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public interface OnSearchClickListener {
        void onSearchClick(String text, View view);
    }

    public void showKeyboard() {
        if (searchTxt != null) {
            //设置可获得焦点
            searchTxt.setFocusable(true);
            searchTxt.setFocusableInTouchMode(true);
            //请求获得焦点
            searchTxt.requestFocus();
            //调用系统输入法
            inputManager = (InputMethodManager) searchTxt.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // A flags value of 0 requests the keyboard with neither SHOW_IMPLICIT nor SHOW_FORCED.
            inputManager.showSoftInput(searchTxt, 0);
        }
    }
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // the views only exist once the dialog has been created
        if (searchTxt != null) {
            // Setting a dismiss listener turns off focus on the field, so a later showKeyboard
            // call is what makes it focusable again.
            searchTxt.setFocusable(false);
            searchTxt.setFocusableInTouchMode(false);
        }
    }
}
