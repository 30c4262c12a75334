/*
 * Limits the decimal number typed into an EditText. Once the text holds a dot, typing a second
 * dot, or a third digit after the dot, deletes that last character.
 */
package convenient.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DoubleTextWatcher implements TextWatcher {
    private EditText mEditText;

    public DoubleTextWatcher(EditText e) {
        mEditText = e;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? null : s.toString();
        if (s != null && s.length() != 0) {
            int len = text.length();
            // Looks for a dot before the last character: "1.2." loses its final dot, and "1.234"
            // has 3 digits after the dot at index 1, so it becomes "1.23". A lone "." stays.
            if (text.substring(0, len - 1).contains(".")) {
                if (text.endsWith(".")) {
                    s.delete(len - 1, len);
                }
                else {
                    char c;
                    for (int pos = 0; pos < len; ++pos) {
                        c = s.charAt(pos);
                        if ('.' == c) {
                            if (len - pos - 1 > 2) {
                                s.delete(len - 1, len);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
