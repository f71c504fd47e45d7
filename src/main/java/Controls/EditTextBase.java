/*
 * EditText with a password-input switch and empty-text checks that can also set an error message
 * on the field.
 */
package Controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextBase extends EditText {

    public EditTextBase(Context context) {
        super(context);
    }

    public EditTextBase(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAsPasswordField(){
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types switch the field to a monospace typeface, so the default typeface
        // is restored after the input type is set.
        this.setTypeface(Typeface.DEFAULT);
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(this.getText().toString());
    }

    /**
     * Returns true for empty text and sets errorMessage only then; a non-empty field keeps any
     * error set earlier.
     */
    public boolean isEmpty(String errorMessage){
        boolean returnValue = isEmpty();

        if(isEmpty()) {
            this.setError(errorMessage);
        }

        return returnValue;
    }

    public boolean isEmptyDefault(){
        return this.isEmpty("Cette information doit être renseignée.");
    }
}
